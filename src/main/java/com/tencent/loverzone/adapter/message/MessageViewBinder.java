/*
 * Inflates message_item once and keeps itself as the view's tag, so MessageAdapter can reuse the
 * binder with a recycled row; bind then resets every part of the row for the given Message. For
 * one's own message without a serverId it looks up the SendMessageTask by localId and listens to
 * it; when that task ends, the adapter is refreshed, so bind runs again and shows the sent state
 * or the alert. Clicks on the content play a voice message, or the poke animation when the Context
 * is a ChatActivity.
 */
package com.tencent.loverzone.adapter.message;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.loverzone.R;
import com.tencent.loverzone.activity.ChatActivity;
import com.tencent.loverzone.model.Message;
import com.tencent.loverzone.model.RichContent;
import com.tencent.loverzone.model.ServerEnum;
import com.tencent.loverzone.util.AudioManager;
import com.tencent.loverzone.view.emotion.EmotionManager;
import com.tencent.loverzone.wns.SendMessageTask;
import com.tencent.snslib.cache.storage.ContentStorage;
import com.tencent.snslib.task.AbstractAsyncTask;
import com.tencent.snslib.task.TaskException;
import com.tencent.snslib.task.TaskListener;
import com.tencent.snslib.task.TaskManager;
import com.tencent.snslib.util.Checker;
import com.tencent.snslib.view.AsyncImageView;

import java.io.File;

/**
 * 消息列表的一行(作为行的 tag): 自己的靠右, 对方的靠左; 文字(快捷状态, 戳一下也是), 图片, 语音或大表情.
 * 自己还没发出的消息在发送中时显示进度, 没有发送任务(发送失败)时显示 "!". 点语音播放, 点戳一下落下心
 */
public class MessageViewBinder implements View.OnClickListener, TaskListener<Message> {

    private final Context mContext;
    private final BaseAdapter mAdapter;
    private final LinearLayout mView;
    private final View mContent;
    private final TextView mText;
    private final AsyncImageView mImage;
    private final TextView mVoice;
    private final View mProgress;
    private final View mAlert;
    private Message mMessage;
    /**
     * Ordinal of MessageAdapter.MessageItemType, taken in bind; onClick relies on it.
     */
    private int mViewItemType;

