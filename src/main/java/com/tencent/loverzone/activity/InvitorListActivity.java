/*
 * Lists pairing invitations and lets the user accept or refuse each one. loadInvitors fetches the
 * list from sweet_pair_invitors and replaces the adapter contents. Each row's buttons call answer,
 * which posts sweet_pair_answer with the inviter's uin and a 1/0 flag. Both requests use
 * ProgressTaskListener, so a progress dialog covers them and failures are toasted. A successful
 * answer rewrites the cached MainPageStatus with the returned pair data; acceptance then moves on
 * to StateVisibilityActivity, while refusal reloads the list.
 */
package com.tencent.loverzone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.tencent.loverzone.R;
import com.tencent.loverzone.model.Friend;
import com.tencent.loverzone.model.MainPageStatus;
import com.tencent.loverzone.wns.CgiTask;
import com.tencent.snslib.connectivity.wns.WnsDelegate;
import com.tencent.snslib.util.JsonUtil;
import com.tencent.snslib.view.NavBar;
import com.tencent.snslib.view.dialog.SimpleDialogController;

import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.util.List;

import roboguice.activity.RoboActivity;
import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * 谁邀请了我: 列出邀请, 接受(进入 StateVisibilityActivity)或拒绝
 */
@ContentView(R.layout.invitor_list)
public class InvitorListActivity extends RoboActivity {

    @InjectView(R.id.navbar)
    private NavBar mNavBar;

    @InjectView(R.id.list_invitors)
    private ListView mInvitorList;

    /**
     * Shown by the ListView in place of the list whenever the adapter is empty.
     */
    @InjectView(R.id.text_empty)
    private TextView mEmptyText;

    /**
     * Shared by both requests' ProgressTaskListener to show and dismiss the progress dialog.
     */
    @Inject
    private SimpleDialogController mDialogController;

    private ArrayAdapter<Friend> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNavBar.setupFromActivity(this);
        mAdapter = new ArrayAdapter<Friend>(this, R.layout.invitor_item, R.id.text_nick) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView inflates or recycles the row and puts the Friend's toString into
                // text_nick; the next statement overwrites that with the formatted nick and uin.
                View view = super.getView(position, convertView, parent);
                final Friend invitor = getItem(position);
                ((TextView) view.findViewById(R.id.text_nick)).setText(
                        getString(R.string.label_invitor, invitor.nick, invitor.uin));
                // Listeners are set again on every call because rows are recycled; each one
                // captures this position's invitor, so a reused row never answers for the Friend
                // it showed before.
                view.findViewById(R.id.btn_accept).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        answer(invitor, true);
                    }
                });
                view.findViewById(R.id.btn_refuse).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        answer(invitor, false);
                    }
                });
                return view;
            }
        };
        mInvitorList.setAdapter(mAdapter);
        mInvitorList.setEmptyView(mEmptyText);
        loadInvitors();
    }

    private void loadInvitors() {
        CgiTask<List<Friend>> task = new CgiTask<List<Friend>>("sweet_pair_invitors");
        task.setCgiResponseProcessor(new CgiTask.CgiResponseProcessor<List<Friend>>() {
            @Override
            public List<Friend> processResponse(CgiTask task, JSONObject responseJson) {
                // The inviter list comes from the "item" field, parsed by Gson through a TypeToken
                // so the generic List<Friend> type survives erasure.
                return JsonUtil.fromJson(responseJson.optString("item"), new TypeToken<List<Friend>>() {
                }.getType());
            }
        });
        task.addTaskListener(new ProgressTaskListener<List<Friend>>(this, mDialogController) {
            @Override
            public void onTaskFinished(List<Friend> invitors) {
                // super dismisses the progress dialog, so every override must call it.
                super.onTaskFinished(invitors);
                // Clearing first makes a reload after a refusal replace the rows rather than
                // duplicate them.
                mAdapter.clear();
                mAdapter.addAll(invitors);
            }
        });
        WnsDelegate.execute(task);
    }

    /**
     * 接受后两人成为一对, 进入 StateVisibilityActivity; 拒绝后刷新列表
     */
    private void answer(Friend invitor, final boolean accept) {
        CgiTask<Void> task = new CgiTask<Void>("sweet_pair_answer");
        task.addParam("fuin", invitor.uin);
        // The server takes the answer as 1 for accept and 0 for refuse.
        task.addParam("accept", accept ? 1 : 0);
        task.setCgiResponseProcessor(new CgiTask.CgiResponseProcessor<Void>() {
            @Override
            public Void processResponse(CgiTask task, JSONObject json) {
                // The processor produces the task's result, so this cache update is done before
                // onTaskFinished runs, and StateVisibilityActivity reads the new pair from it.
                MainPageStatus status = MainPageStatus.loadCachedMainPageStatus();
                status.user.status = json.optInt("status");
                status.profile.pairUin = json.optString("pairuin");
                status.profile.pairNick = json.optString("pairnick");
                MainPageStatus.saveCachedMainPageStatus(status);
                return null;
            }
        });
        task.addTaskListener(new ProgressTaskListener<Void>(this, mDialogController) {
            @Override
            public void onTaskFinished(Void result) {
                super.onTaskFinished(result);
                if (accept) {
                    startActivity(new Intent(InvitorListActivity.this, StateVisibilityActivity.class));
                    // finish takes the invitation list off the back stack after acceptance.
                    finish();
                } else {
                    loadInvitors();
                }
            }
        });
        WnsDelegate.execute(task);
    }
}
