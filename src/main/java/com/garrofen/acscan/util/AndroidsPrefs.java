/*
 * Reads and writes user session and settings values in the app's default SharedPreferences through
 * static getter and setter pairs. Every getter and setter first calls ensureInit, which builds the
 * shared static instance from the Context of the first call. Each setter writes one key and
 * commits it at once. LogOut reuses the setters to blank the login fields, set role to 0 and set
 * vendor id to -1. Other keys, such as uuid, subrole, Ins, msnotice, userlove, lasttime and
 * updatecancle, survive logout. Many string getters ignore defValue and return a fixed fallback.
 */
package com.garrofen.acscan.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**用户偏好设置存取**/
public class AndroidsPrefs {
	/**
	 * Shared by every accessor; it stays null until the first ensureInit call and is then reused
	 * for all later reads and writes.
	 */
	private static SharedPreferences _preferences;
	/**
	 * These strings are the keys saved on disk, so changing one makes values stored under the old
	 * key unreachable.
	 */
	private static final String role = "role";
	private static final String token = "token";
	private static final String subrole = "subrole";//用户角色
	private static final String username = "username";//用户名
	private static final String password = "password";//密码
	private static final String sex = "sex";
	private static final String email = "email";
	private static final String name = "name";//用户昵称
	private static final String isauto = "isauto";//是否记住密码
	/**
	 * The on-disk key is "user", so getUserid and setUserid read and write that entry.
	 */
	private static final String userid = "user";//用户ID
	private static final String uuid = "uuid";
	/**
	 * Int flag stored under key "Ins" and used by getIsinfo and setIsinfo; LogOut leaves it
	 * unchanged.
	 */
	private static final String insinfo = "Ins";
	private static final String vendorid = "vendorid";
	private static final String logtype = "logtype";
	private static final String openid = "openid";
	private static final String userlove = "userlove";//感兴趣的理由
	private static final String msnotice = "msnotice";//消息通知
	private static final String cancle = "updatecancle";//更新放弃
	private static final String lasttime = "lasttime";
	
	/**
	 * Returns defValue when no last time has been stored.
	 */
	public static String getlasttime(Context context, String defValue) {
		ensureInit(context);
		return _preferences.getString(lasttime, defValue);
	}
	public static void setlasttime(Context context, String s) {
		ensureInit(context);
		// Each setter opens a fresh editor and calls commit, which writes synchronously on the
		// calling thread before returning.
		SharedPreferences.Editor editor = _preferences.edit();
		editor.putString(lasttime, s);
		editor.commit();
	}
	public static void setVendorid(Context context,int vendorid){
		ensureInit(context);
		SharedPreferences.Editor editor = _preferences.edit();
		// The parameter shadows the key constant, so the class-qualified name is needed to pick
		// the key string rather than the int argument.
		editor.putInt(AndroidsPrefs.vendorid, vendorid);
		editor.commit();
	}
	/**
	 * Returns defValue until a vendor id is stored; after LogOut it reads -1.
	 */
	public static int getVendorid(Context context, int defValue){
		ensureInit(context);
		return _preferences.getInt(vendorid, defValue);
	}
	/**
	 * Falls back to "2" when nothing is stored, not to defValue. After LogOut the key holds "", so
	 * this returns "" rather than "2".
	 */
	public static String getlogtype(Context context, String defValue) {
		ensureInit(context);
		return _preferences.getString(logtype, "2");
	}
	public static void setlogtype(Context context, String s) {
		ensureInit(context);
		SharedPreferences.Editor editor = _preferences.edit();
		editor.putString(logtype, s);
		editor.commit();
	}
	//openid
	public static String getOpenid(Context context, String defValue) {
		ensureInit(context);
		// Returns "2" when unset and never uses defValue; after LogOut it returns the stored "".
		return _preferences.getString(openid, "2");
	}
	public static void setOpenid(Context context, String s) {
		ensureInit(context);
		SharedPreferences.Editor editor = _preferences.edit();
		editor.putString(openid, s);
		editor.commit();
	}
	public static String getUserLove(Context context, String defValue) {
		ensureInit(context);
		// Returns "" when unset, whatever defValue is passed.
		return _preferences.getString(userlove, "");
	}
	public static void setUserLove(Context context, String s) {
		ensureInit(context);
		SharedPreferences.Editor editor = _preferences.edit();
		editor.putString(userlove, s);
		editor.commit();
	}
	//消息通知
	public static String getmsnotice(Context context, String defValue) {
		ensureInit(context);
		// Returns "0" when unset and never uses defValue; LogOut does not reset this key.
		return _preferences.getString(msnotice, "0");
	}
	public static void setmsnotice(Context context, String s) {
		ensureInit(context);
		SharedPreferences.Editor editor = _preferences.edit();
		editor.putString(msnotice, s);
		editor.commit();
	}
	//角色
	public static void setRole(Context context,int role) {
		ensureInit(context);
		SharedPreferences.Editor editor = _preferences.edit();
		// Qualified for the same reason as in setVendorid: the int parameter hides the key
		// constant.
		editor.putInt(AndroidsPrefs.role, role);
		editor.commit();
	}
	public static int getRole(Context context, int defValue) {
		ensureInit(context);
		// defValue only until a role has been stored; LogOut stores 0.
		return _preferences.getInt(AndroidsPrefs.role, defValue);
	}
	//用户角色
	public static void setsubRole(Context context,int subrole) {
		ensureInit(context);
		SharedPreferences.Editor editor = _preferences.edit();
		editor.putInt(AndroidsPrefs.subrole, subrole);
		editor.commit();
	}
	public static int getsubRole(Context context, int defValue) {
		ensureInit(context);
		// Returns defValue when unset; LogOut does not touch subrole, so an earlier value is still
		// there after logout.
		return _preferences.getInt(AndroidsPrefs.subrole, defValue);
	}
	
