/*
 * Shows the couple's records as a pull-to-refresh list, with a header that holds the photo wall
 * image, the record count and the photo count. The list also offers ways to create, resend and
 * remove records and to change the photo wall. onCreate either sends the user to LoadingActivity
 * when the app environment is not ready, or builds the navbar button, the header and the list,
 * then asks RecordAdapter for a refresh. RecordAdapter reports back through the
 * RecordOperationListener callbacks at the bottom. These keep mRecordTotal and the album counts
 * current, save them under key_record_total and key_photo_total, and redraw the header labels. The
 * push listener is added in onResume and removed in onPause, so record pushes are handled only
 * while this screen is in front. ChangePortraitAdapter receives the photo wall menu and activity
 * results, and its upload and delete listeners update the header image.
 */
package com.tencent.loverzone.activity;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.inject.Inject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnPullEventListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.loverzone.LoveZoneApp;
import com.tencent.loverzone.R;
import com.tencent.loverzone.adapter.ChangePortraitAdapter;
import com.tencent.loverzone.adapter.PaginalAdapter.LoadAction;
import com.tencent.loverzone.adapter.RecordAdapter;
import com.tencent.loverzone.model.Album;
import com.tencent.loverzone.model.MainPageStatus;
import com.tencent.loverzone.model.MainPageStatus.Unread;
import com.tencent.loverzone.model.ServerEnum.RecordType;
import com.tencent.loverzone.model.ServerEnum.ServerPushType;
import com.tencent.loverzone.model.record.AlbumRecordDraft;
import com.tencent.loverzone.model.record.Record;
import com.tencent.loverzone.push.WnsPushProvider;
import com.tencent.loverzone.util.ServerTime;
import com.tencent.loverzone.util.StatUtil;
import com.tencent.loverzone.util.Utils;
import com.tencent.loverzone.view.CustomToast;
import com.tencent.snslib.cache.storage.ContentStorage;
import com.tencent.snslib.connectivity.push.PushEvent;
import com.tencent.snslib.connectivity.push.PushListener;
import com.tencent.snslib.connectivity.push.PushManager;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.task.TaskException;
import com.tencent.snslib.task.TaskListener;
import com.tencent.snslib.task.TaskManager;
import com.tencent.snslib.util.Checker;
import com.tencent.snslib.util.JsonUtil;
import com.tencent.snslib.util.StringUtil;
import com.tencent.snslib.view.AsyncImageView;
import com.tencent.snslib.view.NavBar;
import com.tencent.snslib.view.dialog.SimpleDialogController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.activity.RoboActivity;
import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(value=R.layout.record_list)
public class RecordListActivity extends RoboActivity implements RecordAdapter.RecordOperationListener, View.OnClickListener {

    /**
     * Map keys for each popup menu row; SimpleAdapter binds PIC to item_icon and LABEL to
     * item_label.
     */
    public final static String POPUP_MENU_ITEM_PIC = "PIC";
    public final static String POPUP_MENU_ITEM_LABEL = "LABEL";

    /**
     * Request code for AlbumActivity, started from the photo count label; onActivityResult uses it
     * to choose between reloading the list and passing the result to mPortraitAdapter.
     */
    private static final int REQUEST_ALBUM_MODIFY = 17;

    @Inject
    private ActivityRouter mActivityRouter;
    @InjectView(R.id.navbar)
    private NavBar mNavBar;
    @Inject
    private NotificationManager mNotificationMgr;
    @Inject
    SimpleDialogController mDialogController;

    @InjectView(R.id.pull_refresh_list)
    private PullToRefreshListView mListView;
    /**
     * Stays null, like the other fields set in onCreate, when onCreate only forwards to
     * LoadingActivity, which is why onDestroy checks it.
     */
    private RecordAdapter mAdapter;
    private ImageView mEmptyView;
    /**
     * Built on the first tap of the add button and reused after that.
     */
    private PopupWindow mPopupWindow;

