/*
 * Checks the anniversary details screen of account 10003 while partner account 10004 changes data
 * through the backend. In one test the partner adds a day, which the screen fetches by server id.
 * The screen shows the elapsed years, stores the day locally, and its record and share buttons
 * start the expected screens. In the other, the partner sets a reminder on day 2 and the tips
 * container becomes visible. Each test starts fresh servers and signs in through
 * RouteTest.launchAs.
 */
package com.tencent.loverzone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.tencent.loverzone.AppHost;
import com.tencent.loverzone.R;
import com.tencent.loverzone.model.Anniversary;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class AnniversaryDetailsActivityTest {

    /** Dave added a trip two years ago today; Carol opens it, not yet stored on her phone. */
    @Test
    public void theDayIsRefreshedFromTheServerAndLeadsToARecordAndAShare() throws Exception {
        AppHost.start();
        RouteTest.launchAs("10003", "carol123");
        // The day is dated two years before today, so the arrived label reads exactly "2 years";
        // the screen below is opened with server id "100" for it.
        AppHost.backend().handle(10004, "sweet_memorialday_add", new JSONObject().put("name", "Our trip")
                .put("date", LocalDate.now().minusYears(2).toString()));
        // Opened by server id alone, before any local copy exists, so the screen has to fetch the
        // day.
        AnniversaryDetailsActivity details = Robolectric.buildActivity(AnniversaryDetailsActivity.class,
                new Intent().putExtra("extra_anniversary_server_id", "100")).setup().get();
        TextView arrived = (TextView) details.findViewById(R.id.label_arrived);
        // The fetch is asynchronous, so the label is waited on; the assertions below rely on it
        // having completed.
        assertTrue(AppHost.waitFor(20000, () -> "2 years".equals(arrived.getText().toString())));
        assertEquals("Our trip", ((TextView) details.findViewById(R.id.text_name)).getText().toString());
        // Confirms that the fetched day was stored as well as shown.
        assertEquals("Our trip", Anniversary.getAnniversaryByServerId("100").name);
        assertEquals(View.VISIBLE, details.findViewById(R.id.operation_container).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.tips_container).getVisibility());

        details.findViewById(R.id.btn_to_record).performClick();
        // getNextStartedActivity removes the intent from the queue, so the share click below is
        // read as the next one.
        Intent record = shadowOf(details).getNextStartedActivity();
        assertEquals(CreateRecordActivity.class.getName(), record.getComponent().getClassName());
        assertEquals("Today is Our trip. Write something about it.", record.getStringExtra("EXTRA_HINT_TEXT"));
        details.findViewById(R.id.btn_to_share).performClick();
        Intent share = shadowOf(details).getNextStartedActivity();
        assertEquals(AnniversaryShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("100", share.getStringExtra("extra_anniversary_server_id"));
    }

    /** Dave sets a reminder on their love day; Carol's details of it show the love-day tip. */
    @Test
    public void theLoveDayWithAReminderShowsTheTip() throws Exception {
        AppHost.start();
        RouteTest.launchAs("10003", "carol123");
        // Only the reminder of day 2 is changed; the tip appears once the screen has loaded the
        // modified day.
        AppHost.backend().handle(10004, "sweet_memorialday_modify", new JSONObject().put("id", "2").put("remind", 0));
        AnniversaryDetailsActivity details = Robolectric.buildActivity(AnniversaryDetailsActivity.class,
                new Intent().putExtra("extra_anniversary_server_id", "2")).setup().get();
        View tips = details.findViewById(R.id.tips_container);
        assertTrue(AppHost.waitFor(20000, () -> tips.getVisibility() == View.VISIBLE));
    }
}
