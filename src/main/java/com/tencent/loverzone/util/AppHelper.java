/*
 * Tracks, downloads and launches the apps in a game list, which come in three kinds: offline web
 * apps, third-party apps and builtin apps. Installed offline web apps are kept as a serialized
 * HashMap from app id to OfflineWebAppInfo in one storage file, and every read or write goes
 * through the synchronized load and save methods. A download task is found again by its id,
 * "WEB_APP_" plus the app id, among TaskManager's running tasks. This lets a repeated request or a
 * rebuilt list attach a new listener to the existing task. initAppStatus compares the stored
 * script version with the server's to set each game's status. updateOfflineWebAppInfo records a
 * version only once the app's files, including its JSON info file, are in the app directory.
 */
package com.tencent.loverzone.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.tencent.loverzone.Configuration;
import com.tencent.loverzone.activity.DefendLoverActivity;
import com.tencent.loverzone.activity.WebViewActivity;
import com.tencent.loverzone.adapter.PlayTogetherAdapter;
import com.tencent.loverzone.model.GameInfo;
import com.tencent.loverzone.model.OfflineWebAppInfo;
import com.tencent.loverzone.model.ServerEnum;
import com.tencent.loverzone.wns.WebAppDownloadTask;
import com.tencent.snslib.cache.storage.DataStorage;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.task.AbstractAsyncTask;
import com.tencent.snslib.task.TaskListener;
import com.tencent.snslib.task.TaskManager;
import com.tencent.snslib.util.Checker;
import com.tencent.snslib.util.CompressionHelper;
import com.tencent.snslib.util.FileUtil;
import com.tencent.snslib.util.IntentUtil;
import com.tencent.snslib.util.SerializationHelper;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 小程序相关操作帮助类
 */
public final class AppHelper {
	/**
	 * Name of the storage file that holds the serialized id-to-info map. Only
	 * loadOfflineWebAppInfoMap and saveOfflineWebAppInfoMap touch it.
	 */
	public static final String DATA_FILE = "OfflineWebappInfo.dat";

	/**
	 * Task id prefix: app 42 gets the id "WEB_APP_42", which later lookups use to find its running
	 * download.
	 */
	private static final String OFFLINE_APP_DOWNLOAD_TASK_PREFIX = "WEB_APP_";
	/**
	 * Info file expected inside each app directory; its "cur_ver_no" field gives the installed
	 * script version.
	 */
	private static final String SC_FILE_INFO = "sc_list_file_info.json";
	/**
	 * Query parameter name that splitAndroidAppUrl extracts.
	 */
	private static final String OUTERAPPKEY_STRING = "android_url";

	public static void downloadOfflineWebApp(long webAppId,
			TaskListener<File> taskListener) {
		// The locally stored version is passed to the new task, and it stays 0 when there is no
		// map or no entry for this app.
		HashMap<Long, OfflineWebAppInfo> webAppMaps = loadOfflineWebAppInfoMap();

		long scVersion = 0;

		if (webAppMaps != null) {
			OfflineWebAppInfo webAppInfo = webAppMaps.get(webAppId);

			if (webAppInfo != null) {
				scVersion = webAppInfo.scVersion;
			}
		}

		Map<String, WebAppDownloadTask> tasksMap = getRunningWebAppDownloadTasksMap();
		WebAppDownloadTask downloadTask = tasksMap.get(OFFLINE_APP_DOWNLOAD_TASK_PREFIX
				+ webAppId);

		// A download already running for this app is reused: its old listeners are dropped so only
		// the newest caller hears progress, and no second task is queued.
		if (downloadTask != null) {
			downloadTask.removeAllTaskListeners();
			downloadTask.addTaskListener(taskListener);
		} else {
			downloadTask = new WebAppDownloadTask(webAppId, scVersion);
			downloadTask.setId(OFFLINE_APP_DOWNLOAD_TASK_PREFIX + webAppId);
			downloadTask.addTaskListener(taskListener);
			TaskManager.queue(downloadTask);
		}
	}