    private AsyncImageView mPhotoWallImage;
    private ProgressDialog mProgressDialog;
    private ChangePortraitAdapter mPortraitAdapter;

    private CustomToast mCustomToast;

    /**
     * Record count shown in the header: replaced by the server total on each load, raised or
     * lowered by one on send or remove, and read from preferences only when a load fails while it
     * is still zero.
     */
    private int mRecordTotal;
    /**
     * Photo count read from preferences only after a failed load; updateStatistics shows it only
     * while mAlbum is null.
     */
    private int mLocalPhotoTotal;
    private TextView mLabelPhotoCount;
    private TextView mLabelRecordCount;
    /**
     * Latest album info from the adapter; when set, its total takes precedence over
     * mLocalPhotoTotal and it is passed on to AlbumActivity.
     */
    private Album mAlbum;

    /**
     * Given to ChangePortraitAdapter for photo wall deletion; it shows the dialog controller's
     * progress dialog while the task runs.
     */
    private TaskListener<ContentStorage> mDeletePhotoListener = new TaskListener<ContentStorage>() {

        @Override
        public void onTaskStart() {
            mDialogController.showProgressDialog("");
        }

        @Override
        public void onTaskProgressUpdated(int totalSize, int uploadSize) {
        }

        @Override
        public void onTaskFinished(ContentStorage result) {
            // The header image is read again from the cached main page status, not from the task
            // result.
            MainPageStatus mainPageStatus = MainPageStatus.loadCachedMainPageStatus();
            mPhotoWallImage.setImage(mainPageStatus.photoWall);
            mDialogController.dismissProgressDialog();
            Toast.makeText(RecordListActivity.this, getString(R.string.msg_delete_success), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onTaskCancelled(ContentStorage result) {
        }

        @Override
        public void onTaskFailed(ContentStorage result, TaskException e) {
            mDialogController.dismissProgressDialog();
            Toast.makeText(RecordListActivity.this, String.format("%1$s : %2$s", getString(R.string.msg_delete_failed), e.getMessage()),
                    Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Given to ChangePortraitAdapter for photo wall upload; it drives mProgressDialog, which
     * onCreate creates with the message "0".
     */
    TaskListener<ContentStorage> mUploadListener = new TaskListener<ContentStorage>() {

        @Override
        public void onTaskStart() {
            mProgressDialog.show();
        }

        @Override
        public void onTaskCancelled(ContentStorage result) {
        }

        @Override
        public void onTaskProgressUpdated(int totalSize, int uploadSize) {
            // The float cast avoids integer division, which would show 0 until the upload
            // finishes; for example, 512 of 2048 bytes gives 0.25 * 100 = 25 and the text "25%",
            // where "%%" prints a literal percent sign.
            mProgressDialog.setMessage(String.format("%1$d%%", (int) ((float) uploadSize / totalSize * 100)));
        }

        @Override
        public void onTaskFinished(ContentStorage result) {
            MainPageStatus mainPageStatus = MainPageStatus.loadCachedMainPageStatus();
            mPhotoWallImage.setImage(mainPageStatus.getImmutablePhotoWall());
            mProgressDialog.dismiss();
            Toast.makeText(RecordListActivity.this, getString(R.string.msg_upload_success), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onTaskFailed(ContentStorage result, TaskException e) {
            mProgressDialog.dismiss();
            Toast.makeText(RecordListActivity.this, String.format("%s", getString(R.string.msg_upload_failed)), Toast.LENGTH_SHORT).show();
        }
    };

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the environment is not initialized, nothing below runs, so every view and adapter
        // field stays null and the lifecycle methods have to allow for that.
        if (!((LoveZoneApp) getApplication()).isEnvInitialized()) {

            Intent intent = new Intent(this, LoadingActivity.class);
            intent.putExtra("extra_start_up_activity", 2);
            mActivityRouter.startActivityInNewTask(intent);

        } else {

            // The inflated add button sends its clicks to this activity's onClick, which
            // dispatches on the view id.
            View customView = View.inflate(this, R.layout.btn_add_record, null);
            customView.setOnClickListener(this);
            customView.setLayoutParams(new FrameLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.btn_nav_width),
                    getResources().getDimensionPixelSize(R.dimen.btn_nav_height)));
            mNavBar.setRightCustomView(customView);
            mNavBar.setupFromActivity(this);

            // The ListView shows this guide image in place of rows while the adapter has no
            // records.
            mEmptyView = new ImageView(this);
            mEmptyView.setImageResource(R.drawable.img_record_guide);
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            mEmptyView.setLayoutParams(layoutParams);

            // 头部视图
            ViewGroup headView = setupListHeadView();

            // ListView
            mListView.getRefreshableView().setDivider(new ColorDrawable(Color.TRANSPARENT));
            mListView.getRefreshableView().setEmptyView(mEmptyView);
            mListView.getRefreshableView().setSelector(R.drawable.transparent);
            mListView.getRefreshableView().setCacheColorHint(Color.TRANSPARENT);
            // The header is added as not selectable, so taps on it do not reach the item click
            // listener below.
            mListView.getRefreshableView().addHeaderView(headView, null, false);
            mAdapter = new RecordAdapter(mListView);
            mAdapter.setOperationListener(this);
            // setMotionEventSplittingEnabled exists only from API 11, hence the version guard;
            // turning splitting off stops two rows from receiving touches at the same time.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                mListView.getRefreshableView().setMotionEventSplittingEnabled(false);
            }

            // Long presses on rows arrive with an AdapterContextMenuInfo, which
            // onCreateContextMenu uses to tell rows apart from the photo wall and the add button.
            registerForContextMenu(mListView.getRefreshableView());

            mListView.getRefreshableView().setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                    StatUtil.trackEvent("record.detail");
                    // Only records that have a server id open the detail screen; unsent local
                    // records instead offer resend and delete through the context menu.
                    Record record = RecordAdapter.getRecordByView(view);
                    if (record != null && !Checker.isEmpty(record.serverId)) {
                        Intent intent = new Intent(RecordListActivity.this, RecordDetailActivity.class);
                        intent.putExtra("extra_record_id", record.serverId);
                        startActivity(intent);
                    }
                }
            });

            // Only pulling down does anything, and it reloads the list from the start.
            mListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                }

                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    mAdapter.loadData(LoadAction.Refresh);
                }
            });

            mListView.getRefreshableView().setOnCreateContextMenuListener(this);

            mListView.setOnPullEventListener(new OnPullEventListener<ListView>() {

                @Override
                public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state,
                        PullToRefreshBase.Mode direction) {
                    // Sets the label to the time elapsed since key_record_last_update, at minute
                    // resolution; when that key is missing it falls back to the current server
                    // time, which gives a span of zero.
                    if (state == PullToRefreshBase.State.PULL_TO_REFRESH || direction == PullToRefreshBase.Mode.PULL_FROM_START) {
                        mListView.getLoadingLayoutProxy().setLastUpdatedLabel(
                                DateUtils.getRelativeTimeSpanString(Utils.getUserPreferences().getLong("key_record_last_update",
                                        ServerTime.currentTimeMillis()), ServerTime.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS)
                                        + getString(R.string.label_refresh_data));
                    }
                }
            });
            // First load; its outcome arrives through onRecordDataLoaded or onRecordLoadFailed,
            // which fill the header counts.
            mAdapter.loadData(LoadAction.Refresh);

            mProgressDialog = mDialogController.getProgressDialog("dialog_progress", "0", false, null);

            // ChangePortraitAdapter owns the photo wall menu, the delete and upload tasks and
            // their activity results, and reports progress through the two listeners.
            mPortraitAdapter = new ChangePortraitAdapter(this, mDeletePhotoListener, mUploadListener);

            mCustomToast = CustomToast.makeText(this, "", Toast.LENGTH_SHORT);

            // When the launching intent carries EXTRA_HINT_TEXT, every extra is forwarded to
            // CreateRecordActivity, which opens on top of this list at once.
            Intent intent = getIntent();
            String hintText = intent.getStringExtra("EXTRA_HINT_TEXT");
            if (!Checker.isEmpty(hintText)) {
                Intent createIntent = new Intent(this, CreateRecordActivity.class);
                createIntent.putExtras(intent);
                startActivity(createIntent);
            }
        }
    }

    /**
     * The header is 52% of the screen width tall, for example 374 px on a 720 px wide screen. The
     * background bitmap is decoded only to read its height, which gives the scale: a 300 px tall
     * image gives 374 / 300 ≈ 1.25. The photo size and its top margin are multiplied by that
     * scale.
     */
    private ViewGroup setupListHeadView() {
        ViewGroup headView = (ViewGroup) getLayoutInflater().inflate(R.layout.record_list_head, null);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int topHeight = (int) (dm.widthPixels * 0.52);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_record_top);
        int bitmapHeight = bitmap.getHeight();
        bitmap.recycle();
        float scale = (float) topHeight / bitmapHeight;
        int topPadding = (int) (getResources().getDimensionPixelSize(R.dimen.record_head_marging_top) * scale);
        headView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, topHeight));

        mPhotoWallImage = (AsyncImageView) headView.findViewById(R.id.photo);
        // The photo's size from its layout is copied and then scaled, so the frame keeps its
        // position relative to the stretched background.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mPhotoWallImage.getLayoutParams());
        params.width = (int) (params.width * scale);
        params.height = (int) (params.height * scale);
        params.setMargins(0, topPadding, 0, 0);
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        mPhotoWallImage.setLayoutParams(params);
        // The image adapter gets the scaled bounds, so loaded photos are sized for the view as it
        // is now.
        mPhotoWallImage.getAdapter().setBoundWidth(params.width);
        mPhotoWallImage.getAdapter().setBoundHeight(params.height);

        mLabelRecordCount = (TextView) headView.findViewById(R.id.record_count);
        mLabelPhotoCount = (TextView) headView.findViewById(R.id.photo_count);
        mLabelPhotoCount.setOnClickListener(this);
        TextView nick_name = (TextView) headView.findViewById(R.id.nick_name);
        nick_name.setText(Utils.getPairName());

        // Taps also call showContextMenu through onClick, so a tap and a long press both open
        // ChangePortraitAdapter's menu.
        registerForContextMenu(mPhotoWallImage);
        mPhotoWallImage.setOnClickListener(this);
        // The cached status can be null, and then the photo stays empty until a listener sets it.
        MainPageStatus mainPageStatus = MainPageStatus.loadCachedMainPageStatus();
        if (null != mainPageStatus) {
            ContentStorage storage = mainPageStatus.getImmutablePhotoWall();
            mPhotoWallImage.setImage(storage);
        }

        return headView;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismissing a popup that is still showing keeps it from outliving the activity's window.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }

        if (null != mAdapter) {
            mAdapter.reset();
        }

        // Cancels any task still queued under the record pictures tag once this screen is gone.
        TaskManager.cancelByTag("TASK_TAG_RECORD_PICS");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The record notification is cleared because its content is now on screen; the listener
        // added here is removed again in onPause.
        mNotificationMgr.cancel(R.id.notification_record);
        PushManager.getInstance().addPushListener(mPushListener, 50);

        if (mAdapter != null) {
            // Makes the rows rebuild when the user returns, for example after creating or opening
            // a record.
            mAdapter.notifyDataSetInvalidated();
        }

        // Null when onCreate only forwarded to LoadingActivity.
        if (mPhotoWallImage != null) {
            mPhotoWallImage.invalidate();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only a successful album change with extra_album_changed set reloads the list; every
        // other result, including a cancelled album edit, goes to mPortraitAdapter.
        if (RESULT_OK == resultCode && REQUEST_ALBUM_MODIFY == requestCode) {
            boolean isChanged = intent.getBooleanExtra("extra_album_changed", false);
            if (isChanged) mAdapter.loadData(LoadAction.Refresh);
        } else {
            mPortraitAdapter.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        PushManager.getInstance().removePushListener(mPushListener);
    }

    @Override
    public void finish() {
        // When this is the only activity in its task, MainActivity is started first so finishing
        // does not leave the task empty.
        if (isTaskRoot()) {
            startActivity(new Intent(this, MainActivity.class));
        }
        super.finish();
    }

    /**
     * Menus come from three sources: list rows, which carry menu info; the photo wall, whose id is
     * photo; and the add button, registered in showPopupMenu, which gets the photo source options.
     * Only unsent rows, which have an empty server id, get resend and delete; sent rows get no
     * items.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
        AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
        if (info != null) {
            Record r = RecordAdapter.getRecordByView(info.targetView);
            if (r != null && Checker.isEmpty(r.serverId)) {
                menu.add(Menu.NONE, R.id.menu_resend, Menu.NONE, R.string.label_resend);
                menu.add(Menu.NONE, R.id.menu_remove, Menu.NONE, R.string.label_delete);
            }
        } else {
            if (R.id.photo == v.getId()) {
                mPortraitAdapter.onCreateContextMenu(menu, v, menuInfo);
            } else {
                menu.add(Menu.NONE, R.id.menu_take_photo, Menu.NONE, R.string.label_take_photo);
                menu.add(Menu.NONE, R.id.menu_choose_photo, Menu.NONE, R.string.label_choose_photo);
                menu.add(Menu.NONE, R.id.menu_diy_photo, Menu.NONE, R.string.label_diy_photo);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Null for the photo wall and add button menus; it is read only in the resend and remove
        // cases, which come from list rows.
        AdapterContextMenuInfo contextMenuInfo = (AdapterContextMenuInfo) item.getMenuInfo();
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.menu_resend: {
                StatUtil.trackEvent("record.retry");
                handled = mAdapter.resendRecord(contextMenuInfo.targetView);
                break;
            }
            case R.id.menu_remove: {
                handled = mAdapter.removeRecord(contextMenuInfo.targetView);
                break;
            }
            // All three photo options open CreateRecordActivity as an album record, passing the
            // chosen menu id as extra_photo_action.
            case R.id.menu_diy_photo:
            case R.id.menu_choose_photo:
            case R.id.menu_take_photo: {
                Intent intent = new Intent(this, CreateRecordActivity.class);
                intent.putExtra("extra_record_create_type", RecordType.Album.index());
                intent.putExtra("extra_photo_action", item.getItemId());
                startActivity(intent);
                handled = true;
                break;
            }
            // Any other id belongs to the menu that ChangePortraitAdapter built for the photo
            // wall.
            default:
                handled = mPortraitAdapter.onContextItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_navbar_right:
                StatUtil.trackEvent("record.add");
                showPopupMenu();
                break;
            case R.id.photo:
                StatUtil.trackEvent("record.indexpic");
                mPhotoWallImage.showContextMenu();
                break;
            case R.id.photo_count:
                StatUtil.trackEvent("record.photos");
                Intent intent = new Intent(this, AlbumActivity.class);
                // The album is passed only when the adapter has reported one; changes come back
                // through REQUEST_ALBUM_MODIFY.
                if (null != mAlbum) {
                    intent.putExtra("extra_album_info", mAlbum);
                }
                startActivityForResult(intent, REQUEST_ALBUM_MODIFY);
                break;
            default:
                break;
        }
    }

    /**
     * Photo count comes from the album when known, otherwise from mLocalPhotoTotal; with no album
     * and 12 saved photos, photo_count is formatted with 12.
     */
    private void updateStatistics() {
        mLabelRecordCount.setText(getString(R.string.record_count, mRecordTotal));
        mLabelPhotoCount.setText(getString(R.string.photo_count, mAlbum != null ? mAlbum.total : mLocalPhotoTotal));
    }

    private void showPopupMenu() {
        View rightBtn = mNavBar.findViewById(R.id.btn_navbar_right);
        if (null == mPopupWindow) {

            // Keyed by icon drawable id, with the label as value; each entry becomes one map row
            // for SimpleAdapter.
            SparseArray<String> menuItems = new SparseArray<String>(2);
            menuItems.append(R.drawable.ic_article_record, getString(R.string.write_record));
            menuItems.append(R.drawable.ic_photo_record, getString(R.string.upload_photo));

            LinearLayout view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.popup_menu, null);
            ListView listView = (ListView) view.findViewById(R.id.menu_list);

            List<Map<String, Object>> contents = new ArrayList<Map<String, Object>>();
            for (int i = 0; i < menuItems.size(); i++) {
                int resID = menuItems.keyAt(i);
                String label = menuItems.valueAt(i);
                Map<String, Object> map = new HashMap<String, Object>();
                map.put(POPUP_MENU_ITEM_PIC, resID);
                map.put(POPUP_MENU_ITEM_LABEL, label);
                contents.add(map);
            }
            SimpleAdapter adapter = new SimpleAdapter(this, contents, R.layout.popup_menu_item, new String[] { POPUP_MENU_ITEM_PIC,
                    POPUP_MENU_ITEM_LABEL }, new int[] { R.id.item_icon, R.id.item_label });
            listView.setAdapter(adapter);

            mPopupWindow = new PopupWindow(this);
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            mPopupWindow.setWidth(getResources().getDimensionPixelSize(R.dimen.popup_menu_width));
            mPopupWindow.setHeight(getResources().getDimensionPixelSize(R.dimen.popup_menu_height));
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setFocusable(true);
            mPopupWindow.setContentView(view);
            // Registering the add button lets the rightBtn.showContextMenu call below open the
            // take, choose and DIY photo menu from onCreateContextMenu.
            registerForContextMenu(rightBtn);

            listView.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                    Intent intent = new Intent(RecordListActivity.this, CreateRecordActivity.class);
                    // Position 0 starts a text record. Position 1 resumes a saved album draft if
                    // one exists, and otherwise shows the photo source menu.
                    switch (pos) {
                        case 0:
                            StatUtil.trackEvent("record.addword");
                            intent.putExtra("extra_record_create_type", RecordType.Normal.index());
                            startActivity(intent);
                            break;
                        case 1:
                            StatUtil.trackEvent("record.addpic");
                            AlbumRecordDraft draft = AlbumRecordDraft.load();
                            if (null != draft) {
                                intent.putExtra("extra_record_create_type", RecordType.Album.index());
                                startActivity(intent);
                            } else {
                                rightBtn.showContextMenu();
                            }
                            break;
                        default:
                            break;
                    }

                    // The popup closes after any tap, including positions that do nothing.
                    mPopupWindow.dismiss();
                }
            });
        }

        // Any visible tip is cancelled first so it does not overlap the popup.
        mCustomToast.cancel();
        mPopupWindow.showAsDropDown(rightBtn, getResources().getDimensionPixelSize(R.dimen.popup_menu_x_offset), 0);
    }

    /**
     * A single CustomToast is reused, so a new tip replaces the text of the current one.
     */
    private void showOperateStateTips(String tips) {
        mCustomToast.setText(tips);
        mCustomToast.show();
    }

    @Override
    public void onRecordSendSuccess() {
        showOperateStateTips(getString(R.string.label_record_send_success));
        // The pre-increment saves and shows the new total: 9 becomes 10 in both preferences and
        // the header.
        Utils.getUserPreferences().edit().putInt("key_record_total", ++mRecordTotal).commit();
        updateStatistics();
    }

    @Override
    public void onRecordSendFailed() {
        showOperateStateTips(getString(R.string.label_record_send_failed));
    }

    @Override
    public void onRecordRemoved() {
        showOperateStateTips(getString(R.string.label_record_removed));
        // The pre-decrement mirrors the send case, saving the total after removal.
        Utils.getUserPreferences().edit().putInt("key_record_total", --mRecordTotal).commit();
        updateStatistics();
    }

    @Override
    public void onRecordRemoveFailed() {
        showOperateStateTips(getString(R.string.label_remove_failed));
    }

    /**
     * The adapter's total replaces the local count. A newRecord of 0 shows the no more records
     * tip, and 5 formats label_records_loaded with 5.
     */
    @Override
    public void onRecordDataLoaded(int total, int newRecord) {
        if (newRecord == 0) {
            showOperateStateTips(getString(R.string.label_no_more_record));
        } else {
            String tips = String.format(getString(R.string.label_records_loaded), newRecord);
            showOperateStateTips(tips);
        }
        mRecordTotal = total;
        Utils.getUserPreferences().edit().putInt("key_record_total", mRecordTotal).commit();
        updateStatistics();
    }

    @Override
    public void onRecordLoadFailed(String error) {
        showOperateStateTips(getString(R.string.label_record_load_failed));
        // The saved values are used only while the counts are still zero, so counts from an
        // earlier successful load in this session are kept.
        if (mRecordTotal == 0) {
            mRecordTotal = Utils.getUserPreferences().getInt("key_record_total", 0);
        }
        if (mLocalPhotoTotal == 0) {
            mLocalPhotoTotal = Utils.getUserPreferences().getInt("key_photo_total", 0);
        }
        updateStatistics();
    }

    /**
     * Accepts only PushData events whose type is the record push type, and runs on the main thread
     * so it can update the toast.
     */
    private PushListener mPushListener = new PushListener() {

        @Override
        public boolean test(PushEvent event) {
            boolean accept = false;
            if (event.getData() instanceof WnsPushProvider.PushData) {
                WnsPushProvider.PushData data = (WnsPushProvider.PushData) event.getData();
                if (data.type == ServerPushType.Record.index()) {
                    accept = true;
                }
            }

            return accept;
        }

        @Override
        public boolean shouldPostToMainThread() {
            return true;
        }

        @Override
        public boolean onPushReceived(PushEvent event) {
            TSLog.d("Receive new record in RecordListActivity");
            boolean handled = false;
            // This cast relies on test having already accepted the event.
            WnsPushProvider.PushData data = (WnsPushProvider.PushData) event.getData();
            // The unread counts arrive as a JSON string in the payload's unread field and are
            // parsed into Unread below.
            String unreadJson = data.data.optString("unread");

            MainPageStatus mainPageStatus = MainPageStatus.loadCachedMainPageStatus();
            Unread unread = JsonUtil.fromJson(unreadJson, Unread.class);

            // The push is handled only when there is a cached status, the JSON parses, and the
            // profile has a non-empty partner nickname.
            if (null != mainPageStatus && null != unread && null != mainPageStatus.profile
                    && !Checker.isEmpty(mainPageStatus.profile.pairNick)) {

                handled = true;
                // 更新未读数据
                mainPageStatus.unread = unread;
                MainPageStatus.saveCachedMainPageStatus(mainPageStatus);

                // The nickname is shortened with getElipseStringWide using the value 6, and then
                // combined with the unread record count.
                String tips = String.format(getString(R.string.msg_new_record_push),
                        StringUtil.getElipseStringWide(mainPageStatus.profile.pairNick, 6), unread.recordCount);
                showOperateStateTips(tips);
            }

            return handled;
        }
    };

    /**
     * Saves the album total so that a later failed load can restore the photo count from
     * preferences.
     */
    @Override
    public void onAlbumInfoChanged(Album album) {
        mAlbum = album;
        mLabelPhotoCount.setText(getString(R.string.photo_count, album.total));
        Utils.getUserPreferences().edit().putInt("key_photo_total", album.total).commit();
    }

    /**
     * Opens the record's detail screen with its comments already shown.
     */
    @Override
    public void onClickOnRecordComment(Record record) {
        StatUtil.trackEvent("record.comment");
        Intent intent = new Intent(this, RecordDetailActivity.class);
        intent.putExtra("extra_record_id", record.serverId);
        intent.putExtra("extra_record_show_comments", true);
        startActivity(intent);
    }
}
