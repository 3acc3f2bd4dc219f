/*
 * Plain stand-in for the Google Maps API (a host service that cannot be had here), written from the
 * calls ViewDetailEvents makes.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdateFactory {

	/**
	 * Needs no Maps initialization, unlike the real factory, which throws until Maps is
	 * initialized.
	 */
	public static CameraUpdate newCameraPosition(CameraPosition position) {
		return new CameraUpdate(position);
	}
}
