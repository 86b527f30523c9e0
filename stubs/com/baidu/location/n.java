/*
 * Stand-in for the location client's option holder (its library is not served by any registry).
 * b("all") asks for the address as well; the other options mean nothing to this stand-in and
 * are accepted as they come.
 */
package com.baidu.location;

public class n {
	boolean withAddress;

	public void a(boolean value) {
	}

	public void b(boolean value) {
	}

	public void c(boolean value) {
	}

	public void a(String value) {
	}

	public void b(String addressType) {
		withAddress = "all".equals(addressType);
	}

	public void c(String value) {
	}

	public void a(int value) {
	}

	public void a(float value) {
	}
}
