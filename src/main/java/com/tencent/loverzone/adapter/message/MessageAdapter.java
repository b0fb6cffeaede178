/*
 * Chat messages on top of InverseAdapter, so the newest show at the bottom. Server results are
 * never shown directly: the response processor saves them locally, and on finish the list is
 * rebuilt from storage (refresh) or the next local page is read (older messages). One server load
 * runs at a time, guarded by mTask, and only server loads raise the refresh start and complete
 * notifications. Each row is drawn by a MessageViewBinder kept as the row's tag.
 */
package com.tencent.loverzone.adapter.message;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.tencent.loverzone.adapter.InverseAdapter;
import com.tencent.loverzone.model.Message;
import com.tencent.loverzone.model.ServerEnum;
import com.tencent.loverzone.util.Utils;
import com.tencent.loverzone.wns.CgiTask;
import com.tencent.snslib.connectivity.wns.WnsDelegate;
import com.tencent.snslib.task.TaskException;
import com.tencent.snslib.task.TaskListener;

import org.json.JSONObject;

import java.util.List;

/**
 * 聊天的消息: 先显示本地存的; 刷新时向后台(sweet_msg_get)取比已有的新的消息, 取更多时先从本地取,
 * 本地没有了再向后台取更早的. 取到的都先存入本地再显示
 */
public class MessageAdapter extends InverseAdapter<Message> {

    /** 行的样子; 文字, 快捷状态和戳一下都显示为文字 */
    public enum MessageItemType {
        Text, Picture, Voice, Emotion;

        /**
         * Inverse of getItemViewType: a view type is the ordinal, so values()[viewType] gives the
         * type back.
         */
        public static MessageItemType getEnum(int viewType) {
            return values()[viewType];
        }

        public static MessageItemType of(Message message) {
            if (message.type == ServerEnum.MessageType.Picture.index()) {
                return Picture;
            } else if (message.type == ServerEnum.MessageType.Voice.index()) {
                return Voice;
            } else if (message.type == ServerEnum.MessageType.Emotion.index()) {
                return Emotion;
            }
            // Interact and any other server type fall back to Text.
            return Text;
        }
    }

    /**
     * Size of a local page and also the num asked from the server.
     */
    private static final int PAGE_SIZE = 20;

    private final Context mContext;
    private CgiTask<List<Message>> mTask;

    public MessageAdapter(Context context, ListView listView) {
        super(listView);
        mContext = context;
    }

    @Override
    protected List<Message> fetchMoreFromLocal(int offset) {
        return Message.listMessages(offset, PAGE_SIZE);
    }

    /**
     * 同时只有一次向后台的加载
     */
    @Override
    public synchronized void loadData(LoadAction action) {
        if (mTask != null) {
            return;
        }
        loadAction = action;
        if (action == LoadAction.FetchMore) {
            // Local storage is tried first; the server is asked only when it has nothing past the
            // loaded count.
            List<Message> local = fetchMoreFromLocal(mItems.size());
            if (!local.isEmpty()) {
                showOlder(local);
                return;
            }
        } else if (mItems.isEmpty()) {
            reloadData(false);
            scrollToBottom();
        }
        mTask = new CgiTask<List<Message>>("sweet_msg_get");
        if (action == LoadAction.Refresh) {
            // A refresh asks for messages from the newest stored server time on; an older-page
            // load asks for those ending at the oldest stored time.
            mTask.addParam("begintime", Message.getNewestServerTime());
        } else {
            mTask.addParam("endtime", Message.getOldestTime());
        }
        mTask.addParam("num", PAGE_SIZE);
        mTask.setCgiResponseProcessor(new CgiTask.CgiResponseProcessor<List<Message>>() {
            @Override
            public List<Message> processResponse(CgiTask task, JSONObject responseJson) {
                List<Message> messages = Message.fromJsonToList(responseJson.optString("data"));
                Message.saveFromServer(messages);
                // Stored in seconds: a newest server time of 1500000 ms is saved as 1500.
                Utils.getUserPreferences().edit()
                        .putLong("key_newer_msg_sync_time", Message.getNewestServerTime() / 1000).commit();
                return messages;
            }
        });
        mTask.addTaskListener(mLoadListener);
        WnsDelegate.execute(mTask);
    }

    /** 更早的消息接在上面, 列表仍停在原来看的那条 */
    private void showOlder(List<Message> older) {
        mItems.addAll(older);
        notifyDataSetChanged();
        // Older items go to the end of mItems, which is the top of the list; selecting
        // older.size() keeps the former top row in view, e.g. after 20 older messages the old row
        // 0 is at 20.
        mListView.setSelection(older.size());
    }

    private final TaskListener<List<Message>> mLoadListener = new TaskListener<List<Message>>() {
        public void onTaskStart() {
            notifyRefreshingStart();
        }

        public void onTaskProgressUpdated(int total, int current) {
        }

        public void onTaskFinished(List<Message> result) {
            mTask = null;
            if (loadAction == LoadAction.Refresh) {
                reloadData(false);
                scrollToBottom();
            } else {
                // The processor already saved the older page locally, so reading the next local
                // page at the current count picks it up.
                showOlder(fetchMoreFromLocal(mItems.size()));
            }
            notifyRefreshingComplete();
        }

        public void onTaskCancelled(List<Message> result) {
            mTask = null;
            notifyRefreshingComplete();
        }

        public void onTaskFailed(List<Message> result, TaskException e) {
            mTask = null;
            Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
            notifyRefreshingComplete();
        }
    };

    @Override
    public int getViewTypeCount() {
        return MessageItemType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        return MessageItemType.of(getItem(position)).ordinal();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view carries its binder as tag, and the view type keeps recycling within rows
        // of the same MessageItemType.
        MessageViewBinder binder = convertView == null ? new MessageViewBinder(mContext, this, parent)
                : (MessageViewBinder) convertView.getTag();
        binder.bind(getItem(position));
        return binder.getView();
    }
}
