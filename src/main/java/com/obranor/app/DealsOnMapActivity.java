/*
 * Shows deals as markers on a map. onCreate goes on only when b.a returns 0 and the device is
 * online. It then takes the map from the map fragment, installs an InfoWindowAdapter and a
 * MarkerClickListener, starts LoadMarkersTask and attaches a cancel listener to progressDialog.
 * Offline, it shows a toast and finishes; for a nonzero result code it logs and shows the dialog
 * b.a returns for that code.
 */
package com.obranor.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.DalvaDex.Obranor.R;
import com.google.android.gms.common.b;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.MarkerOptions;
import com.obranor.base.AnalyticsActivity;
import com.obranor.util.NetworkChecker;

public class DealsOnMapActivity extends AnalyticsActivity {
	private android.support.v7.a.a actionBar;

	private boolean online;
	ProgressDialog progressDialog;
	String title;
	String snippet;
	String address;
	MarkerOptions markerOptions;
	double latitude;
	double longitude;

	com.google.android.gms.maps.c map;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		actionBar = a_3.b();
		actionBar.a(true);
		setContentView(R.layout.activity_dealsonmap);

		NetworkChecker connectionChecker = new NetworkChecker(
				DealsOnMapActivity.this);
		online = connectionChecker.isOnline();
		// 0 is the only result that lets the map be set up; any other code is passed back to b.a
		// together with this activity.
		int resultCode = b.a(this);
		Log.d("gps", resultCode + "");
		if (resultCode == 0) {
			if (online) {

				map = ((SupportMapFragment) getSupportFragmentManager()
						.findFragmentById(R.id.map)).a();
				map.a();
				map.b().a();
				InfoWindowAdapter infoWindowAdapter = new InfoWindowAdapter(getLayoutInflater());
				try {
					// A RemoteException from this call is rethrown as an unchecked exception, so a
					// failure ends onCreate instead of being ignored.
					map.a.a(new com.google.android.gms.maps.e(map, infoWindowAdapter));
				} catch (RemoteException e) {
					throw new com.google.android.gms.maps.model.m(e);
				}
				new LoadMarkersTask(this, (byte) 0).execute();
				MarkerClickListener markerClickListener = new MarkerClickListener(this);
				try {
					// Same wrapping as above, this time for the marker click listener.
					map.a.a(new com.google.android.gms.maps.d(map, markerClickListener));
				} catch (RemoteException e) {
					throw new com.google.android.gms.maps.model.m(e);
				}

				progressDialog.setOnCancelListener(new MapCancelListener(
						DealsOnMapActivity.this));
			} else {
				Toast.makeText(
						DealsOnMapActivity.this,
						getResources().getString(
								R.string.err_toast_InternetConnection),
						Toast.LENGTH_SHORT).show();
				finish();
			}

		} else {
			Log.d("gps", "This device is not supported.");
			 b.a(resultCode, this).show();
		}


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
