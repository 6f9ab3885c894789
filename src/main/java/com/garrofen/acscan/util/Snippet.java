/*
 * Holds an empty main method that does nothing when run.
 */
package com.garrofen.acscan.util;

public class Snippet {
	public static void main(String[] args)
	{
	}
	

}
