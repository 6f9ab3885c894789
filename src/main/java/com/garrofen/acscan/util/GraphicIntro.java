package com.garrofen.acscan.util;

import java.io.Serializable;

/**
 * The graphic introduction tab: HTML content, or a page (resource) when mode is 1.
 */
public class GraphicIntro implements Serializable {

	private static final long serialVersionUID = 1L;
	public String content = "";
	public String resource = "";
	public String modulename = "";
	public int isdirect;
	public int mode;
}
