/*
 * Plain stand-in for the Google Maps API (a host service that cannot be had here), written from the
 * calls ViewDetailEvents makes. It shows a plain "Map" panel and hands out one GoogleMap.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MapFragment extends Fragment {

	private GoogleMap map;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout frame = new FrameLayout(getActivity());
		frame.setBackgroundColor(Color.rgb(200, 230, 201));
		TextView label = new TextView(getActivity());
		label.setText("Map");
		label.setTextColor(Color.rgb(27, 94, 32));
		label.setGravity(Gravity.CENTER);
		frame.addView(label, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return frame;
	}

	/**
	 * Never null here, even before the view exists, whereas the real getMap could return null
	 * until the map was ready.
	 */
	public GoogleMap getMap() {
		if (map == null) {
			map = new GoogleMap();
		}
		return map;
	}
}
