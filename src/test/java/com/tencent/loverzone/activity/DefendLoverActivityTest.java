/*
 * Drives the static calls DefendLoverActivity offers to the native game (share, vibrate,
 * reportEvent, gameOver) against a running instance. share and gameOver take effect only after the
 * main looper is idled, so each assertion on them follows an idle. The second test calls both and
 * destroys the screen before their queued work runs.
 */
package com.tencent.loverzone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The calls the native game makes into its host screen. */
@RunWith(RobolectricTestRunner.class)
public class DefendLoverActivityTest {

    @Test
    public void theGameBridge() {
        DefendLoverActivity game = Robolectric.buildActivity(DefendLoverActivity.class).setup().get();

        // Score and rank come back unchanged as extras of the intent that starts
        // AnniversaryShareActivity.
        DefendLoverActivity.share(120, 3);
        shadowOf(Looper.getMainLooper()).idle();
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AnniversaryShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(120, share.getIntExtra("extra_defend_lover_score", -1));
        assertEquals(3, share.getIntExtra("extra_defend_lover_rank", -1));

        DefendLoverActivity.vibrate(200);
        Vibrator vibrator = (Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE);
        // The shadow vibrator records the duration it was asked for.
        assertEquals(200, shadowOf(vibrator).getMilliseconds());

        DefendLoverActivity.reportEvent("play.beat", "score", "120");
        // One event is logged under the LoverZone tag as the name followed by key=value.
        assertTrue(ShadowLog.getLogsForTag("LoverZone").stream()
                .anyMatch(log -> log.msg.equals("Event play.beat score=120")));

        DefendLoverActivity.gameOver();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(game.isFinishing());
    }

    @Test
    public void theGameEndsAsTheScreenCloses() {
        ActivityController<DefendLoverActivity> game = Robolectric.buildActivity(DefendLoverActivity.class).setup();
        DefendLoverActivity.share(120, 3);
        DefendLoverActivity.gameOver();
        // Destroyed before the looper runs the queued share and game-over work, which must still
        // run without failing and leave the screen finishing.
        game.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(game.get().isFinishing());
    }
}
