/*
 * Builds a debug menu of numbered buttons at runtime. Each button opens a dialog or starts an
 * action that reads or changes settings held by the Configuration singleton. onCreate builds the
 * menu only once the application environment is initialized; otherwise it hands off to the loading
 * screen in a new task. setupHiddenMenu adds items through addHiddenMenuItem, which numbers them
 * in the order they are added and keeps them in mItems, so the first button can be relabeled later
 * when the debug address changes. Log export runs logcat on a background LogThread and uses
 * mHandler to show and dismiss progress on the main thread.
 */
package com.tencent.loverzone.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.inject.Inject;
import com.tencent.loverzone.Configuration;
import com.tencent.loverzone.LoveZoneApp;
import com.tencent.loverzone.R;
import com.tencent.loverzone.model.AppConfigHelper;
import com.tencent.loverzone.model.BizConfig;
import com.tencent.loverzone.util.Utils;
import com.tencent.snslib.util.Checker;
import com.tencent.snslib.util.DateUtil;
import com.tencent.snslib.util.StreamUtil;
import com.tencent.snslib.util.ViewUtil;
import com.tencent.snslib.view.NavBar;
import com.tencent.snslib.view.dialog.SimpleDialogController;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import roboguice.activity.RoboActivity;
import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * The content-view annotation binds mContainer and mNavBar from the hidden_menu layout during
 * super.onCreate, so they can be used right after that call.
 */
@ContentView(R.layout.hidden_menu)
public class HiddenMenuActivity extends RoboActivity {

    @Inject
    private ActivityRouter mActivityRouter;
    @Inject
    private SimpleDialogController mDialogController;

    @InjectView(R.id.container_hidden_menu)
    private LinearLayout mContainer;

    @InjectView(R.id.navbar)
    private NavBar mNavBar;

    /**
     * Count of items added so far; it serves as the 1-based label number and, minus one, as the
     * insertion index into mContainer.
     */
    private int mMenuSize;

    /**
     * Buttons in the order they were added; index 0 is the environment label, which the
     * debug-address dialog rewrites.
     */
    private ArrayList<Button> mItems = new ArrayList<Button>();

    /**
     * Environment codes returned by getWnsEnv; UNKNOWN covers any stored debug address that
     * matches neither fixed value.
     */
    private final static int WNS_ENV_UNKNOWN = -1;

    private final static int WNS_ENV_NORMAL = 1;
    
    private final static int WNS_ENV_TEST = 2;
    
    private final static int WNS_ENV_DEV = 3;
    