	public static void downloadThirdpartyApp(Activity activity, GameInfo gameInfo) {
		if (gameInfo != null) {
			// Uses the link at index 1, decoded, and then reduced to its android_url value when it
			// has one.
			String outerAppInfo = URLDecoder.decode(gameInfo.link.get(1).gameUrl);
			String outerAppUrl = splitAndroidAppUrl(outerAppInfo);

			Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(outerAppUrl));
			IntentUtil.startActivityWrapper(activity, intent);
		}
	}

	/**
	 * Builds the WebViewActivity intent for an offline web app: it opens the game's home page URL
	 * and carries the game id, type and update info as extras.
	 */
	public static Intent getWebAppLaunchIntent(Activity context, GameInfo game) {
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra("extra_url", game.getAppHomePageUrl());
		intent.putExtra("extra_title", game.name);
		intent.putExtra("extra_game_id", game.id);
		intent.putExtra("extra_game_type", game.type);
		intent.putExtra("extra_outside_browser", false);
		intent.putExtra("extra_navbar_right", true);
		intent.putExtra("extra_play_together_web_view", true);
		intent.putExtra("extra_webapp_update_count", game.updateCount);
		intent.putExtra("extra_webapp_update_des", game.des);

		return intent;
	}

	/**
	 * Returns null for every builtin id except DefendLove, so callers must check the result.
	 */
	public static Intent getBuiltinAppLaunchIntent(Activity context, GameInfo game) {
		Intent intent = null;
		if (game.id == ServerEnum.BuiltinAppId.DefendLove.index()) {
			intent = new Intent(context, DefendLoverActivity.class);
		} else {
			TSLog.e("game[%s] %s not support yet", game.id, game.name);
		}

		return intent;
	}

	/**
	 * Returns null when the game is null. NEW_TASK is added so the browser intent can be started
	 * from a non-Activity context.
	 */
	public static Intent getThirdpartyAppLaunchIntent(GameInfo game) {
		Intent intent = null;

		if (game != null) {
			String outerAppInfo = URLDecoder.decode(game.link.get(0).gameUrl);
			String outerAppUrl = splitAndroidAppUrl(outerAppInfo);

			intent = IntentUtil.getBrowserIntent(outerAppUrl);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}

		return intent;
	}

	/**
	 * Rebuilt on each call from TaskManager's current running list and keyed by task id. It holds
	 * only WebAppDownloadTask instances, so other task types are ignored.
	 */
	private static Map<String, WebAppDownloadTask> getRunningWebAppDownloadTasksMap() {
		ArrayList<AbstractAsyncTask<?>> runningTasks = TaskManager.getRunningTasks();

		Map<String, WebAppDownloadTask> tasksMap = new HashMap<String, WebAppDownloadTask>();
		for (AbstractAsyncTask<?> task : runningTasks) {
			if (task instanceof WebAppDownloadTask) {
				tasksMap.put(task.getId(), (WebAppDownloadTask) task);
			}
		}

		return tasksMap;
	}

	/**
	 * Detaches listeners from every running web app download without cancelling it, so the
	 * downloads keep going unobserved.
	 */
	public static void removeAllWebAppDownTaskListeners() {
		Map<String, WebAppDownloadTask> tasksMap = getRunningWebAppDownloadTasksMap();

		if (!Checker.isEmpty(tasksMap)) {
			Iterator<String> taskIdIterator = tasksMap.keySet().iterator();
			while (taskIdIterator.hasNext()) {
				WebAppDownloadTask task = tasksMap.get(taskIdIterator.next());
				task.removeAllTaskListeners();
			}
		}

	}

	/**
	 * Sets status in place on each element and returns the same list; a null list returns null.
	 * Games of any other type keep their status.
	 */
	public static List<GameInfo> initAppStatus(List<GameInfo> apps, PlayTogetherAdapter adapter) {
		if (apps == null)
			return null;

		Map<String, WebAppDownloadTask> tasksMap = getRunningWebAppDownloadTasksMap();

		HashMap<Long, OfflineWebAppInfo> webAppMaps = loadOfflineWebAppInfoMap();

		for (GameInfo game : apps) {
			if (game.type == ServerEnum.GameType.OfflineWebApp.index()) {
				if (webAppMaps == null) {
					game.status = GameInfo.Status.NotInstalled;
				} else {
					OfflineWebAppInfo webAppInfo = webAppMaps.get(game.id);
					if (webAppInfo == null) {
						game.status = GameInfo.Status.NotInstalled;
					} else {
						// If the home page file is gone, the record is dropped and the map is
						// saved at once. Otherwise, with a stored version of 3, a server version
						// of 3 gives Downloaded, 5 gives Updatable and 2 gives NotInstalled.
						File homePageFile = getOfflineWebAppHomePageFile(game);

						if (!homePageFile.exists()) {
							TSLog.e("%s home page not found", game.name);
							game.status = GameInfo.Status.NotInstalled;
							webAppMaps.remove(game.id);
							saveOfflineWebAppInfoMap(webAppMaps);
						} else if (webAppInfo.scVersion == game.scVersion) {
							game.status = GameInfo.Status.Downloaded;
						} else if (webAppInfo.scVersion < game.scVersion) {
							game.status = GameInfo.Status.Updatable;
						} else {
							// 本地已下载版本高于服务器脚本版本，不可能
							TSLog.e("should not reach here");
							game.status = GameInfo.Status.NotInstalled;
						}
					}
				}

				//
				// 如果任务正在运行，需要设置状态回调
				//
				if (tasksMap != null
						&& tasksMap.containsKey(OFFLINE_APP_DOWNLOAD_TASK_PREFIX + game.id)) {
					WebAppDownloadTask task = tasksMap.get(OFFLINE_APP_DOWNLOAD_TASK_PREFIX
							+ game.id);

					// The listener's flag captures whether the app was Updatable before the status
					// is overwritten with Downloading, so this order matters.
					task.removeAllTaskListeners();
					task.addTaskListener(new PlayTogetherAdapter.DownloadWebAppListener(adapter, game.id,
							game.status == GameInfo.Status.Updatable));

					game.status = GameInfo.Status.Downloading;
				}
			} else if (game.type == ServerEnum.GameType.ThirdPartyApp.index()) {
				// A third-party app counts as installed when at least one activity resolves the
				// browser intent for its extracted URL.
				String outerAppInfo = URLDecoder.decode(game.link.get(0).gameUrl);
				String outerAppUrl = splitAndroidAppUrl(outerAppInfo);
				Intent intent = IntentUtil.getBrowserIntent(outerAppUrl);
				PackageManager packageManager = Configuration.getApplicationContext()
						.getPackageManager();
				List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent,
						PackageManager.GET_ACTIVITIES);
				if (Checker.isEmpty(resolveInfos)) {
					game.status = GameInfo.Status.NotInstalled;
				} else {
					game.status = GameInfo.Status.Downloaded;
				}
			}
		}

		return apps;
	}

	/**
	 * Takes the value of the first parameter that starts with android_url and has "=". For
	 * example, "a=1&android_url=x" gives "x", and "android_url=y" gives "y". The value is the text
	 * between the first and second "=". If nothing matches, the input is returned unchanged.
	 */
	public static String splitAndroidAppUrl(String outerAppInfo) {
		if (-1 != outerAppInfo.indexOf("&")) {
			// 检测是否有android_url参数
			String[] androidAppParams = outerAppInfo.split("&");
			for (String appParam : androidAppParams) {
				if (appParam.startsWith(OUTERAPPKEY_STRING) && -1 != appParam.indexOf("=")) {
					String[] androidAppInfo = appParam.split("=");
					outerAppInfo = androidAppInfo[1];
					break;
				}
			}
		} else {
			if (outerAppInfo.startsWith(OUTERAPPKEY_STRING) && -1 != outerAppInfo.indexOf("=")) {
				String[] androidAppInfo = outerAppInfo.split("=");
				outerAppInfo = androidAppInfo[1];
			}
		}
		return outerAppInfo;
	}

	/**
	 * Returns silently if the info file is missing or empty. Bad JSON is logged and nothing is
	 * saved. On success, a new record replaces any stored one for this id.
	 */
	public static void updateOfflineWebAppInfo(long webAppId) {
		File webAppDir = getOfflineWebAppDir(webAppId);
		File file = new File(webAppDir, SC_FILE_INFO);
		if (!file.exists())
			return;

		String jsonContent = FileUtil.fileToString(file);

		if (Checker.isEmpty(jsonContent))
			return;

		try {
			JSONObject json = new JSONObject(jsonContent);
			long scVersion = json.getLong("cur_ver_no");

			OfflineWebAppInfo webAppInfo = new OfflineWebAppInfo();

			webAppInfo.id = webAppId;
			webAppInfo.scVersion = scVersion;
			saveOfflineWebAppInfo(webAppInfo);
		} catch (JSONException ex) {
			TSLog.e("bad content of sc info file");
		}
	}

	public static File getOfflineWebAppHomeDir() {
		// Created on demand under the snslib storage home. DeleteOldFileTask clears only plain
		// files there, so this directory survives it.
		File dir = new File(com.tencent.snslib.Configuration.getInstance().getStorageHome(), "WebApp");
		if (!dir.exists()) {
			dir.mkdirs();
		}

		return dir;
	}

	public static File getOfflineWebAppDir(long webAppId) {
		File dir = new File(getOfflineWebAppHomeDir(), String.valueOf(webAppId));
		if (!dir.exists()) {
			dir.mkdirs();
		}

		return dir;
	}

	/**
	 * The home page is the first link's gameUrl, resolved relative to the app's own directory; the
	 * directory is created if it is absent.
	 */
	public static File getOfflineWebAppHomePageFile(GameInfo game) {
		if (game == null)
			throw new IllegalArgumentException("game info null");

		File file = new File(getOfflineWebAppDir(game.id), game.link.get(0).gameUrl);

		return file;
	}

	public static File extractOfflineWebAppZipFile(File zipFile, long appId) {
		File dir = getOfflineWebAppDir(appId);

		// Unpacks straight into the app directory, so files from an earlier version that share a
		// name are overwritten in place.
		CompressionHelper.extractZipFile(zipFile, dir.getAbsolutePath());

		return dir;
	}

	/**
	 * Holds the class lock across both the load and the save, so two concurrent calls cannot each
	 * write a map that lacks the other's entry.
	 */
	public static synchronized void saveOfflineWebAppInfo(OfflineWebAppInfo info) {
		HashMap<Long, OfflineWebAppInfo> infoMap = loadOfflineWebAppInfoMap();

		if (infoMap == null) {
			infoMap = new HashMap<Long, OfflineWebAppInfo>();
		}

		infoMap.put(info.id, info);

		saveOfflineWebAppInfoMap(infoMap);
	}

	public static synchronized void saveOfflineWebAppInfoMap(
			HashMap<Long, OfflineWebAppInfo> webAppInfoMap) {
		// A null map writes nothing. If serialization gives no bytes, the existing file is kept;
		// otherwise the whole file is replaced.
		if (webAppInfoMap == null) {
			return;
		}

		byte[] dataBlock = SerializationHelper.serialize(webAppInfoMap);
		if (Checker.isEmpty(dataBlock)) {
			TSLog.e("Serialize offline web app info data failed, skip caching.");
		} else {
			DataStorage storage = new DataStorage(DATA_FILE);
			FileUtil.bytesToFile(dataBlock, storage.getFile());
		}
	}

	@SuppressWarnings("unchecked")
	public static synchronized HashMap<Long, OfflineWebAppInfo> loadOfflineWebAppInfoMap() {
		HashMap<Long, OfflineWebAppInfo> webAppInfoMap = null;

		DataStorage storage = new DataStorage(DATA_FILE);
		if (!Checker.isExistedFile(storage.getFile())) {
			TSLog.i("offline web app data not cached");
		} else {
			byte[] dataBlock = FileUtil.fileToBytes(storage.getFile());
			if (Checker.isEmpty(dataBlock)) {
				TSLog.i("Get offline web app data failed");
			} else {
				webAppInfoMap = (HashMap<Long, OfflineWebAppInfo>) SerializationHelper.deserialize(dataBlock);
			}
		}

		return webAppInfoMap;
	}
}
