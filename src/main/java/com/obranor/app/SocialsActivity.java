/*
 * Screen of six social network icons, each wired to its own click listener that receives this
 * activity. Apart from the action bar and the analytics start and stop calls, it keeps no state.
 */
package com.obranor.app;

import android.content.Context;
import android.os.Bundle;

import com.DalvaDex.Obranor.R;
import com.obranor.base.AnalyticsActivity;

public class SocialsActivity extends AnalyticsActivity {

    private android.support.v7.a.a actionBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Support action bar held by the base activity
        actionBar = a.b();
        actionBar.a(true);

        setContentView(R.layout.activity_socials);

        // Each id must exist in activity_socials: findViewById returns null otherwise, and
        // setOnClickListener then throws NullPointerException.
        findViewById(R.id.icn_fb).setOnClickListener(new SocialFacebookClickListener(this));

        findViewById(R.id.icn_twitter).setOnClickListener(new SocialTwitterClickListener(this));

        findViewById(R.id.icn_instagram).setOnClickListener(new SocialInstagramClickListener(this));

        findViewById(R.id.icn_plus).setOnClickListener(new SocialGooglePlusClickListener(this));

        findViewById(R.id.icn_linkedin).setOnClickListener(new SocialLinkedinClickListener(this));

        findViewById(R.id.icn_youtube).setOnClickListener(new SocialYoutubeClickListener(this));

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

        // This is the counterpart of the start notification in onStart.
        com.google.a.a.a.p.a((Context) this).a();
    }

}
