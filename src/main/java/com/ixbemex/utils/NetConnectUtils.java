/*
 * Reports whether the device has an active network that is marked available. It reaches
 * ConnectivityManager through the Context given to the constructor.
 */
package com.ixbemex.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 判断网络是否可用
 * 
 *
 */
public class NetConnectUtils {
	private Context context;
	
	public NetConnectUtils(Context context){
		this.context = context;
	}
	
	public  boolean isConnectInternet(){
		// 获得网络状态管理器
		ConnectivityManager conManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// 获得网络状态信息
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
		// No active network gives null info, which is treated as offline rather than dereferenced.
		if (networkInfo != null) {// 当前网络状态可用
			// 可以做各种操作,如联网获取数据等
			return networkInfo.isAvailable();
		}else{
			return false;
		}
		
	}

}
