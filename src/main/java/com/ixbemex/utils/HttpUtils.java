/*
 * Makes blocking HTTP calls and returns the response body as a string, or null for any status
 * other than 200. It offers three calls: a form-encoded POST through Apache DefaultHttpClient, a
 * GET that reads the whole body, and a hand-built multipart POST of a PNG-compressed Bitmap over
 * HttpURLConnection. Each call opens its own client or connection. They differ on failure: the
 * POST returns an empty string, the GET throws, and the upload returns null. On Android they block
 * until a response or a timeout, so callers must run them off the UI thread.
 */
package com.ixbemex.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * http 网络工具类
 * 
 */
public class HttpUtils {

	/**
	 * 请求方式：post 向服务器发送或获取数据（一般用于注册、登录、服务器上文件修改）
	 * 
	 * @param path
	 *            url网络路径
	 * @param params
	 *            参数列表
	 * @return 服务器返回的数据，非200时为null，异常时为空串
	 */
	public static String sendPostRequestHttpClient(String path,
			Map<String, String> params) {
		// Stays null when the status is not 200 and becomes an empty string only when an
		// IOException is caught, so callers can tell the two cases apart.
		String retSrc = null;

		DefaultHttpClient dhc = null;
		try {
			// 请求超时
			HttpParams httpParams = new BasicHttpParams();
			// The same 60000 ms applies to connecting and to waiting for data. A slow server ends
			// in a timeout exception, which the IOException handler below catches.
			HttpConnectionParams.setConnectionTimeout(httpParams, 60000);
			//逻辑处理超时
			HttpConnectionParams.setSoTimeout(httpParams, 60000);
			dhc = new DefaultHttpClient(httpParams);
			
			List<NameValuePair> pair = new ArrayList<NameValuePair>();
			// Null or empty params still send a POST, just with an empty form body.
			if (params != null && !params.isEmpty()) {
				for (Entry<String, String> entry : params.entrySet()) {
					pair.add(new BasicNameValuePair(entry.getKey(),URLEncoder.encode(entry.getValue(), "utf-8")));
				}
			}

			// The pairs become an application/x-www-form-urlencoded body in UTF-8.
			UrlEncodedFormEntity uee = new UrlEncodedFormEntity(pair, "utf-8");

			HttpPost post = new HttpPost(path);
			post.setEntity(uee);
			HttpResponse response = dhc.execute(post);

			if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
				retSrc = EntityUtils.toString(response.getEntity(), "utf-8");
			}
		} catch (IOException e) {
			DebugLog.i("message", "异常信息----------------->>>" + e.getMessage());
			retSrc = "";
			StringWriter sw = new StringWriter();    
			PrintWriter pw = new PrintWriter(sw);    
			e.printStackTrace(pw); 
		} finally {
			// Runs on every path, releasing the client's sockets once the request is done.
			dhc.getConnectionManager().shutdown();
		}
		return retSrc;
	}

	/**
	 * 请求方式get 向服务器发送或获取数据
	 * 
	 * @param url
	 *            （注意：url是包含get请求中包含有请求参数的路径）
	 * @return
	 * @throws IOException
	 * @throws ClientProtocolException
	 */
	public static String httpGet(String url) throws ClientProtocolException,
			IOException {
		// No timeouts are set on this client, and IO or protocol errors go to the caller rather
		// than being caught.
		DefaultHttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet(url);
		HttpResponse response = client.execute(get);
		String content = null;
		if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
			InputStream in = response.getEntity().getContent();
			byte[] data = new byte[1024];
			int length = 0;
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			// The body is gathered in full before decoding, so a UTF-8 character split across two
			// 1024-byte reads is still decoded correctly.
			while ((length = in.read(data)) != -1) {
				bout.write(data, 0, length);
			}
			content = new String(bout.toByteArray(), "utf-8");
		}
		return content;
	}

	/**
	 * 上传图片
	 * 
	 * @param urlServer
	 * @param bimap
	 * @return 提交方式 post
	 */
	public static String uploadImageSignal(String urlServer, Bitmap bimap) {
		HttpURLConnection con = null;
		DataOutputStream os = null;
		DataInputStream inStream = null; // 输入流

		// The same boundary is declared in the Content-Type header, opens the image part with a
		// "--" prefix and closes the body as Hyphens + boundary + Hyphens.
		String boundary = "---------------------------265001916915724";
		String end = "\r\n";
		String Hyphens = "--";
		String retSrc = null;

		try {
			DebugLog.i("message", "urlServer------------->>>"+urlServer);
			URL url = new URL(urlServer);// 服务器地址
			con = (HttpURLConnection) url.openConnection();// 链接状态获取
			con.setDoInput(true); // 允许输入流
			con.setDoOutput(true); // 允许输出流
			con.setUseCaches(true); // 允许使用缓存
			con.setRequestMethod("POST"); // 请求方式
			con.setRequestProperty("connection", "Keep-Alive");
			con.setRequestProperty("Content-Type", "text/plain");
			// setRequestProperty overwrites the text/plain value set just above, so the multipart
			// type is the one sent.
			con.setRequestProperty("Content-Type", "multipart/form-data; boundary="
					+ boundary);

			os = new DataOutputStream(con.getOutputStream());

			StringBuilder sb = new StringBuilder();
			sb.append("--"); // 开始
			sb.append(boundary);
			sb.append("\r\n");
			sb.append("Content-Disposition: form-data; name=\"uploadedPicture\"; filename=\"abc.png\"\r\n");
			sb.append("Content-Type: image/png");
			sb.append("\r\n");
			sb.append("\r\n");

			os.write(sb.toString().getBytes());

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value 100 has no effect. The whole encoded image is
			// held in memory before writing.
			bimap.compress(Bitmap.CompressFormat.PNG, 100, baos);

			byte[] b = baos.toByteArray();
			int bytesAvailable = b.length;
			int bufferSize = bytesAvailable;

			os.write(b, 0, bufferSize);

			// The CRLF pair ends the file part, and the closing delimiter then ends the multipart
			// body.
			os.writeBytes(end + end);
			os.writeBytes(Hyphens + boundary + Hyphens);

			// This call sends the written request and waits for the status line.
			int res = con.getResponseCode();

			if (res == HttpURLConnection.HTTP_OK) {
				// 接收服务端返回的数据
				inStream = new DataInputStream(con.getInputStream());
				// Only the first line of the response is kept, and any later lines are dropped.
				String oneLine = inStream.readLine();
				retSrc = oneLine;
				DebugLog.i("message", "服务器返回的数据--------------->>>"+retSrc);
			}
			if (baos != null) {
				baos.close();
			}
		} catch (Exception e) {

			// Any failure, such as a malformed URL or an IO error, leaves retSrc null for the
			// caller.
			e.printStackTrace();

		} finally {

			try {
				if (os != null) {
					os.flush();
					os.close();
				}
				if (inStream != null) {
					inStream.close();
				}
			} catch (Exception e) {

				e.printStackTrace();

			}

		}
		return retSrc;

	}

}
