/*
 * Checks reading a message row back through ChatUtils.getMessage: plain columns map to getters,
 * and the JSON columns RESPONDED_VALUE, META and MSGMETA become a table, a MessageMeta2 and a
 * BotMessage. A row whose JSON columns are malformed still loads, with null meta, and an unknown
 * id yields null. A second test round-trips VisitorChat through its table and JSON forms.
 */
package app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.zoho.livechat.android.provider.ChatContract.MessagesTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.chat2.AppContext;
import app.helpers.ChatUtils;

@RunWith(RobolectricTestRunner.class)
public class ChatMessage2Test {

    private static void insert(String msgId, String meta, String msgMeta) {
        ContentValues row = new ContentValues();
        row.put("CHATID", "c1");
        row.put("CONVID", "v1");
        row.put("SENDER", "$bot");
        row.put("DNAME", "Helper");
        row.put("MSGID", msgId);
        row.put("TEXT", "Pick one");
        row.put("STIME", 1000L);
        row.put("CTIME", 900L);
        row.put("TYPE", 9);
        row.put("STATUS", 3);
        row.put("IS_BOT", 1);
        row.put("RESPONDED_VALUE", "{\"value\":\"Yes\"}");
        row.put("META", meta);
        row.put("MSGMETA", msgMeta);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MessagesTable.CONTENT_URI, row);
    }

    @Test
    public void messageRowIsReadBackWithItsJsonColumns() {
        // Initialises the SDK context that ChatUtils reads through; the null last argument leaves
        // it without a server URL.
        AppContext.init(RuntimeEnvironment.getApplication(), "k", "a", null);
        // META is stored as the toString form of this MessageMeta2, so reading it back tests the
        // JSON round trip.
        MessageMeta2 meta = new MessageMeta2("image/png", null, null, 2048, "photo.png", "files/1", 5L);
        insert("m1", meta.toString(), "{\"input_card\":{\"type\":\"select\",\"options\":[\"Yes\"]},\"form_msg\":true}");
        // This row's META holds a JSON array instead of an object, and its MSGMETA is not JSON at
        // all.
        insert("m2", "[\"not an object\"]", "{broken");

        ChatMessage2 msg = ChatUtils.getMessage("m1");
        // The content provider assigns the row id on insert.
        assertTrue(msg.getRowId() > 0);
        assertEquals("c1", msg.getChatId());
        assertEquals("Helper", msg.getSenderName());
        assertEquals(1000L, msg.getSendTime());
        assertEquals(9, msg.getType());
        assertEquals(3, msg.getStatus());
        assertTrue(msg.isBot());
        assertEquals("Yes", msg.getResponded().get("value"));
        assertEquals("photo.png", msg.getMeta().getFileName());
        assertEquals(2048L, msg.getMeta().getSize());
        assertEquals("files/1", msg.getMeta().getUrl());
        assertEquals(9, msg.getMsgMeta().resolveCardType(1));
        // isBotWithMeta holds here for a bot row whose MSGMETA parsed.
        assertTrue(msg.isBotWithMeta());

        ChatMessage2 bad = ChatUtils.getMessage("m2");
        // Unparseable META and MSGMETA give null rather than an exception, and the other columns
        // still load.
        assertNull(bad.getMeta());
        assertNull(bad.getMsgMeta());
        assertEquals("Pick one", bad.getText());
        assertNull(ChatUtils.getMessage("none"));
    }

    @Test
    public void visitorChatIsReadBackFromItsOwnTableAndJson() {
        VisitorChat chat = new VisitorChat((java.util.Hashtable) app.json.JsonParser.parse(
                "{\"title\":\"Form\",\"msglist\":[{\"msg\":\"Your name?\",\"dname\":\"Bot\"}]}"));
        // Rebuilding from toHashtable keeps the sender name taken from dname.
        assertEquals("Bot", new VisitorChat(chat.toHashtable()).getMessages().get(0).getSenderName());
        VisitorChat again = new VisitorChat((java.util.Hashtable) app.json.JsonParser.parse(chat.toString()));
        assertEquals("Your name?", again.getMessages().get(0).getMessage());
    }
}
