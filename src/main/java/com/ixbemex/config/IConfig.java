/*
 * Holds compile-time constants: debug and developer switches, a preferences file name, a login
 * default, and a network-failure marker string.
 */
package com.ixbemex.config;

/**
 * 程序的配置类
 */
public class IConfig {

	/** 开发模式标记 **/
	public static final boolean DEVELOPER_MODE = false;
	/** 应用是否是调试模式 **/
	public static final boolean isDebug = false;
	
	/**存入本地SharedPreferences的文件名**/
	public static final String fileName = "/com.ixbemex";
	
	/**判断用户是否登录**/
	public static final boolean isLogin = false;
	
	public static final String NETEXCEPTION = "IOException";
}