    /**
     * Created in onCreate on the main thread, so Runnables posted from LogThread run on the UI
     * thread. It stays null when onCreate redirects to the loading screen.
     */
    private Handler mHandler;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an initialized environment the menu is not built, and the loading screen starts
        // in a new task instead.
        if (!((LoveZoneApp) getApplication()).isEnvInitialized()) {
            Intent intent = new Intent(this, LoadingActivity.class);
            mActivityRouter.startActivityInNewTask(intent);
        } else {
            mNavBar.setupFromActivity(this);
            mHandler = new Handler();
            setupHiddenMenu();
        }
    }

    /**
     * Maps getWnsEnv's code to the label shown on menu item one; the switch covers all four codes
     * getWnsEnv can return, so the null initial value is never returned.
     */
    private String getWnsEnvString() {
        String wnsEnvStr = null;
        switch (this.getWnsEnv()) {
            case WNS_ENV_UNKNOWN:
                wnsEnvStr = "当前WNS环境: 火星环境";
                break;
            case WNS_ENV_NORMAL:
                wnsEnvStr = "当前WNS环境: 正式环境";
                break;
            case WNS_ENV_TEST:
                wnsEnvStr = "当前WNS环境: 测试环境";
                break;
            case WNS_ENV_DEV:
                wnsEnvStr = "当前WNS环境: 开发环境";
                break;
        }
        return wnsEnvStr;
    }

    /**
     * Classifies the stored debug address. Empty means normal, an exact match with one of two
     * fixed address-and-port strings means test or dev, and anything else is unknown. The match is
     * exact, so the test host with a different port, say 8080, is classed as unknown.
     */
    private int getWnsEnv() {
        Configuration configuration = (Configuration) Configuration.getInstance();
        return Checker.isEmpty(configuration.getWnsDebugIp()) ? WNS_ENV_NORMAL
                : "203.0.113.173:80".equals(configuration.getWnsDebugIp()) ? WNS_ENV_TEST
                        : "203.0.113.172:80".equals(configuration.getWnsDebugIp()) ? WNS_ENV_DEV : WNS_ENV_UNKNOWN;
    }

    private void setupHiddenMenu() {
        // Added with no listener, so tapping it does nothing; it only shows the environment and
        // must stay first for the relabel through mItems.get(0).
        addHiddenMenuItem(getWnsEnvString(), null);
        addHiddenMenuItem(getString(R.string.title_config_wns_debug_ip), new OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(HiddenMenuActivity.this);
                builder.setTitle(getString(R.string.title_config_wns_debug_ip));
                View view = HiddenMenuActivity.this.getLayoutInflater().inflate(R.layout.dialog_input_wns_debug_ip, null);
                TextView tipTxt = (TextView) view.findViewById(R.id.txt_debug_ip_setting_tip);
                // The hint text depends on whether a debug address is currently set.
                if (HiddenMenuActivity.this.getWnsEnv() == WNS_ENV_NORMAL) {
                    tipTxt.setText("当前为正式环境，设置IP后将切换为非正式环境(测试环境/开发环境)：");
                } else {
                    tipTxt.setText("当前为非正式环境，输入框IP为已设置的测试环境/开发环境IP，重启应用可切回正式环境：");
                }
                final EditText wnsDebugIpInput = (EditText) view.findViewById(R.id.input_new_debug_ip);
                final Configuration configuration = (Configuration) Configuration.getInstance();
                String oldDebugIp = configuration.getWnsDebugIp();
                // With no address saved, the field is prefilled with the test address so editing
                // starts from a known value.
                if (Checker.isEmpty(oldDebugIp)) {
                    oldDebugIp = "203.0.113.173:80";
                }
                wnsDebugIpInput.setText(oldDebugIp);
                // The cursor goes just before the colon so the host can be edited without retyping
                // the port; for a 12-character host followed by ':80', the selection lands at
                // index 12.
                int colonIndex = oldDebugIp.indexOf(":");
                if (colonIndex != -1) {
                    wnsDebugIpInput.setSelection(colonIndex);
                } else {
                    wnsDebugIpInput.setSelection(oldDebugIp.length() - 1);
                }
                builder.setView(view);
                builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String debugIp = wnsDebugIpInput.getText().toString();
                        // Empty input is rejected with a toast and the stored address stays
                        // unchanged; no format check follows, so any nonempty text is saved.
                        if (Checker.isEmpty(debugIp)) {
                            Toast.makeText(HiddenMenuActivity.this, "设置失败，IP地址不能为空", Toast.LENGTH_SHORT).show();
                        } else {
                            configuration.setWnsDebugIp(debugIp);
                            Toast.makeText(HiddenMenuActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
                            // The first button's text is rebuilt by hand, including the '1. '
                            // prefix that addHiddenMenuItem normally adds.
                            mItems.get(0).setText("1. " + getWnsEnvString());
                        }
                    }
                });
                builder.setNegativeButton("取消", null);
                builder.show();
                // Focus and keyboard are requested after show so the field is ready for typing as
                // the dialog appears.
                wnsDebugIpInput.requestFocus();
                ViewUtil.showKeyboard(HiddenMenuActivity.this);
            }
        });
        addHiddenMenuItem(getString(R.string.title_config_upload_test_server), new OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(HiddenMenuActivity.this);
                builder.setTitle(getString(R.string.title_config_upload_test_server));
                int selectServerIndex = 0;
                Configuration configuration = (Configuration) Configuration.getInstance();
                // A stored value of 1 preselects the second choice; any other value preselects the
                // first.
                if (configuration.getUploadTestServer() == 1) {
                    selectServerIndex = 1;
                }
                builder.setSingleChoiceItems(new String[] {
                        "正式环境", "预发布环境"
                }, selectServerIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Configuration configuration = (Configuration) Configuration.getInstance();
                        // The tapped index is stored directly as the server flag, and the dialog
                        // closes on the first tap with no confirm step.
                        switch (which) {
                            case 0:
                                configuration.setUploadTestServer(0);
                                break;
                            case 1:
                                configuration.setUploadTestServer(1);
                                break;
                        }
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });
        addHiddenMenuItem(getString(R.string.title_config_updatetime), new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or empty map shows a toast instead of an empty dialog.
                Map<String, BizConfig> configMap = AppConfigHelper.load();
                if (configMap != null && configMap.size() != 0) {
                    StringBuffer configList = new StringBuffer();
                    Iterator<String> iterator = configMap.keySet().iterator();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        BizConfig config = configMap.get(key);
                        configList.append("配置名称:").append(key).append("\n");
                        // Each entry adds three lines: its name, its update time to the minute,
                        // and a blank separator.
                        configList.append("更新时间:").append(config.updateTime.toString("yyyy-MM-dd HH:mm")).append("\n");
                        configList.append("\n");
                    }
                    mDialogController.showAlertDialog(configList.toString());
                } else {
                    Toast.makeText(HiddenMenuActivity.this, R.string.msg_no_config_list, Toast.LENGTH_SHORT).show();
                }
            }
        });
        addHiddenMenuItem("密语/记录同步时间", new OnClickListener() {
            @Override
            public void onClick(View v) {
                StringBuffer syncTimeInfo = new StringBuffer();
                syncTimeInfo.append("密语同步时间：\n");
                // Sync times are stored in seconds and multiplied by 1000 for Date, so a stored
                // 1000000 becomes 1000000000 ms. A missing key reads as 0 and is shown as not
                // synced.
                long msgSyncTime = Utils.getUserPreferences().getLong("key_newer_msg_sync_time", 0);
                if (msgSyncTime == 0) {
                    syncTimeInfo.append("未同步");
                } else {
                    syncTimeInfo.append(DateUtil.formatDateTime(new Date(msgSyncTime * 1000)));
                }
                syncTimeInfo.append("\n\n");
                syncTimeInfo.append("记录同步时间：\n");
                long recordSyncTime = Utils.getUserPreferences().getLong("key_newer_record_sync_time", 0);
                if (recordSyncTime == 0) {
                    syncTimeInfo.append("未同步");
                } else {
                    syncTimeInfo.append(DateUtil.formatDateTime(new Date(recordSyncTime * 1000)));
                }
                mDialogController.showAlertDialog(syncTimeInfo.toString());
            }
        });
        
        addHiddenMenuItem("导出log到SD卡", new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Export starts only when external storage reports MEDIA_MOUNTED; otherwise a long
                // toast is shown and no thread is created.
                boolean sdCardExist = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
                if(!sdCardExist) {
                    Toast.makeText(getApplicationContext(), "SD卡在哪里?", Toast.LENGTH_LONG).show();
                } else {
                    LogThread thread = new LogThread();
                    thread.start();
                }
                
            }
        });
    }

    /**
     * Adds a full-width, left-aligned numbered button at view index mMenuSize - 1, so menu buttons
     * stay in order ahead of any views the layout already holds in the container.
     */
    private void addHiddenMenuItem(String name, OnClickListener listener) {
        ++mMenuSize;
        Button menuItemBtn = new Button(this);
        menuItemBtn.setText(mMenuSize + ". " + name);
        menuItemBtn.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        menuItemBtn.setGravity(Gravity.LEFT);
        menuItemBtn.setOnClickListener(listener);
        mContainer.addView(menuItemBtn, mMenuSize - 1);
        mItems.add(menuItemBtn);
    }
    
    // Dumps recent logcat output into a text file under the storage home
    class LogThread extends Thread {
        
        /**
         * Takes at most the latest 50000 logcat lines with timestamps, and names the file by the
         * current minute, so two exports in the same minute target the same file.
         */
        public void run() {
            final ArrayList<String> commandLine = new ArrayList<String>();
            commandLine.add("logcat");
            commandLine.add("-v");
            commandLine.add("time");
            commandLine.add("-t");
            commandLine.add("50000");
            BufferedReader bufferedReader = null;
            FileWriter logWriter = null;
            boolean saved = false;
            
            StringBuffer pathBuff = new StringBuffer();
            pathBuff.append(Configuration.getInstance().getStorageHome()).append("/log/log_").append(new SimpleDateFormat("yyyy_MM_dd_HH_mm").format(new Date())).append(".txt");
            final String path = pathBuff.toString();
            
            try {
                // The process's standard output is read to end of stream; with -t, logcat dumps
                // the requested lines and exits, which ends the read loop.
                Process process = Runtime.getRuntime().exec(
                        commandLine.toArray(new String[commandLine.size()]));
                bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                File logFile = new File(path);
                // An existing file with the same name is deleted and replaced, not appended to.
                if(logFile.exists()) {
                    logFile.delete();
                }
                // Parent directories are created first because createNewFile throws an IOException
                // when the log directory is missing.
                logFile.getParentFile().mkdirs();
                logFile.createNewFile();
                logWriter = new FileWriter(logFile);
                String currentLine = null;
                // The progress dialog is posted only after the file is ready, so an IOException
                // before this point goes straight to the failure toast without any progress being
                // shown.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mDialogController.showProgressDialog("正在保存log，请小伙伴们耐心等候...");
                    }
                });
                while ((currentLine = bufferedReader.readLine()) != null) {
                    logWriter.write(currentLine);
                    logWriter.write("\n");
                }
                logWriter.flush();
                // Set only after every line is written and flushed; any IOException leaves it
                // false.
                saved = true;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                StreamUtil.closeStream(bufferedReader);
                StreamUtil.closeStream(logWriter);
            }
            // Always posted after the copy; after an IOException it says the log was not saved.
            final boolean done = saved;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mDialogController.dismissProgressDialog();
                    Toast.makeText(getApplicationContext(), done ? "log已保存至" + path : "log保存失败", Toast.LENGTH_LONG).show();
                }
            });
        }
    };
}
