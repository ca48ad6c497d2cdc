/*
 * Holds endpoint URL constants and builds the parameter maps that go with them. Each map has the
 * String-to-String shape that HttpUtils.sendPostRequestHttpClient takes as its form parameters.
 * The login, item, list and VIP builders return null when a required value is blank, as judged by
 * StringUtil.isBlank, so callers must check for null before sending. getUpdate, getOrderNum and
 * getYiJian always return a map.
 */
package com.ixbemex.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 接口url 管理
 * 
 */
public class HttpUrls {

	public static final String  TUJIAPI= "http://api.gallery.example/Home/Charm/index?";	
	public static final String  ITEMAPI= "http://api.gallery.example/Home/Charm/view?";	
	public static final String  LOGIN= "https://api.gallery.example/Home/Login/index?";	
	public static final String  ZHUCE= "https://api.gallery.example/Home/Register/index?";	
	public static final String  GETPASSWORD= "https://api.gallery.example/Home/Login/findpwd?";
	public static final String  YIJIAN= "http://api.gallery.example/Home/Feedback/index";
	public static final String  GETLEFTMENU= "http://api.gallery.example/Home/Category/index";
	public static final String  GETVIP= "http://api.gallery.example/Home/Charge/getVip?";
	public static final String  GETORDERNUM= "http://api.gallery.example/Home/Charge/index?";
	public static final String  UPDATE= "https://api.gallery.example/Home/Version/index?";

	public static Map<String, String> getTuJi(String catid ,String f) {
		Map<String, String> map = null;
		// Both values are checked before any map is created, so one blank value yields null rather
		// than a map with only one key.
		if (StringUtil.isBlank(catid)||StringUtil.isBlank(f)) {
			return null;
		}
		map = new HashMap<String, String>();
		map.put("catid", catid);
		map.put("f", f);
		return map;
	}
	
	public static Map<String, String> getItemTuJi(String catid ,String id) {
		Map<String, String> map = null;
		if (StringUtil.isBlank(catid)||StringUtil.isBlank(id)) {
			return null;
		}
		map = new HashMap<String, String>();
		map.put("catid", catid);
		map.put("id", id);
		return map;
	}
	
	/**
	 * Keys are written as lowercase "username" and "password", whatever the Java parameter names
	 * are.
	 */
	public static Map<String, String> getLogin(String userName ,String passWord) {
		Map<String, String> map = null;
		if (StringUtil.isBlank(userName)||StringUtil.isBlank(passWord)) {
			return null;
		}
		map = new HashMap<String, String>();
		map.put("username", userName);
		map.put("password", passWord);
		return map;
	}
	
	public static Map<String, String> getVIP(String mid) {
		Map<String, String> map = null;
		if (StringUtil.isBlank(mid)) {
			return null;
		}
		map = new HashMap<String, String>();
		map.put("mid", mid);
		return map;
	}
	
	public static Map<String, String> getUpdate() {
		// A fixed single-entry map that needs nothing from the caller, so it is never null.
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", "android");
		return map;
	}
	
	
 
	/**
	 * Unlike the builders above, nothing is checked here, so null arguments become null values in
	 * the returned map.
	 */
	public static Map<String, String> getOrderNum(String mid ,String mhtOrderAmt,String mhtOrderName) {
		Map<String, String> map = null;
		map = new HashMap<String, String>();
		map.put("mid", mid);
		map.put("mhtOrderAmt", mhtOrderAmt);
		map.put("mhtOrderName", mhtOrderName);
		return map;
	}
	
	/**
	 * No checks either: the map always holds exactly the two keys mid and comment, whatever values
	 * are passed.
	 */
	public static Map<String, String> getYiJian(String mid ,String comment) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("mid", mid);
		map.put("comment", comment);
		return map;
	}
	
	
}
