/*
 * Opens and maintains the SQLite database that holds the login, user, A2 ticket and IP tables.
 * getDB opens a writable database on first use and caches it. Both onCreate and onOpen run initDB,
 * which stores the database and issues CREATE TABLE IF NOT EXISTS for all four tables, so a
 * missing table is rebuilt on the next open. onUpgrade either adds columns to LoginInfo or drops
 * and recreates the tables. Every SQL failure is logged through WnsTracer rather than thrown, so
 * callers must cope with missing tables or a null database.
 */
package com.tencent.wns.account.storage;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.wns.debug.WnsTracer;

public class DBHelper extends SQLiteOpenHelper {
    /**
     * onUpgrade's branches are keyed to the versions below 7 and below 10, so raising this number
     * needs a matching branch there.
     */
    public static final int DATABASE_VERSION = 10; // database version
    private SQLiteDatabase mDatabase; // database object
    /**
     * Mutable static read only in the constructor; changing it later does not affect helpers
     * already built.
     */
    public static String DATABASE_NAME = "WnsDBHelper"; // database name

	/**
	 * Construct a new database.
	 * 
	 * @param context the context where the database is to be opened.
	 */
	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Gets an instance of the databse for writing.
	 * 
	 * @return the databse object.
	 */
	public synchronized SQLiteDatabase getDB() {
		// getWritableDatabase runs onCreate or onOpen, and both set mDatabase through initDB
		// before the assignment below.
		if (mDatabase == null) {
			synchronized (this) {
				try {
					if (mDatabase == null)
					{
						mDatabase = getWritableDatabase();
						
					}
				} catch (Throwable e) {
            		// The exception is only logged, so getDB returns null when the database cannot
            		// be opened, and callers must check for it.
            		WnsTracer.autoTrace(16, "Ticket/Account", "Database getWritableDatabase exception", e);
				}
			}
		}
		return mDatabase;
	}

    // Called when the database is created for the first time. This is where the
    // creation of tables and the initial population of the tables should happen.
    @Override
    public void onCreate(SQLiteDatabase db) {
        initDB(db);
    }
    
    // Called when the database is opened; makes sure all tables exist.
    @Override
    public void onOpen(SQLiteDatabase db) {
        initDB(db);
    }

    private void initDB(SQLiteDatabase db) {
        // A read-only database cannot run CREATE TABLE, so table setup is skipped and getDB keeps
        // whatever it assigns itself.
        if (db == null || db.isReadOnly()) {
            return;
        }
        // Cached here because this runs inside getWritableDatabase, before getDB's own assignment
        // happens.
        mDatabase = db;

        //  继续验证数据库表存在
        createB2TicketListTable(mDatabase);
        createUserInfoTable(mDatabase);
        createA2InfoTable(mDatabase);
        createIpInfoTable(mDatabase);
    }

    /**
     * Builds the LoginInfo table from the type constants in DBColumns.LoginInfo; the column is
     * called UID but the method is named for B2 tickets.
     */
    protected void createB2TicketListTable(SQLiteDatabase sqLiteDatabase) {
        if ( null == sqLiteDatabase) {
            WnsTracer.autoTrace(16, "Ticket/Account", "Database Object is NULL", null);
            return;
        }
        String create = "CREATE TABLE IF NOT EXISTS " + DBColumns.TABLE_LOGININFO
        + "(" + DBColumns.ID + " INTEGER PRIMARY KEY autoincrement,"
        + DBColumns.LoginInfo.ACCOUNT + " " + DBColumns.LoginInfo.ACCOUNT_TYPE + " , "
        + DBColumns.LoginInfo.UID + " " + DBColumns.LoginInfo.UID_TYPE + " , "
        + DBColumns.LoginInfo.B2_KEY + " " + DBColumns.LoginInfo.B2_KEY_TYPE + " , "
        + DBColumns.LoginInfo.GTKEY_B2 + " " + DBColumns.LoginInfo.GTKEY_B2_TYPE + " , "
        + DBColumns.LoginInfo.VER + " " + DBColumns.LoginInfo.VER_TYPE + " , "
        + DBColumns.LoginInfo.A2HASH + " " + DBColumns.LoginInfo.A2HASH_TYPE 
        + " );";
        try {
        	sqLiteDatabase.execSQL(create);
        } catch (SQLException e) {
    		WnsTracer.autoTrace(16, "Ticket/Account", "Database createB2TicketListTable exception", e);
        }
    }

