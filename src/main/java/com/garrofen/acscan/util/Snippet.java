package com.garrofen.acscan.util;

public class Snippet {
	/**
	 * Entry point with an empty body, so running it does nothing.
	 */
	public static void main(String[] args)
	{
	}
	

}
