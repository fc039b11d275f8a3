/*
 * Subscription form with an e-mail field, a city spinner and a submit button handled by
 * SubscribeClickListener. The spinner is filled from the local Cities table ordered by sort. The
 * query cursor is kept in cityCursor so that onDestroy can close it.
 */
package com.obranor.app;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.DalvaDex.Obranor.R;
import com.obranor.base.AnalyticsActivity;
import com.obranor.util.ObranorDbHelper;

public class SubscribeActivity extends AnalyticsActivity {

    private android.support.v7.a.a actionBar;
    private Button submitButton;

    EditText emailField;

    boolean connected;

    Spinner citySpinner;

    ProgressDialog progressDialog;
    String firstValue;
    String secondValue;
    String thirdValue;
    int count;
    private Cursor cityCursor;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Support action bar held by the base activity
        actionBar = a.b();
        actionBar.a(true);

        setContentView(R.layout.activity_subscribe);

        submitButton = (Button) findViewById (R.id.btn_Send);

        emailField = (EditText) findViewById(R.id.edit_email);

        citySpinner = (Spinner) findViewById(R.id.sp_city);

        SQLiteDatabase citiesNetbargsDB = new ObranorDbHelper(this).getReadableDatabase();
        // Rows come back in the sort column's order, which is the order the spinner shows.
        Cursor cursor = citiesNetbargsDB.rawQuery("SELECT * from Cities order by sort", null);
        cityCursor = cursor;

        // Only the title column is displayed, placed in the standard text1 view of each row.
        String[] from = {"title"};
        int [] to = {android.R.id.text1};

        android.support.v4.widget.s adapter = new android.support.v4.widget.s(this, cursor, from, to);

        adapter.c();
        citySpinner.setAdapter(adapter);

        citiesNetbargsDB.close();

        submitButton.setOnClickListener(new SubscribeClickListener(this));

    }

    @Override
    protected void onDestroy() {
        // The null check and reset mean the cursor is closed at most once.
        if (cityCursor != null) {
            cityCursor.close();
            cityCursor = null;
        }
        super.onDestroy();
    }

}