    protected void createUserInfoTable(SQLiteDatabase sqLiteDatabase) {
        if ( null == sqLiteDatabase) {
            WnsTracer.autoTrace(16, "Ticket/Account", "Database Object is NULL", null);
            return;
        }

        String create = "CREATE TABLE IF NOT EXISTS " + DBColumns.TABLE_USERINFO
        + "(" + DBColumns.ID + " INTEGER PRIMARY KEY autoincrement,"
        + DBColumns.UserInfo.ACCOUNT + " TEXT,"
        + DBColumns.UserInfo.UIN + " TEXT,"
        + DBColumns.UserInfo.LOGINTYPE + " INTEGER,"
        + DBColumns.UserInfo.AGE + " INTEGER,"
        + DBColumns.UserInfo.FACEID + " INTEGER,"
        + DBColumns.UserInfo.GENDER + " INTEGER,"
        + DBColumns.UserInfo.PASSWORDSIG + " BLOB,"
        + DBColumns.UserInfo.SKEY + " BLOB,"
        + DBColumns.UserInfo.LOGINTIME + " INTEGER,"
        + DBColumns.UserInfo.NICKNAME + " TEXT"
        + " );";
        try {
        	sqLiteDatabase.execSQL(create);
        } catch (SQLException e) {
        	WnsTracer.autoTrace(16, "Ticket/Account", "Database createUserInfoTable exception", e);
        }
    }
    
    protected void createIpInfoTable(SQLiteDatabase sqLiteDatabase) {
        if ( null == sqLiteDatabase) {
            WnsTracer.autoTrace(16, "Ticket/Account", "Database Object is NULL", null);
            return;
        }

        String create = "CREATE TABLE IF NOT EXISTS " + DBColumns.TABLE_IPINFO
        + "(" + DBColumns.ID + " INTEGER PRIMARY KEY autoincrement,"
        + DBColumns.IpInfo.IP_ADDRESS + " BLOB,"
        + DBColumns.IpInfo.PORT + " INTEGER,"
        + DBColumns.IpInfo.TYPE + " INTEGER,"
        + DBColumns.IpInfo.PLMN + " INTEGER"
        + " );";

        try {
        	sqLiteDatabase.execSQL(create);
        } catch (SQLException e) {
        	WnsTracer.autoTrace(16, "Ticket/Account", "Database createIpInfoTable exception", e);
        }
    }

