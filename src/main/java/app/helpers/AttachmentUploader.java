/*
 * Uploads one chat attachment as a multipart POST on its own thread and keeps the message's stored
 * status and the chat screen in step with the outcome. run marks the message in progress, sizes
 * the body and opens the connection. It then streams the text fields, then the file, through
 * writeFormFields, writeFilePart and writeFileContent. UploadManager is shared state: each chunk
 * checks that the path is still registered, so removing the path cancels the upload, and progress
 * goes to the listener registered for that path. On every exit the path is unregistered and the
 * streams are closed.
 */
package app.helpers;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.CharBuffer;

import javax.net.ssl.HttpsURLConnection;

import app.chat.Chat;
import app.chat.ChatMessage2;
import app.chat.MessageMeta2;
import app.chat2.AppContext;
import app.chat4.AppPrefs;
import com.zoho.livechat.android.provider.ChatContract;
import com.zoho.livechat.android.provider.ChatStore;
import app.config.ApiConfig;
import app.io.StreamUtils;

public class AttachmentUploader extends Thread {

    public String filePath;
    public ChatMessage2 message;
    public boolean appLogs;
    public MessageMeta2 attachment;
    public Chat conversation;
    public String userAgent = "LiveDesk/1.1(" + AppPrefs.getDeviceName().trim() + ";" + AppPrefs.getOsVersion().trim() + ")";
    /**
     * Current time in milliseconds between SwA markers, so uploaders started in different
     * milliseconds use different boundaries.
     */
    public String boundary = "SwA" + Long.toString(System.currentTimeMillis()) + "SwA";
    public String contentType;
    /**
     * Receives header lines from writeHeader; capacity is 1024 chars.
     */
    public CharBuffer charBuffer = CharBuffer.allocate( 1024 );
    public FileInputStream fileStream = null;
    public Socket socket = null;
    public InputStream inputStream = null;
    public OutputStream outputStream = null;

    /**
     * attachment is taken from the message meta, so the message must carry meta; its file name
     * names the file part.
     */
    public AttachmentUploader(String filePath, ChatMessage2 message, boolean appLogs, Chat conversation, boolean showNotification) {
        this.filePath = filePath;
        this.message = message;
        this.appLogs = appLogs;
        this.conversation = conversation;
        attachment = message.getMeta();
    }

