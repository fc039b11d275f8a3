/*
 * Password-reset screen. It wires the send, login and register buttons to listener classes that
 * are each given the activity, and reports a screen view in onResume. The email field, together
 * with the message, emailValue, errorCount and progressDialog fields, is package-visible, where
 * those listener classes can reach it.
 */
package com.DalvaDex.Obranor.app;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import com.DalvaDex.Obranor.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class ForgotPasswordActivity extends BaseActivity{

    private Button registerButton, loginButton, sendButton;

    EditText emailEdit;
    String message;
    String emailValue;
    int errorCount;
    ProgressDialog progressDialog;
    private Tracker tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        // Obtain the shared Tracker instance.
        AppController application = (AppController) getApplication();
        tracker = application.getDefaultTracker();

        registerButton = (Button) findViewById(R.id.btn_Register);
        loginButton = (Button) findViewById(R.id.btn_Login);
        sendButton = (Button) findViewById(R.id.btn_Send);

        emailEdit = (EditText) findViewById(R.id.edit_email);

        // This activity performs no request itself; what sending does is decided entirely by
        // SendEmailClickListener.
        sendButton.setOnClickListener(new SendEmailClickListener(this));

        loginButton.setOnClickListener(new LoginButtonClickListener(this));

        registerButton.setOnClickListener(new RegisterButtonClickListener(this));
    }

    @Override
    protected void onResume() {
        // Set screen name.
        tracker.setScreenName(getString(R.string.title_activity_forgot_password));
        // Send a screen view.
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        super.onResume();
    }
}
