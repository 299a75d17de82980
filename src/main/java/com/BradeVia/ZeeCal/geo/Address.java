package com.BradeVia.ZeeCal.geo;

/**
 * A place found by Geocoder, in microdegrees (degrees x 1E6).
 */
public class Address {
	private int latitudeE6;
	private int longitudeE6;

	Address(int latitudeE6, int longitudeE6) {
		this.latitudeE6 = latitudeE6;
		this.longitudeE6 = longitudeE6;
	}

	public int getLatitudeE6() {
		return latitudeE6;
	}

	public int getLongitudeE6() {
		return longitudeE6;
	}
}
