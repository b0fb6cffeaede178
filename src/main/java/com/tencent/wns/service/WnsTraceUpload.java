/*
 * Uploads a local log file to a server on its own thread. run gets the file for startTime from
 * WnsLog, reads it in chunks of up to 512 KB, and sends each chunk in turn, stopping at the first
 * failure. Each chunk becomes a single LogInfo in a WnsCmdReportLog, is packed by
 * LogReportRequest, and is POSTed to the primary address or, failing that, to the backup. The HTTP
 * route that first succeeds, direct or via the default proxy, is remembered for the remaining
 * chunks.
 */
package com.tencent.wns.service;

import com.tencent.base.data.Convert;
import com.tencent.base.os.Device;
import com.tencent.base.os.Http;
import com.tencent.base.util.DataUtils;
import com.tencent.wns.account.TicketDB;
import com.tencent.wns.data.B2Ticket;
import com.tencent.wns.data.protocol.LogReportRequest;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.jce.QMF_LOG.LogInfo;
import com.tencent.wns.jce.QMF_LOG.WnsCmdReportLog;
import com.tencent.wns.util.WupTool;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class WnsTraceUpload implements Runnable {

	private static final String TAG = "TraceSender";

	public static void send(long uin, String address, String backupAddress, long startTime,
			long endTime, int loglevel) {
		new WnsTraceUpload(uin, address, backupAddress, startTime, endTime, loglevel).start();
	}

	private long uin = 999;
	private String serverUrl;
	private String backupServerUrl;
	private long startTime = -1;
	private long endTime = -1;
	private int level = -1;

	public WnsTraceUpload(long uin, String address, String backupAddress, long startTime,
			long endTime, int level) {
		this.uin = uin;
		this.serverUrl = address;
		this.backupServerUrl = backupAddress;
		this.startTime = startTime;
		this.endTime = endTime;
		this.level = level;
	}

	private Thread thread;

	public void start() {
		// The thread is created once per instance, and a call while it is still alive does
		// nothing.
		if (thread == null) {
			thread = new Thread(this, "Wns.Trace.Upload");
		}
		if (!thread.isAlive()) {
			thread.start();
		}
	}

	@Override
	public void run() {
		WnsLog.i(TAG, "BEGIN TraceUpload of " + getUin() + " with SERVER = "
				+ serverUrl);
		File reportFile = WnsLog.prepareReportLogFile(getStartTime());

		// A null, missing or empty file ends the upload before any network request is made.
		if (reportFile == null || !reportFile.exists() || reportFile.length() == 0) {
			WnsLog.e(TAG, "END TraceUpload of " + getUin()
					+ " With File Error : " + reportFile);
			return;
		}

		BufferedInputStream bis = null;
		byte[] buffer = new byte[512 * 1024];
		try {
			bis = new BufferedInputStream(new FileInputStream(reportFile));
			int len = 0;
			boolean resu = false;
			// Only len bytes of each read are sent, so the last, shorter chunk carries no leftover
			// bytes from the previous one.
			while (-1 != (len = bis.read(buffer, 0, buffer.length))) {
				resu = sendPassiveData(getUin(), buffer, len);
				WnsLog.v(TAG, "Send Trace Part of " + (len / 1024)
						+ " KB, Result = " + resu);
				if (!resu) {
					break;
				}
			}
			// resu holds the last chunk's result; because the loop breaks on the first failure,
			// true means every chunk was sent successfully.
			if (resu) {
				WnsLog.i(TAG, "END TraceUpload of " + getUin()
						+ ", SUCCESS!");
			}
			else {
				WnsLog.e(TAG, "END TraceUpload of " + getUin()
						+ ", FAILED!");
			}
		} catch (IOException e) {
			WnsLog.e(TAG, "END TraceUpload of " + getUin()
					+ " With Error : ", e);
		} finally {
			DataUtils.closeDataObject(bis);
		}
	}

	private boolean sendPassiveData(long uin, byte[] logData,
			int lenBufferPiece) {

		boolean resu = false;
		try {

			String logDataString = " ";
			if (logData != null) {
				// Only the first lenBufferPiece bytes are decoded, using the platform default
				// charset. Without a buffer, the log detail is a single space.
				logDataString = new String(logData, 0, lenBufferPiece);
			}

			B2Ticket ticket = TicketDB.getLocalB2Ticket(uin);

			WnsCmdReportLog cmd = new WnsCmdReportLog();

			cmd.loglist = new ArrayList<LogInfo>();

			LogInfo loginfo = new LogInfo();
			loginfo.time = 0;
			loginfo.uin = (int) uin;
			loginfo.log_detail = logDataString;
			loginfo.hint1 = 0;
			loginfo.hint2 = 0;
			loginfo.loglevel = 0;
			cmd.loglist.add(loginfo);

			cmd.qua = WnsGlobal.getClient().getQUA();
			cmd.plat = 2;
			cmd.version = (short) WnsGlobal.getClient().getRelease();
			cmd.size = cmd.loglist.size();
			// UID is null when no local B2Ticket is stored for this uin.
			cmd.UID = ticket == null ? null : ticket.getUid();
			cmd.sUID = Convert.bytesToASCIIString(cmd.UID);

			LogReportRequest request = new LogReportRequest(uin,
					WupTool.encodeWup(cmd), true, false);
			byte[] packet = request.executeRequest(0, true);
			String method = "POST";

			resu = doSend(method, packet);

		} catch (Exception e) {
			WnsLog.e(TAG, "Trace Send Failed", e);
		}
		return resu;
	}

	private boolean doSend(String method, byte[] packet) {

		String serverAddress = getServerUrl();

		boolean resu = doAutoWapSend(serverAddress, null, method, packet);

		if (!resu) {
			// The backup address is tried only when the primary send fails and the backup is
			// non-null.
			if ((serverAddress = getBackupServerUrl()) != null) {
				resu = doAutoWapSend(serverAddress, null, method, packet);
			}
		}
		return resu;
	}

	/**
	 * Per-instance record of which route worked. It starts at NeverTry, so the first request
	 * probes the direct route first and the proxy second.
	 */
	private Http.HttpProxyMode proxyMode = Http.HttpProxyMode.NeverTry;

	private boolean doAutoWapSend(String serverAddress, String bulletin,
			String method, byte[] request) {
		boolean resu = false;
		int socket_timeout = 60000;

		// Once Direct or ViaProxy is stored, later requests use only that route and never fall
		// back to the other.
		switch (proxyMode) {
		case Direct:
			resu = Http.isSuccess(Http.doRequest(serverAddress, method,
					request, false, null, socket_timeout, socket_timeout,
					bulletin));
			break;
		case ViaProxy:
			resu = Http.isSuccess(Http.doRequest(serverAddress, method,
					request, false, Http.HttpProxy.Default, socket_timeout,
					socket_timeout, bulletin));
			break;
		case NeverTry:
		default:
			resu = Http.isSuccess(Http.doRequest(serverAddress, method,
					request, false, null, socket_timeout, socket_timeout,
					bulletin));
			// Example: the first chunk fails directly on a WAP network, succeeds via
			// Http.HttpProxy.Default, and sets ViaProxy for every later chunk. On a non-WAP
			// network, a direct failure returns false without trying the proxy.
			if (resu) {
				proxyMode = Http.HttpProxyMode.Direct;
				break;
			}
			if (Device.Network.isWap()) {
				resu = Http.isSuccess(Http.doRequest(serverAddress, method,
						request, false, Http.HttpProxy.Default, socket_timeout,
						socket_timeout, bulletin));
				if (resu) {
					proxyMode = Http.HttpProxyMode.ViaProxy;
				}
				break;
			}
		}

		return resu;
	}

	public long getUin() {
		return uin;
	}

	public void setUin(long uin) {
		this.uin = uin;
	}

	public String getServerUrl() {
		return serverUrl;
	}

	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}

	public String getBackupServerUrl() {
		return backupServerUrl;
	}

	public void setBackupServerUrl(String backupServerUrl) {
		this.backupServerUrl = backupServerUrl;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}
}
