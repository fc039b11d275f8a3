/*
 * Shows a single location on a map. When b.a returns 0, onCreate reads the "lati" and "longi"
 * extras and builds a LatLng from them. It passes that point with the value 13 to the map, then
 * adds one marker at the same point. For any other result it logs and shows the dialog for that
 * code.
 */
package com.obranor.app;

import android.os.Bundle;
import android.util.Log;

import com.DalvaDex.Obranor.R;
import com.google.android.gms.common.b;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.obranor.base.AnalyticsActivity;

public class DealsOnMapPositionActivity extends AnalyticsActivity {
	private android.support.v7.a.a actionBar;

	private MarkerOptions markerOptions;
	private double latitude;
	private double longitude;
	private com.google.android.gms.maps.c map;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		actionBar = a_3.b();
		actionBar.a(true);
		int resultCode = b.a(this);
		setContentView(R.layout.activity_dealsonmapposition);
		Log.d("gps", resultCode + "");
		if (resultCode == 0) {
			map = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map)).a();
			map.a();
			map.b().a();

			Bundle mBundle = getIntent().getExtras();
			// The extras are read as floats and widened to double, so the coordinates keep only
			// float precision; absent keys give 0.0.
			latitude = mBundle.getFloat("lati");
			longitude = mBundle.getFloat("longi");

			LatLng latLng = new LatLng(latitude, longitude);
			map.a(com.google.android.gms.maps.b.a(latLng, 13));

			markerOptions = new MarkerOptions().a(new LatLng(latitude,
					longitude));
			markerOptions.a(com.google.android.gms.maps.model.b.a());
			map.a(markerOptions);

		} else {
			Log.d("gps", "This device is not supported.");
			 b.a(resultCode, this)
			.show();
		}
	}

}
