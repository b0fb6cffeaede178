/*
 * Backs a pull-to-refresh list of records: it builds request parameters for refresh and
 * fetch-more, turns each JSON response into saved Record rows plus delete and comment-count syncs,
 * and renders each record with photos, text, time, privacy lock and send state. The response
 * processor runs inside the parent adapter's load flow. It reads the loadAction set there and the
 * mCurrentCMD chosen by the matching setup method, and stores the next sync timestamp in user
 * preferences so the following refresh asks only for the newer window. Uploads, deletions and
 * comment changes report back through task listeners, local broadcasts and the
 * RecordOperationListener, and each loadData call also requests album info.
 */
package com.tencent.loverzone.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.activeandroid.ActiveAndroid;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.loverzone.Configuration;
import com.tencent.loverzone.R;
import com.tencent.loverzone.activity.PictureViewer;
import com.tencent.loverzone.activity.RecordDetailActivity;
import com.tencent.loverzone.model.Album;
import com.tencent.loverzone.model.MainPageStatus;
import com.tencent.loverzone.model.RichContent;
import com.tencent.loverzone.model.ServerEnum;
import com.tencent.loverzone.model.record.Record;
import com.tencent.loverzone.model.record.RecordModifySyncOp;
import com.tencent.loverzone.model.record.RecordSyncOp;
import com.tencent.loverzone.util.ServerTime;
import com.tencent.loverzone.util.StatUtil;
import com.tencent.loverzone.util.Utils;
import com.tencent.loverzone.view.AvatarView;
import com.tencent.loverzone.view.PhotoGroupView;
import com.tencent.loverzone.view.emotion.EmotionManager;
import com.tencent.loverzone.wns.CgiTask;
import com.tencent.loverzone.wns.GetAlbumInfoTask;
import com.tencent.loverzone.wns.GetRecordByIdTask;
import com.tencent.loverzone.wns.SendRecordTask;
import com.tencent.snslib.cache.storage.ContentStorage;
import com.tencent.snslib.connectivity.wns.WnsDelegate;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.task.TaskException;
import com.tencent.snslib.task.TaskListener;
import com.tencent.snslib.task.TaskListener2;
import com.tencent.snslib.util.Checker;
import com.tencent.snslib.util.DateUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Items are Record rows; the server result pairs the reported total with the list of new records,
 * and only the list reaches the item list through convertCgiResultToData.
 */
