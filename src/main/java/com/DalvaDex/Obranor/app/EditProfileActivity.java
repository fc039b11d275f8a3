/*
 * Lets the user edit first name, last name and cell phone. When the network is connected it starts
 * ProfileLoadTask and attaches ProfileLoadCancelListener to the progress dialog; otherwise it
 * shows a toast and closes. Saving is handled by SaveProfileClickListener, which is given the
 * activity. The activity also acts as the TextWatcher on all three fields, so typing in any one
 * clears the error markers on every field. onResume reports a screen view named after the activity
 * title.
 */
package com.DalvaDex.Obranor.app;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.DalvaDex.Obranor.R;
import com.DalvaDex.Obranor.util.NetworkUtils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class EditProfileActivity extends BaseActivity implements TextWatcher {
    String token;
    String userId;
    int requestCode;
    String firstNameValue;
    String lastNameValue;
    String cellPhoneValue;
    ProgressDialog progressDialog;
    EditText firstNameEdit;
    EditText lastNameEdit;
    EditText cellPhoneEdit;
    private Button saveButton;

    private Tracker tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);

        // Obtain the shared Tracker instance.
        AppController application = (AppController) getApplication();
        tracker = application.getDefaultTracker();

        firstNameEdit = (EditText) findViewById(R.id.first_name);
        lastNameEdit = (EditText) findViewById(R.id.last_name);
        cellPhoneEdit = (EditText) findViewById(R.id.cell_phone);

        // One watcher instance serves all three fields, so the callbacks below cannot tell which
        // field changed, and afterTextChanged therefore resets all of them.
        firstNameEdit.addTextChangedListener(this);
        lastNameEdit.addTextChangedListener(this);
        cellPhoneEdit.addTextChangedListener(this);

        saveButton = (Button) findViewById(R.id.save_button);

        if (NetworkUtils.isConnected(this)) {
            new ProfileLoadTask(this).execute();
            progressDialog.setOnCancelListener(new ProfileLoadCancelListener(this));
        } else {
            Toast.makeText(this, getResources().getString(R.string.err_toast_InternetConnection), Toast.LENGTH_SHORT).show();
            finish();
        }

        // The save listener is attached after the connection check, so it is set even on the path
        // that has just called finish.
        saveButton.setOnClickListener(new SaveProfileClickListener(this));
    }

    @Override
    protected void onResume() {
        // Set screen name.
        tracker.setScreenName(getString(R.string.title_activity_edit_profile));
        // Send a screen view.
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        super.onResume();
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Any keystroke in any of the three fields clears the errors shown on all three, not only
        // the field being edited.
        firstNameEdit.setError(null);
        lastNameEdit.setError(null);
        cellPhoneEdit.setError(null);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
}
