/*
 * Serializable holder for a url string and an activity detail string.
 */
package com.garrofen.acscan.util;

import java.io.Serializable;

public class ActivityInfo implements Serializable {
	public String url;
	public String activitydetail;
}