	public static void setToken(Context context,String token) {
		ensureInit(context);
		SharedPreferences.Editor editor = _preferences.edit();
		editor.putString(AndroidsPrefs.token, token);
		editor.commit();
	}
	public static String getUUid(Context context, String defValue) {
		ensureInit(context);
		// Returns "" when unset and ignores defValue; LogOut keeps the stored uuid.
		return _preferences.getString(uuid, "");
	}
	public static void setUUid(Context context, String s) {
		ensureInit(context);
		SharedPreferences.Editor editor = _preferences.edit();
		editor.putString(uuid, s);
		editor.commit();
	}
	public static String getUserid(Context context, String defValue) {
		ensureInit(context);
		// Returns "" both when unset and after LogOut; defValue is not used.
		return _preferences.getString(userid, "");
	}
	public static void setUserid(Context context, String s) {
		ensureInit(context);
		SharedPreferences.Editor editor = _preferences.edit();
		editor.putString(userid, s);
		editor.commit();
	}
	public static String getToken(Context context, String defValue) {
		ensureInit(context);
		// Returns "" both when a token was never set and after LogOut, so this value alone cannot
		// tell the two cases apart.
		return _preferences.getString(AndroidsPrefs.token, "");
	}
	public static void setIsinfo(Context context,int isfill) {
		ensureInit(context);
		SharedPreferences.Editor editor = _preferences.edit();
		editor.putInt(insinfo, isfill);
		editor.commit();
	}
	public static int getIsinfo(Context context, int defValue) {
		ensureInit(context);
		// Returns defValue when unset; LogOut leaves this flag as it was.
		return _preferences.getInt(insinfo, defValue);
	}
	
	private static void ensureInit(Context context) {
		// Lazy one-time setup: only the Context from the first call is used, and the static
		// instance then lasts as long as the process.
		if (_preferences == null) {
			_preferences = PreferenceManager.getDefaultSharedPreferences(context);
		}
	}
	public static void setUsername(Context context,String username) {
		ensureInit(context);
		SharedPreferences.Editor editor = _preferences.edit();
		editor.putString(AndroidsPrefs.username, username);
		editor.commit();
	}
	public static String getUsername(Context context, String defValue) {
		ensureInit(context);
		// Like the other profile string getters, this returns "" when unset and ignores defValue.
		return _preferences.getString(AndroidsPrefs.username, "");
	}
	public static void setPassword(Context context,String password) {
		ensureInit(context);
		SharedPreferences.Editor editor = _preferences.edit();
		editor.putString(AndroidsPrefs.password, password);
		editor.commit();
	}
	public static String getPassword(Context context, String defValue) {
		ensureInit(context);
		return _preferences.getString(AndroidsPrefs.password, "");
	}
	public static void setAuto(Context context,String isauto) {
		ensureInit(context);
		SharedPreferences.Editor editor = _preferences.edit();
		editor.putString(AndroidsPrefs.isauto, isauto);
		editor.commit();
	}
	public static String getAuto(Context context, String defValue) {
		ensureInit(context);
		return _preferences.getString(AndroidsPrefs.isauto, "");
	}
	/**
	 * Resets eleven keys one at a time, each with its own commit, so this makes eleven separate
	 * synchronous writes rather than one batch.
	 */
	public static void LogOut(Context context){
		setToken(context, "");
		setRole(context, 0);
		setUsername(context, "");
		setUserid(context, "");
		setPassword(context, "");
		setSex(context, "");
		setEmail(context, "");
		setName(context, "");
		setlogtype(context, "");
		setOpenid(context,"");
		// A cleared vendor id is marked by -1 rather than 0, so after logout getVendorid returns
		// -1 whatever defValue is.
		setVendorid(context,-1);
	}
	public static void setSex(Context context,String sex){
		ensureInit(context);
		SharedPreferences.Editor editor = _preferences.edit();
		editor.putString(AndroidsPrefs.sex, sex);
		editor.commit();
	}
	public static String getsex(Context context, String defValue){
		ensureInit(context);
		// Returns "" when unset or after LogOut.
		return _preferences.getString(AndroidsPrefs.sex, "");
	}
	public static void setEmail(Context context,String email){
		ensureInit(context);
		SharedPreferences.Editor editor = _preferences.edit();
		editor.putString(AndroidsPrefs.email, email);
		editor.commit();
	}
	public static String getEmail(Context context, String defValue){
		ensureInit(context);
		return _preferences.getString(AndroidsPrefs.email, "");
	}
	public static void setName(Context context,String name){
		ensureInit(context);
		SharedPreferences.Editor editor = _preferences.edit();
		editor.putString(AndroidsPrefs.name, name);
		editor.commit();
	}
	public static String getName(Context context, String defValue){
		ensureInit(context);
		return _preferences.getString(AndroidsPrefs.name, "");
	}
	//更新放弃
	public static void setCancle(Context context, long s) {
		ensureInit(context);
		SharedPreferences.Editor editor = _preferences.edit();
		// The value is stored as a long, so reading this key with getString or getInt would throw
		// ClassCastException.
		editor.putLong(cancle, s);
		editor.commit();
	}
	/**
	 * Stored as a long under "updatecancle"; returns defValue when unset.
	 */
	public static long getCancle(Context context, long defValue) {
		ensureInit(context);
		return _preferences.getLong(cancle, defValue);
	}
}
