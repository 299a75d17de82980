package com.BradeVia.ZeeCal.geo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Looks a place up by name at a geocoding web service: GET GEOCODE_URL?address=<place>, which answers
 * {"status":"OK"|"ZERO_RESULTS"|..., "results":[{"geometry":{"location":{"lat":..,"lng":..}}}]}.
 */
public class Geocoder {

	/** Base URL of the geocoding service. */
	public static String GEOCODE_URL = "https://geocoder.service-host.example/geocode/json";

	public Geocoder() {
	}

	/** Blocking; the first match, null when there is none. Throws when the service fails. */
	public Address getFromLocationName(String place) throws Exception {
		URL url = new URL(GEOCODE_URL + "?address=" + URLEncoder.encode(place, "UTF-8"));
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		try {
			int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK)
				throw new IOException("Geocoder HTTP " + code);
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0)
				body.write(buffer, 0, n);
			in.close();

			JSONObject json = new JSONObject(body.toString("UTF-8"));
			String status = json.getString("status");
			if (status.equals("ZERO_RESULTS"))
				return null;
			if (!status.equals("OK"))
				throw new IOException("Geocoder status " + status);
			JSONArray results = json.getJSONArray("results");
			if (results.length() == 0)
				return null;
			JSONObject location = results.getJSONObject(0).getJSONObject("geometry").getJSONObject("location");
			return new Address((int) Math.round(location.getDouble("lat") * 1E6),
					(int) Math.round(location.getDouble("lng") * 1E6));
		} finally {
			connection.disconnect();
		}
	}
}
