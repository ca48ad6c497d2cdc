/*
 * Checks a mobile-number pattern and a password length.
 */
package com.ixbemex.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * phone正则表达式
 * 
 */
public class PhoneConfig {

	/*
	 * 第一位为1 第二位为3、4、5、7、8 第三位到十一位全为0-9
	 * 
	 * @return
	 */

	public static boolean isPhoneNum(String mobiles) {
		// matches() must cover the whole string, so 13812345678 passes and a 12-digit string
		// fails. A null argument throws.
		Pattern p = Pattern
				.compile("^(13|14|15|17|18)\\d{9}");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	
	/**
	 * 密码长度6-12
	 */
	public static boolean isMiMa(String pass) {
		// Both bounds are inclusive: lengths 6 and 12 pass, while 5 and 13 fail.
		if (pass.length() >= 6 && pass.length() <= 12) {
			return true;
		}else{
			return false;
		}
	}
}
