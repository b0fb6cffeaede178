package com.tencent.wns.wtlogin;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.qq.taf.jce.HexUtil;
import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.remote.IBaseService;
import com.tencent.qphone.base.remote.ToServiceMsg;
import com.tencent.qphone.base.util.BaseActionListener;

import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

public class MobileQQSync {
	
	public static class MobileQQAccount {
		
		public byte[] A2;
		
		public byte[] A2Key;
		
		public byte[] D2;
		
		public String uin;
		
		public String msfAccountString;
		
		public MobileQQAccount(String msfAccountString) {
			this.parseFromString(msfAccountString);
		}
		
		public MobileQQAccount(MobileQQAccount copy) {
			if (copy != null) {
				if (copy.A2 != null) { this.A2 = copy.A2.clone(); }
				if (copy.A2Key != null) { this.A2Key = copy.A2Key.clone(); }
				if (copy.D2 != null) { this.D2 = copy.D2.clone(); }
				if (copy.uin != null) { this.uin = new String(copy.uin); }
				if (copy.msfAccountString != null) { this.msfAccountString = new String(copy.msfAccountString); }
			}
		}
		
		public void parseFromString(String msfAccountString) {
			this.msfAccountString = "";
			if (msfAccountString != null && msfAccountString.length() >= 1) {
				this.msfAccountString = msfAccountString;
				String[] inputArray = msfAccountString.split(",");
				if (inputArray != null) {
					for (String item : inputArray) {
						if (item.startsWith("uin=")) { this.uin = item.substring(4); }
						else if (item.startsWith("A2=")) { this.A2 = HexUtil.hexStr2Bytes(item.substring(3)); }
						else if (item.startsWith("key=")) {this. A2Key = HexUtil.hexStr2Bytes(item.substring(4)); }
						else if (item.startsWith("D2=")) { this.D2 = HexUtil.hexStr2Bytes(item.substring(3)); }
					}
				}
			}
		}
	}
	
	public static class MobileQQSyncHelper implements Runnable, OnSyncAccountCompleteListener {
		
		public Context context;
		
		public int appId;
		
		public String userAccount;
		
		public Thread thread;
		
		public MobileQQAccount msfAccount = null;
		
		public String versionInfo = "";

		public volatile int count = 0;

		public OnSyncAccountCompleteListener callback;
		
		public void sync(Context context, int appId, String userAccount, OnSyncAccountCompleteListener callback) {
			this.context = context;
			this.appId = appId;
			this.userAccount = userAccount;
			this.callback = callback;
			this.thread = new Thread(this, "Wns.Msf.Sync");
			this.thread.start();
		}

		public void run() {
			MobileQQSync msfAccount = new MobileQQSync();
			if (msfAccount.syncAccount(this.context, this.appId, this.userAccount, this)) {
				try {
					Thread.sleep(MobileQQSync.IPC_TIMEOUT);
				} catch (InterruptedException e) {
				}
			}
			
			String account = this.msfAccount == null ? "NO DATA" : this.msfAccount.msfAccountString;
			if (callback != null) {
				callback.onSyncAccountComplete(this.msfAccount, this.versionInfo + '[' + account + ']');
			}
		}

		public void onSyncAccountComplete(MobileQQAccount account, String extraData) {
			this.versionInfo = extraData;
			if (account != null) { this.msfAccount = new MobileQQAccount(account); }
			if (this.thread != null && this.thread.isAlive()) { this.thread.interrupt(); }
		}
		
	}
	
	public static final String MOBILEQQ_SERVICE_ID = "mobileqq.service";

	public static final String CMD_SYNC_SYNCUSER = "cmd_sync_syncuser";

	private static final AtomicInteger SEQUENCE_PRODUCER = new AtomicInteger(new Random(System.currentTimeMillis()).nextInt(100000));

	public static final String SYNC_SERVICE_NAME = "com.tencent.qphone.base.subservice";

	public static final String SERVICE_ID = "SERVICE_ID";

	public static final String TAG = "MSFAccount";

	public static final long IPC_TIMEOUT = 30000;

	public interface OnSyncAccountCompleteListener {
		
		public void onSyncAccountComplete(MobileQQAccount account, String extraData);

	}
	
	public MobileQQSync() { }

	public Context theContext = null;

	public IBaseService theBaseService = null;

	public String theUIN = null;

