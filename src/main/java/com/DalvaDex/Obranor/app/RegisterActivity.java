/*
 * Holds the registration form. It binds the seven text inputs and the newsletter checkbox, and
 * registers itself as the TextWatcher on every text input. It also moves focus to the first-name
 * field once the view is ready. Any edit to any input clears the error marks on all seven inputs
 * at once through afterTextChanged.
 */
package com.DalvaDex.Obranor.app;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.DalvaDex.Obranor.R;

public class RegisterActivity extends BaseActivity implements TextWatcher {

	private Button registerButton;
	// text inputs
	EditText firstName, lastName, email, confirmEmail, password,
			confirmPassword, cellPhone;

	// Checkbox
	CheckBox newsletterCheckBox;

	String firstNameValue;
	String lastNameValue;
	String cityValue;
	int cityId;
	String emailValue;
	String confirmEmailValue;
	String cellPhoneValue;

	String passwordValue;
	String confirmPasswordValue;
	int minPasswordLength;
	//Server response
	String errorMessage;
	String token;
	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		// Get inputs from layout
		firstName = (EditText) findViewById(R.id.register_first_name);
		lastName = (EditText) findViewById(R.id.register_last_name);
		email = (EditText) findViewById(R.id.register_email);
		confirmEmail = (EditText) findViewById(R.id.register_email2);
		cellPhone = (EditText) findViewById(R.id.register_cell_phone);
		password = (EditText) findViewById(R.id.register_password);
		confirmPassword = (EditText) findViewById(R.id.register_password2);
		newsletterCheckBox = (CheckBox) findViewById(R.id.register_newsletter);

		//set a watcher for text inputs to hide errors when user on changed something
		firstName.addTextChangedListener(this);
		lastName.addTextChangedListener(this);
		cellPhone.addTextChangedListener(this);
		email.addTextChangedListener(this);
		confirmEmail.addTextChangedListener(this);
		password.addTextChangedListener(this);
		confirmPassword.addTextChangedListener(this);

		// Get register button from layout
		registerButton = (Button) findViewById(R.id.register_button);

		// Focus on first name input
		firstName.post(new Runnable() {
			public void run() {
				firstName.requestFocus();
			}
		});

		registerButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {


			}
		});
	}



	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		
	}



	@Override
	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		
	}



	@Override
	public void afterTextChanged(Editable arg0) {

	//Hide errors when user change values
    firstName.setError(null);
		lastName.setError(null);
		cellPhone.setError(null);
		email.setError(null);
		confirmEmail.setError(null);
		password.setError(null);
		confirmPassword.setError(null);

	}
}
