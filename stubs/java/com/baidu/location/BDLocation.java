/*
 * Stand-in for the Baidu location SDK's result (com.baidu.location.BDLocation), written from its
 * caller SetAddressActivity: one fix made by LocationClient from an android.location.Location and,
 * when asked for, its address. Address fields that are unknown are empty strings.
 */
package com.baidu.location;

import android.location.Address;
import android.location.Location;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BDLocation {

	private final double latitude;
	private final double longitude;
	private final float radius;
	private final String time;
	private final int locType;
	private final String addrStr;
	private final String province;
	private final String city;
	private final String district;
	private final String street;
	private final String streetNumber;

	BDLocation(Location location, int locType, Address address) {
		latitude = location.getLatitude();
		longitude = location.getLongitude();
		radius = location.getAccuracy();
		time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(location.getTime()));
		this.locType = locType;
		if (address == null) {
			address = new Address(Locale.getDefault());
		}
		StringBuilder lines = new StringBuilder();
		for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
			lines.append(address.getAddressLine(i));
		}
		addrStr = lines.toString();
		province = text(address.getAdminArea());
		city = text(address.getLocality() != null ? address.getLocality() : address.getSubAdminArea());
		district = text(address.getSubLocality());
		street = text(address.getThoroughfare());
		streetNumber = text(address.getSubThoroughfare());
	}

	private static String text(String s) {
		return s == null ? "" : s;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}

	public String getTime() {
		return time;
	}

	/** 61 for a GPS fix, 161 for a network fix. */
	public int getLocType() {
		return locType;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public String getProvince() {
		return province;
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

	public String getStreetNumber() {
		return streetNumber;
	}
}
