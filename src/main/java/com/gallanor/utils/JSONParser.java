package com.gallanor.utils;

import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts a JSON request to the app server and parses its JSON answer. It blocks, so callers run it
 * off the UI thread.
 */
public class JSONParser {

	/**
	 * Posts json to url and returns the parsed answer. Any failure (no connection, an answer that is
	 * not a JSON object) gives an empty JSONObject, never null: the callers then find no "status"
	 * and show their error or offline dialog.
	 */
	public static JSONObject makeJsonRequest(String json, String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(60000);
			connection.setReadTimeout(60000);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = connection.getOutputStream();
			out.write(json.getBytes("UTF-8"));
			out.close();

			InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while (in != null && (count = in.read(buffer)) != -1) {
				body.write(buffer, 0, count);
			}
			if (in != null) {
				in.close();
			}
			String answer = body.toString("UTF-8");
			Log.v("Notification", "JSON response from " + url + " : " + answer);
			return new JSONObject(answer);
		} catch (Exception e) {
			Log.e("Notification", "JSON request to " + url + " failed : " + e);
			return new JSONObject();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
