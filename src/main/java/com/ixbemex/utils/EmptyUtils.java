/*
 * Null-or-empty checks for strings, lists, arrays and plain objects. Each one returns true for
 * null, and also for zero length or size.
 */
package com.ixbemex.utils;

import java.util.List;

/**
 * empty 工具类
 *
 */
public class EmptyUtils {

	/**
	 * 判断string是否为空
	 * @return
	 */
	public static boolean emptyOfString(String params){
		// A string of only spaces has a length above zero, so it counts as non-empty here.
		if ((params == null) || (params.length() <= 0)){
			return true;
		}
		return false;
	}
	
	/**
	 * 判断list是否为空
	 * @return
	 */
	public static boolean emptyOfList(List<?> params){
		if ((params == null) || (params.size() <= 0)){
			return true;
		}
		return false;
	}
	
	/**
	 * 判断array是否为空
	 * @return
	 */
	public static boolean emptyOfArray(Object[] params){
		if ((params == null) || (params.length <= 0)){
			return true;
		}
		return false;
	}
	

	/**
	 * 判断对象是否为空
	 * @return
	 */
	public static boolean emptyOfObject(Object params){
		if (params == null){
			return true;
		}
		return false;
	}

}
