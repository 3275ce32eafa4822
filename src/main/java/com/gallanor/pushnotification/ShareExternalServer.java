/*
 * Encodes six registration fields as an x-www-form-urlencoded body, posts it to the app server and
 * reads the reply as text. Every outcome comes back as a String: the reply, a status failure text
 * or an exception's message. Nothing is thrown to the caller. The call blocks for up to the
 * connect and read timeouts.
 */
package com.gallanor.pushnotification;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Sends the push token and the device details to the app server (Config.APP_SERVER_URL) as a form POST.
 */
public class ShareExternalServer {

	/**
	 * Returns the server's answer, or an error text when the post fails or the status is not 200.
	 */
	public String shareRegIdWithAppServer(Context context, String regId, String deviceId, String appVersion,
			String platform, String device, String packageName) {
		// The order of this array is the order of the fields in the body.
		String[][] fields = {{"regId", regId}, {"deviceId", deviceId}, {"appVersion", appVersion},
				{"platform", platform}, {"device", device}, {"packageName", packageName}};
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			for (String[] field : fields) {
				if (body.length() > 0) {
					body.append('&');
				}
				// A null value is sent as an empty field. Only values are encoded, not names.
				// Example: device "Pixel 5" becomes device=Pixel+5.
				body.append(field[0]).append('=').append(URLEncoder.encode(field[1] == null ? "" : field[1], "UTF-8"));
			}
			// The bytes are taken once, so the fixed length below matches exactly what is written.
			byte[] bytes = body.toString().getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(Config.APP_SERVER_URL).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			// Sends a Content-Length header and streams the body without buffering it in the
			// connection.
			conn.setFixedLengthStreamingMode(bytes.length);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(bytes);
			out.close();
			// Any status but 200, such as 201 or 204, counts as a failure and returns the status
			// text.
			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				return "Post Failure. Status: " + status;
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuilder answer = new StringBuilder();
			String line;
			// readLine drops line breaks, so a multi-line reply comes back joined into one line.
			while ((line = reader.readLine()) != null) {
				answer.append(line);
			}
			reader.close();
			Log.i("Notification", "Registration id shared with the app server: " + answer);
			return answer.toString();
		} catch (Exception e) {
			Log.e("Notification", "Error sharing the registration id", e);
			// getMessage can be null, which gives a text ending in "null".
			return "Error sharing the registration id with the app server: " + e.getMessage();
		} finally {
			if (conn != null) {
				// Runs on every path, including the early status return.
				conn.disconnect();
			}
		}
	}
}
