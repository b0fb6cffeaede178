/*
 * Posts a record with sweet_share_add as POST, after making sure every image in it has a URL. run
 * is re-entered once per missing image: it uploads the first image without a URL through an
 * UploadImageTask and returns. When that upload finishes, the URL and size are saved into the
 * record, a DATA_CHANGED_RECORD notice carries the record, and the same task is executed again.
 * When no image is left, the parameters are added and CgiTask.run sends the command; the reply's
 * "record" field supplies the server id and time. A static map keyed by localId lists tasks from
 * construction until onTaskEnded.
 */
package com.tencent.loverzone.wns;

import com.tencent.loverzone.model.RichContent;
import com.tencent.loverzone.model.record.Record;
import com.tencent.snslib.cache.storage.ContentStorage;
import com.tencent.snslib.connectivity.wns.WnsDelegate;
import com.tencent.snslib.task.TaskException;
import com.tencent.snslib.task.TaskListener;
import com.tencent.snslib.util.JsonUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 发出一条记录: 先逐张上传还没有 URL 的图片(每传好一张就存下记录并告知数据改动), 再发命令
 * sweet_share_add; 后台返回的 serverId 和时间存入记录. 发送中的任务可按记录的 localId 找到
 */
public class SendRecordTask extends CgiTask<Record> {

    /** 数据改动: 发送中的记录有了变化, 附上记录 */
    public static final int DATA_CHANGED_RECORD = 0x70000002;

    /**
     * Every access synchronizes on the map; a later task with the same localId replaces the entry.
     */
    private static final Map<String, SendRecordTask> SENDING = new HashMap<String, SendRecordTask>();

    private final Record mRecord;

    public SendRecordTask(Record record) {
        super("sweet_share_add", true);
        mRecord = record;
        synchronized (SENDING) {
            SENDING.put(record.localId, this);
        }
        setCgiResponseProcessor(new CgiResponseProcessor<Record>() {
            @Override
            public Record processResponse(CgiTask task, JSONObject responseJson) {
                // This reply carries the record under "record", unlike the "data" field the other
                // tasks read.
                Record sent = JsonUtil.fromJson(responseJson.optString("record"), Record.class);
                mRecord.serverId = sent.serverId;
                mRecord.time = sent.time;
                mRecord.save();
                return mRecord;
            }
        });
    }

    /**
     * @return 发送中的记录的任务, 没有时为 null
     */
    public static SendRecordTask findSendingRecordTask(String localId) {
        synchronized (SENDING) {
            return SENDING.get(localId);
        }
    }

    public Record getRecord() {
        return mRecord;
    }

    @Override
    protected Record run() {
        postStart();
        // Example: with images A (has a URL), B and C (no URL), pass one uploads B, pass two
        // uploads C and pass three sends the command, so run executes three times.
        for (RichContent content : mRecord.getRichContents()) {
            if (RichContent.TYPE_IMAGE.equals(content.type) && content.url == null) {
                // Only one upload runs at a time; the loop stops at the first image that still
                // lacks a URL.
                upload(content);
                return null;
            }
        }
        addParam("localId", mRecord.localId);
        addParam("content", mRecord.content);
        addParam("privacy", mRecord.privacy);
        addParam("type", mRecord.type);
        addParam("richContents", JsonUtil.toJson(mRecord.getRichContents()));
        return super.run();
    }

    /** 上传一张图; 传好后再执行本任务, 传下一张或发命令 */
    private void upload(final RichContent content) {
        // url starts null so the listener can tell whether the upload produced one.
        final ContentStorage storage = new ContentStorage(content.localPath, null);
        // A null command makes UploadImageTask only upload; its processor then posts the storage
        // itself.
        final UploadImageTask task = new UploadImageTask(null, storage);
        task.addTaskListener(new TaskListener<ContentStorage>() {
            public void onTaskStart() {
            }

            public void onTaskProgressUpdated(int total, int current) {
                // Upload progress is reported as this task's progress.
                postProgress(total, current);
            }

            public void onTaskFinished(ContentStorage result) {
                // Finishing without a URL is turned into a failure of this task with code -1.
                if (storage.url == null) {
                    SendRecordTask.this.onTaskFailed(null, new CgiTaskException(-1, "No picture at " + content.localPath));
                    return;
                }
                content.url = storage.url;
                content.width = task.getWidth();
                content.height = task.getHeight();
                // The record is saved after each image, so the stored record keeps the URLs of
                // images already uploaded, which run skips on a later pass.
                mRecord.save();
                postDataChanged(DATA_CHANGED_RECORD, mRecord);
                // Runs this task again from the start; the next pass either uploads the next image
                // or sends the command.
                WnsDelegate.execute(SendRecordTask.this);
            }

            public void onTaskCancelled(ContentStorage result) {
                // Cancelling the upload cancels this task too.
                cancel();
            }

            public void onTaskFailed(ContentStorage result, TaskException e) {
                SendRecordTask.this.onTaskFailed(null, e);
            }
        });
        WnsDelegate.execute(task);
    }

    @Override
    protected void onTaskEnded() {
        super.onTaskEnded();
        synchronized (SENDING) {
            SENDING.remove(mRecord.localId);
        }
    }
}
