/*
 * Stand-in for the location client's listener type (its library is not served by any registry).
 * a(BDLocation) receives a location result.
 */
package com.baidu.location;

public interface d {
	void a(BDLocation location);

	void b(BDLocation location);
}
