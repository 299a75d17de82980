// Stands in for the place data of the Google-style geocoding web service that geo.Geocoder asks (that service
// can't be had here): a small list of real place names with their coordinates, answered by Backend's /geocode.
package com.BradeVia.ZeeCal.stubs;

import java.util.Locale;

public class Places {

	/** name, latitude, longitude (degrees) */
	static final Object[][] LIST = {
			{ "Empire State Building", 40.748817, -73.985428 },
			{ "Statue of Liberty", 40.689247, -74.044502 },
			{ "Times Square", 40.758896, -73.985130 },
			{ "Central Park", 40.785091, -73.968285 },
			{ "Golden Gate Bridge", 37.819929, -122.478255 },
			{ "Space Needle", 47.620506, -122.349277 },
			{ "Eiffel Tower", 48.858370, 2.294481 },
			{ "Big Ben", 51.500729, -0.124625 },
			{ "Colosseum", 41.890210, 12.492231 },
			{ "Sydney Opera House", -33.856784, 151.215297 },
			{ "New York", 40.712776, -74.005974 },
			{ "San Francisco", 37.774929, -122.419416 },
			{ "Seattle", 47.606209, -122.332071 },
			{ "Chicago", 41.878114, -87.629798 },
			{ "Boston", 42.360082, -71.058880 },
			{ "London", 51.507351, -0.127758 },
			{ "Paris", 48.856614, 2.352222 },
			{ "Rome", 41.902782, 12.496366 },
	};

	/** The place whose name the address names (the longest such name), or null. */
	static Object[] find(String address) {
		String a = " " + words(address) + " ";
		Object[] best = null;
		for (Object[] place : LIST) {
			String name = words((String) place[0]);
			if (a.contains(" " + name + " ") && (best == null || name.length() > ((String) best[0]).length()))
				best = place;
		}
		return best;
	}

	private static String words(String s) {
		return s == null ? "" : s.toLowerCase(Locale.US).replaceAll("[^a-z0-9]+", " ").trim();
	}
}
