/*
 * Full-screen image pager, opened with an array of image paths, a start index and a product id in
 * its extras. It builds one dot indicator per image, colours the first dot as selected, and hides
 * the dots when there are fewer than two images. It then sets a page transformer, a page-change
 * listener and the adapter before jumping to the start index. indicatorViews is package-visible,
 * where IndicatorPageChangeListener, given the activity, can reach the dots.
 */
package com.DalvaDex.Obranor.app;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.DalvaDex.Obranor.R;
import com.DalvaDex.Obranor.adapter.ImageGalleryAdapter;
import com.DalvaDex.Obranor.util.FontLoader;

import java.util.ArrayList;

public class ImageGalleryActivity extends BaseActivity {

    ArrayList<ImageView> indicatorViews;

    private int defaultIndex;
    private String[] imagePaths;
    private String productId;
    private ViewPager viewPager;
    private LinearLayout indicatorLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate. If reading throws, the activity falls back to
        // a single null path at index 0, so one page is still built.
        try {
            imagePaths = getIntent().getStringArrayExtra("EXTRAKEY_IMAGESPATHS");
            defaultIndex = getIntent().getIntExtra("default_index", 0);
            productId = getIntent().getStringExtra("EXTRAKEY_PRODUCTID");
        } catch (Exception e) {
            imagePaths = new String[1];
            defaultIndex = 0;
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_gallery);
        indicatorViews = new ArrayList<>();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // The colour is in ARGB form; AA gives black at about two-thirds opacity over the
            // status bar.
            window.setStatusBarColor(Color.parseColor("#AA000000"));
        }

        viewPager = (ViewPager) findViewById(R.id.activityImageGallery_VP_background);

        indicatorLayout = (LinearLayout) findViewById(R.id.activityProductDetails_ll_indicators);

        // With a single image the dots are hidden, but one dot is still built below, so
        // indicatorViews always holds one view per path.
        if (imagePaths.length < 2) {
            indicatorLayout.setVisibility(View.GONE);
        } else {
            indicatorLayout.setVisibility(View.VISIBLE);
        }

        for (int i = 0; i < imagePaths.length; i++) {
            ImageView imageView = new ImageView(this);

            // Each dot is a 7dp square with a 7dp right margin, all converted to pixels by
            // FontLoader.dpToPx.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(FontLoader.dpToPx(this, 7), FontLoader.dpToPx(this, 7));
            layoutParams.rightMargin = FontLoader.dpToPx(this, 7);

            imageView.setLayoutParams(layoutParams);

            // setBackground exists only from API 16, so older versions use setBackgroundDrawable
            // with the same drawable.
            if (FontLoader.getSdkVersion() < Build.VERSION_CODES.JELLY_BEAN) {
                imageView.setBackgroundDrawable(FontLoader.getDrawable(this, R.drawable.background_indicator_gallery));
            } else {
                imageView.setBackground(FontLoader.getDrawable(this, R.drawable.background_indicator_gallery));
            }
            indicatorLayout.addView(imageView);
            indicatorViews.add(i, imageView);

            // The cast requires background_indicator_gallery to load as a GradientDrawable;
            // setting its colour then recolours just this dot, with text_color for the first dot
            // and dark_grey for the rest.
            GradientDrawable indicatorBackground = (GradientDrawable) indicatorViews.get(i).getBackground();

            if (i == 0) {
                indicatorBackground.setColor(getResources().getColor(R.color.text_color));
            } else {
                indicatorBackground.setColor(getResources().getColor(R.color.dark_grey));
            }
        }

        viewPager.setPageTransformer(false, new GalleryPageTransformer(this));

        viewPager.setOnPageChangeListener(new IndicatorPageChangeListener(this));

        viewPager.setAdapter(new ImageGalleryAdapter(getSupportFragmentManager(), imagePaths, 0, new GalleryImageListener(this)));
        // Called after setAdapter, because the pager can only move to a page its adapter provides;
        // passing false jumps there without a scroll animation.
        viewPager.setCurrentItem(defaultIndex, false);
    }
}