	public int theAppId = 0;

	public OnSyncAccountCompleteListener resultHandler = null;

	public String versionInfo = "";
	
	public boolean syncAccount(Context context, int appId, String userAccount, OnSyncAccountCompleteListener handler) {
		this.theContext = context;
		this.theUIN = userAccount;
		this.theAppId = appId;
		this.resultHandler = handler;
		return this.connectToService(context);
	}

	public ServiceConnection serviceConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName name, IBinder service) {
			theBaseService = IBaseService.Stub.asInterface(service);
			requestAccount(theAppId, theUIN);
		}

		public void onServiceDisconnected(ComponentName name) {
		}

	};

	public BaseActionListener actionListener = new BaseActionListener() {
		public void onActionResult(FromServiceMsg fromServiceMsg) throws RemoteException {
			boolean balSuccess = false;

			MobileQQAccount account = null;
			try {
				if (fromServiceMsg.isSuccess()) {
					String msfAccountString = (String) fromServiceMsg.getAttribute(fromServiceMsg.getServiceCmd());
					account = new MobileQQAccount(msfAccountString);
						
					balSuccess = true;
				}
			} catch (Exception e) {
				balSuccess = false;
				if(resultHandler != null){
					resultHandler.onSyncAccountComplete(account, versionInfo + "["+balSuccess+"]");
				}
				try {
					disconnect();
				} catch(Exception de){
				}
				return;
			} catch (Throwable e) {
				if(resultHandler != null){
					resultHandler.onSyncAccountComplete(account, versionInfo + "["+balSuccess+"]");
				}
				try {
					disconnect();
				} catch(Exception de){
				}
				throw e;
			}

			if(resultHandler != null){
				resultHandler.onSyncAccountComplete(account, versionInfo + "["+balSuccess+"]");
			}
			try {
				disconnect();
			} catch(Exception de){
			}
		}
	};

	public boolean connectToService(Context context) {
		boolean serviceExists = false;
		Intent serviceIntent = null;
		Intent serviceActionIntent = new Intent(SYNC_SERVICE_NAME);
		List<ResolveInfo> serverList = theContext.getPackageManager().queryIntentServices(serviceActionIntent, PackageManager.GET_META_DATA);
		for (ResolveInfo resolveInfo : serverList) {
			ServiceInfo serviceInfo = resolveInfo.serviceInfo;
			Bundle metaData = serviceInfo.metaData;
			if (serviceInfo.exported && metaData != null) {
				String serviceId = metaData.getString(SERVICE_ID);// 获取Channel的ID
				if (MOBILEQQ_SERVICE_ID.equals(serviceId)) {
					serviceIntent = new Intent();
					serviceIntent.setComponent(new ComponentName(serviceInfo.packageName, serviceInfo.name));
					serviceExists = true;
					break;
				}
			}
		}
		if (serviceExists) {
			serviceExists = theContext.bindService(serviceIntent, this.serviceConnection, Context.BIND_AUTO_CREATE);
		}
		return serviceExists;
	}

	public void requestAccount(int appId, String userAccount) {
		if (userAccount == null || this.theBaseService == null) {
			this.disconnect();
			return;
		}
		ToServiceMsg toMsg = new ToServiceMsg(MOBILEQQ_SERVICE_ID, userAccount, CMD_SYNC_SYNCUSER);
		toMsg.setAppId(this.theAppId);
		toMsg.extraData.putString("action", "sync");
		toMsg.actionListener = this.actionListener;
		toMsg.setRequestSsoSeq(SEQUENCE_PRODUCER.incrementAndGet());
		toMsg.setTimeout(20000);
		
		try {
			this.theBaseService.sendToServiceMsg(toMsg);
		} catch (RemoteException e) {
		}
	}

	public void disconnect() {
		try {
			this.theContext.unbindService(this.serviceConnection);
		} catch (Exception e) {
		}
	}
	
	public String getVersionInfo(Context context, String packageName) {
		String versionInfo = "";

		if(packageName == null){
			return "";
		}

		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
			String versionName = packageInfo.versionName;
			int versionCode = packageInfo.versionCode;
			String packageNameInfo = packageInfo.packageName;
			versionInfo = versionName + "_" + versionCode + "_" + packageNameInfo;
		} catch (Exception e) {
		} 

		return versionInfo;
	}
	
}
