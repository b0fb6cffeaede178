/*
 * Process-wide collector of access statistics. collect passes each item through the optional
 * filter, samples it and queues it. When the queue reaches maxCount, maxInterval has passed since
 * the last delivery, or forceDeliver was called, flush takes the whole batch and writes each item
 * to the access log, prefixed with the client QUA and run mode. The thresholds are static and
 * shared; the queue, last delivery time and force flag are guarded by the pending list's lock.
 */
package com.tencent.wns.access;

import com.tencent.wns.data.Client;
import com.tencent.wns.data.Const;
import com.tencent.wns.debug.WnsLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 访问统计收集: 按采样率收集, 攒够条数或时间后投递(写入上报日志)
 */
public class AccessCollector {

	public interface Filter {
		/**
		 * May change or replace the statistic; returning null drops it.
		 */
		Statistic onStatisticCollect(Statistic report);
	}

	private static final AccessCollector INSTANCE = new AccessCollector();

	/**
	 * Volatile and shared by all callers, so a setter's change applies from the next collect.
	 */
	private static volatile long maxInterval = Const.Access.DefTimeThreshold;
	private static volatile int sampleRate = Const.Access.DefSampleRate;
	private static volatile int maxCount = Const.Access.DefDataThreshold;

	private final List<Statistic> pending = new ArrayList<Statistic>();
	private final Random random = new Random();
	private volatile Client client;
	private volatile int runMode;
	private volatile Filter filter;
	/**
	 * Time of the last flush, starting at construction; the interval threshold is measured from
	 * it.
	 */
	private long lastDeliver = System.currentTimeMillis();
	/**
	 * Set by forceDeliver and cleared by flush.
	 */
	private boolean forceNext;

	public static AccessCollector getInstance() {
		return INSTANCE;
	}

	public static void setMaxInterval(long ms) {
		maxInterval = ms;
	}

	public static void setSampleRate(int rate) {
		sampleRate = rate;
	}

	public static void setMaxCount(int count) {
		maxCount = count;
	}

	public void setClient(Client client) {
		this.client = client;
	}

	public void setRunMode(int runMode) {
		this.runMode = runMode;
	}

	public void setCollectFilter(Filter filter) {
		this.filter = filter;
	}

	public Statistic create() {
		return new Statistic();
	}

	/**
	 * 按 1/sampleRate 的比例收集一条统计
	 */
	public void collect(Statistic statistic) {
		Filter f = filter;
		if (f != null) {
			statistic = f.onStatisticCollect(statistic);
		}
		// Keeps about one in sampleRate; e.g. rate 10 keeps an item only when nextInt(10) is 0, a
		// 10% chance. A rate of 1 or less keeps everything.
		if (statistic == null || (sampleRate > 1 && random.nextInt(sampleRate) != 0)) {
			return;
		}
		boolean deliver;
		synchronized (pending) {
			pending.add(statistic);
			// Thresholds are checked only when an item is added, so with no new items nothing is
			// flushed by time alone.
			deliver = forceNext || pending.size() >= maxCount
					|| System.currentTimeMillis() - lastDeliver >= maxInterval;
		}
		if (deliver) {
			// Flushing happens outside the lock, so collectors are not blocked while lines are
			// logged.
			flush();
		}
	}

	/**
	 * 下一条统计收集后立即投递
	 */
	public void forceDeliver() {
		synchronized (pending) {
			forceNext = true;
		}
	}

	public void flush() {
		List<Statistic> batch;
		synchronized (pending) {
			// Copying and clearing under the lock means each queued item goes into exactly one
			// batch.
			batch = new ArrayList<Statistic>(pending);
			pending.clear();
			lastDeliver = System.currentTimeMillis();
			forceNext = false;
		}
		// The client is read once, so setClient cannot change the prefix partway through a batch;
		// with no client the QUA part is empty.
		Client c = client;
		for (Statistic s : batch) {
			WnsLog.i(Const.Tag.Access, "[" + (c == null ? "" : c.getQUA()) + "][mode " + runMode + "] " + s);
		}
	}
}
