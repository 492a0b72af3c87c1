/*
 * Sends a file into a chat created through LocalServer, then downloads it and compares the bytes.
 * It also covers a failed upload, a missing download, a reply stored through MessageSendTask, and
 * a callback added while a download waits. LocalServer runs for each test. Uploads are followed
 * through UploadManager.isUploading and downloads through ImageLoader.isPending, both polled with
 * LocalServer.await. Download results reach the shared callback, which records them in events.
 */
package app.helpers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import app.LocalServer;
import app.chat.Chat;
import app.chat.ChatMessage2;
import app.chat.ChatMessageBuilder;
import app.chat.MessageMeta2;
import app.config.ApiConfig;
import chatserver.ChatServer;
import com.zoho.livechat.android.provider.ChatContract.MessageStatus;
import com.zoho.livechat.android.provider.ChatStore;
import listeners.DownloadCallback;

/** Files going up to a conversation and coming down again, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class FileTransferTest {
    /**
     * One entry per callback in call order. The last test compares the whole list, so an extra
     * start or progress entry there would fail it.
     */
    private final List<String> events = new ArrayList<>();
    private final DownloadCallback callback = new DownloadCallback() {
        public void onStart() { events.add("start"); }
        public void onProgress(int step, int max) { events.add("progress"); }
        public void onSuccess() { events.add("success"); }
        public void onFailure() { events.add("failure"); }
    };

    @Before
    public void setUp() throws Exception {
        LocalServer.start();
    }

    @After
    public void tearDown() throws Exception {
        LocalServer.stop();
    }

    /** Stores a file message for chat and starts its upload; answers when it has ended. */
    private ChatMessage2 upload(Chat chat, File file, String msgId, List<Integer> steps) throws Exception {
        // The message carries an image/png meta whose size and name come from the file. It is
        // stored before the upload starts, so the upload changes the status of an existing row.
        ChatMessage2 message = new ChatMessageBuilder(chat.getConversationId(), chat.getChatId(), 3, "visitor", 1L, 1L,
                MessageStatus.SENDING.getCode()).withMsgId(msgId).withSenderName("Sam")
                .withMeta(new MessageMeta2("image/png", null, null, file.length(), file.getName(), null, 1L)).build();
        ChatStore.INSTANCE.updateMessage(RuntimeEnvironment.getApplication().getContentResolver(), message);
        UploadManager.getInstance().startUpload(chat, file.getPath(), message, false);
        // The progress listener is attached after startUpload for the same path, and the first
        // test still expects it to receive steps.
        UploadManager.getInstance().setUpload(message, file.getPath(), (step, max) -> steps.add(step));
        // An upload has ended once its path is no longer uploading. The message is then read again
        // from the store, so the returned status is the stored one.
        LocalServer.await(() -> !UploadManager.getInstance().isUploading(file.getPath()));
        return ChatUtils.getMessage(msgId);
    }

    @Test
    public void fileGoesUpAndComesBackDown() throws Exception {
        Chat chat = ChatUtils.getChat((String) LocalServer.newChat("av1", "Sam", "", "", 2).get("chid"));
        // Byte i holds i*31 cut to 8 bits, so i=9 gives 279, stored as 23. A copy with bytes
        // missing or shifted therefore fails the array comparison.
        byte[] bytes = new byte[200_000];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (i * 31);
        }
        File file = FileStorage.INSTANCE.getFile("my photo.png");
        Files.write(file.toPath(), bytes);
        List<Integer> steps = new ArrayList<>();
        assertEquals(MessageStatus.SENT.getCode(), upload(chat, file, "f1", steps).getStatus());
        assertFalse(steps.isEmpty());
        // The file is the second message, index 1, of the first conversation the server holds.
        JSONObject sent = ChatServer.conversations().getJSONObject(0).getJSONArray("messages").getJSONObject(1);
        // The stored name has its space replaced with an underscore, so "my photo.png" becomes
        // "my_photo.png".
        assertEquals("my_photo.png", sent.getJSONObject("msg").getString("fName"));

        // The download URL is built from the base URL, the conversation id and the "url" value the
        // server recorded for the sent file.
        String url = ApiConfig.getBaseUrl() + "/visitor/v2/demoportal/conversations/" + chat.getConversationId()
                + "/download?url=" + sent.getJSONObject("msg").getString("url");
        ImageLoader.getInstance().load(url, "copy.png", bytes.length, callback);
        LocalServer.await(() -> !ImageLoader.getInstance().isPending(url));
        assertEquals("start", events.get(0));
        assertTrue(events.contains("progress"));
        assertEquals("success", events.get(events.size() - 1));
        assertArrayEquals(bytes, Files.readAllBytes(FileStorage.INSTANCE.getFile("copy.png").toPath()));
    }

    @Test
    public void failedUploadCanStartAgainAndMissingFileFails() throws Exception {
        Hashtable data = LocalServer.newChat("av1", "Sam", "", "", 2);
        // Closing the chat on the server before uploading makes the upload end as FAILURE.
        ChatServer.closeChat((String) data.get("chid"));
        File file = FileStorage.INSTANCE.getFile("note.txt");
        Files.write(file.toPath(), "hello".getBytes());
        Chat chat = ChatUtils.getChat((String) data.get("chid"));
        assertEquals(MessageStatus.FAILURE.getCode(), upload(chat, file, "f2", new ArrayList<>()).getStatus());
        // A failed upload does not stay registered as uploading, so the same path can be uploaded
        // again.
        assertFalse(UploadManager.getInstance().isUploading(file.getPath()));

        // A url naming no stored file makes the download end with a failure callback.
        String url = ApiConfig.getBaseUrl() + "/visitor/v2/demoportal/conversations/" + chat.getConversationId() + "/download?url=nofile";
        ImageLoader.getInstance().load(url, "none.txt", 10, callback);
        LocalServer.await(() -> !ImageLoader.getInstance().isPending(url));
        assertEquals("failure", events.get(events.size() - 1));
    }

    @Test
    public void localReplyIsStoredAndItsConversationGetsTheDraft() throws Exception {
        Hashtable data = LocalServer.newChat("av1", "Sam", "", "", 2);
        String chid = (String) data.get("chid");
        app.chat4.AppPrefs.getPreferences().edit().putString("livechatname", "Sam").commit();
        // run() is called directly and the message is read back at once under the id "5000", which
        // comes from the long argument. It ends DELIVERED, and the chat's draft takes the
        // "livechatname" preference.
        new MessageSendTask("Thanks, Sam!", 5000L, (String) data.get("convid"), chid, "Assistant", null, 1, "visitor_name", true, "$bot").run();
        ChatMessage2 reply = ChatUtils.getMessage("5000");
        assertEquals("Thanks, Sam!", reply.getText());
        assertEquals(MessageStatus.DELIVERED.getCode(), reply.getStatus());
        assertEquals("Sam", ChatUtils.getChat(chid).draft);

        // A blank name leaves the draft set by the first reply in place.
        app.chat4.AppPrefs.getPreferences().edit().putString("livechatname", " ").commit();
        new MessageSendTask("Next", 6000L, (String) data.get("convid"), chid, "Assistant", null, 1, "visitor_name", true, "$bot").run();
        assertEquals("Sam", ChatUtils.getChat(chid).draft);
    }

    @Test
    public void callbackGivenWhileTheDownloadWaitsHearsItsEnd() throws Exception {
        String url;
        // A server that takes the connection and never answers; closing it ends the download.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            url = "http://127.0.0.1:" + silent.getLocalPort() + "/file";
            // The first load has no callback. The second uses an equal but separate String for the
            // same url and adds the callback while the first still waits, so the callback must be
            // matched to that pending download by url value.
            ImageLoader.getInstance().load(url, "late.txt", 10, null);
            ImageLoader.getInstance().load(new String(url), "late.txt", 10, callback);
            // The garbage collection runs while the download is pending, and the callback must
            // still be called afterwards.
            System.gc();
            Thread.sleep(200);
        }
        LocalServer.await(() -> !ImageLoader.getInstance().isPending(url));
        // Exactly one failure and no start or progress entries is what the callback must hear once
        // the socket closes.
        assertEquals("[failure]", events.toString());
    }
}
