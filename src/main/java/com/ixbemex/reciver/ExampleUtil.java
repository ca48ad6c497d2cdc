/*
 * Static string test; a string made only of spaces counts as not empty.
 */
package com.ixbemex.reciver;

public class ExampleUtil {

	/** null或空串时返回true **/
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
