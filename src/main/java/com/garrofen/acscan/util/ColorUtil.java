package com.garrofen.acscan.util;

import android.graphics.Color;

public class ColorUtil {

	/** "#rrggbb", "rrggbb" or a colour name to a colour; black when it names none. */
	public static int HextoColor(String hex) {
		String value = hex.trim();
		if (value.matches("[0-9a-fA-F]{6}([0-9a-fA-F]{2})?")) {
			value = "#" + value;
		}
		try {
			return Color.parseColor(value);
		} catch (IllegalArgumentException e) {
			return Color.BLACK;
		}
	}
}
