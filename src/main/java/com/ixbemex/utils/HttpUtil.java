/*
 * Sends one form-encoded POST per call on a fresh DefaultHttpClient and reads the whole reply as
 * UTF-8 text. Only an IOException becomes null; other exceptions reach the caller.
 */
package com.ixbemex.utils;

import java.io.IOException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpUtil {

	/**
	 * 以application/x-www-form-urlencoded方式POST已编码好的body，返回应答文本（UTF-8），出错返回null
	 */
	public static String post(String url, String body) {
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			StringEntity entity = new StringEntity(body, "utf-8");
			entity.setContentType("application/x-www-form-urlencoded");
			HttpPost post = new HttpPost(url);
			post.setEntity(entity);
			return EntityUtils.toString(client.execute(post).getEntity(), "utf-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// This runs on success and on failure alike, closing the client's connections.
			client.getConnectionManager().shutdown();
		}
	}
}