public class RecordAdapter extends PullToRefreshAdapter<Record, Pair<Integer, List<Record>>>
        implements View.OnClickListener, PhotoGroupView.OnPhotoGroupItemClickListener {
    /**
     * Values sent as "cmd": FETCH_OLD_DATA is paired with a single "ts" parameter,
     * REFRESH_NEW_DATA with a "begints"/"endts" window.
     */
    private static final int FETCH_OLD_DATA = 2;
    public static final int REFRESH_NEW_DATA = 3;

    /**
     * Written when parameters are built and read by updateTimestamp while a response is processed;
     * volatile makes the write visible to whichever thread runs that processing.
     */
    private volatile int mCurrentCMD;

    /**
     * Set through setOperationListener; the load, send and remove paths skip their callback when
     * it is null.
     */
    private RecordOperationListener mOperationListener;
    /**
     * Registers itself with the app-wide LocalBroadcastManager in its own constructor, so it
     * listens from adapter creation until reset() unregisters it.
     */
    private ContentChangedReceiver mContentChangedReceiver;

    private Context mContext;

    /**
     * Tag passed to every PhotoGroupView.setContentStorage call made for record pictures.
     */
    public static final String TASK_TAG_RECORD_PICS = "TASK_TAG_RECORD_PICS";

    /**
     * Converts one response into the pair handed to the parent adapter, applying every database
     * change inside a single Record transaction before any side effects on preferences.
     */
    private CgiTask.CgiResponseProcessor<Pair<Integer, List<Record>>> mCgiResponseProcessor = new CgiTask.CgiResponseProcessor<Pair<Integer, List<Record>>>() {
        @SuppressWarnings("unchecked")
        @Override
        public Pair<Integer, List<Record>> processResponse(CgiTask task, JSONObject responseJson) {

            // The "data" field holds the returned records; optString gives an empty string when
            // the field is absent.
            List<Record> result = Record.fromJsonToList(responseJson.optString("data"));
            TSLog.d("Received %d Records", result.size());

            // Opened here and committed only after the deletes, comment-count updates and inserts
            // below have all run.
            ActiveAndroid.beginTransaction(Record.class);
            // 60 matches the "num" sent by setupRefreshParams, so a full page means the stored
            // rows cannot be patched reliably; the table is wiped and the returned records become
            // the whole local set.
            if (loadAction == LoadAction.Refresh && result.size() >= 60) {
                // 如果刷新的数量达到60，则清空旧数据, 并且并不处理同步数据
                ActiveAndroid.clearCache(Record.class);
                Record.deleteAll();
            } else {
                // Each "sync" entry names a server id whose local row is deleted; ids with no
                // stored row are skipped.
                List<RecordSyncOp> syncOps = RecordSyncOp.fromJsonToList(responseJson.optString("sync"));
                if (!Checker.isEmpty(syncOps)) {
                    TSLog.d("Received %d RecordSyncOps", syncOps.size());
                    for (RecordSyncOp syncOp : syncOps) {
                        Record existedRecord = Record.getRecordByServerId(syncOp.serverId);
                        if (existedRecord != null) {
                            existedRecord.delete();
                        }
                    }
                }
                // Each "msync" entry carries a server id, an operation type and, for comment
                // operations, the new comment count.
                List<RecordModifySyncOp> msync = RecordModifySyncOp.fromJsonToList(responseJson.optString("msync"));
                if (!Checker.isEmpty(msync)) {
                    // 捕获同ID的评论数变化, 保留最后更新的
                    Map<String, RecordModifySyncOp> lastModifyOp = new HashMap<String, RecordModifySyncOp>();
                    // Walking from the end keeps only the last entry per id; e.g. entries [A with
                    // 3 comments, B, A with 5 comments] leave A mapped to the one with 5.
                    for (int i = msync.size() - 1; i >= 0; i--) {
                        String id = msync.get(i).serverId;
                        if (!lastModifyOp.containsKey(id)) {
                            lastModifyOp.put(id, msync.get(i));
                        }
                    }

                    // Comment add/delete operations are applied to stored rows here and dropped
                    // from the map, so only the other operation types reach the refetch step.
                    Iterator<Map.Entry<String, RecordModifySyncOp>> it = lastModifyOp.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry<String, RecordModifySyncOp> entry = it.next();
                        String id = entry.getKey();
                        RecordModifySyncOp syncOp = entry.getValue();

                        if (ServerEnum.RecordModifyOptType.AddComment.index() == syncOp.optype
                                || ServerEnum.RecordModifyOptType.DelComment.index() == syncOp.optype) {
                            Record existedRecord = Record.getRecordByServerId(id);
                            if (existedRecord != null) {
                                existedRecord.commentNum = syncOp.commentNum;
                                existedRecord.save();
                            }
                            // Iterator.remove is required here; removing through the map while
                            // iterating its entry set would throw ConcurrentModificationException.
                            it.remove();
                        }
                    }

                    { // 获取增量的Records
                        List<String> ids = null;
                        // Only DelPhoto operations trigger a refetch by id, in batches of at most
                        // 20; e.g. 45 such ids go out as 20, 20 and 5. Any other remaining
                        // operation type is not acted on.
                        for (Map.Entry<String, RecordModifySyncOp> entry : lastModifyOp.entrySet()) {
                            if (ServerEnum.RecordModifyOptType.DelPhoto.index() == entry.getValue().optype) {

                                if (ids == null) {
                                    ids = new ArrayList<String>(20);
                                }

                                if (ids.size() < 20) {
                                    ids.add(entry.getKey());
                                } else {
                                    sendRecordQueryTask(ids);
                                    ids = new ArrayList<String>(20);
                                    ids.add(entry.getKey());
                                }
                            }
                        }
                        // Sends the last partial batch; ids stays null when no DelPhoto entry was
                        // seen.
                        if (!Checker.isEmpty(ids)) {
                            sendRecordQueryTask(ids);
                        }
                    }
                }
            }
            // 更新数据
            if (!Checker.isEmpty(result)) {
                int updateCount = 0;
                for (int i = 0; i < result.size(); ++i) {
                    Record record = result.get(i);
                    // Records arriving without a local id get a random UUID, since the send,
                    // comment-change and data-change paths all match items by localId.
                    if (Checker.isEmpty(record.localId)) {
                        record.localId = UUID.randomUUID().toString();
                    }
                    // Saved within the open transaction; the id assigned here decides whether the
                    // record is new.
                    record.save();
                    // 如果localID或者ID重复，则更新评论数和时间，然后移除
                    if (record.getId() < 0) {
                        // A negative id after save is treated as a clash with a row already stored
                        // under the same server or local id: that row takes the incoming comment
                        // count, time and server id, and the incoming copy leaves the result so
                        // the list does not show it twice.
                        Record existedRecord = Record.getRecordByServerIdOrLocalId(record.serverId, record.localId);
                        if (existedRecord != null) {
                            existedRecord.commentNum = record.commentNum;
                            existedRecord.time = record.time;
                            existedRecord.serverId = record.serverId;
                            existedRecord.save();
                            updateCount++;
                        }
                        // Decrementing i after removal makes the loop re-check the element that
                        // shifted into this slot.
                        result.remove(i);
                        --i;
                    }
                }

                TSLog.d("%d Records Imported, %s Records Updated", result.size(), updateCount);
                // Sorted by Record's natural order before being handed to the list.
                Collections.sort(result);
            }
            // Commits all of the above as one unit and closes the transaction for Record.
            ActiveAndroid.setTransactionSuccessful(Record.class);
            ActiveAndroid.endTransaction(Record.class);

            // 清除未读留言消息
            MainPageStatus mainPageStatus = MainPageStatus.loadCachedMainPageStatus();
            // Receiving records resets the cached unread record counter; a cached status with no
            // unread object is left unsaved.
            if (mainPageStatus.unread != null) {
                mainPageStatus.unread.recordCount = 0;
                MainPageStatus.saveCachedMainPageStatus(mainPageStatus);
            }
            // Only refreshes store the last-update time; fetching older pages leaves it unchanged.
            if (loadAction == LoadAction.Refresh) {
                Utils.getUserPreferences().edit().putLong("key_record_last_update", ServerTime.currentTimeMillis()).commit();
            }

            // Stores the next sync point before returning, so the following refresh starts from
            // it.
            updateTimestamp(task, responseJson);
            // "total" defaults to 0 when absent, which onRefreshFromServerFinished replaces with
            // the current item count.
            return new Pair<Integer, List<Record>>(responseJson.optInt("total", 0), result);
        }
    };

    /**
     * Uses the "sweet_share_getbyhouse" request for both refresh and fetch-more; constructing the
     * receiver here is what registers it.
     */
    public RecordAdapter(PullToRefreshListView ptrListView) {
        super("sweet_share_getbyhouse", ptrListView);
        mContext = ptrListView.getContext();
        setCgiResponseProcessor(mCgiResponseProcessor);
        mContentChangedReceiver = new ContentChangedReceiver();
    }

    /**
     * Stored as each row view's tag; boundRecord is how getRecordByView, removeRecord and
     * resendRecord find the record a row shows.
     */
    public class ViewHolder {
        PhotoGroupView photoGrid;
        TextView timeStamp;
        AvatarView avatar;
        TextView textContent;
        TextView time;

        ProgressBar recordProgressBar;
        ImageButton failedBtn;
        TextView textCommentsCount; // 评论
        Record boundRecord;
    }

    @Override
    protected void setupRefreshParams() {
        SharedPreferences prefs = Utils.getUserPreferences();

        // updateTimestamp stores this value only from a nonzero "newnextts", so 0 means no sync
        // point yet and the request becomes an old-data fetch starting from the current time.
        long latestTime = prefs.getLong("key_newer_record_sync_time", 0);
        if (latestTime == 0) {
            mCurrentCMD = FETCH_OLD_DATA;
            addParam("cmd", mCurrentCMD);
            addParam("ts", ServerTime.currentTime() + 3);
            addParam("order", 1);
        } else {
            TSLog.d("Refresh new record from timestamp = %d", latestTime);
            // With a sync point, the request covers the window from it up to the current time.
            mCurrentCMD = REFRESH_NEW_DATA;
            addParam("cmd", mCurrentCMD);
            addParam("begints", latestTime);
            addParam("endts", ServerTime.currentTime() + 3);
            addParam("order", 1);
        }
        // A refresh asks for up to 60; a full page of 60 makes the response processor clear the
        // local table instead of merging.
        addParam("num", 60);
        // The sync point is multiplied by 1000 to compare with stored record times in
        // milliseconds; the server ids of local records in that range go into "rmlist".
        if (0L != latestTime) {
            List<Record> existingRecords = Record.loadRecordsAfterTime(latestTime * 1000);
            buildDuplicateRecordIdParam(existingRecords);
        }
    }

    @Override
    protected void setupFetchMoreParams() {
        // Oldest stored record time in milliseconds, divided by 1000 for the request; 0 means no
        // stored records, so the current time is used instead.
        long oldestTime = Record.getOldestRecordTime();
        TSLog.d("Fetch old record from timestamp = %d", (oldestTime / 1000));
        if (oldestTime == 0) {
            oldestTime = ServerTime.currentTimeMillis();
        }
        mCurrentCMD = FETCH_OLD_DATA;
        addParam("cmd", mCurrentCMD);
        addParam("ts", oldestTime / 1000);
        addParam("order", 1);
        // 20 per page, the same size fetchMoreFromLocal reads.
        addParam("num", 20);
        // Local records older than the oldest time are listed in "rmlist" by server id.
        List<Record> existingRecords = Record.loadRecordsBeforeTime(oldestTime);
        buildDuplicateRecordIdParam(existingRecords);
    }

    @Override
    protected List<Record> convertCgiResultToData(Pair<Integer, List<Record>> result) {
        // The total is used only for the listener callback, so only the list reaches the items.
        return result.second;
    }

    @Override
    protected List<Record> fetchMoreFromLocal(int offset) {
        // Reads stored rows 20 at a time starting at offset.
        return Record.listRecords(offset, 20);
    }

    @Override
    public void onLoadFailed(String errorMessage) {
        if (mOperationListener != null) {
            mOperationListener.onRecordLoadFailed(errorMessage);
        }
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the database ids of the Record rows.
        return getItem(position).getId();
    }

    @Override
    protected void onRefreshFromServerFinished(Pair<Integer, List<Record>> result) {
        super.onRefreshFromServerFinished(result);
        if (mOperationListener != null) {
            // Reports the server total, or the current item count when the server gave 0 or no
            // total, together with how many records this response added.
            mOperationListener.onRecordDataLoaded(result.first == 0 ? mItems.size() : result.first, result.second.size());
        }
    }

    /**
     * Taps on records without a server id are ignored. If the first content item is an emoji, the
     * record detail screen opens; otherwise the picture viewer opens with the full-size image of
     * every content item.
     */
    @Override
    public void onItemClick(PhotoGroupView parent, View itemView, ContentStorage contentStorage, int index) {
        StatUtil.trackEvent("record.picdetail");
        Record record = (Record) parent.getTag();
        if (record == null || Checker.isEmpty(record.serverId)) {
            return;
        }
        List<RichContent> richContents = record.getRichContents();
        if (Checker.isEmpty(richContents))
            return;

        RichContent richContent = richContents.get(0);
        if (richContent.type.equals("emoji")) {
            Intent intent = new Intent(mContext, RecordDetailActivity.class);
            intent.putExtra("extra_record_id", record.serverId);
            mContext.startActivity(intent);
        } else {
            ArrayList<ContentStorage> fullSizeStorages = new ArrayList<ContentStorage>(richContents.size());
            for (RichContent content : richContents) {
                fullSizeStorages.add(content.getContentStorageForFullSizeImage());
            }
            Intent intent = new Intent(mContext, PictureViewer.class);
            intent.putExtra("extra_storage_list", fullSizeStorages);
            // check if the index is correct
            List<ContentStorage> smallStorages = parent.getContentStorageList();
            // The tapped preview is located in the grid's own storage list; its position is passed
            // only when it also fits the full-size list, otherwise the viewer receives no start
            // index.
            int i = smallStorages.indexOf(contentStorage);
            if (-1 != i && i < fullSizeStorages.size()) {
                intent.putExtra("extra_image_index", i);
            }
            intent.putExtra("extra_photo_desc", record.content);
            mContext.startActivity(intent);
        }

    }

    @Override
    public void onAddPhotoButtonClick(View parent) {

    }

    /**
     * Every load also requests album info, whose result goes to onAlbumInfoChanged.
     */
    @Override
    public synchronized void loadData(LoadAction action) {
        super.loadData(action);
        getTotalPhotoNum();
    }

    /**
     * Returns null for any view whose tag is not a ViewHolder.
     */
    public static Record getRecordByView(View view) {
        Object tag = view.getTag();
        Record record = null;
        if (tag instanceof ViewHolder) {
            ViewHolder holder = (ViewHolder) tag;
            record = holder.boundRecord;
        }
        return record;
    }

    /**
     * After this the adapter no longer reacts to create, remove or comment-change broadcasts.
     */
    public void reset() {
        LocalBroadcastManager.getInstance(Configuration.getInstance().getAppContext()).unregisterReceiver(mContentChangedReceiver);
    }

    /**
     * Joins server ids with "|"; e.g. ids a, b, c become "a|b|c" after the trailing separator is
     * deleted.
     */
    private void buildDuplicateRecordIdParam(List<Record> existingRecords) {
        if (!Checker.isEmpty(existingRecords)) {
            StringBuilder builder = new StringBuilder();
            for (Record record : existingRecords) {
                builder.append(record.serverId).append("|");
            }
            builder.deleteCharAt(builder.length() - 1);
            if (builder.length() > 0) {
                addParam("rmlist", builder.toString());
            }
        }
    }

    private void updateTimestamp(CgiTask<?> task, JSONObject json) {

        // A failed task leaves the stored sync point untouched.
        if (task.getErrorDetails() != null) {
            return;
        }

        // optLong gives 0 when "newnextts" is missing, and 0 never overwrites the stored value.
        long newRecordSyncTime = json.optLong("newnextts");
        // A new-data refresh always advances the sync point; an old-data fetch only seeds it when
        // none exists, so paging back through older records cannot move it.
        if (REFRESH_NEW_DATA == mCurrentCMD) {
            if (0L != newRecordSyncTime) {
                Utils.getUserPreferences().edit().putLong("key_newer_record_sync_time", newRecordSyncTime).commit();
                TSLog.d("newnextts = %d", newRecordSyncTime);
            }
        } else {
            if (!Utils.getUserPreferences().contains("key_newer_record_sync_time")
                    && 0L != newRecordSyncTime) {
                Utils.getUserPreferences().edit().putLong("key_newer_record_sync_time", newRecordSyncTime).commit();
                TSLog.d("newnextts = %d", newRecordSyncTime);
            }
        }
    }

    /**
     * Records with a server id are deleted on the server first and removed locally only when that
     * request finishes; unsent records and their local image files are removed at once. Returns
     * true whenever the view had a holder, even if the server deletion later fails.
     */
    public boolean removeRecord(View view) {
        boolean result = false;
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        if (viewHolder != null) {
            final Record record = viewHolder.boundRecord;
            if (!Checker.isEmpty(record.serverId)) {
                CgiTask<Void> task = new CgiTask<Void>("sweet_share_del");
                task.addParam("id", record.serverId);
                task.addTaskListener(new TaskListener<Void>() {
                    @Override
                    public void onTaskStart() {
                    }

                    @Override
                    public void onTaskFinished(Void result) {
                        // Removes the record from the list and the database, then notifies the
                        // listener and refetches album info.
                        RecordAdapter.this.remove(record);
                        record.delete();

                        RecordAdapter.this.onRecordRemoved();
                    }

                    @Override
                    public void onTaskFailed(Void result, TaskException error) {
                        // On failure the record stays in both the list and the database.
                        if (RecordAdapter.this.mOperationListener != null) {
                            RecordAdapter.this.mOperationListener.onRecordRemoveFailed();
                        }
                    }

                    @Override
                    public void onTaskCancelled(Void result) {
                    }

                    @Override
                    public void onTaskProgressUpdated(int totalSize, int newSize) {
                    }
                });
                WnsDelegate.execute(task);
            } else { // 删除本地操作
                List<RichContent> richContentList = record.getRichContents();
                for (RichContent richContent : richContentList) {
                    if (!Checker.isEmpty(richContent.getContentStorage().getLocalFile()))
                        richContent.getContentStorage().getLocalFile().delete();
                }
                RecordAdapter.this.remove(record);
                record.delete();
            }
            result = true;
        }
        return result;
    }

    /**
     * Looking up by localId keeps a second upload from starting for a record that is already
     * sending; in that case the row is left as it is.
     */
    private void recordUpload(Record record, ViewHolder viewHolder) {
        SendRecordTask sendTask = SendRecordTask.findSendingRecordTask(record.localId);
        if (sendTask == null) { // 正在上传的任务不能重复启动
            // 发送请求
            sendTask = new SendRecordTask(record);
            RecordTaskListener taskListener = new RecordTaskListener();
            // One listener receives both the result callbacks and the data-change callbacks, which
            // replace the row's record while it is sending.
            sendTask.addTaskListener(taskListener);
            sendTask.addTaskListener2(taskListener);
            WnsDelegate.execute(sendTask);

            // The row switches to the progress indicator as soon as the task is queued.
            viewHolder.recordProgressBar.setVisibility(View.VISIBLE);
            viewHolder.failedBtn.setVisibility(View.GONE);
        }
    }
    // ****************************************
    // UI代码
    // ****************************************

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View view;
        // Row views are inflated once and reused; the holder caches their child views.
        if (convertView == null) {
            view = View.inflate(Configuration.getApplicationContext(), R.layout.record_item, null);
            viewHolder = new ViewHolder();
            viewHolder.timeStamp = (TextView) view.findViewById(R.id.text_timestamp);
            viewHolder.avatar = (AvatarView) view.findViewById(R.id.img_avatar);
            viewHolder.textContent = (TextView) view.findViewById(R.id.text_content);
            viewHolder.time = (TextView) view.findViewById(R.id.text_time);
            viewHolder.textCommentsCount = (TextView) view.findViewById(R.id.text_comments_count);
            viewHolder.failedBtn = (ImageButton) view.findViewById(R.id.btn_alert);
            viewHolder.recordProgressBar = (ProgressBar) view.findViewById(R.id.record_progress);
            viewHolder.photoGrid = (PhotoGroupView) view.findViewById(R.id.image_grid);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        Record record = getItem(position);
        viewHolder.boundRecord = record;

        // 显示月份
        viewHolder.timeStamp.setVisibility(View.GONE);
        // The month header is hidden first because recycled rows may still show one, then shown
        // only when this record's month differs from the previous row's; position 0 never gets
        // one. E.g. rows dated March, March, February show a header only on the third.
        if (position > 0) {
            Record prevRecord = getItem(position - 1);
            if (prevRecord != null) {
                if (!DateUtil.isSameMonth(record.time, prevRecord.time)) {
                    showTimeStamp(viewHolder, record);
                }
            }
        }

        viewHolder.avatar.setAvatar(record.uin);
        // Used only for records without a server id, to tell a running upload from a failed one.
        SendRecordTask task = SendRecordTask.findSendingRecordTask(record.localId);

        // 如果record有serverID，显示发送成功的UI
        if (!Checker.isEmpty(record.serverId)) {

            // A record with a server id shows its comment count as a clickable view whose tag is
            // the record, which onClick passes to the listener.
            viewHolder.recordProgressBar.setVisibility(View.GONE);
            viewHolder.failedBtn.setVisibility(View.GONE);

            viewHolder.textCommentsCount.setVisibility(View.VISIBLE);
            viewHolder.textCommentsCount.setText(Integer.toString(record.commentNum));
            viewHolder.textCommentsCount.setOnClickListener(this);
            viewHolder.textCommentsCount.setTag(record);

        } else {
            // 显示发送失败/或Progress的界面
            viewHolder.textCommentsCount.setVisibility(View.GONE);

            // No running task means the upload ended or never started, so the alert button shows;
            // with a running task its listeners are replaced by a new one so its results update
            // this adapter.
            if (task == null) {
                viewHolder.recordProgressBar.setVisibility(View.GONE);
                viewHolder.failedBtn.setVisibility(View.VISIBLE);
            } else {
                viewHolder.recordProgressBar.setVisibility(View.VISIBLE);
                viewHolder.failedBtn.setVisibility(View.GONE);
                task.removeAllTaskListeners();
                task.addTaskListener(new RecordTaskListener());
            }
            // The alert button opens a context menu through onClick.
            viewHolder.failedBtn.setOnClickListener(this);
        }

        // 配置图片
        List<ContentStorage> contentStorages = record.getPreviewContentStorages();
        // The grid's tag is how onItemClick gets the record.
        viewHolder.photoGrid.setTag(record);
        viewHolder.photoGrid.setContentStorage(TASK_TAG_RECORD_PICS, contentStorages);
        viewHolder.photoGrid.setOnPhotoGroupItemClickListener(this);
        if (Checker.isEmpty(record.content)) {
            viewHolder.textContent.setVisibility(View.GONE);
        } else {
            viewHolder.textContent.setVisibility(View.VISIBLE);
            // 表情混排
            viewHolder.textContent.setText(EmotionManager.encodeTextWithEmotion(record.content));
        }

        Context context = view.getContext();
        String dateTime = DateUtil.formatDate(record.time, context.getString(R.string.format_date_time));
        viewHolder.time.setText(dateTime);

        // Any privacy level other than Public shows a lock icon to the right of the time.
        switch (ServerEnum.PrivacyLevel.getEnum(record.privacy)) {
            case Public:
                viewHolder.time.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                break;
            default:
                viewHolder.time.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_lock, 0);
                break;
        }

        return view;
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id: the comment count passes its tagged Record to the listener, and
        // the alert button opens its context menu.
        switch (v.getId()) {
            case R.id.text_comments_count:
                mOperationListener.onClickOnRecordComment((Record) v.getTag());
                break;
            case R.id.btn_alert:
                v.showContextMenu();
                break;
        }
    }

    /**
     * Starts a new upload for the row's record unless one is already running; returns true
     * whenever the view had a holder.
     */
    public boolean resendRecord(View view) {
        boolean result = false;
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        if (viewHolder != null) {
            recordUpload(viewHolder.boundRecord, viewHolder);
            result = true;
        }
        return result;
    }

    /**
     * Called after every load, send and removal so the host receives an up-to-date Album.
     */
    private void getTotalPhotoNum() {
        GetAlbumInfoTask task = new GetAlbumInfoTask();
        task.addTaskListener(mAlbumTaskListener);
        WnsDelegate.execute(task);
    }

    private TaskListener<Album> mAlbumTaskListener = new TaskListener<Album>() {

        @Override
        public void onTaskStart() {
        }

        @Override
        public void onTaskProgressUpdated(int totalSize, int newSize) {
        }

        @Override
        public void onTaskFinished(Album result) {
            mOperationListener.onAlbumInfoChanged(result);
        }

        @Override
        public void onTaskFailed(Album result, TaskException error) {
        }

        @Override
        public void onTaskCancelled(Album result) {
        }
    };

    /**
     * Tracks SendRecordTask uploads for this adapter; instances are attached on upload, in getView
     * and when a creating broadcast arrives.
     */
    private class RecordTaskListener implements TaskListener<Record>, TaskListener2<Record> {

        @Override
        public void onTaskStart() {
        }

        @Override
        public void onTaskProgressUpdated(int totalSize, int newSize) {
        }

        @Override
        public void onTaskFinished(Record result) {
            // The item with the same localId is replaced by the record the task returned, so its
            // row shows as sent; then the listener and broadcast are notified through
            // onRecordSent.
            for (int i = 0, s = mItems.size(); i < s; ++i) {
                Record record = mItems.get(i);
                if (record.localId.equals(result.localId)) {
                    mItems.set(i, result);
                    break;
                }
            }
            notifyDataSetChanged();

            onRecordSent(result);
        }

        @Override
        public void onTaskFailed(Record result, TaskException error) {
            // Redraws the list so rows reflect the task's current state, then notifies the
            // listener and broadcasts "intent_record_create_failed".
            notifyDataSetChanged();
            if (mOperationListener != null) {
                mOperationListener.onRecordSendFailed();
            }
            // Send Broadcast, send Record fail
            Intent intent = new Intent("intent_record_create_failed");
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }

        @Override
        public void onTaskCancelled(Record result) {
        }

        @Override
        public void onTaskDataChanged(int dataIdentifier, Object changedData) {
            // Only DATA_CHANGED_RECORD events carrying a Record are handled: the item with the
            // same localId is replaced at the same position, and a record with no match is
            // ignored.
            if (dataIdentifier != SendRecordTask.DATA_CHANGED_RECORD) {
                return;
            }

            if (changedData instanceof Record) {
                Record record = (Record) changedData;
                int index = -1;
                for (int i = 0; i < getCount(); i++) {
                    Record currentRecord = getItem(i);
                    if (currentRecord.localId.equals(record.localId)) {
                        index = i;
                        break;
                    }
                }
                if (-1 != index) {
                    RecordAdapter.this.remove(index);
                    RecordAdapter.this.add(index, record);
                }
                return;
            }
        }
    }

    /**
     * Callbacks from the adapter to its host for loading, sending, removal, comment clicks and
     * album changes.
     */
    public interface RecordOperationListener {
        public void onRecordLoadFailed(String rcMessage);

        public void onRecordSendFailed();

        public void onRecordSendSuccess();

        public void onRecordDataLoaded(int totalCount, int fetchedCount);

        public void onRecordRemoved();

        public void onRecordRemoveFailed();

        public void onClickOnRecordComment(Record record);

        public void onAlbumInfoChanged(Album album);
    }

    /**
     * Replaces any previous listener; null turns off every callback the adapter checks for null.
     */
    public void setOperationListener(RecordOperationListener listener) {
        mOperationListener = listener;
    }

    private void showTimeStamp(ViewHolder holder, Record record) {
        TextView timeStamp = holder.timeStamp;
        // The header text uses the format_date_month pattern from resources.
        String month = DateUtil.formatDate(record.time, Configuration.getString(R.string.format_date_month));
        timeStamp.setText(month);
        timeStamp.setVisibility(View.VISIBLE);
    }

    /**
     * Reacts to local broadcasts about records being created, removed or having their comments
     * changed elsewhere in the app.
     */
    public class ContentChangedReceiver extends BroadcastReceiver {
        public ContentChangedReceiver() {
            IntentFilter filter = new IntentFilter();
            filter.addAction("intent_record_creating");
            filter.addAction("intent_record_removed");
            filter.addAction("intent_record_comment_changed");

            LocalBroadcastManager.getInstance(Configuration.getInstance().getAppContext()).registerReceiver(this, filter);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // If the upload is still running, this adapter takes over its listeners and shows its
            // record; if not, the stored record is loaded and reported as sent. Either way it goes
            // to the top of the list, and a localId found in neither place adds nothing.
            if (intent.getAction().equals("intent_record_creating")) {
                String localId = intent.getStringExtra("EXTRA_LOCAL_ID");
                SendRecordTask sendTask = SendRecordTask.findSendingRecordTask(localId);
                Record record = null;
                if (sendTask != null) {
                    sendTask.removeAllTaskListeners();
                    sendTask.addTaskListener(new RecordTaskListener());
                    record = sendTask.getRecord();
                } else {
                    record = Record.getRecordByLocalId(localId);
                    if (record != null) {
                        onRecordSent(record);
                    }
                }
                if (record != null) {
                    add(0, record);
                }
            } else if (intent.getAction().equals("intent_record_removed")) {
                // A removal elsewhere reloads the list, notifies the listener and refetches album
                // info.
                reloadData(false);
                onRecordRemoved();
            } else if (intent.getAction().equals("intent_record_comment_changed")) {
                // Copies the stored comment count into the first in-memory item with this localId
                // and redraws.
                String localId = intent.getStringExtra("EXTRA_LOCAL_ID");
                for (Record record : mItems) {
                    if (record.localId.equals(localId)) {
                        Record result = Record.getRecordByLocalId(localId);
                        if (result != null) {
                            record.commentNum = result.commentNum;
                            notifyDataSetChanged();
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Fires a by-id fetch for one batch of up to 20 ids; its result is not handled in this
     * adapter.
     */
    private void sendRecordQueryTask(List<String> ids) {
        GetRecordByIdTask task = new GetRecordByIdTask(ids);
        WnsDelegate.execute(task);
    }

    /**
     * Notifies the listener, broadcasts "intent_record_created" with the local id when a record is
     * given, and refetches album info.
     */
    private void onRecordSent(Record record) {
        if (mOperationListener != null) {
            mOperationListener.onRecordSendSuccess();
        }
        Intent intent = new Intent("intent_record_created");
        if (record != null) {
            intent.putExtra("EXTRA_LOCAL_ID", record.localId);
        }
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        getTotalPhotoNum();
    }

    private void onRecordRemoved() {
        if (mOperationListener != null) {
            mOperationListener.onRecordRemoved();
        }
        getTotalPhotoNum();
    }

    @Override
    protected void preFetchMore() {
        // Records one stats event per fetch-more.
        StatUtil.trackEvent("record.getmorre");
    }
}
