/*
 * Collects a delivery address: mobile number, postal code, free-text address and a city picked
 * from a spinner backed by the local Cities table. onCreate fills the spinner first. When online
 * it then loads saved addresses with SavedAddressesTask; when offline it toasts and finishes. The
 * cities cursor and database stay open for the spinner's lifetime and are closed in onDestroy. The
 * send button and city listeners receive this activity so they can work with its package fields.
 */
package com.DalvaDex.Obranor.app;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.DalvaDex.Obranor.R;
import com.DalvaDex.Obranor.util.DatabaseHelper;
import com.DalvaDex.Obranor.util.NetworkUtils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONArray;

public class AddressesActivity extends BaseActivity implements TextWatcher {

    /**
     * Read from the address_required intent extra, and false when the extra is absent.
     */
    boolean addressRequired;
    ProgressDialog progressDialog;
    String cityName;
    String cityId;
    int selectedCityIndex;
    String mobile;
    String addressText;
    String postalCode;
    EditText mobileEdit;
    EditText postalCodeEdit;
    EditText addressEdit;
    int addressId;
    LinearLayout layout;
    private Button sendButton;
    JSONArray cities;
    private Tracker tracker;
    private SQLiteDatabase citiesDatabase;
    private Cursor citiesCursor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addresses);
        tracker = ((AppController) getApplication()).getTracker();

        mobileEdit = (EditText) findViewById(R.id.edit_mobile);
        postalCodeEdit = (EditText) findViewById(R.id.edit_postalcode);
        addressEdit = (EditText) findViewById(R.id.edit_address);
        layout = (LinearLayout) findViewById(R.id.saved_address_title);

        sendButton = (Button) findViewById(R.id.btn_Send);

        Spinner spinner = (Spinner) findViewById(R.id.sp_city);
        addressRequired = getIntent().getBooleanExtra("address_required", false);

        SQLiteDatabase database = new DatabaseHelper(this).getReadableDatabase();
        // Rows come ordered by the sort column. SimpleCursorAdapter needs an _id column, which
        // SELECT * must supply from the table.
        Cursor cursor = database.rawQuery("SELECT * from Cities order by sort", null);

        String[] from = new String[]{"title"};
        int[] to = new int[]{android.R.id.text1};
        SimpleCursorAdapter adapter = new SimpleCursorAdapter(
                this, R.layout.item_dropdown_city, cursor, from, to);

        adapter.setDropDownViewResource(R.layout.item_dropdown_city);
        spinner.setAdapter(adapter);

        // These are kept in fields rather than closed here, because the adapter reads the cursor
        // whenever the spinner draws a row.
        citiesDatabase = database;
        citiesCursor = cursor;

        spinner.setOnItemSelectedListener(new CitySelectedListener(this));

        if (NetworkUtils.isConnected(this)) {

            SavedAddressesTask fetchTask = new SavedAddressesTask(this);
            fetchTask.execute();

        } else {

            Toast.makeText(this, getResources().getString(
                    R.string.err_toast_InternetConnection), Toast.LENGTH_SHORT).show();
            finish();

        }

        sendButton.setOnClickListener(new AddressSendClickListener(this));
    }

    @Override
    protected void onResume() {
        tracker.setScreenName(getString(R.string.title_activity_addresses));
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The null checks cover fields that were never assigned. The cursor is closed before the
        // database it came from.
        if (citiesCursor != null) {
            citiesCursor.close();
        }
        if (citiesDatabase != null) {
            citiesDatabase.close();
        }
        super.onDestroy();
    }


    /**
     * The positive button gets no click listener here; AddressAlertShowListener receives both the
     * activity and the dialog when it is shown.
     */
    final void showAddressRequiredAlert() {

        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(R.string.address_required_alert_desc)
                .setPositiveButton(R.string.address_required_alert_yes, null).create();

        dialog.setOnShowListener(new AddressAlertShowListener(this, dialog));
        dialog.show();

    }


    //region Implementation of TextWatcher
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any edit clears the error markers on all three fields, not only on the field being
        // edited.
        mobileEdit.setError(null);
        postalCodeEdit.setError(null);
        addressEdit.setError(null);
    }
    //endregion

}