    protected void createA2InfoTable(SQLiteDatabase sqLiteDatabase) {
        if ( null == sqLiteDatabase) {
            WnsTracer.autoTrace(16, "Ticket/Account", "Database Object is NULL", null);
            return;
        }
        String create = "CREATE TABLE IF NOT EXISTS " + DBColumns.TABLE_A2TICKETS
        + "(" + DBColumns.ID + " INTEGER PRIMARY KEY autoincrement,"
        + DBColumns.A2Info.ACCOUNT + " TEXT,"
        + DBColumns.A2Info.A2_KEY + " BLOB,"
        + DBColumns.A2Info.S_KEY + " BLOB,"
        + DBColumns.A2Info.V_KEY + " BLOB,"
        + DBColumns.A2Info.OPEN_ID + " BLOB,"
        + DBColumns.A2Info.VER + " TEXT,"
        + DBColumns.A2Info.OPEN_KEY + " BLOB"
        + ");";
        try {
        	sqLiteDatabase.execSQL(create);
        } catch (SQLException e) {
        	WnsTracer.autoTrace(16, "Ticket/Account", "Database createA2InfoTable exception", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        WnsTracer.autoTrace(16, "Ticket/Account", "Upgrading database from version " + oldVersion + " to "
        + newVersion, null);	            
        if ( null == sqLiteDatabase) {
            WnsTracer.autoTrace(16, "Ticket/Account", "Database Object is NULL", null);        	
            return;
        }
        // Arguments are passed in swapped order, which only changes the logged version numbers,
        // since onDowngrade rebuilds everything whatever the versions are.
        if (oldVersion > newVersion) {
            onDowngrade(sqLiteDatabase, newVersion, oldVersion);
            return;
        } 
        try {
        	// Versions before 6 are not migrated: their tables are dropped and recreated empty, so
        	// stored accounts and tickets are lost.
        	if (oldVersion < 6) {
        		deleteAllTable(sqLiteDatabase);
        		onCreate(sqLiteDatabase);
        	} else {
        		// The steps are cumulative. From version 6, both ALTERs run; from 8, only the
        		// A2Hash one; from 3, the tables are rebuilt above.
        		if(oldVersion < 7) {
                    //加入版本字段
            		sqLiteDatabase.execSQL("ALTER TABLE " + DBColumns.TABLE_LOGININFO
                            + " ADD COLUMN " + DBColumns.LoginInfo.VER + " " + DBColumns.LoginInfo.VER_TYPE + "(6)");
        		}
        		if(oldVersion < 10) {
        			sqLiteDatabase.execSQL("ALTER TABLE " + DBColumns.TABLE_LOGININFO
        					+ " ADD COLUMN " + DBColumns.LoginInfo.A2HASH + " " + DBColumns.LoginInfo.A2HASH_TYPE );
        		}
        	}
        } catch (SQLException e) {
            // Any failed ALTER, such as a column that already exists, falls back to dropping and
            // recreating the tables, losing their data.
            WnsTracer.autoTrace(16, "Ticket/Account", "Database Exception : ", e);

            try {
	            deleteAllTable(sqLiteDatabase);
	            onCreate(sqLiteDatabase);
            } catch (SQLException ex) {
                WnsTracer.autoTrace(16, "Ticket/Account", "WTF...", ex);
            }
        }
    }


    @Override
    public void onDowngrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        WnsTracer.autoTrace(16, "Ticket/Account", "Downgrade database from version "
            + oldVersion + " to " + newVersion, null);
        if ( null == sqLiteDatabase) {
            WnsTracer.autoTrace(16, "Ticket/Account", "Database Object is NULL", null);
            return;
        }
        try {
            // Drops the tables and recreates them through onCreate, whichever direction and
            // distance the versions differ by.
            deleteAllTable(sqLiteDatabase);
            onCreate(sqLiteDatabase);
        } catch (SQLException e) {
            WnsTracer.autoTrace(16, "Ticket/Account", "Database onDowngrade exception", e);
        }
    }

    /**
     * Drops UserInfo, LoginInfo and A2Tickets inside one transaction; IpInfo is not dropped, and
     * onCreate's IF NOT EXISTS keeps it.
     */
    private void deleteAllTable(SQLiteDatabase sqLiteDatabase) {
        if ( null == sqLiteDatabase) {
            WnsTracer.autoTrace(16, "Ticket/Account", "Database Object is NULL", null);
            return;
        }
        try {
	        sqLiteDatabase.beginTransaction();
	
	        String sql = "DROP TABLE IF EXISTS " + DBColumns.TABLE_USERINFO;
	        sqLiteDatabase.execSQL(sql);
	
	        sql = "DROP TABLE IF EXISTS " + DBColumns.TABLE_LOGININFO;
	        sqLiteDatabase.execSQL(sql);
	
	        sql = "DROP TABLE IF EXISTS " + DBColumns.TABLE_A2TICKETS;
	        sqLiteDatabase.execSQL(sql);
	
	        // Reached only if all three drops succeed; otherwise endTransaction rolls them back,
	        // leaving the tables as they were.
	        sqLiteDatabase.setTransactionSuccessful();
        } catch (SQLException e) {
		    WnsTracer.autoTrace(16, "Ticket/Account", "Database deleteAllTable exception", e);        	
        } finally {
        	sqLiteDatabase.endTransaction();
	    }
    }
}
