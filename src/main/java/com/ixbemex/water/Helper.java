/*
 * Two thin static wrappers: a network check through NetConnectUtils, and a GET through HttpUtils
 * whose IOException reaches the caller.
 */
package com.ixbemex.water;

import java.io.IOException;

import android.content.Context;

import com.ixbemex.utils.HttpUtils;
import com.ixbemex.utils.NetConnectUtils;

public class Helper {

	/** 是否有可用的网络 **/
	public static boolean checkConnection(Context context) {
		return new NetConnectUtils(context).isConnectInternet();
	}

	/** GET请求，返回应答文本（UTF-8） **/
	public static String getStringFromUrl(String url) throws IOException {
		return HttpUtils.httpGet(url);
	}
}