    /**
     * @param adapter 消息发出或失败时让它刷新
     */
    public MessageViewBinder(Context context, BaseAdapter adapter, ViewGroup parent) {
        mContext = context;
        mAdapter = adapter;
        mView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.message_item, parent, false);
        // The tag lets MessageAdapter's getView get this binder back from convertView.
        mView.setTag(this);
        mContent = mView.findViewById(R.id.container_content);
        mText = (TextView) mView.findViewById(R.id.text_content);
        mImage = (AsyncImageView) mView.findViewById(R.id.img_content);
        mVoice = (TextView) mView.findViewById(R.id.text_voice);
        mProgress = mView.findViewById(R.id.progress_send);
        mAlert = mView.findViewById(R.id.text_alert);
        mImage.getAdapter().setTaskTag("TASK_TAG_MSG_PIC");
        // Images are loaded within a square of message_image_size pixels per side.
        int size = context.getResources().getDimensionPixelSize(R.dimen.message_image_size);
        mImage.getAdapter().setBoundWidth(size);
        mImage.getAdapter().setBoundHeight(size);
        mContent.setOnClickListener(this);
    }

    public View getView() {
        return mView;
    }

    public Message getMessage() {
        return mMessage;
    }

    /**
     * @return MessageAdapter.MessageItemType 的序号
     */
    public int getViewItemType() {
        return mViewItemType;
    }

    /**
     * @param out 消息内容在窗口中的位置
     */
    public void getViewPositionInWindow(int[] out) {
        // out must hold at least two ints; it receives the content's x and y in the window.
        mContent.getLocationInWindow(out);
    }

    public void bind(Message message) {
        mMessage = message;
        mViewItemType = MessageAdapter.MessageItemType.of(message).ordinal();
        // Every view below is set on each bind, because a recycled row still shows the previous
        // message.
        mView.setGravity((message.isMine() ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
        mContent.setBackgroundResource(message.isMine() ? R.color.message_mine : R.color.message_pair);

        boolean isText = MessageAdapter.MessageItemType.Text.ordinal() == mViewItemType;
        mText.setVisibility(isText ? View.VISIBLE : View.GONE);
        if (message.type == ServerEnum.MessageType.Interact.index()) {
            // Interact messages use the poke label formatted with content and shakes, not the
            // emotion encoding.
            mText.setText(mContext.getString(R.string.label_poke_message, message.content, message.shakes));
        } else if (isText) {
            mText.setText(EmotionManager.encodeTextWithEmotion(message.content));
        }
        RichContent content = message.getFirstRichContent();
        // Any first rich content other than voice is shown as an image, so pictures and emotions
        // are handled alike.
        boolean hasImage = content != null && !RichContent.TYPE_VOICE.equals(content.type);
        mImage.setVisibility(hasImage ? View.VISIBLE : View.GONE);
        mImage.setImage(hasImage ? content.getContentStorage() : null);
        boolean isVoice = MessageAdapter.MessageItemType.Voice.ordinal() == mViewItemType;
        mVoice.setVisibility(isVoice ? View.VISIBLE : View.GONE);
        mVoice.setText(mContext.getString(R.string.label_voice_seconds, message.duration));

        SendMessageTask task = null;
        // No serverId on one's own message means the server has not accepted it yet.
        boolean unsent = message.isMine() && Checker.isEmpty(message.serverId);
        if (unsent) {
            task = SendMessageTask.findSendingMessageTask(message.localId);
            if (task != null) {
                // Listening lets this binder refresh the list when the send ends.
                task.addTaskListener(this);
            }
        }
        mProgress.setVisibility(task != null ? View.VISIBLE : View.GONE);
        // Unsent with no sending task left is the failed case, shown with the alert.
        mAlert.setVisibility(unsent && task == null ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (MessageAdapter.MessageItemType.Voice.ordinal() == mViewItemType) {
            // Only voice rows reach this; their first rich content holds the voice.
            playVoice(mMessage.getFirstRichContent().getContentStorage());
        } else if (mMessage.type == ServerEnum.MessageType.Interact.index() && mContext instanceof ChatActivity) {
            ((ChatActivity) mContext).playFlopAnimation(mMessage.shakes);
        }
    }

    /** 正在放时停下; 否则取来语音(对方的要先下载)再放 */
    private void playVoice(final ContentStorage voice) {
        // A tap while anything plays stops playback instead of starting this message.
        if (AudioManager.getInstance().isPlaying()) {
            AudioManager.getInstance().stopPlayback();
            return;
        }
        AbstractAsyncTask<File> task = new AbstractAsyncTask<File>() {
            @Override
            protected File run() {
                // The voice file is fetched inside the queued task, not in onClick.
                File file = AsyncImageView.fetch(mContext, voice);
                if (file == null) {
                    onTaskFailed(null, new TaskException(-1, "cannot load voice"));
                }
                return file;
            }
        };
        task.addTaskListener(new TaskListener<File>() {
            public void onTaskStart() {
            }

            public void onTaskProgressUpdated(int total, int current) {
            }

            public void onTaskFinished(File file) {
                // Playback starts only after the file is ready.
                AudioManager.getInstance().play(file, null);
            }

            public void onTaskCancelled(File result) {
            }

            public void onTaskFailed(File result, TaskException e) {
            }
        });
        TaskManager.queue(task);
    }

    public void onTaskStart() {
    }

    public void onTaskProgressUpdated(int total, int current) {
    }

    /** 发送结束: 让列表重画这条消息 */
    public void onTaskFinished(Message result) {
        // The redraw makes bind run again, which now finds a serverId or no task.
        mAdapter.notifyDataSetChanged();
    }

    public void onTaskCancelled(Message result) {
        mAdapter.notifyDataSetChanged();
    }

    public void onTaskFailed(Message result, TaskException e) {
        mAdapter.notifyDataSetChanged();
    }
}
