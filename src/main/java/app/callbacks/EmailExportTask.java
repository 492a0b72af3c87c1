/*
 * Runs on its own thread to ask the server to mail a conversation's messages to a recipient list.
 * A 204 reply is announced through a local "receivelivechat" broadcast carrying the chat id and a
 * sent-mail flag. Any other status has its error body parsed for a code that goes to the optional
 * TranscriptCallback. Success never calls the callback, so listeners hear only failures.
 */
package app.callbacks;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.content.Intent;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.helpers.ChatUtils;
import app.chat2.AppContext;
import app.config.ApiConfig;
import app.io.StreamUtils;

public class EmailExportTask extends Thread {
  public ArrayList<String> recipients;
  public TranscriptCallback listener;
  public String chatId, conversationId;
  /**
   * Stays empty unless a non-204 reply's error body was read.
   */
  public String response = "";

  public EmailExportTask(String chid, String convid, ArrayList<String> recipients, TranscriptCallback listener) {
    this.chatId = chid;
    this.conversationId = convid;
    this.recipients = recipients;
    this.listener = listener;
  }

  @Override
  public void run() {
    try {
      String url = ApiConfig.getBaseUrl() + String.format("/visitor/v2/%1$s/conversations/%2$s/mail", ChatUtils.getScreenName(), conversationId);

      HttpURLConnection conn = ChatUtils.prepareConnection((HttpURLConnection) new URL(url).openConnection());
      conn.setConnectTimeout(5000);
      conn.setReadTimeout(5000);
      conn.setRequestMethod("POST");
      conn.setDoOutput(true);
      Map<String, String> params = new HashMap<>();
      // The list's toString form is sent, so recipients a and b give "[a, b]".
      params.put("to_address", recipients.toString());
      params.put("data", "messages");

      OutputStream os = conn.getOutputStream();
      StreamUtils.writeParams(os, params);
      // Reading the status sends the request after the body is written; only 204 counts as
      // success.
      if (conn.getResponseCode() == 204) {
        Intent intent = new Intent("receivelivechat");
        intent.putExtra("message", "refreshchat");
        intent.putExtra("chid", chatId);
        intent.putExtra("sentmail", true);
        LocalBroadcastManager.getInstance(AppContext.getInstance().getContext()).sendBroadcast(intent);
      } else {
        InputStream inps = conn.getErrorStream();
        response = StreamUtils.readString(inps);

        int errcode = ResponseParser.getErrorCode(response);
        if (listener != null) {
          listener.onResult(chatId, errcode);
        }

        ChatUtils.log("ChatTranscriptEmailExport | response | " + response);
      }
    } catch (Exception e) {
      // Timeouts and other exceptions reach the listener with no error code (-1).
      ChatUtils.logException(e);
      if (listener != null) {
        listener.onResult(chatId, -1);
      }
    }
  }
}
