/*
 * Writes every log call to logcat and, when that level's bit is set in fileTraceLevel, also
 * appends it to a per-day file under the app's files directory. The file writer is a lazily
 * created singleton that needs a Context; until one exists only logcat receives lines. On first
 * creation old files are pruned by age and total size. prepareReportLogFile later copies every
 * line stamped at or after a given time into one report file in the cache directory.
 */
package com.tencent.wns.debug;

import android.content.Context;
import android.util.Log;

import com.tencent.base.Global;
import com.tencent.wns.data.Const;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * WNS 日志: 输出到 logcat, 并按天写入日志文件, 供服务器要求时上报
 */
public final class WnsLog {

	private static final String LINE_TIME = "yyyy-MM-dd HH:mm:ss.SSS";
	private static final String FILE_DAY = "yyyyMMdd";

	/**
	 * These limits are read only by clean, which runs only in the constructor, so setting them
	 * after the first getInstance does not prune again.
	 */
	private static long maxKeepPeriod = Const.Debug.DefFileKeepPeriod;
	private static long maxFolderSize = Const.Debug.MinSpaceRequired;
	private static int fileTraceLevel = Const.Debug.DefFileTraceLevel;
	private static WnsLog instance;

	private final File dir;
	private boolean fileTracerEnabled = Const.Debug.FileTracerEnabled;
	/**
	 * Open writer for the file named by writerDay; it is replaced when the day changes.
	 */
	private Writer writer;
	private String writerDay;

	private WnsLog(File dir) {
		this.dir = dir;
		dir.mkdirs();
		clean();
	}

	/**
	 * @return 文件日志; 进程还没有 Context 时为 null
	 */
	public static synchronized WnsLog getInstance() {
		// Synchronized on the class so racing threads share one instance. A missing Context is not
		// cached, so a later call retries once a Context exists.
		if (instance == null) {
			Context context = Global.getContext();
			if (context == null) {
				return null;
			}
			// Building the instance creates the directory and prunes it, so the first line written
			// to file also triggers clean.
			instance = new WnsLog(new File(context.getFilesDir(), Const.Debug.FileRoot));
		}
		return instance;
	}

	public static void v(String tag, String msg) {
		log(Log.VERBOSE, tag, msg, null);
	}

	public static void d(String tag, String msg) {
		log(Log.DEBUG, tag, msg, null);
	}

	public static void i(String tag, String msg) {
		log(Log.INFO, tag, msg, null);
	}

	public static void i(String tag, String msg, Throwable t) {
		log(Log.INFO, tag, msg, t);
	}

	public static void w(String tag, String msg) {
		log(Log.WARN, tag, msg, null);
	}

	public static void w(String tag, String msg, Throwable t) {
		log(Log.WARN, tag, msg, t);
	}

	public static void e(String tag, String msg) {
		log(Log.ERROR, tag, msg, null);
	}

	public static void e(String tag, String msg, Throwable t) {
		log(Log.ERROR, tag, msg, t);
	}

	static void log(int priority, String tag, String msg, Throwable t) {
		// With no throwable, String.valueOf turns a null msg into the text "null" instead of
		// failing.
		String text = t == null ? String.valueOf(msg) : msg + '\n' + Log.getStackTraceString(t);
		Log.println(priority, tag, text);
		// VERBOSE..ASSERT (2..7) map to the trace level bits 1..32.
		if ((fileTraceLevel & (1 << (priority - Log.VERBOSE))) != 0) {
			WnsLog tracer = getInstance();
			if (tracer != null) {
				tracer.trace(priority, tag, text);
			}
		}
	}

	private synchronized void trace(int priority, String tag, String text) {
		if (!fileTracerEnabled) {
			return;
		}
		Date now = new Date();
		// The day string names the file, so the first line of a new day closes the old writer and
		// opens a new file in append mode.
		String day = new SimpleDateFormat(FILE_DAY, Locale.US).format(now);
		try {
			if (writer == null || !day.equals(writerDay)) {
				stop();
				writer = new FileWriter(new File(dir, day + Const.Debug.FileExt), true);
				writerDay = day;
			}
			// The level letter is picked by offset from VERBOSE; for example, ERROR (6) gives
			// index 4, 'E'.
			writer.write(new SimpleDateFormat(LINE_TIME, Locale.US).format(now) + " "
					+ "VDIWEA".charAt(priority - Log.VERBOSE) + "/" + tag + ": " + text + "\n");
			// Flushed per line so that the file on disk already holds each line when
			// prepareReportLogFile reads it.
			writer.flush();
		} catch (IOException e) {
			// Goes straight to logcat rather than through log, so a write failure cannot recurse
			// into trace.
			Log.e("WnsLog", "cannot write the log file", e);
		}
	}

