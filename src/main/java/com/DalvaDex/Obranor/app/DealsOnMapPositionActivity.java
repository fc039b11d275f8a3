/*
 * Shows one location on a map. The coordinates come from the float extras lati and longi; the
 * camera animates to them at zoom 13 and a custom marker is placed there. All map setup runs only
 * when MapUtils.isAvailable returns true. On API 23 and later, the my-location layer waits for
 * location permission, requested with code 3 and enabled in onRequestPermissionsResult; on older
 * versions it is enabled at once.
 */
package com.DalvaDex.Obranor.app;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import com.DalvaDex.Obranor.R;
import com.DalvaDex.Obranor.util.MapUtils;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class DealsOnMapPositionActivity extends BaseActivity {

    private GoogleMap map;

    private double latitude;
    private double longitude;

    private MarkerOptions markerOptions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dealsonmapposition);

        Bundle intent = this.getIntent().getExtras();
        // Float extras are widened to double. Bundle.getFloat returns 0 for a missing key, which
        // would put the camera and marker at latitude 0, longitude 0.
        latitude = intent.getFloat("lati");
        longitude = intent.getFloat("longi");

        if (MapUtils.isAvailable(DealsOnMapPositionActivity.this)) {
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            map = mapFragment.getMap();

            map.setOnMyLocationButtonClickListener(new MyLocationButtonClickListener(this));
            if (Build.VERSION.SDK_INT >= 23) {
                // The request is made only when neither fine nor coarse location is held; holding
                // either one enables the layer directly.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 3);
                } else {
                    map.setMyLocationEnabled(true);
                }
            } else {
                map.setMyLocationEnabled(true);
            }
            map.getUiSettings().setMapToolbarEnabled(true);
            map.getUiSettings().setMyLocationButtonEnabled(true);

            LatLng latLng = new LatLng(latitude, longitude);
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 13);
            map.animateCamera(cameraUpdate);
            markerOptions = new MarkerOptions()
                    .position(new LatLng(latitude, longitude));
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker));
            map.addMarker(markerOptions);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 3 matches the request made in onCreate. The result arrays follow that request's
        // order, coarse first and then fine, so a grant at either index is enough. An empty
        // result, as when the request is interrupted, leaves the layer off.
        if (requestCode == 3) {
            if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED
                    || (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED))) {
                map.setMyLocationEnabled(true);
            }
        }
    }
}
