/*
 * Lists deals near the user's current position, filtered by a radius chosen on a seek bar.
 * requestLocation checks location permission and reads the position from GpsTracker. It then
 * checks the network and starts a LoadNearbyDealsTask; if permission is missing, it asks for it
 * with code 3 instead. onRequestPermissionsResult repeats the same steps once the first requested
 * permission is granted. loadDeals parses a deals JSON string, keeps only deals closer than the
 * radius, sorts them by distance and rebinds the list. The seek bar re-runs loadDeals on the
 * cached dealsJson, so changing the radius refilters without a new download.
 */
package com.DalvaDex.Obranor.app;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.DalvaDex.Obranor.R;
import com.DalvaDex.Obranor.adapter.NearbyDealsAdapter;
import com.DalvaDex.Obranor.model.NearbyDeal;
import com.DalvaDex.Obranor.utils.GpsTracker;
import com.DalvaDex.Obranor.utils.NetworkUtils;
import com.DalvaDex.Obranor.utils.PersianFormatter;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearByActivity extends BaseActivity {

	ListView dealsList;
	String cityName;
	ProgressDialog progressDialog;
	String category;
	/**
	 * Deals response kept for refiltering; while it is null, seek bar moves only update radius.
	 */
	String dealsJson;

	private double latitude;
	private double longitude;

	PersianFormatter dbHelper;

	List<NearbyDeal> deals;
	NearbyDealsAdapter dealsAdapter;

	/**
	 * User position that loadDeals measures every deal against. It is set from GpsTracker in
	 * requestLocation and onRequestPermissionsResult, and loadDeals calls distanceTo on it, so it
	 * must be set before loadDeals runs.
	 */
	Location location;

	GpsTracker gpsLocator;

	private Tracker tracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_near_by);

		tracker = ((AppController) getApplication()).getTracker();

		dealsList = (ListView) findViewById(R.id.list_deals);
		errorContainer = (LinearLayout) findViewById(R.id.error_container);

		deals = new ArrayList<NearbyDeal>();
		dbHelper = new PersianFormatter(this);

		requestLocation();

		radiusSeekBar = (SeekBar) findViewById(R.id.seekBar);
		radiusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

				// Progress is zero-based, so progress 0 gives a 1 km radius and progress 4 gives 5
				// km; the radius is never 0.
				radius = (progress + 1);

				if (dealsJson != null) {
					loadDeals(dealsJson, radius);
				}

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});
	}

	/**
	 * Either granted permission is enough to skip the request. When location is available but the
	 * network is not, the screen closes with a toast. When location itself is unavailable, a
	 * dialog lets the user go to the system location settings.
	 */
	private void requestLocation() {

		// get user location
		if (Build.VERSION.SDK_INT >= 23
				&& ActivityCompat.checkSelfPermission(NearByActivity.this,
						Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(NearByActivity.this,
						Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

			ActivityCompat.requestPermissions(NearByActivity.this,
					new String[] { Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION },
					3);

		} else {

			gpsLocator = new GpsTracker(this);

			if (gpsLocator.canGetLocation()) {

				if (NetworkUtils.isNetworkAvailable(NearByActivity.this)) {

					new LoadNearbyDealsTask(NearByActivity.this)
							.execute();

					// The fields and location all come from the same gpsLocator reading, so
					// loadDeals measures distances from the point fetched here.
					latitude = gpsLocator.latitude;
					longitude = gpsLocator.longitude;
					String lat = String.valueOf(gpsLocator.latitude);
					String lng = String.valueOf(gpsLocator.longitude);

					Log.d("loc", lat);
					Log.d("loc", lng);

					location = new Location("");
					location.setLatitude(latitude);
					location.setLongitude(longitude);
					// Cancelling the progress dialog closes the screen.
					progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

						public void onCancel(DialogInterface arg0) {
							finish();
						}
					});
				} else {
					Toast.makeText(NearByActivity.this,
							getResources().getString(
									R.string.err_toast_InternetConnection),
							Toast.LENGTH_SHORT).show();
					finish();
				}

			} else {

				//Ask the user to enable GPS
				android.support.v7.a.af builder = new android.support.v7.a.af(NearByActivity.this);
				builder.a("GPS");
				builder.a(false);
				builder.b("\u0645\u0648\u0642\u0639\u06cc\u062a \u06cc\u0627\u0628 (GPS) \u062f\u0633\u062a\u06af\u0627\u0647 \u0634\u0645\u0627 \u0641\u0639\u0627\u0644 \u0646\u06cc\u0633\u062a." +
						"\u0628\u0631\u0627\u06cc \u0641\u0639\u0627\u0644\u0633\u0627\u0632\u06cc \u0622\u0646 \u0628\u0647 \u062a\u0646\u0638\u06cc\u0645\u0627\u062a \u0628\u0631\u0648\u06cc\u062f");
				// One button opens the system location source settings so the user can turn
				// location on; the other just cancels the dialog, and retry can run the check
				// again later.
				builder.a("\u062a\u0646\u0638\u06cc\u0645\u0627\u062a",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
								Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								startActivity(intent);
							}
						});
				builder.b("\u0644\u063a\u0648",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
				final android.support.v7.a.ae alert = builder.b();
				// The lookups happen in the show listener, once the dialog is displayed. The
				// message is right-aligned and both buttons are made bold.
				alert.setOnShowListener(new DialogInterface.OnShowListener() {

					@Override
					public void onShow(DialogInterface arg0) {
						TextView messageText = (TextView)alert.findViewById(android.R.id.message);
						messageText.setGravity(Gravity.RIGHT);
						Button b;
						b=alert.a(DialogInterface.BUTTON_NEGATIVE);
						b.setTypeface(Typeface.DEFAULT_BOLD);
						b=alert.a(DialogInterface.BUTTON_POSITIVE);
						b.setTypeface(Typeface.DEFAULT_BOLD);

					}
				});

				alert.show();
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {

		switch (requestCode) {
		case 3: {

			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				// This branch repeats requestLocation's granted path, so a change to one must be
				// made in the other too.
				gpsLocator = new GpsTracker(this);// get user location

				if (gpsLocator.canGetLocation()) {

					if (NetworkUtils.isNetworkAvailable(NearByActivity.this)) {

						new LoadNearbyDealsTask(NearByActivity.this)
								.execute();

						latitude = gpsLocator.latitude;
						longitude = gpsLocator.longitude;
						String lat = String.valueOf(gpsLocator.latitude);
						String lng = String.valueOf(gpsLocator.longitude);

						Log.d("loc", lat);
						Log.d("loc", lng);

						location = new Location("");
						location.setLatitude(latitude);
						location.setLongitude(longitude);
						progressDialog
								.setOnCancelListener(new DialogInterface.OnCancelListener() {

									public void onCancel(DialogInterface arg0) {
										finish();
									}
								});
					} else {
						Toast.makeText(
								NearByActivity.this,
								getResources().getString(
										R.string.err_toast_InternetConnection),
								Toast.LENGTH_SHORT).show();
						finish();
					}

				} else {

					// Builds the same location-settings prompt as requestLocation, but without the
					// show listener that restyles it.
					android.support.v7.a.af builder = new android.support.v7.a.af(NearByActivity.this);
					builder.a("GPS");
					builder.a(false);
					builder.b("\u0645\u0648\u0642\u0639\u06cc\u062a \u06cc\u0627\u0628 (GPS) \u062f\u0633\u062a\u06af\u0627\u0647 \u0634\u0645\u0627 \u0641\u0639\u0627\u0644 \u0646\u06cc\u0633\u062a." +
							"\u0628\u0631\u0627\u06cc \u0641\u0639\u0627\u0644\u0633\u0627\u0632\u06cc \u0622\u0646 \u0628\u0647 \u062a\u0646\u0638\u06cc\u0645\u0627\u062a \u0628\u0631\u0648\u06cc\u062f");
					builder.a("\u062a\u0646\u0638\u06cc\u0645\u0627\u062a",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									Intent intent = new Intent(
											Settings.ACTION_LOCATION_SOURCE_SETTINGS);
									startActivity(intent);
								}
							});
					builder.b("\u0644\u063a\u0648",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
								}
							});
					builder.c();

				}

			} else {

				// permission denied
				finish();
			}
			return;
		}

		}

	}
	
	@Override
	protected void onResume() {
		tracker.setScreenName(getString(R.string.title_activity_near_by));
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
		super.onResume();
	}

	/**
	 * Search radius in kilometres; starts at 1, matching seek bar progress 0.
	 */
	int radius = 1;
	SeekBar radiusSeekBar;
	private LinearLayout errorContainer;

	/**
	 * Clears deals first, so repeated radius changes never pile up entries. The json is expected
	 * to hold a Deals array whose items carry Deal and Company as JSON text, plus a Picture
	 * string.
	 */
	final void loadDeals(String json, int distance) {
		int dealsNearbyCount = 0;
		deals.clear();

		try {
			JSONObject jsonObject = new JSONObject(json);
			JSONArray dealsJsonArray = jsonObject.getJSONArray("Deals");
			if (dealsJsonArray != null && dealsJsonArray.length() > 0) {
				for (int i = 0; i < dealsJsonArray.length(); i++) {

					JSONObject singleDealObject = dealsJsonArray
							.getJSONObject(i);

					// Each item's Deal and Company are read as text and parsed into their own
					// objects; Company supplies the coordinates and address, and Deal the id and
					// short name.
					JSONObject dealJson = new JSONObject(
							singleDealObject.getString("Deal"));
					JSONObject companyJson = new JSONObject(
							singleDealObject.getString("Company"));

					Double latitude = companyJson.getDouble("latitude");
					Double longitude = companyJson.getDouble("longitude");

					Location dealLocation = new Location("");
					dealLocation.setLatitude(latitude);
					dealLocation.setLongitude(longitude);

					// distanceTo returns metres, so dividing by 1000 gives kilometres. Example: a
					// company 850 m away gives 0.85, which is under the default radius 1 and is
					// listed as "0.85 km". One 1.2 km away is left out until the radius reaches 2.
					float distanceTo = location.distanceTo(dealLocation) / 1000;

					// Show the deal in the nearby list only if it lies
					// within the chosen radius
					if (distanceTo < distance) {
						dealsNearbyCount++;

						NearbyDeal deal = new NearbyDeal();
						deal.setId(dealJson.getInt("id"));
						deal.setAddress(companyJson.getString("address"));
						deal.setTitle(dealJson.getString("deal_short_name"));
						deal.setPicture(singleDealObject.getString("Picture"));

						deal.setDistance(String.format("%.02f", distanceTo)
								+ " km");

						this.deals.add(deal);
					}

					// Sort deals according to distance and display them
					Collections.sort(this.deals, new Comparator<NearbyDeal>() {
						@Override
						public int compare(NearbyDeal arg0, NearbyDeal arg1) {
							// Compares the formatted distance strings: a shorter string has fewer
							// integer digits and so a smaller distance; strings of equal length
							// are compared character by character.
							String d0 = String.valueOf(arg0.getDistance());
							String d1 = String.valueOf(arg1.getDistance());
							// Example: "9.50 km" (7 chars) sorts before "10.20 km" (8 chars),
							// although '1' comes before '9' character by character.
							if (d0.length() != d1.length()) {
								return d0.length() - d1.length();
							}
							return d0.compareTo(d1);
						}
					});
					dealsAdapter = new NearbyDealsAdapter(NearByActivity.this, this.deals);
					com.a.a.a.a.a_2 animCardArrayAdapter = new com.a.a.a.a.a_2(
							dealsAdapter);
					animCardArrayAdapter.a(dealsList);
					dealsList.setAdapter(animCardArrayAdapter);

				}

				// The error container shows whether anything fell within the radius; it is also
				// shown, with a toast, when the response holds no deals at all.
				if (dealsNearbyCount > 0) {
					errorContainer.setVisibility(View.GONE);
				} else {
					errorContainer.setVisibility(View.VISIBLE);
				}

			} else {
				errorContainer.setVisibility(View.VISIBLE);
				Toast.makeText(NearByActivity.this,
						getResources().getString(R.string.nearby_deals_error),
						Toast.LENGTH_SHORT).show();

			}

		} catch (JSONException e) {
			// On a parse error the method stops. Deals added before the failure stay in the list,
			// and the error container keeps its previous state.
			e.printStackTrace();
		}
	}

	/**
	 * Reruns the whole permission, location and download sequence, for example after the user has
	 * turned location on.
	 */
	public void retry(View view) {
		requestLocation();
	}

}
