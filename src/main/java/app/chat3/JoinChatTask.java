/*
 * Runs on its own thread one form-encoded POST to the joinchat.ls endpoint under the screen name,
 * sending session id, chat id, visitor id and wms id. The response code is read to finish the
 * exchange, but the body is never read, and any error is only logged.
 */
package app.chat3;

import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import app.helpers.ChatUtils;

import app.io.StreamUtils;

import app.config.ApiConfig;

public class JoinChatTask extends Thread {
	public String chatId;
	public String sessionId;
	public String visitorId;
	public String wmsId;

	/**
	 * The argument order is session id then chat id, unlike the field order.
	 */
	public JoinChatTask(String sessionId, String chatId, String visitorId, String wmsId) {
		this.sessionId = sessionId;
		this.chatId = chatId;
		this.visitorId = visitorId;
		this.wmsId  =wmsId;
	}

	@Override
	public void run() {
		try {
			URL url = new URL(ApiConfig.getBaseUrl() + "/" + ChatUtils.getScreenName() + "/joinchat.ls");
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestMethod("POST");
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);
			// Connect and read each time out after 30000 ms, and the resulting exception lands in
			// the catch below.
			urlConnection.setConnectTimeout(30000);
			urlConnection.setReadTimeout(30000);
			HashMap<String, String> postData = new HashMap<String, String>();
			postData.put("sid", sessionId);
			postData.put("chid", chatId);
			postData.put("visitorid", visitorId);
			postData.put("wmsid", wmsId);

			urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// The length is the byte count of toQueryString over the same map that writeParams
			// writes, encoded with getBytes() in the default charset.
			urlConnection.setRequestProperty("Content-Length", Integer.toString(ChatUtils.toQueryString(postData).getBytes().length));

			StreamUtils.writeParams(urlConnection.getOutputStream(), postData);
			// Reading the response code makes the request complete; its value is discarded.
			urlConnection.getResponseCode();
		} catch (Exception e) {
			Log.e("Mobilisten", e.getMessage(), e);
		}
	}
}
