// Stands in for AMap's PoiItem: one of the stand-in places listed in places.tsv beside this file
// (name, address, district, city, lat, lon); toString() is the name.
package com.amap.api.services.core;

import android.location.Location;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PoiItem {
	private static List<PoiItem> places;
	private final String id, title, snippet, adName, cityName;
	private final LatLonPoint point;

	private PoiItem(String id, String[] f) {
		this.id = id;
		title = f[0];
		snippet = f[1];
		adName = f[2];
		cityName = f[3];
		point = new LatLonPoint(Double.parseDouble(f[4]), Double.parseDouble(f[5]));
	}

	/**
	 * Places come only from the bundled file, read once on the first call, never from AMap's
	 * online search.
	 */
	public static synchronized List<PoiItem> places() {
		if (places == null) {
			List<PoiItem> list = new ArrayList<>();
			try (BufferedReader in = new BufferedReader(new InputStreamReader(PoiItem.class.getResourceAsStream("places.tsv"), StandardCharsets.UTF_8))) {
				for (String line; (line = in.readLine()) != null; ) {
					// Ids are counted from 1 in file order, so they differ from AMap's POI ids.
					if (!line.startsWith("#") && !line.isEmpty()) list.add(new PoiItem(String.valueOf(list.size() + 1), line.split("\t")));
				}
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			places = Collections.unmodifiableList(list);
		}
		return places;
	}

	public static PoiItem nearest(double latitude, double longitude) {
		LatLonPoint p = new LatLonPoint(latitude, longitude);
		return Collections.min(places(), Comparator.comparingDouble(i -> i.distanceTo(p)));
	}

	/** Metres from here to p. */
	public double distanceTo(LatLonPoint p) {
		float[] d = new float[1];
		Location.distanceBetween(point.getLatitude(), point.getLongitude(), p.getLatitude(), p.getLongitude(), d);
		return d[0];
	}

	public String getPoiId() {
		return id;
	}

	public String getSnippet() {
		return snippet;
	}

	public String getAdName() {
		return adName;
	}

	public String getCityName() {
		return cityName;
	}

	public LatLonPoint getLatLonPoint() {
		return point;
	}

	@Override
	public String toString() {
		return title;
	}
}
