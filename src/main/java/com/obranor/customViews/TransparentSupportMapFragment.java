/*
 * Map fragment that takes the root view built by SupportMapFragment and adds a full-size
 * FrameLayout with a transparent background to it, then returns that same root.
 */
package com.obranor.customViews;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.SupportMapFragment;

public class TransparentSupportMapFragment extends SupportMapFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,Bundle savedInstanceState) {
		View layout = super.onCreateView(inflater, parent, savedInstanceState);
		FrameLayout frameLayout = new FrameLayout(getActivity());
		// The root must be a ViewGroup for the cast below. Because the overlay is added last, it
		// is drawn above the map's other children.
		frameLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		((ViewGroup) layout).addView(frameLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return layout;
	}
}