    @Override
    public void run() {
        try {
            String weburl = ApiConfig.getBaseUrl() + String.format("/visitor/v2/%1$s/conversations/%2$s/messages", ChatUtils.getScreenName(), conversation.getConversationId());
            ChatUtils.log("Conversation SendMessage | API call");
            URL url = new URL(weburl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestProperty("X-SIQ-Channel","android");
            conn.setRequestProperty("X-Pex-Agent",AppPrefs.getPexAgent());
            conn.setRequestProperty("X-Mobilisten-Version-Name", ChatUtils.getSdkVersionName());
            conn.setRequestProperty("X-Mobilisten-Platform",ChatUtils.getPlatform());
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            conn.setRequestProperty("user-agent",userAgent);
            conn.setRequestProperty("Host", ApiConfig.getHost());
            conn.setRequestProperty("Connection", "keep-alive");
            conn.setRequestProperty("Origin",ApiConfig.getBaseUrl());
            // Set before any network I/O so the chat shows the message as uploading; later exits
            // replace it with SENT or FAILURE, except when the stored status is already DELIVERED.
            updateStatus(message.getMsgId(), ChatContract.MessageStatus.ONPROGRESS);
            File uploadFile = new File(filePath);
            // MIME type comes from the file name's extension via the platform file name map, which
            // returns null for an unknown extension.
            contentType = HttpsURLConnection.getFileNameMap().getContentTypeFor(uploadFile.getName());
            int bodylength = calculateBodyLength();
            // Appends a Content-Length line to charBuffer whose value is the file size plus the
            // overhead counted by calculateBodyLength, cast to int.
            writeHeader("Content-Length", String.valueOf((int) (uploadFile.length() + bodylength)));
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // getOutputStream connects, so the request properties and the method must all be set
            // before this line.
            outputStream = conn.getOutputStream();
            writeFormFields();
            String responseString = "";
            // Reading the status ends the request body; only 204 counts as success here.
            int code = conn.getResponseCode();
            ChatUtils.log("Conversation SendMessage | status code: " + code);
            if (code == 204) {
                responseString = StreamUtils.readString(conn.getInputStream());
                // Re-reads the stored message so a status that is already DELIVERED is not lowered
                // to SENT.
                int msgStatus = ChatUtils.getMessage(message.getMsgId()).getStatus();
                if(msgStatus != ChatContract.MessageStatus.DELIVERED.getCode()) {
                    message.setStatus(ChatContract.MessageStatus.SENT.getCode());
                    ChatStore.INSTANCE.updateMessage(AppContext.getInstance().getContext().getContentResolver(),message);
                    Intent updatechatlist = new Intent("receivelivechat");
                    updatechatlist.putExtra("message", "refreshchat");
                    updatechatlist.putExtra("chid", message.getChatId());
                    LocalBroadcastManager.getInstance(AppContext.getInstance().getContext()).sendBroadcast(updatechatlist);
                }
            } else {
                // Any other status marks the message failed, and the error body is read only for
                // the log line below.
                updateStatus(message.getMsgId(), ChatContract.MessageStatus.FAILURE);
                responseString = StreamUtils.readString(conn.getErrorStream());
            }
            ChatUtils.log("Conversation SendMessage | response: " + responseString);
        } catch (Exception e) {
            // Covers I/O errors and the upload cancelled exception from writeFileContent; both end
            // as FAILURE.
            updateStatus(message.getMsgId(), ChatContract.MessageStatus.FAILURE);
        } finally {
            // Unregisters the path on every exit, so startUpload accepts the same path again
            // later.
            UploadManager.getInstance().removeUpload(filePath);
            closeStreams();
        }
    }

    public final void writeFormFields() throws Exception {
        // Text fields go first; the file part must come last because writeFileContent ends the
        // body with the closing boundary.
        writeFormField("client_message_id", message.getMsgId(), outputStream, boundary);
        writeFormField("session_id", ChatUtils.getSessionId(), outputStream, boundary);
        writeFormField("sender", message.getSender(), outputStream, boundary);
        writeFormField("chid", message.getChatId(), outputStream, boundary);
        writeFormField("mod", "att", outputStream, boundary);
        writeFormField("msgid", message.getMsgId(), outputStream, boundary);
        writeFormField("sid", ChatUtils.getSessionId(), outputStream, boundary);
        // filetype is sent only for log uploads.
        if(appLogs) writeFormField("filetype", "applogs", outputStream, boundary);
        writeFormField("visitorid", ChatUtils.getVisitorId(message.getChatId()), outputStream, boundary);
        writeFormField("dname", message.getSenderName(), outputStream, boundary);
        File uploadFile = new File(filePath);
        fileStream = new FileInputStream(uploadFile);
        // Spaces become underscores, as in calculateBodyLength, so both use the same filename
        // bytes.
        writeFilePart((int)uploadFile.length(), attachment.getFileName().replace(' ', '_'), fileStream, outputStream, boundary, contentType);
    }

    /**
     * Each field is a boundary line, three header lines, a blank line, the value and CRLF.
     * fieldLength counts these same strings, so a change here must be made there too. The value is
     * encoded in the platform default charset.
     */
    public final void writeFormField(String name, String value, OutputStream outputStream, String boundary) throws IOException {
        outputStream.write(("--" + boundary + "\r\n").getBytes());
        outputStream.write(("content-disposition:form-data; name=\"" + name + "\"\r\n").getBytes());
        outputStream.write("Content-Type:text/plain;charset=UTF-8\r\n".getBytes());
        outputStream.write("Content-Transfer-Encoding: 8bit\r\n".getBytes());
        outputStream.write("\r\n".getBytes());
        outputStream.write(value.getBytes());
        outputStream.write("\r\n".getBytes());
        outputStream.flush();
    }

    // Progress is reported once per twentieth of the file length.
    public final void writeFileContent(int fileLength, FileInputStream fileStream, OutputStream outputStream) throws Exception {
        // Reads 4096 bytes at a time and checks for cancellation before each write.
        byte[] buffer = new byte[4096];
        int bytesRead;
        int totalBytes = 0;
        boolean updated = false;
        int step = 1;
        while ((bytesRead = fileStream.read(buffer)) != -1) {
            if(!UploadManager.getInstance().isUploading(filePath)) {
                throw new Exception("upload cancelled");
            }
            outputStream.write(buffer, 0, bytesRead);
            outputStream.flush();
            totalBytes += bytesRead;
            // step counts twentieths of fileLength and starts at 1, which is never reported. For
            // example, 81920 bytes in 4096-byte reads: the first read reaches 4096, one twentieth,
            // so step becomes 2. The second read reaches 8192, within 2/20 while updated is false,
            // so onProgress(2, 20) is posted and updated is set. The next read only advances step.
            // The long cast keeps fileLength * step from overflowing int.
            if (step != 1 && totalBytes <= (long) fileLength * step / 20 && !updated) {
                if(UploadManager.getInstance().getUpload(filePath) != null) {
                    final int currentStep = step;
                    // Posted to the app handler so the listener runs on that handler's thread. The
                    // listener is looked up again inside the Runnable because it may be gone by
                    // the time it runs.
                    AppContext.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if(UploadManager.getInstance().getUpload(filePath) != null) {
                                    UploadManager.getInstance().getUpload(filePath).onProgress(currentStep, 20);
                                }
                            } catch (Exception e2) {
                                ChatUtils.logException(e2);
                                // A listener failure marks the message failed but does not stop
                                // the upload loop.
                                updateStatus(message.getMsgId(), ChatContract.MessageStatus.FAILURE);
                            }
                        }
                    });
                }
                updated = true;
                continue;
            }
            if (totalBytes >= (long) fileLength * step / 20) {
                step++;
                updated = false;
            }
        }
        // The CRLF after the file data and the closing boundary end the body; fileHeaderLength
        // counts both.
        outputStream.write("\r\n".getBytes());
        outputStream.write(("--" + boundary + "--").getBytes());
        outputStream.flush();
    }

    public final void writeFilePart(int fileLength, String fileName, FileInputStream fileStream, OutputStream outputStream, String boundary, String contentType) throws Exception {
        outputStream.write(("--" + boundary + "\r\n").getBytes());
        // Only this line is encoded as UTF-8 so non-ASCII file names keep their bytes;
        // fileHeaderLength counts it the same way.
        outputStream.write(("content-disposition:form-data;name=\"file\";filename=\"" + fileName + "\"\r\n").getBytes("UTF-8"));
        outputStream.write("Content-Transfer-Encoding: binary\r\n".getBytes());
        outputStream.write(("Content-Type:" + contentType + "\r\n").getBytes());
        outputStream.write("\r\n".getBytes());
        writeFileContent(fileLength, fileStream, outputStream);
    }

    /**
     * Appends "name: value" and CRLF to charBuffer.
     */
    public final void writeHeader(String name, String value) {
        charBuffer.put(name);
        charBuffer.put(": ");
        charBuffer.put(value);
        charBuffer.put("\r\n");
    }

    /**
     * Closes the input stream, then the file stream, the output stream and the socket. Each stream
     * field is set to null so a second call skips it. An exception from one close is logged and
     * skips the closes after it.
     */
    public final void closeStreams() {
        try {
            if (inputStream != null) {
                inputStream.close();
                inputStream = null;
            }
            if (fileStream != null) {
                fileStream.close();
                fileStream = null;
            }
            if (outputStream != null) {
                outputStream.flush();
                outputStream.close();
                outputStream = null;
            }
            if (socket != null) {
                socket.close();
            }
        } catch (Exception e) {
            ChatUtils.logException(e);
        }
    }

    /**
     * Writes the status code to the message row with this msgid and broadcasts refreshchat for the
     * conversation's chat so the screen redraws.
     */
    public final void updateStatus(String msgid, ChatContract.MessageStatus status) {
        ContentResolver resolver = AppContext.getInstance().getContext().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("STATUS", status.getCode());
        resolver.update(ChatContract.MessagesTable.CONTENT_URI, values, "MSGID=?", new String[]{msgid});

        Intent updatechatlist = new Intent("receivelivechat");
        updatechatlist.putExtra("message", "refreshchat");
        updatechatlist.putExtra("chid", conversation.getChatId());
        LocalBroadcastManager.getInstance(AppContext.getInstance().getContext()).sendBroadcast(updatechatlist);

    }

    /**
     * Counts the file part headers plus the 2-byte CRLF and the closing boundary written after the
     * data, matching writeFilePart and writeFileContent. The caller adds the file bytes.
     */
    public final int fileHeaderLength(String fileName, String boundary, String contentType) {
        int len = 0;
        len += ("--" + boundary + "\r\n").length();
        try {
            len += ("content-disposition:form-data;name=\"file\";filename=\"" + fileName + "\"\r\n").getBytes("UTF-8").length;
        } catch (UnsupportedEncodingException e) {
            ChatUtils.logException(e);
        }
        len += ("Content-Type:" + contentType + "\r\n").length();
        len += "Content-Transfer-Encoding: binary\r\n".length();
        len += "\r\n".length();
        len += 2;
        len += ("--" + boundary + "--").length();
        return len;
    }

    /**
     * Mirrors writeFormField. For example, mod=att with a 19-character boundary gives 23 + 43 + 39
     * + 33 + 2 + 3 + 2 = 145. It counts chars, which equal bytes only for ASCII values.
     */
    public final int fieldLength(String name, String value, String boundary) {
        int len = 0;
        len += ("--" + boundary + "\r\n").length();
        len += ("content-disposition:form-data; name=\"" + name + "\"\r\n").length();
        len += "Content-Type:text/plain;charset=UTF-8\r\n".length();
        len += "Content-Transfer-Encoding: 8bit\r\n".length();
        len += "\r\n".length();
        len += value.length();
        len += 2;
        return len;
    }

    /**
     * Sums the overhead of the text fields and of the file part framing.
     */
    public final int calculateBodyLength() {
        int len = 0;
        len += fieldLength("sender", message.getSender(), boundary);
        len += fieldLength("chid", message.getChatId(), boundary);
        len += fieldLength("mod", "att", boundary);
        len += fieldLength("msgid", message.getMsgId(), boundary);
        if(appLogs) len += fieldLength("filetype", "applogs", boundary);
        len += fieldLength("sid", ChatUtils.getSessionId(), boundary);
        len += fieldLength("visitorid", ChatUtils.getVisitorId(message.getChatId()), boundary);
        len += fieldLength("dname", message.getSenderName(), boundary);
        len += fileHeaderLength(attachment.getFileName().replace(' ', '_'), boundary, contentType);
        return len;
    }

}
