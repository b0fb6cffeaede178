/*
 * Loads the user's favorite messages once, when the screen is created, and shows them in a list.
 * onCreate builds a CgiTask whose processor turns the response's "data" string into Message
 * objects, registers the activity itself as the task's listener and runs it through WnsDelegate.
 * The listener callbacks show and hide the navigation bar's progress bar and, on success, append
 * the results to mMessages, which is the only data source of the inline adapter.
 */
package com.tencent.loverzone.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.tencent.loverzone.R;
import com.tencent.loverzone.adapter.message.MessageAdapter;
import com.tencent.loverzone.adapter.message.MessageViewBinder;
import com.tencent.loverzone.model.Message;
import com.tencent.loverzone.wns.CgiTask;
import com.tencent.snslib.connectivity.wns.WnsDelegate;
import com.tencent.snslib.task.TaskException;
import com.tencent.snslib.task.TaskListener;
import com.tencent.snslib.view.NavBar;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import roboguice.activity.RoboActivity;
import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * 收藏的消息: 打开时向后台(sweet_msg_fav_get)取来列出, 最近收藏的在上
 */
@ContentView(R.layout.favorite_message)
public class FavoriteMessageActivity extends RoboActivity implements TaskListener<List<Message>> {

    @InjectView(R.id.navbar)
    private NavBar mNavBar;

    @InjectView(R.id.list_favorite)
    private ListView mListView;

    /**
     * Backing list of the adapter; it is filled only by onTaskFinished, and every change is
     * followed by a notifyDataSetChanged call.
     */
    private final List<Message> mMessages = new ArrayList<Message>();

    private final BaseAdapter mAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return mMessages.size();
        }

        @Override
        public Message getItem(int position) {
            return mMessages.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids, since messages are never removed or reordered here.
            return position;
        }

        // One view type per MessageItemType value, so the ListView recycles rows only between
        // messages of the same kind, and the binder found in a recycled row's tag fits the item.
        @Override
        public int getViewTypeCount() {
            return MessageAdapter.MessageItemType.values().length;
        }

        @Override
        public int getItemViewType(int position) {
            return MessageAdapter.MessageItemType.of(getItem(position)).ordinal();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row gets a new MessageViewBinder; a recycled row reuses the binder kept in
            // its tag, so binding only refreshes the content instead of inflating the row again.
            MessageViewBinder binder = convertView == null
                    ? new MessageViewBinder(FavoriteMessageActivity.this, this, parent)
                    : (MessageViewBinder) convertView.getTag();
            binder.bind(getItem(position));
            return binder.getView();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNavBar.setupFromActivity(this);
        mListView.setAdapter(mAdapter);

        CgiTask<List<Message>> task = new CgiTask<List<Message>>("sweet_msg_fav_get");
        task.setCgiResponseProcessor(new CgiTask.CgiResponseProcessor<List<Message>>() {
            @Override
            public List<Message> processResponse(CgiTask task, JSONObject responseJson) {
                // The processor produces the task's result, so whatever fromJsonToList returns is
                // what onTaskFinished receives.
                return Message.fromJsonToList(responseJson.optString("data"));
            }
        });
        task.addTaskListener(this);
        WnsDelegate.execute(task);
    }

    @Override
    public void onTaskStart() {
        mNavBar.getProgressBar().setVisibility(View.VISIBLE);
    }

    @Override
    public void onTaskProgressUpdated(int totalSize, int currentSize) {
    }

    @Override
    public void onTaskFinished(List<Message> result) {
        mNavBar.getProgressBar().setVisibility(View.GONE);
        // Results are appended, not swapped in; the task runs once per onCreate, so the list holds
        // a single response.
        mMessages.addAll(result);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onTaskCancelled(List<Message> result) {
    }

    @Override
    public void onTaskFailed(List<Message> result, TaskException e) {
        mNavBar.getProgressBar().setVisibility(View.GONE);
        // Failure only hides the spinner and toasts the exception message; the list stays as it
        // was.
        Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
    }
}
