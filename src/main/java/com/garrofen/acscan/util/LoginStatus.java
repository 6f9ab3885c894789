package com.garrofen.acscan.util;

/**
 * Login state for the whole process, held in static fields.
 */
public class LoginStatus {
	public static boolean islogin=false; //登录标志 true=已经登陆，false=未登录
	public static int roleid=0; //角色
	public static int supflag=0;
	public static String token=""; //用户标志
	public static String username="";  //用户名
	public static String userid="0";
	public static String message="";
    public static String recodesd="";
    public static boolean isupdate=false;
	
	/**
	 * 退出账号 
	 */
	public static void initUnLogin()
	{
		// message and isupdate are not reset here.
		islogin=false;
		roleid=0;
		supflag=0;
		username="";
		token="";
		userid="0";
		recodesd="";
	}
}
