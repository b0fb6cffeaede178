/*
 * Shows the locally stored anniversaries at once on every resume, then fetches the full list from
 * the server; the response processor saves the recommendation dictionary and replaces the local
 * store with the server's entries, and the activity, as its own task listener, shows the saved
 * list and drives the navbar progress bar. Because the fetch reruns in onResume, returning from
 * the add or details screen refreshes the list.
 */
package com.tencent.loverzone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.query.Select;
import com.tencent.loverzone.R;
import com.tencent.loverzone.model.Anniversary;
import com.tencent.loverzone.model.RecommendAnniversary;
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
 * 纪念日列表: 从后台取来存在本地, 显示名字, 日期和距下一个周年的天数; 点一项看详情, 导航栏右边添加
 */
@ContentView(R.layout.anniversary_list)
public class AnniversaryListActivity extends RoboActivity implements AdapterView.OnItemClickListener,
        View.OnClickListener, TaskListener<List<Anniversary>> {

    private static final int REQUEST_CODE_ADD_ANNIVERSARY = 1;

    @InjectView(R.id.navbar)
    private NavBar mNavBar;

    @InjectView(R.id.list_anniversaries)
    private ListView mAnniversaryList;

    private ArrayAdapter<Anniversary> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNavBar.setupFromActivity(this);
        mNavBar.getRightBtn().setOnClickListener(this);
        // Reuses the plain one-line layout and overwrites its text with the name, the date in
        // format_date and the days until the next anniversary.
        mAdapter = new ArrayAdapter<Anniversary>(this, android.R.layout.simple_list_item_1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                Anniversary anniversary = getItem(position);
                view.setText(getString(R.string.label_anniversary_countdown, anniversary.name,
                        anniversary.getDateString(getString(R.string.format_date)), anniversary.tillNextAnniversary()));
                return view;
            }
        };
        mAnniversaryList.setAdapter(mAdapter);
        mAnniversaryList.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read synchronously from the local database, so something is on screen before the network
        // answers.
        List<Anniversary> saved = new Select().from(Anniversary.class).execute();
        show(saved);
        CgiTask<List<Anniversary>> task = new CgiTask<List<Anniversary>>("sweet_memorialday_get_v3");
        task.addParam("begin", 0);
        // begin and end are sent as shown; whatever the response lists becomes the complete local
        // set, since saveAll deletes the rest.
        task.addParam("end", -1);
        task.setCgiResponseProcessor(new CgiTask.CgiResponseProcessor<List<Anniversary>>() {
            @Override
            public List<Anniversary> processResponse(CgiTask task, JSONObject responseJson) {
                RecommendAnniversary.saveRecommendDict(responseJson.optString("recommend"));
                return saveAll(Anniversary.fromJsonToList(responseJson.optString("memos")));
            }
        });
        task.addTaskListener(this);
        WnsDelegate.execute(task);
    }

    /**
     * 本地保存的纪念日换成后台的
     */
    private static List<Anniversary> saveAll(List<Anniversary> fromServer) {
        List<Anniversary> saved = new ArrayList<Anniversary>();
        List<String> serverIds = new ArrayList<String>();
        // Server entries are saved first and their ids collected, then every stored row whose
        // serverId is not among them is deleted; for example server ids A and B against local A, B
        // and C keep A and B, updated, and delete C. An empty response deletes everything stored.
        for (Anniversary anniversary : fromServer) {
            saved.add(Anniversary.saveFromServer(anniversary));
            serverIds.add(anniversary.serverId);
        }
        // The query runs after the saves, so the rows just saved are in its result but are kept
        // because their ids are in the list.
        for (Anniversary local : new Select().from(Anniversary.class).<Anniversary>execute()) {
            if (!serverIds.contains(local.serverId)) {
                local.delete();
            }
        }
        // The saved objects in server order become the task's result and the shown list.
        return saved;
    }

    private void show(List<Anniversary> anniversaries) {
        mAdapter.clear();
        mAdapter.addAll(anniversaries);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, AnniversaryDetailsActivity.class);
        // Only the serverId is passed, not the object.
        intent.putExtra(AnniversaryDetailsActivity.EXTRA_ANNIVERSARY_SERVER_ID, mAdapter.getItem(position).serverId);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Only the navbar's right button is registered for clicks, so every click here means add.
        startActivityForResult(new Intent(this, AnniversaryEditActivity.class), REQUEST_CODE_ADD_ANNIVERSARY);
    }

    @Override
    public void onTaskStart() {
        // Hidden again in onTaskFinished and onTaskFailed.
        mNavBar.getProgressBar().setVisibility(View.VISIBLE);
    }

    @Override
    public void onTaskProgressUpdated(int totalSize, int currentSize) {
    }

    @Override
    public void onTaskFinished(List<Anniversary> result) {
        mNavBar.getProgressBar().setVisibility(View.GONE);
        show(result);
    }

    @Override
    public void onTaskCancelled(List<Anniversary> result) {
    }

    @Override
    public void onTaskFailed(List<Anniversary> result, TaskException ex) {
        mNavBar.getProgressBar().setVisibility(View.GONE);
        // The local list stays on screen; only a toast with the error message is shown.
        Toast.makeText(this, getString(R.string.msg_load_anniversary_failed, ex.getMessage()), Toast.LENGTH_SHORT).show();
    }
}
