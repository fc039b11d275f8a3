/*
 * Registration form with seven text fields and a subscribe check box. onCreate binds the views and
 * registers this activity as the TextWatcher of all seven fields. It then posts
 * RegisterFocusRunnable onto the name field and hands the send, login and forgot-password controls
 * to listeners that receive this activity. Any edit in any field clears the error markers on every
 * field, so an error shown after sending disappears as soon as the user types.
 */
package com.obranor.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.DalvaDex.Obranor.R;
import com.obranor.base.AnalyticsActivity;

public class RegisterActivity extends AnalyticsActivity implements TextWatcher {

    private android.support.v7.a.a actionBar;

    EditText nameField;
    EditText familyField;
    EditText emailField;
    EditText confirmEmailField;
    EditText cellphoneField;
    EditText passwordField;
    EditText confirmPasswordField;

    CheckBox subscribeBox;

    ProgressDialog progressDialog;
    String firstValue;
    String secondValue;
    String thirdValue;
    String fourthValue;
    String fifthValue;
    String sixthValue;
    String seventhValue;
    String eighthValue;

    private TextView forgotText;
    private Button sendButton;
    private Button loginButton;

    int firstCount;
    int secondCount;
    String ninthValue;
    boolean valid;
    String title;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Support action bar held by the base activity
        actionBar = a.b();
        actionBar.a(true);

        setContentView(R.layout.activity_register);

        nameField = (EditText) findViewById(R.id.edit_name);
        familyField = (EditText) findViewById(R.id.edit_family);
        emailField = (EditText) findViewById(R.id.edit_email);
        confirmEmailField = (EditText) findViewById(R.id.edit_email2);
        cellphoneField = (EditText) findViewById(R.id.edit_cellphone);
        passwordField = (EditText) findViewById(R.id.edit_password);
        confirmPasswordField = (EditText) findViewById(R.id.edit_password2);

        subscribeBox = (CheckBox) findViewById(R.id.subscribe);

        // A single watcher instance serves all seven fields, so afterTextChanged cannot tell which
        // field changed; that is why it clears them all.
        nameField.addTextChangedListener(this);
        familyField.addTextChangedListener(this);
        cellphoneField.addTextChangedListener(this);
        emailField.addTextChangedListener(this);
        confirmEmailField.addTextChangedListener(this);
        passwordField.addTextChangedListener(this);
        confirmPasswordField.addTextChangedListener(this);

        forgotText = (TextView) findViewById(R.id.txt_forgot);
        loginButton = (Button) findViewById (R.id.btn_Login);
        sendButton = (Button) findViewById (R.id.btn_Send);

        // post() queues the runnable on the view's message queue, so it runs after onCreate has
        // returned rather than during it.
        nameField.post(new RegisterFocusRunnable(this));

        sendButton.setOnClickListener(new RegisterSendClickListener(this));

        loginButton.setOnClickListener(new RegisterLoginClickListener(this));

        forgotText.setOnClickListener(new RegisterForgotClickListener(this));

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {

        // setError(null) removes the error indicator. A field added to the form also needs to be
        // listed here and registered above.
        nameField.setError(null);
        familyField.setError(null);
        cellphoneField.setError(null);
        emailField.setError(null);
        confirmEmailField.setError(null);
        passwordField.setError(null);
        confirmPasswordField.setError(null);

    }

    @Override
    public void onStart() {
        super.onStart();

        // Notify the analytics tracker that this activity started
        com.google.a.a.a.p.a((Context) this).a(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        // This is the counterpart of the start notification in onStart and runs after
        // super.onStop().
        com.google.a.a.a.p.a((Context) this).a();
    }

}
