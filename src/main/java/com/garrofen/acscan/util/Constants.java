/*
 * Holds process-wide settings and device values as mutable static fields, plus the interest
 * category list that getNumber searches.
 */
package com.garrofen.acscan.util;

	public class Constants {
		public static String URL = "http://appserver.example/";
		public static String pruductinfo = "huawei";
		public static String imei = "";
		public static String phonenum = "";
		public static String uuid = "";
		public static float dni = 1;
		public static boolean iscon = false;//是否联网
		/**
		 * Width and height are non-final statics that stay 0 until something assigns them at
		 * runtime.
		 */
		public static int width = 0;
		public static int height = 0;
		public static String minver = "1.6.0";
		public static String model = "";
		public static String manufacturer = "";
		public static String winsize = "";
		public static String versioninfo = "";
		
		public static String imsi = "";
		
		public static final String POI_SERVICE = "com.garrofen.acscan.service.UploadPOIService";
		public static final String POI_SERVICE_ACTION = "com.garrofen.acscan.service.UploadPOIService.action"; 
		public static final int RETRIVE_SERVICE_COUNT = 50;
		public static final int ELAPSED_TIME = 10*1000;
		public static final int ELAPSED_TIME_DELAY = 2*60*1000;
		
		public static final int BROADCAST_ELAPSED_TIME_DELAY = 2*60*1000;
		
		//感兴趣理由
		public static String[] userloveS = new String[]{"母婴","食品","酒类","彩妆护肤","家电","数码","保健","家居","日用品","更多"};
		
		/**
		 * Returns the index of the trimmed value in userloveS, or -1 if there is no match; for
		 * example, " 食品 " trims to "食品" and gives 1. value must be non-null because trim is called
		 * on it.
		 */
		public static int getNumber(String value){
			for (int i = 0; i < userloveS.length; i++){
				if (value.trim().equals(userloveS[i])) {
					return i;
				}
			}
			return -1;
		}
	}
