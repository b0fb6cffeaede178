package com.tencent.loverzone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.tencent.loverzone.activity.LoadingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private LoadingActivity launch() {
        return Robolectric.buildActivity(LoadingActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
    }

    @Test
    public void theLauncherRestoresTheSignedInAccount() throws Exception {
        AppHost.start();
        assertTrue(((LoveZoneApp) launch().getApplication()).isEnvInitialiaed());
        assertTrue(AppHost.signIn("10001", "alice123"));
        final TextView status = (TextView) launch().findViewById(R.id.text_loading);
        assertTrue(AppHost.waitFor(20000, () -> status.getText().toString().startsWith("Signed in")));
        assertEquals("Signed in as Alice (10001)", status.getText().toString());
    }
}
