/*
 * Keeps one process-wide copy of the last weather report (country, province, city, morning and
 * afternoon condition names, high, low and when it was stored) and maps condition names to
 * drawables. getInstance builds the object on the application context and loads the parallel name
 * and drawable resource arrays. load() fills the fields from the "Weather" preferences, and
 * update() replaces them, stamps the current time and commits them back under the same keys. Until
 * load or update runs, the getters return null strings and zeros.
 */
package com.tencent.snslib.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import com.tencent.snslib.Configuration;
import com.tencent.snslib.R;

public class LocalWeatherData {

	/**
	 * Each field mirrors one preference entry; mUpdateTime is in milliseconds from
	 * System.currentTimeMillis, or 0 when nothing was stored.
	 */
	private String mCountry = null;
	private String mProvince = null;
	private String mCity = null;
	private String mWeatheram = null;
	private String mWeatherpm = null;
	private int mHigh = 0;
	private int mLow = 0;
	private long mUpdateTime = 0;

	private static final String KEY_COUNTRY = "country";
	private static final String KEY_PROVINCE = "province";
	private static final String KEY_CITY = "city";
	private static final String KEY_WEATHERAM = "weatheram";
	private static final String KEY_WEATHERPM = "weatherpm";
	private static final String KEY_HIGH = "high";
	private static final String KEY_LOW = "low";
	private static final String KEY_UPDATE_TIMESTAMP = "timestamp";

	/**
	 * Filled by loadxml as parallel arrays: name i belongs to drawable i.
	 */
	private static String[] mWeatherKey = null;
	private static TypedArray mWeatherDrawable = null;

	private Context mContext = null;
	private static LocalWeatherData instance=null;
	/**
	 * Creates the instance on the application's context and loads the name and drawable arrays on
	 * the first call only; later calls return the same object.
	 */
	public static LocalWeatherData getInstance(){
		if(instance==null)
		{
			instance = new LocalWeatherData(Configuration.getApplicationContext());
			instance.loadxml();
		}
		return instance;
	}
    public void destroy()
    {
        // Clearing the singleton makes the next getInstance build a fresh object and reload both
        // arrays; any failure from recycle is swallowed, so destroy always returns normally.
        instance = null;
        try{
        mWeatherDrawable.recycle();
        }catch(Throwable t){
        }
    }
	private LocalWeatherData(Context context) {
		mContext = context;
	}
	private LocalWeatherData(){}

	public synchronized void load() {
		// Missing keys fall back to empty strings and zeros, so a fresh install reads as an empty
		// report with update time 0.
		SharedPreferences sp = mContext.getSharedPreferences("Weather",
				Context.MODE_PRIVATE);
		mCountry = sp.getString(KEY_COUNTRY, "");
		mProvince = sp.getString(KEY_PROVINCE, "");
		mCity = sp.getString(KEY_CITY, "");
		mWeatheram = sp.getString(KEY_WEATHERAM, "");
		mWeatherpm = sp.getString(KEY_WEATHERPM, "");
		mHigh = sp.getInt(KEY_HIGH, 0);
		mLow = sp.getInt(KEY_LOW, 0);
		mUpdateTime = sp.getLong(KEY_UPDATE_TIMESTAMP, 0);
	}

	public synchronized void update(String country, String province,
			String city, String weatheram, String weatherpm, int high, int low) {
		mCountry = country;
		mProvince = province;
		mCity = city;
		mWeatheram = weatheram;
		mWeatherpm = weatherpm;
		mHigh = high;
		mLow = low;
		// The timestamp is taken here rather than passed in, so each stored report records when it
		// was written locally.
		mUpdateTime = System.currentTimeMillis();

		SharedPreferences sp = mContext.getSharedPreferences("Weather",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString(KEY_COUNTRY, mCountry);
		edit.putString(KEY_PROVINCE, mProvince);
		edit.putString(KEY_CITY, mCity);
		edit.putString(KEY_WEATHERAM, mWeatheram);
		edit.putString(KEY_WEATHERPM, mWeatherpm);
		edit.putInt(KEY_HIGH, mHigh);
		edit.putInt(KEY_LOW, mLow);
		edit.putLong(KEY_UPDATE_TIMESTAMP, mUpdateTime);
		edit.commit();
	}
	private void loadxml()
	{
		   mWeatherKey = mContext.getResources().getStringArray(R.array.weather_name);
		   mWeatherDrawable = mContext.getResources().obtainTypedArray(R.array.weather_drawable);
	}
	public Drawable getDrawableFromName(String name)
	{
		 // Scans only up to the shorter array, so a length mismatch never indexes past either one;
		 // the first exact, case-sensitive match wins, and a null or unknown name falls through to
		 // drawable 0 as the default.
		 for (int i = 0, len = Math.min(mWeatherKey.length, mWeatherDrawable.length()); i < len; i++)  
		 {  
		    if (mWeatherKey[i].equals(name))  
		    {  
		        return mWeatherDrawable.getDrawable(i);  
		    }  
		 }  
		 return mWeatherDrawable.getDrawable(0);
	}
	public long getUpdateTime() {
		return mUpdateTime;
	}
	public String getCountry() {
		return mCountry;
	}
	public String getProvince() {
		return mProvince;
	}
	public String getCity() {
		return mCity;
	}
	public String getWeatheram() {
		return mWeatheram;
	}
	public String getWeatherpm() {
		return mWeatherpm;
	}
	public int getHigh() {
		return mHigh;
	}
	public int getLow() {
		return mLow;
	}
}
