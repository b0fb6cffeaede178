/*
 * Setup clears animators left running, registers a shadow accelerometer, opens the chat from
 * ChatActivityTest.openChat, and waits for Poke_Count_Config to load. Tests pick the day's period
 * by offsetting the Joda clock. They fake shakes with accelerometer events and read the sent poke
 * back from the backend as account 10004. The After method resets the clock so an offset never
 * leaks into later tests.
 */
package com.tencent.loverzone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.nineoldandroids.animation.ValueAnimator;
import com.tencent.loverzone.AppHost;
import com.tencent.loverzone.R;
import com.tencent.loverzone.model.AppConfigHelper;
import com.tencent.loverzone.model.ServerEnum;
import com.tencent.loverzone.view.DrawableHolderView;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.Arrays;

/** Carol pokes Dave from the chat; the backend's config gives the texts. */
@RunWith(RobolectricTestRunner.class)
public class PokeActivityTest {

    private ChatActivity mChat;
    private Sensor mAccelerometer;

    @Before
    public void openCarolsChat() throws Exception {
        // the animators an earlier test left running would keep the new ones from getting frames
        ValueAnimator.clearAllAnimations();
        AppHost.start();
        // Added before the chat opens, so an accelerometer exists when the poke screen asks for
        // one; every event from accelerate names this same sensor.
        mAccelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors()).addSensor(mAccelerometer);
        mChat = ChatActivityTest.openChat();
        // The period names and texts come from this config, so no test may open the poke screen
        // before it has loaded.
        assertTrue(AppHost.waitFor(20000, () -> AppConfigHelper.pickConfig("Poke_Count_Config") != null));
    }

    private static SensorManager sensors() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    /** The poke item of the chat's More pad. */
    private ActivityController<PokeActivity> openPoke() {
        mChat.findViewById(R.id.btn_more).performClick();
        GridView more = (GridView) mChat.findViewById(R.id.grid_more);
        more.performItemClick(more.getAdapter().getView(4, null, more), 4, 4);
        Intent next = shadowOf(mChat).getNextStartedActivity();
        assertEquals(PokeActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(PokeActivity.class, next).setup();
    }

    /**
     * Sends one event with the given x and zero y and z to every listener on the sensor manager.
     */
    private void accelerate(float x) {
        shadowOf(sensors()).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(mAccelerometer).setValues(new float[] { x, 0, 0 }).build());
    }

    /**
     * Asks the backend, as 10004, for up to 100 messages and returns the last one, or null when
     * there are none.
     */
    private static JSONObject lastMessageAtDave() throws Exception {
        JSONArray all = AppHost.backend().handle(10004, "sweet_msg_get", new JSONObject().put("num", 100))
                .getJSONArray("data");
        return all.length() == 0 ? null : all.getJSONObject(all.length() - 1);
    }

    @After
    public void setTheClockBack() {
        DateTimeUtils.setCurrentMillisSystem();
    }

    @Test
    public void twelveShakesAtEightSendAPokeWithTheMorningsText() throws Exception {
        // Eight o'clock today in the default zone. With the offset, Joda's clock reads 8:00 yet
        // keeps advancing.
        long eight = new DateTime().withTime(8, 0, 0, 0).getMillis();
        DateTimeUtils.setCurrentMillisOffset(eight - System.currentTimeMillis());
        PokeActivity poke = openPoke().get();
        // The board showing the current period must appear within 2000, with the 07:00~09:00
        // period and its name.
        assertTrue(AppHost.waitFor(2000, () -> poke.findViewById(R.id.desc_board).getVisibility() == View.VISIBLE));
        assertEquals("07:00~09:00", ((TextView) poke.findViewById(R.id.label_time)).getText().toString());
        assertEquals("Morning greeting", ((TextView) poke.findViewById(R.id.label_name)).getText().toString());
        // Each pass sends a 15 then a 12 reading; twelve passes must count as twelve shakes, as
        // the sent message's shakes field confirms.
        for (int i = 0; i < 12; i++) {
            accelerate(15);
            accelerate(12);
        }
        // A one-second pause followed by a still reading comes before the poke is expected to be
        // sent.
        Thread.sleep(1000);
        accelerate(0);

        assertTrue(AppHost.waitFor(20000, () -> lastMessageAtDave() != null));
        JSONObject sent = lastMessageAtDave();
        // The poke must arrive as an Interact message, with twelve shakes and one of the two
        // morning texts.
        assertEquals(ServerEnum.MessageType.Interact.index(), sent.getInt("type"));
        assertEquals(12, sent.getInt("shakes"));
        assertTrue(sent.getString("content"), Arrays.asList("Good morning", "Wake up, love")
                .contains(sent.getString("content")));
        assertTrue(AppHost.waitFor(20000, poke::isFinishing));
    }

    @Test
    public void leftAndBackThePeriodBoardGoesOnAndTheChatStillOpens() throws Exception {
        long eight = new DateTime().withTime(8, 0, 0, 0).getMillis();
        DateTimeUtils.setCurrentMillisOffset(eight - System.currentTimeMillis());
        ActivityController<PokeActivity> controller = openPoke();
        PokeActivity poke = controller.get();
        View board = poke.findViewById(R.id.desc_board);
        assertTrue(AppHost.waitFor(2000, () -> board.getVisibility() == View.VISIBLE));
        controller.pause();
        // While paused, the clock jumps two hours ahead to 10:00, outside 07:00~09:00, so after
        // resume the board must turn INVISIBLE.
        DateTimeUtils.setCurrentMillisOffset(eight + 2 * 3600000 - System.currentTimeMillis());
        controller.resume();
        assertTrue(AppHost.waitFor(2000, () -> board.getVisibility() == View.INVISIBLE));

        for (int i = 0; i < 12; i++) {
            accelerate(15);
            accelerate(12);
        }
        Thread.sleep(1000);
        accelerate(0);
        // sent: the stars are gone
        DrawableHolderView scene = (DrawableHolderView) poke.findViewById(R.id.flop_container);
        // Waits until the scene no longer holds a holder with id 0x1111.
        assertTrue(AppHost.waitFor(20000, () -> scene.findHolderById(0x1111) == null));
        // A pause and resume after the send must not stop the screen from finishing.
        controller.pause().resume();
        assertTrue(AppHost.waitFor(20000, poke::isFinishing));
    }

    @Test
    public void theStarsAndCloudsStopWithThePokeScreen() throws Exception {
        // Counts the animators already running, since the chat may run its own, and the checks are
        // relative to this count.
        int running = ValueAnimator.getCurrentAnimationsCount();
        ActivityController<PokeActivity> controller = openPoke();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // After 500 ms of main-looper time, fourteen more animators must be running for the poke
        // scene.
        assertEquals(running + 14, ValueAnimator.getCurrentAnimationsCount());
        controller.get().onBackPressed();
        // Back, then a full teardown; after another 500 ms all fourteen animators must have
        // stopped.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(running, ValueAnimator.getCurrentAnimationsCount());
    }

    @Test
    public void theStatisticsOfCarolsPokesAreShown() throws Exception {
        // Two pokes from 10003, with 40 and 25 shakes, are stored straight in the backend before
        // the screen opens; their total is 65 and the maximum is 40.
        for (int shakes : new int[] { 40, 25 }) {
            AppHost.backend().handle(10003, "sweet_msg_send", new JSONObject().put("localId", "carol-" + shakes)
                    .put("type", ServerEnum.MessageType.Interact.index()).put("shakes", shakes));
        }
        PokeActivity poke = openPoke().get();
        View info = poke.findViewById(R.id.btn_info);
        // The statistics may load after the screen opens, so each poll clicks info again and reads
        // the newest popup until it shows a total of 65.
        assertTrue(AppHost.waitFor(20000, () -> {
            info.performClick();
            View bar = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            return "65".equals(((TextView) bar.findViewById(R.id.label_total_waves)).getText().toString());
        }));
        View bar = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("40", ((TextView) bar.findViewById(R.id.label_max_waves)).getText().toString());
        // For these two pokes, the sit-up figure must read 2.
        assertEquals("2", ((TextView) bar.findViewById(R.id.label_equal_to_situp)).getText().toString());
    }
}
