/*
 * Runs as a single test. After AppHost.start it may sign in from the loading screen. It then
 * builds an ACTION_MAIN intent for the chosen activity, with extras parsed from a system property,
 * and shows up to eight screens in a row, each one the activity the previous screen started.
 * Showing a screen means running the main looper for the wait period, then printing its class,
 * whether it is finishing, its visible texts and hints, web view URLs and the latest toast.
 */
package com.tencent.loverzone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command (see README): starts the stand-in servers and a screen under Robolectric the
 * way "am start" would, follows the screens it leads to, and prints each screen's visible texts.
 * -Dactivity=class (default: the launcher), -Dextras="--es key text --ei key 1 --ez key true",
 * -Dsignin=account:password to sign in first, -Dwait=seconds to let each screen settle (default 3).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        AppHost.start();
        // Seconds become milliseconds; a value that is not a number throws NumberFormatException
        // before any screen is built.
        long wait = Long.parseLong(System.getProperty("wait", "3")) * 1000;
        String signIn = System.getProperty("signin");
        if (signIn != null) {
            // The loading screen is built and left to settle for the wait period before the
            // sign-in call is made.
            show(Robolectric.buildActivity(com.tencent.loverzone.activity.LoadingActivity.class).setup().get(), wait);
            // Splits at the first colon only, so a password may contain colons; a value with no
            // colon makes account[1] throw ArrayIndexOutOfBoundsException.
            String[] account = signIn.split(":", 2);
            System.out.println("== signed in as " + account[0] + ": " + AppHost.signIn(account[0], account[1]));
            // Drops the activities that the loading screen or the sign-in started, so the walk
            // below starts from the requested activity and not from those.
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        }
        String name = System.getProperty("activity", "com.tencent.loverzone.activity.LoadingActivity");
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName(RuntimeEnvironment.getApplication(), name);
        // An empty property splits to one empty token, so the loop below runs no times. Tokens are
        // read in triples of flag, key and value: "--ei count 3 --es name x" puts int 3 under
        // count and string x under name. An incomplete trailing triple is dropped.
        String[] extras = System.getProperty("extras", "").trim().split("\\s+");
        for (int i = 0; i + 2 < extras.length; i += 3) {
            String key = extras[i + 1];
            String value = extras[i + 2];
            if ("--ei".equals(extras[i])) {
                intent.putExtra(key, Integer.parseInt(value));
            } else if ("--el".equals(extras[i])) {
                intent.putExtra(key, Long.parseLong(value));
            } else if ("--ez".equals(extras[i])) {
                intent.putExtra(key, Boolean.parseBoolean(value));
            } else {
                // Any flag other than --ei, --el or --ez, --es included, stores the value as a
                // string.
                intent.putExtra(key, value);
            }
        }
        // The limit of eight ends a cycle of screens that start each other; a null next intent
        // ends the walk sooner.
        for (int screens = 0; intent != null && screens < 8; screens++) {
            // The class is loaded from the intent's component name; a class that is not an
            // Activity makes asSubclass throw ClassCastException.
            show(Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get(), wait);
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
    }

    private static void show(Activity activity, long wait) throws InterruptedException {
        // idle runs only work that is already due, and the 100 ms real sleeps let background
        // threads post more, so this goes on for the whole wait without advancing the simulated
        // clock.
        for (long end = System.currentTimeMillis() + wait; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        System.out.println("== " + activity.getClass().getName() + (activity.isFinishing() ? " (finished)" : ""));
        print(activity.getWindow().getDecorView());
        // The toast is not reset between screens, so one shown by an earlier screen is printed
        // again here.
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * Walks the view tree depth first. An invisible or gone view hides its whole subtree, because
     * the return comes before the children are visited.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty EditText prints its hint, as a user would see it; other empty text views
            // print nothing.
            CharSequence shown = text.getText().length() == 0 && view instanceof EditText
                    ? text.getHint() : text.getText();
            if (shown != null && shown.length() > 0) {
                System.out.println("   " + view.getClass().getSimpleName() + ": " + shown);
            }
        }
        if (view instanceof WebView) {
            // A WebView is not a TextView, so it is reported by its URL, which is null before any
            // page has loaded.
            System.out.println("   WebView: " + ((WebView) view).getUrl());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
