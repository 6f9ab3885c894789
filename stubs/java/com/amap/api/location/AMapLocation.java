// Stand-in for the AMap location SDK 1.x (not served): a fix with the address it resolves to.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	private String address = "";

	public AMapLocation(Location location) {
		super(location);
	}

	public String getAddress() { return address; }

	public void setAddress(String address) { this.address = address; }
}
