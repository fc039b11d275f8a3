/*
 * Shows a map of venue markers filtered by a category picked from a spinner. onCreate continues
 * only when a network is available; otherwise it shows a toast and closes the screen. The map is
 * set up only when MapAvailability reports it available. The spinner is filled with categories
 * read through DatabaseHelper. Each selection stores that category's id in selectedId and starts a
 * LoadMapMarkersTask, and one task is also started directly after setup. Location permission is
 * requested with code 3, and onRequestPermissionsResult turns on the my-location layer once either
 * permission is granted.
 */
package com.DalvaDex.Obranor.app;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.DalvaDex.Obranor.R;
import com.DalvaDex.Obranor.adapter.CategoryAdapter;
import com.DalvaDex.Obranor.adapter.MarkerInfoWindowAdapter;
import com.DalvaDex.Obranor.model.Category;
import com.DalvaDex.Obranor.utils.DatabaseHelper;
import com.DalvaDex.Obranor.utils.MapAvailability;
import com.DalvaDex.Obranor.utils.NetworkUtils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

public class MapActivity extends BaseActivity {

	MarkerOptions markerOptions;
	GoogleMap map;
	ProgressDialog progressDialog;
	private android.widget.Spinner categorySpinner;
	private DatabaseHelper categoryDb;
	private BaseAdapter categoryAdapter;
	private com.google.android.gms.maps.MapView mapView;
    double latitude;
    double longitude;
	int selectedIndex = 0;
	/**
	 * Id of the category last chosen in the spinner; stays 0 until the first selection.
	 */
	int selectedId = 0;
	String placeName;
	String address;
	String phone;
	/**
	 * Gates the forwarding of onDestroy and onLowMemory to mapView.
	 */
	private boolean mapViewReady;

	private static final String TAG = MapActivity.class.getSimpleName();
	private Tracker tracker;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);

		// Obtain the shared Tracker instance.
		AppController application = (AppController) getApplication();
		tracker = application.getTracker();

		if (NetworkUtils.isNetworkAvailable(this)) {

			if (MapAvailability.isAvailable(this)) {
				categorySpinner = (android.widget.Spinner) findViewById(R.id.category);

				// setup category spinner
				categoryDb = new DatabaseHelper(this);
				// Kept final so the spinner listener can map a selected position back to its
				// Category; the adapter is built from this same list, so positions line up.
				final List<Category> categoryList = categoryDb.getCategories();
				categoryAdapter = new CategoryAdapter(this, categoryList);
				categorySpinner.setAdapter(categoryAdapter);

				map = ((SupportMapFragment) getSupportFragmentManager()
						.a(R.id.map)).getMap();
				map.getUiSettings().setMapToolbarEnabled(true);

				// The request is made only on API 23 and above, and only when neither fine nor
				// coarse location is held. Holding either one turns on the my-location layer at
				// once. Code 3 must match the check in onRequestPermissionsResult.
				if (Build.VERSION.SDK_INT >= 23
						&& ActivityCompat
								.checkSelfPermission(this,
										Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
						&& ActivityCompat
								.checkSelfPermission(this,
										Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

					ActivityCompat.requestPermissions(MapActivity.this,
							new String[] {Manifest.permission.ACCESS_COARSE_LOCATION,
                                    Manifest.permission.ACCESS_FINE_LOCATION},
							3);

				} else {
					map.setMyLocationEnabled(true);
				}

                // Spinner also reports its initial selection after layout, so this listener can
                // start a marker load for position 0 as well as the direct call further down.
                categorySpinner
						.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                            public void onItemSelected(
                                    android.widget.AdapterView<?> parent,
                                    android.view.View view, int position,
                                    long id) {

                                // position indexes categoryList, the list the adapter displays, so
                                // the id always belongs to the visible row.
                                selectedId = categoryList.get(position)
                                        .getId();

                                // When a category selected on spinner
                                // download venue data for selected category
                                new LoadMapMarkersTask(MapActivity.this)
                                        .execute();

                            }

                            public void onNothingSelected(
                                    android.widget.AdapterView<?> parent) {

                            }
                        });
                map.getUiSettings().setMyLocationButtonEnabled(true);
                map.setInfoWindowAdapter(new MarkerInfoWindowAdapter(
                        getLayoutInflater()));

				new LoadMapMarkersTask(this).execute();

				// The marker title is parsed as a URI and handed to ACTION_VIEW, so whatever
				// builds the markers must put a viewable URI in the title. With no network the
				// click is ignored.
				map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
					@Override
					public void onInfoWindowClick(Marker marker) {
						if (NetworkUtils.isNetworkAvailable(MapActivity.this)) {
							Intent intent = new Intent(Intent.ACTION_VIEW,
									Uri.parse(marker.getTitle()));
							startActivity(intent);
						}

					}
				});

				// Cancelling the progress dialog closes the whole screen rather than just stopping
				// the load.
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					public void onCancel(DialogInterface arg0) {
						finish();
					}
				});

			}

		} else {
			// Without a network nothing is set up, and the activity closes right after the toast.
			Toast.makeText(this,
					getResources()
							.getString(R.string.err_toast_InternetConnection),
					Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	protected void onResume() {
		// Sends a screen view to the shared analytics tracker on every return to the foreground,
		// not only on creation.
		tracker.setScreenName(getString(R.string.title_activity_map));
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
		super.onResume();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The map check guards against a result arriving when setup was skipped. Any granted
		// entry, coarse or fine, is enough, so the loop stops at the first one.
		if (requestCode == 3 && map != null) {
			for (int result : grantResults) {
				if (result == PackageManager.PERMISSION_GRANTED) {
					map.setMyLocationEnabled(true);
					break;
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mapViewReady) {
			mapView.onDestroy();
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		if (mapViewReady) {
			mapView.onLowMemory();
		}
	}
}
