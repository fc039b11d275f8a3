/*
 * Lets the user edit name, family name and cellphone. onCreate registers this activity as the
 * TextWatcher of all three fields. It starts LoadProfileTask when online, or shows a toast and
 * finishes, and sets a SaveProfileClickListener on the send button. Any edit in any field clears
 * the error marks on all three, so a validation message goes away as soon as the user types.
 */
package com.obranor.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.DalvaDex.Obranor.R;
import com.obranor.base.AnalyticsActivity;
import com.obranor.util.NetworkChecker;

public class EditProfileActivity extends AnalyticsActivity implements
TextWatcher {
	private android.support.v7.a.a actionBar;

	private Button sendButton;
	EditText nameEdit;
	EditText familyEdit;
	EditText cellphoneEdit;
	String token;
	String email;
	ProgressDialog progressDialog;
	String name;
	String family;
	String cellphone;
	boolean online;
	int mode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		actionBar = a_3.b();
		actionBar.a(true);
		setContentView(R.layout.activity_editprofile);
		nameEdit = (EditText) findViewById(R.id.edit_name);
		familyEdit = (EditText) findViewById(R.id.edit_family);
		cellphoneEdit = (EditText) findViewById(R.id.edit_cellphone);
		nameEdit.addTextChangedListener(this);
		familyEdit.addTextChangedListener(this);
		cellphoneEdit.addTextChangedListener(this);
		sendButton = (Button) findViewById(R.id.btn_Send);
		NetworkChecker connectionChecker = new NetworkChecker(EditProfileActivity.this);
		online = connectionChecker.isOnline();
		if (online) {
			new LoadProfileTask(this, (byte) 0).execute();
		} else {
			Toast.makeText(
					EditProfileActivity.this,
					getResources().getString(R.string.err_toast_InternetConnection),
					Toast.LENGTH_SHORT).show();
			finish();
		}
		// The save listener is attached on the offline path too, because finish does not stop the
		// rest of onCreate.
		sendButton.setOnClickListener(new SaveProfileClickListener(this));
		// the dialog only exists when the profile task was started
		if (progressDialog != null) {
			progressDialog.setOnCancelListener(new EditProfileCancelListener(
					EditProfileActivity.this));
		}

	}

	/**
	 * Only afterTextChanged does any work; this callback and beforeTextChanged are empty and exist
	 * only because TextWatcher requires them.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Errors are cleared on all three fields, not just the edited one, because one watcher
		// serves every field and the Editable does not say which field changed.
		nameEdit.setError(null);
		familyEdit.setError(null);
		cellphoneEdit.setError(null);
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