	public synchronized void flush() {
		try {
			if (writer != null) {
				writer.flush();
			}
		} catch (IOException e) {
		}
	}

	public synchronized void stop() {
		try {
			if (writer != null) {
				writer.close();
			}
		} catch (IOException e) {
		}
		// Cleared even if close failed, so the next trace opens a fresh writer.
		writer = null;
	}

	public synchronized void setFileTracerEnabled(boolean enabled) {
		fileTracerEnabled = enabled;
		if (!enabled) {
			stop();
		}
	}

	/**
	 * 删除超过保留期的日志, 再从最旧的开始删到目录不超过上限
	 */
	private synchronized void clean() {
		File[] files = dir.listFiles();
		// listFiles gives null when the directory cannot be listed, leaving nothing to prune.
		if (files == null) {
			return;
		}
		// Names start with the yyyyMMdd day, so name order walks the oldest days first. A file is
		// deleted if it is older than maxKeepPeriod or the running total is still above
		// maxFolderSize; for example, four 3 MB files with a 7 MB limit lose the first two (12,
		// then 9, then 6 MB).
		Arrays.sort(files);
		long size = 0;
		for (File f : files) {
			size += f.length();
		}
		for (File f : files) {
			if (System.currentTimeMillis() - f.lastModified() > maxKeepPeriod || size > maxFolderSize) {
				size -= f.length();
				f.delete();
			}
		}
	}

	/**
	 * 把 startTime(毫秒)之后的日志行收集到一个待上报的文件
	 * @return 上报文件, 没有日志目录时为 null
	 */
	public static File prepareReportLogFile(long startTime) {
		WnsLog tracer = getInstance();
		if (tracer == null) {
			return null;
		}
		// Flushing first makes lines still buffered in the writer visible to the reads below.
		tracer.flush();
		SimpleDateFormat lineTime = new SimpleDateFormat(LINE_TIME, Locale.US);
		String firstDay = new SimpleDateFormat(FILE_DAY, Locale.US).format(new Date(startTime));
		// Opened with append false, so each call overwrites the previous report.
		File report = new File(Global.getCacheDir(), "wns.report" + Const.Debug.FileExt);
		File[] files = tracer.dir.listFiles();
		if (files == null) {
			return null;
		}
		Arrays.sort(files);
		FileWriter out = null;
		try {
			out = new FileWriter(report, false);
			for (File f : files) {
				// Files dated before startTime's day are skipped by comparing the name's day
				// prefix as a string, which orders the same way as the dates.
				if (f.getName().substring(0, FILE_DAY.length()).compareTo(firstDay) < 0) {
					continue;
				}
				BufferedReader in = new BufferedReader(new FileReader(f));
				try {
					// keep starts false in each file, so lines before its first parseable stamp
					// are dropped.
					boolean keep = false;
					for (String line; (line = in.readLine()) != null; ) {
						// Lines starting with a digit and longer than the 23-character stamp are
						// parsed as entry heads; for example, a head stamped one second before
						// startTime turns keep off until the next head.
						if (line.length() > LINE_TIME.length() && Character.isDigit(line.charAt(0))) {
							try {
								keep = lineTime.parse(line.substring(0, LINE_TIME.length())).getTime() >= startTime;
							} catch (ParseException e) {
								// A continuation line keeps the decision of its first line.
							}
						}
						if (keep) {
							out.write(line + "\n");
						}
					}
				} finally {
					in.close();
				}
			}
		} catch (IOException e) {
			Log.e("WnsLog", "cannot prepare the report file", e);
			return null;
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
			}
		}
		return report;
	}

	public static void setMaxKeepPeriod(long ms) {
		maxKeepPeriod = ms;
	}

	public static void setMaxFolderSize(long bytes) {
		maxFolderSize = bytes;
	}

	/**
	 * A bit mask as tested in log; for example, 31 writes VERBOSE through ERROR and 0 turns file
	 * output off.
	 */
	public static void setFileTraceLevel(int mask) {
		fileTraceLevel = mask;
	}
}
