/*
 * Shows a subscription form with an email field and a city spinner filled from the local Cities
 * table. The cursor stays open for as long as the adapter uses it and is closed in onDestroy.
 */
package com.DalvaDex.Obranor.app;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.DalvaDex.Obranor.R;
import com.DalvaDex.Obranor.utils.DatabaseHelper;

public class SubscribeActivity extends BaseActivity {

	private Button subscribeButton;
	Spinner citySpinner;
	EditText emailInput;
	String emailValue;
	int cityId;
	String cityName, cityValue;
	ProgressDialog progressDialog;
	private Cursor citiesCursor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_subscribe);

		subscribeButton = (Button) findViewById(R.id.subscribe_button);
		emailInput = (EditText) findViewById(R.id.subscribe_email);
		citySpinner = (Spinner) findViewById(R.id.subscribe_city);


		// Setup cities spinner
		SQLiteDatabase dbCities = new DatabaseHelper(this).getReadableDatabase();
		// Rows come in order of the table's sort column. CursorAdapter needs an _id column, so
		// SELECT * must include one.
		Cursor cursMyCities = dbCities.rawQuery(
				"SELECT * from Cities order by sort", null);
		citiesCursor = cursMyCities;

		// Only the title column is displayed, mapped onto text1 of item_dropdown_city.
		String[] fromColumnsMyCities = { "title" };
		int[] toLayoutIDMyCities = { android.R.id.text1 };
		SimpleCursorAdapter myCityAdapter = new SimpleCursorAdapter(this,
				R.layout.item_dropdown_city, cursMyCities, fromColumnsMyCities,
				toLayoutIDMyCities);
		myCityAdapter.a(R.layout.item_dropdown_city);
		citySpinner.setAdapter(myCityAdapter);

		dbCities.close();

        subscribeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});
	}

	@Override
	protected void onDestroy() {
		if (citiesCursor != null) {
			citiesCursor.close();
		}
		super.onDestroy();
	}
}
