// Stands in for AMap's AMapLocation: a device fix with the address of the nearest stand-in place.
package com.amap.api.location;

import android.location.Location;

import com.amap.api.services.core.PoiItem;

public class AMapLocation extends Location {
	private final String address, city, district, street, locationDetail;

	AMapLocation(Location fix, PoiItem place) {
		super(fix);
		city = place.getCityName();
		district = place.getAdName();
		address = city + district + place.getSnippet();
		street = place.getSnippet().replaceAll("\\d+号$", "");
		locationDetail = "靠近" + place;
	}

	public String getAddress() {
		return address;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getStreet() {
		return street;
	}

	public String getLocationDetail() {
		return locationDetail;
	}
}
