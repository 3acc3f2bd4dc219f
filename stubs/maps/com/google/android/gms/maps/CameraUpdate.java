/*
 * Plain stand-in for the Google Maps API (a host service that cannot be had here), written from the
 * calls ViewDetailEvents makes. A camera move to a given position.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

	final CameraPosition position;

	CameraUpdate(CameraPosition position) {
		this.position = position;
	}
}
