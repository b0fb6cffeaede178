package com.tencent.loverzone.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.activeandroid.query.Select;
import com.tencent.loverzone.R;
import com.tencent.loverzone.model.Anniversary;
import com.tencent.snslib.view.NavBar;

import java.util.List;

import roboguice.activity.RoboActivity;
import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * 纪念日列表: 本地保存的纪念日, 名字和日期
 */
@ContentView(R.layout.anniversary_list)
public class AnniversaryListActivity extends RoboActivity {

    @InjectView(R.id.navbar)
    private NavBar mNavBar;

    @InjectView(R.id.list_anniversaries)
    private ListView mAnniversaryList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNavBar.setupFromActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        List<Anniversary> anniversaries = new Select().from(Anniversary.class).orderBy("date").execute();
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        for (Anniversary anniversary : anniversaries) {
            adapter.add(getString(R.string.label_anniversary_item, anniversary.name,
                    anniversary.getDateString(getString(R.string.format_date))));
        }
        mAnniversaryList.setAdapter(adapter);
    }
}
