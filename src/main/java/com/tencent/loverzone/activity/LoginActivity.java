/*
 * Signs in with an account and password. onClick validates both fields, shows a non-cancelable
 * progress dialog and starts the WnsDelegate login with this activity as the listener; one of the
 * two callbacks then dismisses the dialog. Success registers with the server, updates the app
 * config and lets ActivityRouter pick the next screen; failure shows the message in the error
 * text.
 */
package com.tencent.loverzone.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.inject.Inject;
import com.tencent.loverzone.R;
import com.tencent.loverzone.model.AppConfigHelper;
import com.tencent.loverzone.wns.RegisterToServerTask;
import com.tencent.snslib.connectivity.wns.WnsDelegate;

import roboguice.activity.RoboActivity;
import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * 以 QQ 号和密码登录
 */
@ContentView(R.layout.login)
public class LoginActivity extends RoboActivity implements View.OnClickListener, WnsDelegate.WnsLoginListener {

    @InjectView(R.id.input_account)
    private EditText mAccountInput;

    @InjectView(R.id.input_password)
    private EditText mPasswordInput;

    @InjectView(R.id.btn_login)
    private Button mLoginBtn;

    @InjectView(R.id.text_error)
    private TextView mErrorText;

    @Inject
    private ActivityRouter mActivityRouter;

    /**
     * Set in onClick before the login starts; both callbacks dismiss it, so they rely on onClick
     * having run first.
     */
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLoginBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The account is trimmed, but the password is taken exactly as typed, spaces included.
        String account = mAccountInput.getText().toString().trim();
        String password = mPasswordInput.getText().toString();
        // Empty fields show an inline error and return before the dialog is shown, so no login
        // starts.
        if (account.length() == 0) {
            mAccountInput.setError(getString(R.string.msg_empty_account));
            return;
        }
        if (password.length() == 0) {
            mPasswordInput.setError(getString(R.string.msg_empty_password));
            return;
        }
        // Hides the error left over from a previous failed attempt.
        mErrorText.setVisibility(View.GONE);
        // Indeterminate and not cancelable, so the user cannot dismiss it until a login callback
        // does.
        mProgressDialog = ProgressDialog.show(this, null, getString(R.string.msg_loading), true, false);
        WnsDelegate.login(account, password, this);
    }

    @Override
    public void onLoginSucceed() {
        mProgressDialog.dismiss();
        WnsDelegate.execute(new RegisterToServerTask(true));
        AppConfigHelper.update();
        mActivityRouter.route(true);
    }

    @Override
    public void onLoginFailed(int errorCode, String message) {
        mProgressDialog.dismiss();
        mErrorText.setText(getString(R.string.msg_login_failed, message));
        mErrorText.setVisibility(View.VISIBLE);
    }
}
