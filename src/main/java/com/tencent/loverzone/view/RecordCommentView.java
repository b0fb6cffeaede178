/*
 * Shows one comment on a record, with its replies, as lines of text, and runs the reply and delete
 * requests for it. setComment rebuilds every line from the Comment, so when a reply arrives the
 * view adds it to the comment's replies and calls setComment again. setRecord must be called
 * before sendReply or removeMe, because both read the record's server id. sendReply also needs the
 * view's context to be a RecordDetailActivity, which it notifies when sending starts and ends.
 * Returning itself from getContextMenuInfo lets a context-menu handler reach this view, and
 * through it the comment.
 */
package com.tencent.loverzone.view;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.ContextMenu;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.loverzone.R;
import com.tencent.loverzone.activity.RecordDetailActivity;
import com.tencent.loverzone.model.MainPageStatus;
import com.tencent.loverzone.model.record.Comment;
import com.tencent.loverzone.model.record.Record;
import com.tencent.loverzone.view.emotion.EmotionManager;
import com.tencent.loverzone.wns.CgiTask;
import com.tencent.snslib.connectivity.wns.WnsDelegate;
import com.tencent.snslib.task.TaskException;
import com.tencent.snslib.task.TaskListener;
import com.tencent.snslib.util.DateUtil;
import com.tencent.snslib.util.JsonUtil;

import org.json.JSONObject;

/**
 * 记录详情里的一条评论和对它的回复; 长按的菜单以它自己为菜单信息. 回复和删除都经后台, 回复时告诉
 * 记录详情页发送的开始和结束
 */
public class RecordCommentView extends LinearLayout implements ContextMenu.ContextMenuInfo {

    private Comment mComment;
    private Record mRecord;

    public RecordCommentView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public void setComment(Comment comment) {
        mComment = comment;
        removeAllViews();
        // The comment's own line has no replied-to nick.
        addLine(comment.nickName, comment.uin, null, comment.content);
        TextView time = new TextView(getContext());
        // A comment with no time shows an empty time line.
        time.setText(comment.time == null ? "" : DateUtil.formatDateTime(comment.time));
        addView(time);
        // Each reply is shown as answering the comment's author; replies must not be null.
        for (Comment reply : comment.replies) {
            addLine(reply.nickName, reply.uin, comment.nickName, reply.content);
        }
    }

    public Comment getComment() {
        return mComment;
    }

    public void setRecord(Record record) {
        mRecord = record;
    }

    /** "昵称: 内容", 回复为 "昵称 回复 昵称: 内容"; 昵称按性别着色 */
    private void addLine(String nick, String uin, String repliedNick, String content) {
        // A null nick becomes empty text, so its coloured span covers nothing.
        SpannableStringBuilder text = new SpannableStringBuilder(nick == null ? "" : nick);
        boolean girl = MainPageStatus.loadCachedMainPageStatus().getSexByUin(uin) == MainPageStatus.SEX_FEMALE;
        // The span is set before anything is appended and is exclusive at both ends, so only the
        // nick is coloured, not the reply label or the content.
        text.setSpan(new ForegroundColorSpan(getResources().getColor(
                girl ? R.color.record_comment_female_nick : R.color.record_comment_male_nick)), 0, text.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (repliedNick != null) {
            text.append(getContext().getString(R.string.label_replied, repliedNick));
        }
        // Emotion codes in the content are shown as images.
        text.append(": ").append(EmotionManager.encodeTextWithEmotion(content));
        TextView line = new TextView(getContext());
        line.setText(text);
        addView(line);
    }

    @Override
    protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
        // Android passes this object as the menu item's menu info, so the handler can cast it back
        // and get the comment.
        return this;
    }

    /**
     * 回复这条评论
     */
    public void sendReply(String content) {
        // The cast fails if the view is hosted in any other activity.
        final RecordDetailActivity activity = (RecordDetailActivity) getContext();
        CgiTask<Comment> task = new CgiTask<Comment>("sweet_share_comment_reply");
        task.addParam("id", mRecord.serverId);
        task.addParam("cid", mComment.id);
        task.addEncodedParam("content", content);
        task.setCgiResponseProcessor(new CgiTask.CgiResponseProcessor<Comment>() {
            public Comment processResponse(CgiTask task, JSONObject responseJson) {
                // The whole response JSON is read as the new reply Comment.
                return JsonUtil.fromJson(responseJson.toString(), Comment.class);
            }
        });
        task.addTaskListener(new TaskListener<Comment>() {
            public void onTaskStart() {
                activity.startSending();
            }

            public void onTaskProgressUpdated(int total, int current) {
            }

            public void onTaskFinished(Comment reply) {
                // The reply is added to the shared Comment, and the view is rebuilt from it,
                // before the activity is told the send succeeded.
                mComment.replies.add(reply);
                setComment(mComment);
                activity.endSending(true);
            }

            public void onTaskCancelled(Comment result) {
                activity.endSending(false);
            }

            public void onTaskFailed(Comment result, TaskException e) {
                activity.endSending(false);
                // A failure also shows the task error's message.
                Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        WnsDelegate.execute(task);
    }

    /**
     * 删除这条评论; 删好后从界面上移除自己, 再告诉 listener
     */
    public void removeMe(TaskListener<Void> listener) {
        CgiTask<Void> task = new CgiTask<Void>("sweet_share_comment_del");
        task.addParam("id", mRecord.serverId);
        task.addParam("cid", mComment.id);
        // This listener is added before the caller's one; when deletion finishes it removes the
        // view from its parent, which must be a LinearLayout.
        task.addTaskListener(new TaskListener<Void>() {
            public void onTaskStart() {
            }

            public void onTaskProgressUpdated(int total, int current) {
            }

            public void onTaskFinished(Void result) {
                ((LinearLayout) getParent()).removeView(RecordCommentView.this);
            }

            public void onTaskCancelled(Void result) {
            }

            public void onTaskFailed(Void result, TaskException e) {
            }
        });
        // The caller's listener receives every event, including failure and cancel, which this
        // view does not handle.
        task.addTaskListener(listener);
        WnsDelegate.execute(task);
    }
}
