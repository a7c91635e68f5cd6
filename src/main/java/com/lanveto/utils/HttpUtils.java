/*
 * Sends a string body by HTTP POST and returns the response as a raw stream, or read fully into a
 * string; httpPostS is built on httpPostI, and every exception is printed and turned into null.
 */
package com.lanveto.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

/**
 * @brief: HttpPost接口提供
 */
public class HttpUtils {

	/**
	 * @brief 发送 HttpPost
	 * @param   strURL 地址
	 * @param   param 参数
	 * @return  InputStream 响应流，出错时为错误流或 null
	 */
	public static InputStream httpPostI(String strURL, String param) {
		try {
			URL url = new URL(strURL);// 创建连接
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setUseCaches(false);
			connection.setDoOutput(true);
			 connection.setRequestMethod ("POST");
			// A null param sends no body; otherwise the bytes use the platform default charset and
			// are written, flushed and closed before the response code is read.
			if (null != param) {
				byte[] dataByte = param.getBytes();
				connection.getOutputStream ().write (dataByte,0, dataByte.length);
				connection.getOutputStream ().flush ();
				connection.getOutputStream ().close ();
			}

			// Status 400 and above return the error stream instead, so the return value alone does
			// not show whether the request succeeded.
			if (connection.getResponseCode() >= 400) {

				return connection.getErrorStream();
			}
			return connection.getInputStream();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (ProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * @brief 发送 HttpPost
	 * @param   strURL 地址
	 * @param   param 参数
	 * @return  String 返回值
	 */
	public static String httpPostS(String strURL, String param) {
		InputStream is = httpPostI(strURL, param);
		if (is == null) {
			return null;
		}
		String strResult;
		// Lines are joined with \n and no trailing newline, so a body "a\nb\n" returns "a\nb"; an
		// empty body returns "" and a read error returns null.
		try (BufferedReader in = new BufferedReader(new InputStreamReader(is))) {
			strResult = "";
			String line, sep = "";
			while ((line = in.readLine()) != null) {
				strResult += sep + line;
				sep = "\n";
			}
		} catch (IOException e) {
			strResult = null;
			e.printStackTrace();
		}
		return strResult;
	}
}
