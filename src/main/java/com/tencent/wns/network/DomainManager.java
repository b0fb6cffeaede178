/*
 * Resolves two fixed host names on background threads and caches their IP addresses in a shared
 * map, keyed to the current network so a network change triggers a fresh lookup. startResolve
 * checks whether the network key changed, clears the cache and starts both lookups; getDomainIP
 * returns a cached IP or starts a lookup and polls the map until a result, timeout or thread
 * completion. Each ResolveThread writes its result into the map only if it was not marked expired,
 * then reports timing and an error code to the statistics collector.
 */
package com.tencent.wns.network;

import com.tencent.base.os.Device;
import com.tencent.base.os.info.AccessPoint;
import com.tencent.wns.access.AccessCollector;
import com.tencent.wns.access.Statistic;
import com.tencent.wns.config.ConfigManager;
import com.tencent.wns.debug.WnsLog;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.ConcurrentHashMap;

public class DomainManager
{
	private static final String TAG = "DomainManager";

	private static final int SLEEP_INTERVAL = 10; // ms
	private static final int THREAD_MAX_COUNT = 5; // 最大线程数
	/**
	 * Lazily created by Instance; the synchronized static method keeps one instance per process.
	 */
	private static DomainManager sDomainMgr = null;
	/**
	 * Network identity (APN name or Wi-Fi BSSID) that the last resolve was started for; null means
	 * no usable key.
	 */
	private String mKey = AccessPoint.NONE.getName();
	private ConcurrentHashMap<String, String> mDomainMap = null;
	/**
	 * Fixed pool of five slots per domain; a slot is reused once its thread is null or no longer
	 * alive.
	 */
	private ResolveThread[] mDefaultdnsThreads = null;
	private ResolveThread[] mCdndnsThreads = null;

	private DomainManager()
	{
		mDomainMap = new ConcurrentHashMap<String, String>();
		mDefaultdnsThreads = new ResolveThread[THREAD_MAX_COUNT];
		mCdndnsThreads = new ResolveThread[THREAD_MAX_COUNT];
	}

	public synchronized static DomainManager Instance()
	{
		if (sDomainMgr == null)
		{
			sDomainMgr = new DomainManager();
		}
		return sDomainMgr;
	}

	/**
	 * Returns a live thread started for the current key if one exists, else starts one in the
	 * first free slot. Live threads whose key is a different reference than mKey are marked
	 * expired and skipped, so their late result is discarded. If all five slots hold live threads
	 * that cannot be reused, it logs and returns null.
	 */
	private synchronized ResolveThread startDefaultdnsThread()
	{
		int i = 0;
		for (i = 0; (i < THREAD_MAX_COUNT); i++)
		{
			if (mDefaultdnsThreads[i] == null || (mDefaultdnsThreads[i].isAlive() == false))
			{
				// create wns.qq.com resolve thread and start
				WnsLog.i(TAG, "startDefaultdnsThread");
				mDefaultdnsThreads[i] = new ResolveThread("wns.qq.com", mKey);
				mDefaultdnsThreads[i].start();
				return mDefaultdnsThreads[i];
			}
			else
			{
				// need stop thread
				if (mDefaultdnsThreads[i].getKey() != mKey)
				{
					mDefaultdnsThreads[i].setExpired(true);
					continue;
				}
				// same process don't need start new thread,but we also make sure current mKey is not null
				if (mKey != null)
				{
					return mDefaultdnsThreads[i];
				}
				else
				{
					mDefaultdnsThreads[i].setExpired(true);
				}
			}
		}

		if (i == THREAD_MAX_COUNT)
		{
			WnsLog.e(TAG, "startDefaultdnsThread running thread is more than " + THREAD_MAX_COUNT);
		}

		return null;
	}

	private synchronized ResolveThread startCdndnsThread()
	{
		int i = 0;
		for (i = 0; (i < THREAD_MAX_COUNT); i++)
		{
			if (mCdndnsThreads[i] == null || (mCdndnsThreads[i].isAlive() == false))
			{
				// create wns.wnsqzonebk.com resolve thread and start
				WnsLog.i(TAG, "startCdndnsThread");
				mCdndnsThreads[i] = new ResolveThread("wns.wnsqzonebk.com", mKey);
				mCdndnsThreads[i].start();
				return mCdndnsThreads[i];
			}
			else
			{
				// need stop thread
				if (mCdndnsThreads[i].getKey() != mKey)
				{
					mCdndnsThreads[i].setExpired(true);
					continue;
				}
				// same process don't need start new thread
				if (mKey != null)
				{
					return mCdndnsThreads[i];
				}
				else
				{
					mCdndnsThreads[i].setExpired(true);
				}
			}
		}

		if (i == THREAD_MAX_COUNT)
		{
			WnsLog.e(TAG, "startCdndnsThread running thread is more than " + THREAD_MAX_COUNT);
		}
		return null;
	}

	/**
	 * Any domain other than the two handled names yields null, which getDomainIP turns into a null
	 * result.
	 */
	private ResolveThread startDnsThread(String domain)
	{
		if ("wns.qq.com".equals(domain))
		{
			return startDefaultdnsThread();
		}
		else if ("wns.wnsqzonebk.com".equals(domain))
		{
			return startCdndnsThread();
		}
		return null;
	}

