/*
 * Address form with mobile, postal code and address fields and a city spinner filled from the
 * local Cities table. City selection goes to AddressCitySelectedListener and sending goes to
 * AddressSendClickListener, and both receive this activity. When online, UserAddressesTask starts
 * at creation; when offline, a toast is shown and the activity finishes. afterTextChanged clears
 * all three error markers.
 */
package com.obranor.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.DalvaDex.Obranor.R;
import com.obranor.base.AnalyticsActivity;
import com.obranor.util.ObranorDbHelper;
import com.obranor.util.NetworkChecker;

import org.json.JSONArray;

public class UserAddressesActivity extends AnalyticsActivity implements TextWatcher {

    private android.support.v7.a.a actionBar;
    private Button sendButton;

    EditText mobileField;
    EditText postalCodeField;
    EditText addressField;

    int selectedCity;

    String firstValue;
    String secondValue;
    String thirdValue;

    JSONArray cities;
    int cityId;

    boolean connected;

    private Cursor citiesCursor;

    ProgressDialog progressDialog;
    String firstText;
    String secondText;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Support action bar held by the base activity
        actionBar = a.b();
        actionBar.a(true);

        setContentView(R.layout.activity_useraddresses);

        mobileField = (EditText) findViewById(R.id.edit_mobile);
        postalCodeField = (EditText) findViewById(R.id.edit_postalcode);
        addressField = (EditText) findViewById(R.id.edit_address);

        sendButton = (Button) findViewById(R.id.btn_Send);

        Spinner spinner = (Spinner) findViewById(R.id.sp_city);

        SQLiteDatabase citiesNetbargsDB = new ObranorDbHelper(this).getReadableDatabase();
        Cursor cursor = citiesNetbargsDB.rawQuery("SELECT * from Cities order by sort", null);
        // The cursor is kept so that onDestroy can close it.
        citiesCursor = cursor;

        String[] from = {"title"};
        int [] to = {android.R.id.text1};

        android.support.v4.widget.s adapter = new android.support.v4.widget.s(this, cursor, from, to);

        adapter.c();
        spinner.setAdapter(adapter);

        citiesNetbargsDB.close();

        spinner.setOnItemSelectedListener(new AddressCitySelectedListener(this));

        NetworkChecker nt = new NetworkChecker(this);
        // Connectivity is checked only once here and is not rechecked before sending.
        connected = nt.isConnected();

        if (connected){
            new UserAddressesTask(this, (byte) 0).execute();
        }else{
            Toast.makeText(this, getResources().getString(R.string.err_toast_InternetConnection), Toast.LENGTH_SHORT).show();
            // finish() does not return from onCreate, so the send listener below is still set.
            finish();
        }

        sendButton.setOnClickListener(new AddressSendClickListener(this));

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {

        // All three markers are cleared together, because the single watcher cannot tell which
        // field changed.
        mobileField.setError(null);
        postalCodeField.setError(null);
        addressField.setError(null);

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

        com.google.a.a.a.p.a((Context) this).a();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The cursor is closed after super.onDestroy(); the null check and reset keep it from
        // being closed twice.
        if (citiesCursor != null) {
            citiesCursor.close();
            citiesCursor = null;
        }
    }

}
