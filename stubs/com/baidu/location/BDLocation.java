/*
 * Stand-in for the location client's result (its library is not served by any registry).
 * e() is the type: 61 from GPS, 161 from the network, 62 when there is no location.
 */
package com.baidu.location;

public class BDLocation {
	int type = 62;
	double latitude;
	double longitude;
	String address;
	String province;
	String city;
	String district;

	public int e() {
		return type;
	}

	public double b() {
		return latitude;
	}

	public double c() {
		return longitude;
	}

	public String h() {
		return address;
	}

	public String i() {
		return province;
	}

	public String j() {
		return city;
	}

	public String k() {
		return district;
	}
}
