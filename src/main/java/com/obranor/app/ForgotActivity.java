/*
 * Screen for requesting a password reset by email. onCreate finds the email field and three
 * buttons and gives each button a listener built with this activity: one for send, one for login
 * and one for register.
 */
package com.obranor.app;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import com.DalvaDex.Obranor.R;
import com.obranor.base.AnalyticsActivity;

public class ForgotActivity extends AnalyticsActivity {
	private android.support.v7.a.a actionBar;

	private Button sendButton;
	private Button registerButton;
	/**
	 * These fields are package-private, so the listener classes, which hold the activity, can read
	 * the entered email and store state, message and email.
	 */
	EditText emailEdit;
	int state;
 	boolean online;
	ProgressDialog progressDialog;
	private Button loginButton;
	String message;
	String email;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		actionBar = a_3.b();
		actionBar.a(true);

		setContentView(R.layout.activity_forgot);
		registerButton = (Button) findViewById(R.id.btn_Register);
		loginButton = (Button) findViewById(R.id.btn_Login);
		sendButton = (Button) findViewById(R.id.btn_Send);
		emailEdit = (EditText) findViewById(R.id.edit_email);
		sendButton.setOnClickListener(new ForgotSendClickListener(

				ForgotActivity.this));
		loginButton.setOnClickListener(new ForgotLoginClickListener(ForgotActivity.this));
		registerButton.setOnClickListener(new ForgotRegisterClickListener(ForgotActivity.this));


	}


}
