package com.garrofen.acscan.util;

import java.io.Serializable;

/**
 * The product's picture-and-text HTML, preferred over GraphicIntro's content.
 */
public class ImageTextInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	public String content = "";
}
