/*
 * Login screen. onCreate reads an optional login_type extra and finds the email and password
 * fields. It posts a PostRunnable on the email field and attaches listeners to the login button,
 * the register button and the forgot-password text, each built with this activity.
 */
package com.obranor.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.DalvaDex.Obranor.R;
import com.obranor.base.AnalyticsActivity;

public class LoginActivity extends AnalyticsActivity {
	private android.support.v7.a.a actionBar;

	private Button registerButton;
	private Button loginButton;
	EditText emailEdit;
	EditText passwordEdit;
	boolean online;
	ProgressDialog progressDialog;
	private TextView forgotText;
	String email;
	String password;
	int retryCount;
	int loginType;
	String token;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		actionBar = a_3.b();
		actionBar.a(true);
		setContentView(R.layout.activity_login);

		Bundle extras = getIntent().getExtras();
		// loginType starts at 0. It also stays 0 when extras exist but lack the key, because
		// getInt returns 0 then.
		loginType = 0;
		if (extras != null) {
			loginType = extras.getInt("login_type");
		}

		Log.d("login_type", loginType + "");

		emailEdit = (EditText) findViewById(R.id.edit_email);
		passwordEdit = (EditText) findViewById(R.id.edit_password);

		loginButton = (Button) findViewById(R.id.btn_Login);
		registerButton = (Button) findViewById(R.id.btn_Register);
		forgotText = (TextView) findViewById(R.id.txt_forgot);
		// post puts the runnable on the UI thread's queue, so it runs after onCreate returns, not
		// during it.
		emailEdit.post(new PostRunnable(LoginActivity.this));
		loginButton.setOnClickListener(new LoginClickListener(LoginActivity.this));
		registerButton.setOnClickListener(new RegisterClickListener(LoginActivity.this));
		forgotText.setOnClickListener(new ForgotClickListener(LoginActivity.this));
	}

	@Override
	public void onStart() {
		super.onStart();
		com.google.a.a.a.p.a((Context) this).a(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		com.google.a.a.a.p.a((Context) this).a();
	}
}
