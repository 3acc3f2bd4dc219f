/*
 * Plain stand-in for the Google Maps API (a host service that cannot be had here), written from the
 * calls ViewDetailEvents makes. A marker icon, here just the hue of the default marker.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

	final float hue;

	BitmapDescriptor(float hue) {
		this.hue = hue;
	}
}
