/*
 * Logging entry points with empty bodies, so every call is discarded.
 */
package com.ixbemex.utils;

public class DebugLog {

	public static void i(String message,String value){
	}

	public static void e(String message,String value){
	}
}
