/*
 * Plain stand-in for the Google Maps API (a host service that cannot be had here), written from the
 * calls ViewDetailEvents makes.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

	/**
	 * Needs no Maps initialization, unlike the real factory, which throws until Maps is
	 * initialized.
	 */
	public static BitmapDescriptor defaultMarker(float hue) {
		return new BitmapDescriptor(hue);
	}
}
