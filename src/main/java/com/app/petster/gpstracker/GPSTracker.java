/*
 * Takes a one-time location snapshot in the constructor. It checks which of the GPS and network
 * providers are enabled, reads the cached last known fix from GPS first and from the network
 * provider after that, and stores the coordinates in fields that the getters return. Nothing
 * listens for updates, so the values never change after construction. showSettingsAlert shows a
 * two-button dialog: the positive button opens the system location settings screen and the
 * negative button cancels the dialog.
 */
package com.app.petster.gpstracker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * Reads the device's last known location from the GPS or network provider when it is created.
 * canGetLocation() tells whether either provider is on; the coordinates stay 0.0 when no location
 * is known.
 */
public class GPSTracker {

	private final Context context;
	private boolean canGetLocation;
	private double latitude;
	private double longitude;

	public GPSTracker(Context context) {
		this.context = context;
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		boolean gpsOn = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean networkOn = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		// True when at least one provider is enabled, even if neither has a cached fix, so a true
		// result can still come with 0.0 coordinates.
		canGetLocation = gpsOn || networkOn;
		try {
			Location location = null;
			if (gpsOn) {
				location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}
			// GPS is preferred; the network fix is read only when GPS is off or has no cached
			// location.
			if (location == null && networkOn) {
				location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			if (location != null) {
				latitude = location.getLatitude();
				longitude = location.getLongitude();
			}
		} catch (SecurityException e) {
			// Location permission not granted: no location.
			e.printStackTrace();
		}
	}

	public boolean canGetLocation() {
		return canGetLocation;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** Asks the user to turn location on, offering the location settings screen. */
	public void showSettingsAlert() {
		new AlertDialog.Builder(context)
				.setTitle("GPS settings")
				.setMessage("GPS is not enabled. Do you want to go to settings menu?")
				.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Starts the settings screen from the Context given to the constructor,
						// which the dialog builder also uses.
						context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				})
				.show();
	}
}
