package com.tencent.loverzone;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.tencent.loverzone.activity.LoadingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherStartsAndSetsTheEnvironmentUp() {
        LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();
        assertTrue(((LoveZoneApp) activity.getApplication()).isEnvInitialiaed());
    }
}
