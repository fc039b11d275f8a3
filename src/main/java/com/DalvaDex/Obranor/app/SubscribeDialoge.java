/*
 * Screen for subscribing with an email address and a city: onCreate fills the city spinner from
 * the local Cities table and wires the subscribe button to a SubscribeClickListener built with
 * this activity. The cursor behind the spinner is kept in a field so onDestroy can close it when
 * the screen goes away.
 */
package com.DalvaDex.Obranor.app;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.a.ag;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.DalvaDex.Obranor.R;
import com.DalvaDex.Obranor.utils.DatabaseHelper;

public class SubscribeDialoge extends ag {

    private Button subscribeButton;
    EditText emailField;
    Spinner citySpinner;
    String cityName, cityCode;
    int cityId;
    String emailAddress;
    ProgressDialog progressDialog;
    Cursor cityCursor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscribe);


        subscribeButton = (Button) findViewById(R.id.subscribe_button);
        emailField = (EditText) findViewById(R.id.subscribe_email);
        citySpinner = (Spinner) findViewById(R.id.subscribe_city);


        DatabaseHelper db = new DatabaseHelper(SubscribeDialoge.this);

        SQLiteDatabase dataBase = db.getReadableDatabase();
        // SELECT * returns every column, and SimpleCursorAdapter needs the cursor to include an
        // _id column, so the Cities table must have one; rows appear in the order of its sort
        // column.
        Cursor CityCursorData = dataBase.rawQuery("SELECT * from Cities order by sort", null);
        cityCursor = CityCursorData;

        String[] displayCityColumn = {"title"};
        int[] toViewCityIDs = {android.R.id.text1};

        SimpleCursorAdapter itemDropAdapter = new SimpleCursorAdapter(SubscribeDialoge.this,
                R.layout.item_dropdown_city, CityCursorData, displayCityColumn, toViewCityIDs);
        itemDropAdapter.a(R.layout.item_dropdown_city);
        citySpinner.setAdapter(itemDropAdapter);

        dataBase.close();


        subscribeButton.setOnClickListener(new SubscribeClickListener(SubscribeDialoge.this));


    }

    @Override
    protected void onDestroy() {
        // The cursor stays open for the adapter's whole life and is released only here, on
        // destroy.
        if (cityCursor != null) {
            cityCursor.close();
        }
        super.onDestroy();
    }

}
