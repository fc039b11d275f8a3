/*
 * Lists deals near the device's location, filtered by a distance in kilometres. onCreate needs
 * both a location fix and a network connection. With both, it starts LoadNearDealsTask, stores the
 * position in userLocation and hooks a cancel listener onto progressDialog. Without GPS it shows a
 * dialog that can only be left through its settings or cancel button. Without network it shows a
 * toast and finishes. fillDeals turns a JSON response into NearDeal items, keeps those within the
 * given radius of userLocation, sorts them with NearDealComparator and rebinds the list.
 */
package com.obranor.app;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.DalvaDex.Obranor.R;
import com.obranor.adapter.NearDealsAdapter;
import com.obranor.base.AnalyticsActivity;
import com.obranor.model.NearDeal;
import com.obranor.util.GpsTracker;
import com.obranor.util.NetworkChecker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearNetbargsActivity extends AnalyticsActivity {

    private android.support.v7.a.a actionBar;

    /**
     * This is the same list object the adapter in fillDeals is built over; it is cleared and
     * refilled on each call.
     */
    List deals;

    ListView listView;

    private boolean connected;

    ProgressDialog progressDialog;
    String firstValue;
    String secondValue;
    String thirdValue;

    NearDealsAdapter dealsAdapter;

    private double latitude;
    private double longitude;

    Location userLocation;

    /**
     * The radius starts at 1 km.
     */
    int distanceKm = 1;

    // Lists the deals of the response that lie within maxDistanceKm of the user, nearest first
    static void fillDeals(NearNetbargsActivity activity, String response, int maxDistanceKm) {

        // Counts the deals kept; after the loop it equals the number added and decides whether
        // txtError is shown.
        int foundCount = 0;
        // Clearing first means a second call with a new radius replaces the list rather than
        // appending to it.
        activity.deals.clear();

        try {

            // The response must be an object with a "Deals" array. Malformed JSON or a missing key
            // throws JSONException, caught below, which leaves the old adapter on the list.
            JSONArray dealsArray = new JSONObject(response).getJSONArray("Deals");

            for (int i = 0; i < dealsArray.length(); i++) {

                JSONObject dealObject = dealsArray.getJSONObject(i);

                Double dealLatitude = dealObject.getDouble("latitude");
                Double dealLongitude = dealObject.getDouble("longitude");

                Location location = new Location("");
                location.setLatitude(dealLatitude);
                location.setLongitude(dealLongitude);

                // distanceTo returns metres, so 2350 m becomes 2.35 km. userLocation must already
                // be set when a response arrives.
                float distance = activity.userLocation.distanceTo(location) / 1000.0F;

                // The comparison is strict, so with a radius of 1 a deal exactly 1.0 km away is
                // dropped, and a radius of 0 keeps nothing.
                if (distance < maxDistanceKm) {

                    foundCount++;

                    Log.d("loc", dealObject.getString("deal_short_name"));

                    NearDeal deal = new NearDeal();
                    deal.id = dealObject.getInt("deal_id");
                    deal.address = dealObject.getString("address");
                    deal.shortName = dealObject.getString("deal_short_name");
                    deal.picture = dealObject.getString("Picture");
                    // Two decimals in the default locale, for example 2.3456 becomes "2.35 km".
                    deal.distance = String.format("%.02f", distance) + " km";

                    activity.deals.add(deal);
                }

            }

            // Sorting happens after filtering, so only the kept deals are ordered.
            Collections.sort(activity.deals, new NearDealComparator(activity));

            // A fresh adapter is built on every call and wrapped before it is set on the list.
            activity.dealsAdapter = new NearDealsAdapter(activity, activity.deals);

            com.a.a.b.a.a animationAdapter = new com.a.a.b.a.a(activity.dealsAdapter);
            animationAdapter.a(activity.listView);
            activity.listView.setAdapter(animationAdapter);

            // 8 is View.GONE and 0 is View.VISIBLE, so the error text appears only when no deal
            // falls inside the radius.
            if (foundCount > 0) {
                ((TextView) activity.findViewById(R.id.txtError)).setVisibility(8);
            } else {
                ((TextView) activity.findViewById(R.id.txtError)).setVisibility(0);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Support action bar held by the base activity
        actionBar = a.b();
        actionBar.a(true);

        setContentView(R.layout.activity_nearnetbargs);

        listView = (ListView) findViewById(R.id.list_deals);
        deals = new ArrayList();

        final SeekBar seek = (SeekBar) findViewById(R.id.seekBar);

        NetworkChecker nc = new NetworkChecker(this);
        connected = nc.isConnected();

        GpsTracker gps = new GpsTracker(this);

        if (gps.canGetLocation()){

            if (connected){

                // The task is started before userLocation is assigned below, and fillDeals reads
                // userLocation.
                new LoadNearDealsTask(this, (byte) 0).execute();

                latitude = gps.latitude;
                longitude = gps.longitude;

                String LatitudeValue = String.valueOf(gps.latitude);
                String LongitudeValue = String.valueOf(gps.longitude);

                Log.d("loc", LatitudeValue);
                Log.d("loc", LongitudeValue);

                userLocation = new Location("");
                userLocation.setLatitude(latitude);
                userLocation.setLongitude(longitude);

                progressDialog.setOnCancelListener(new NearDealsCancelListener(this));

            }else{

                Toast.makeText(this, getResources().getString(R.string.err_toast_InternetConnection), Toast.LENGTH_SHORT).show();
                finish();

            }

        }else{

            final AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
            builder1.setTitle("GPS");
            // Because the dialog is not cancelable, the back key cannot dismiss it; only the two
            // buttons close it.
            builder1.setCancelable(false);

            builder1.setMessage("موقعیت یاب (GPS) دستگاه شما فعال نیست." + "برای فعالسازی آن به تنظیمات بروید");

            builder1.setPositiveButton("تنظیمات", new GpsSettingsClickListener(this));

            builder1.setNegativeButton("لغو", new GpsCancelClickListener(this));

            final AlertDialog alert11 = builder1.create();
            alert11.show();

        }

        // The seek bar listener is attached in every branch, including after finish().
        seek.setOnSeekBarChangeListener(new DistanceSeekBarListener(this));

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

}
