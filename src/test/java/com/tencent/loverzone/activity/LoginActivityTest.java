/*
 * Tests sign-in from a cold start with no account signed in. Setup runs the launcher activity and
 * follows the intent it starts to the sign-in screen. Each test fills account and password and
 * taps the sign-in button. Success must finish the screen, take the nickname from the new session
 * and open the invitation screen. A wrong password or an empty field must show an error and leave
 * no session.
 */
package com.tencent.loverzone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.loverzone.AppHost;
import com.tencent.loverzone.R;
import com.tencent.snslib.connectivity.wns.WnsDelegate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private LoginActivity mLogin;

    /** From the launcher, with no account signed in, to the sign-in screen. */
    @Before
    public void startFromLauncher() throws Exception {
        AppHost.start();
        // Started with ACTION_MAIN, as from the launcher. With no session, LoadingActivity must
        // start LoginActivity, which is then built from that same intent.
        Robolectric.buildActivity(LoadingActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        mLogin = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
    }

    /**
     * Both fields are always overwritten, even with empty text, so one call's values never carry
     * over into the next.
     */
    private void signIn(String account, String password) {
        ((EditText) mLogin.findViewById(R.id.input_account)).setText(account);
        ((EditText) mLogin.findViewById(R.id.input_password)).setText(password);
        mLogin.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void signInLeadsOnAsTheAccount() throws Exception {
        signIn("10001", "alice123");
        assertTrue(AppHost.waitFor(20000, () -> mLogin.isFinishing()));
        // The nickname comes from the session that sign-in opened.
        assertEquals("Alice", WnsDelegate.getNickName());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // 10001 is single, so sign-in must lead to the invitation screen.
        assertEquals(InvitationActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aWrongPasswordShowsItsError() throws Exception {
        signIn("10001", "wrong");
        TextView error = (TextView) mLogin.findViewById(R.id.text_error);
        // The error arrives after the server replies; its text must mention the password, in any
        // case.
        assertTrue(AppHost.waitFor(20000, () -> error.getVisibility() == View.VISIBLE));
        assertTrue(error.getText().toString().toLowerCase().contains("password"));
        assertFalse(WnsDelegate.hasLoggedIn());
    }

    @Test
    public void anEmptyFieldShowsItsError() {
        // The password is left empty first, then the account, so each field's own check is
        // reached; neither attempt may start a session.
        signIn("10001", "");
        assertNotNull(((EditText) mLogin.findViewById(R.id.input_password)).getError());
        signIn("", "alice123");
        assertNotNull(((EditText) mLogin.findViewById(R.id.input_account)).getError());
        assertFalse(WnsDelegate.hasLoggedIn());
    }
}