	private String getKey()
	{
		String key = null;
		if (Device.Network.isMobile())
		{
			key = Device.Network.getApnName();
		}
		else if (Device.Network.isWifi())
		{
			key = Device.Network.Wifi.getBSSID();
		}
		else
		{
			WnsLog.i(TAG, "getKey Network(" + Device.Network.getType() + ") is unkown");
		}

		// This particular BSSID is treated the same as having no key.
		if ("00:00:00:00:00:00".equals(key))
			key = null;
		return key;
	}

	/**
	 * Updates mKey as a side effect. A null key always returns true, so without a usable key every
	 * startResolve call clears the cache and restarts the lookups.
	 */
	private boolean isNeedResolve()
	{
		String key = getKey();
		if (key == null)
		{
			// no usable network key
			mKey = null;
		}
		else if (!key.equalsIgnoreCase(mKey))
		{
			// current key is not same to last key
			mKey = key;
		}
		else
		{
			return false;
		}

		return true;
	}

	public void startResolve()
	{
		if (Device.Network.isAvailable() && isNeedResolve())
		{
			// Clearing first stops callers from reading IPs resolved on the previous network while
			// the new lookups run.
			mDomainMap.clear();
			startDefaultdnsThread();
			startCdndnsThread();
		}
	}

	/**
	 * Never starts a lookup; on a cache miss it returns the domain name itself so the caller can
	 * still connect by name.
	 */
	public String queryDomainIP(String domain)
	{
		String ip = mDomainMap.get(domain);
		if (ip == null)
		{
			ip = domain;
		}
		return ip;
	}

	// Only support to query wns.qq.com and wns.wnsqzonebk.com
	public String getDomainIP(String domain)
	{
		String ip = mDomainMap.get(domain);
		if (ip == null)
		{
			long timepassed = 0;
			// Timeout is read in milliseconds and compared against the summed sleep time; with
			// 3000 the loop gives up after 301 sleeps, when timepassed reaches 3010.
			long timeout = ConfigManager.getInstance().getSetting().getLong("DNSTimeout");
			ResolveThread thread = startDnsThread(domain);

			if (thread == null)
				return null;

			while (true)
			{
				ip = mDomainMap.get(domain);
				if (ip != null) // 获取到了
				{
					break;
				}

				if (timepassed > timeout) // 超时了
				{
					return null;
				}

				// A finished thread that left no map entry either failed or was expired, so
				// further waiting cannot succeed.
				if (thread != null && thread.isCompleted()) // 线程完成了，但没获取到，直接返回NULL
				{
					return null;
				}

				try
				{
					Thread.sleep(SLEEP_INTERVAL);
					timepassed += SLEEP_INTERVAL;
				}
				catch (InterruptedException e)
				{
					WnsLog.e(TAG, "getDomainIP InterruptedException", e);
					return null;
				}
			}
		}
		return ip;
	}

	private void setDomainIP(String domain, String ip)
	{
		mDomainMap.put(domain, ip);
	}

	private void statistic(long beginTime, String domain, String ip, int errCode)
	{
		String detailString = "domain = " + domain + ",ip = " + ip + ",localDNS = " + Device.Network.Dns.updateLocalDns();

		long timecost = System.currentTimeMillis() - beginTime;
		Statistic statisticData = AccessCollector.getInstance().create();
		statisticData.setValue(10, "wns.internal.dnsresolve"); // 名字
		statisticData.setValue(15, ip); // IP
		statisticData.setValue(17, detailString);
		statisticData.setValue(12, timecost); // 耗时
		statisticData.setValue(11, errCode); // 错误码
		AccessCollector.getInstance().collect(statisticData);
		WnsLog.w(TAG, detailString + ",timecost = " + timecost + "ms");
	}

	/**
	 * Inner class so it can write into the enclosing cache and statistics; its own mKey shadows
	 * the manager's and records the key it was started for.
	 */
	private class ResolveThread extends Thread
	{
		private String mDomain = null;
		private volatile boolean mIsExpired = false;
		private volatile String mKey = null;
		private volatile boolean mIsCompleted = false;

		public ResolveThread(String domain, String key)
		{
			mDomain = domain;
			mKey = key;
		}

		public void setExpired(boolean isExpired)
		{
			mIsExpired = isExpired;
		}

		public String getKey()
		{
			return mKey;
		}

		public boolean isCompleted()
		{
			return mIsCompleted;
		}

		@Override
		public void run()
		{
			InetAddress inet;
			String ip = null;
			mIsCompleted = false;
			int errCode = 0;
			long beginTime = System.currentTimeMillis();
			try
			{
				inet = InetAddress.getByName(mDomain);
				ip = inet.getHostAddress();
				// An expired thread still resolves and reports statistics but leaves the cache
				// untouched, so a result from an old network cannot overwrite the current one.
				if (ip != null && !mIsExpired)
				{
					setDomainIP(mDomain, ip);
				}
			}
			catch (UnknownHostException e)
			{
				WnsLog.e(TAG, "Inet Address Analyze fail exception : ", e);
				errCode = 521;
			}
			catch (Exception e)
			{
				WnsLog.e(TAG, "Inet Address Analyze fail exception : ", e);
				errCode = 521;
			} 
			catch (Error e)
			{
				WnsLog.e(TAG, "Inet Address Analyze fail exception : ", e);
				errCode = 521;
			}

			statistic(beginTime, mDomain, ip, errCode);
			// Set after the map write, so a poller that sees completion has already been able to
			// see any stored IP.
			mIsCompleted = true;
		}
	}
}
