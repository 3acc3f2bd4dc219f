/*
 * Plain stand-in for the Google Maps API (a host service that cannot be had here), written from the
 * calls ViewDetailEvents makes. It keeps the flags it is given.
 */
package com.google.android.gms.maps;

public class UiSettings {

	/**
	 * The flags are only stored; unlike the real class, no is...Enabled getters read them back.
	 */
	private boolean zoomControlsEnabled;
	private boolean myLocationButtonEnabled;
	private boolean compassEnabled;
	private boolean rotateGesturesEnabled;
	private boolean zoomGesturesEnabled;

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}

	public void setCompassEnabled(boolean enabled) {
		compassEnabled = enabled;
	}

	public void setRotateGesturesEnabled(boolean enabled) {
		rotateGesturesEnabled = enabled;
	}

	public void setZoomGesturesEnabled(boolean enabled) {
		zoomGesturesEnabled = enabled;
	}
}
