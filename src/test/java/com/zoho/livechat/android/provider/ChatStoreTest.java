/*
 * Checks the chat store and the content provider it writes through, using the application's
 * ContentResolver under Robolectric. Rows are inserted with raw ContentValues or through the
 * store, then read back by query or by building Chat, ChatMessage2 and Article objects from a
 * cursor. The tests cover four rules. Saves keyed by chat id and message id add a row when none
 * matches. The unsent-uploads selection fails only the rows it picks. The categories URI counts
 * articles per category. Saving an article again keeps its rating and stored content.
 */
package com.zoho.livechat.android.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.zoho.livechat.android.provider.ChatContract.ArticlesTable;
import com.zoho.livechat.android.provider.ChatContract.ConversationsTable;
import com.zoho.livechat.android.provider.ChatContract.MessageStatus;
import com.zoho.livechat.android.provider.ChatContract.MessagesTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Hashtable;

import app.chat.Article;
import app.chat.BotMessage;
import app.chat.Chat;
import app.chat.ChatMessage2;
import app.chat.ChatMessageBuilder;
import app.chat.MessageMeta2;
import app.json.JsonParser;

@RunWith(RobolectricTestRunner.class)
public class ChatStoreTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Builds a Chat from the first row whose CHATID matches, or returns null when none does;
     * try-with-resources closes the cursor either way.
     */
    private Chat readChat(String chatId) {
        try (Cursor c = resolver.query(ConversationsTable.CONTENT_URI, null, ConversationsTable.BY_CHATID, new String[]{chatId}, null)) {
            return c.moveToFirst() ? new Chat(c) : null;
        }
    }

    /**
     * Counts every row behind the URI, since no selection is given.
     */
    private int count(android.net.Uri uri) {
        try (Cursor c = resolver.query(uri, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void conversationIsSavedBackByChatIdAndAddedWhenNew() {
        // Two chats are stored so the save can be shown to touch only c1.
        for (String chid : new String[]{"c1", "c2"}) {
            ContentValues row = new ContentValues();
            row.put("CHATID", chid);
            row.put("CONVID", "ack-" + chid);
            row.put("STATUS", 2);
            resolver.insert(ConversationsTable.CONTENT_URI, row);
        }
        Chat chat = readChat("c1");
        chat.setDraft("Ann");
        chat.setReadTime(1234L);
        // Writes the chat back by its chat id: the draft and read time set above are stored, while
        // the conversation id and status read from the row stay as they were.
        ChatStore.INSTANCE.updateConversation(resolver, chat);

        Chat saved = readChat("c1");
        assertEquals("Ann", saved.draft);
        assertEquals(1234L, saved.readTime);
        assertEquals("ack-c1", saved.getConversationId());
        assertEquals(2, saved.getState());
        // c2 keeps its null draft and no extra row appears.
        assertEquals(null, readChat("c2").draft);
        assertEquals(2, count(ConversationsTable.CONTENT_URI));

        // With c1's row deleted, the same call adds it again, so the draft is back and the count
        // returns to 2.
        resolver.delete(ConversationsTable.CONTENT_URI, ConversationsTable.BY_CHATID, new String[]{"c1"});
        ChatStore.INSTANCE.updateConversation(resolver, chat);
        assertEquals("Ann", readChat("c1").draft);
        assertEquals(2, count(ConversationsTable.CONTENT_URI));
    }

    @Test
    public void unsentUploadsOfOneChatFailButOthersKeepTheirStatus() {
        // Each entry is message id, chat id, type and status.
        Object[][] rows = {
                {"m1", "c1", 3, MessageStatus.SENDING},
                {"m2", "c1", 7, MessageStatus.SENT},
                {"m3", "c1", 4, MessageStatus.DELIVERED},
                {"m4", "c1", 1, MessageStatus.SENDING},
                {"m5", "c2", 3, MessageStatus.ONPROGRESS},
        };
        for (Object[] r : rows) {
            ContentValues v = new ContentValues();
            v.put("MSGID", (String) r[0]);
            v.put("CHATID", (String) r[1]);
            v.put("TYPE", (Integer) r[2]);
            v.put("STATUS", ((MessageStatus) r[3]).getCode());
            resolver.insert(MessagesTable.CONTENT_URI, v);
        }
        ContentValues failed = new ContentValues();
        failed.put("STATUS", MessageStatus.FAILURE.getCode());
        // The selection arguments are the chat id c1, the SENT code, then the types 3, 38, 4 and
        // 7.
        int changed = resolver.update(MessagesTable.CONTENT_URI, failed, MessagesTable.UNSENT_UPLOADS,
                new String[]{"c1", String.valueOf(MessageStatus.SENT.getCode()), "3", "38", "4", "7"});

        // Two rows change. m4's type 1 is not among the listed types and m5 belongs to c2, so both
        // keep the codes they were inserted with.
        assertEquals(2, changed);
        String order = "";
        // Sorting by MSGID makes the built string deterministic.
        try (Cursor c = resolver.query(MessagesTable.CONTENT_URI, new String[]{"MSGID", "STATUS"}, null, null, "MSGID")) {
            while (c.moveToNext()) {
                order += c.getString(0) + "=" + c.getInt(1) + " ";
            }
        }
        assertEquals("m1=5 m2=5 m3=4 m4=0 m5=1 ", order);
    }

    @Test
    public void articlesAreCountedPerCategoryAndVotesSavedByArticleId() {
        // Two articles share category k1, so the categories URI has to group them into one row.
        String[][] articles = {{"a1", "k1", "Billing"}, {"a2", "k1", "Billing"}, {"a3", "k2", "Setup"}};
        for (String[] a : articles) {
            ContentValues v = new ContentValues();
            v.put("ARTICLE_ID", a[0]);
            v.put("CATEGORY_ID", a[1]);
            v.put("CATEGORY_NAME", a[2]);
            v.put("LIKES", 1);
            resolver.insert(ArticlesTable.CONTENT_URI, v);
        }
        String summary = "";
        // CATEGORIES_URI answers one row per category with a COUNT column; sorting by CATEGORY_ID
        // fixes the order to k1 then k2.
        try (Cursor c = resolver.query(ArticlesTable.CATEGORIES_URI, null, null, null, "CATEGORY_ID")) {
            while (c.moveToNext()) {
                summary += c.getString(c.getColumnIndex("CATEGORY_ID")) + "/" + c.getString(c.getColumnIndex("CATEGORY_NAME"))
                        + "=" + c.getInt(c.getColumnIndex("COUNT")) + " ";
            }
        }
        assertEquals("k1/Billing=2 k2/Setup=1 ", summary);

        // The vote sets RATED_TYPE and LIKES only on a2 and reports one changed row; the other
        // articles keep LIKES 1, and getInt reads their never-set RATED_TYPE as 0.
        ContentValues vote = new ContentValues();
        vote.put("RATED_TYPE", 3);
        vote.put("LIKES", 2);
        assertEquals(1, resolver.update(ArticlesTable.CONTENT_URI, vote, ArticlesTable.BY_ARTICLE_ID, new String[]{"a2"}));
        try (Cursor c = resolver.query(ArticlesTable.CONTENT_URI, new String[]{"ARTICLE_ID", "LIKES", "RATED_TYPE"}, null, null, "ARTICLE_ID")) {
            String all = "";
            while (c.moveToNext()) {
                all += c.getString(0) + ":" + c.getInt(1) + ":" + c.getInt(2) + " ";
            }
            assertEquals("a1:1:0 a2:2:3 a3:1:0 ", all);
        }
    }

    /**
     * Fails if a message id ever has more than one row, which keyed saves must prevent.
     */
    private ChatMessage2 readMessage(String msgId) {
        try (Cursor c = resolver.query(MessagesTable.CONTENT_URI, null, MessagesTable.BY_MSGID, new String[]{msgId}, null)) {
            assertTrue(c.getCount() <= 1);
            return c.moveToFirst() ? new ChatMessage2(c) : null;
        }
    }

    @Test
    public void messageIsSavedByMsgIdAndReadBackWithItsJsonColumns() {
        Hashtable card = new Hashtable();
        // input_card holds the parsed JSON object whose type select is read back through
        // getInputCard below.
        card.put("input_card", JsonParser.parse("{\"type\":\"select\",\"options\":[\"Yes\",\"No\"]}"));
        card.put("form_msg", true);
        // Builder arguments in order: conversation id v1, chat id c1, type 9, sender $bot, send
        // time 1000, create time 900, then the status code.
        ChatMessage2 message = new ChatMessageBuilder("v1", "c1", 9, "$bot", 1000L, 900L, MessageStatus.SENDING.getCode())
                .withText("Pick one").withSenderName("Helper").withBot(true).withMsgId("m1")
                .withMsgMeta(new BotMessage(card))
                .withMeta(new MessageMeta2("image/png", null, null, 2048, "photo.png", "files/1", 5L)).build();
        ChatStore.INSTANCE.updateMessage(resolver, message);
        ChatStore.INSTANCE.updateMessage(resolver, new ChatMessageBuilder("v1", "c1", 1, "u1", 2000L, 2000L,
                MessageStatus.SENT.getCode()).withText("Hi").withMsgId("m2").build());

        Hashtable responded = new Hashtable();
        responded.put("value", "Yes");
        message.setResponded(responded);
        message.setStatus(MessageStatus.DELIVERED.getCode());
        // Saving m1 a second time replaces its row instead of adding one, so the count stays 2 and
        // the response and DELIVERED status are what is read back.
        ChatStore.INSTANCE.updateMessage(resolver, message);

        assertEquals(2, count(MessagesTable.CONTENT_URI));
        ChatMessage2 saved = readMessage("m1");
        assertEquals("c1", saved.getChatId());
        assertEquals("v1", saved.getConvId());
        assertEquals("$bot", saved.getSender());
        assertEquals("Helper", saved.getSenderName());
        assertEquals("Pick one", saved.getText());
        assertEquals(1000L, saved.getSendTime());
        assertEquals(900L, saved.getCreateTime());
        assertEquals(9, saved.getType());
        assertEquals(MessageStatus.DELIVERED.getCode(), saved.getStatus());
        assertTrue(saved.isBot());
        assertEquals("Yes", saved.getResponded().get("value"));
        assertEquals("photo.png", saved.getMeta().getFileName());
        assertEquals(2048L, saved.getMeta().getSize());
        assertEquals("select", saved.getMsgMeta().getInputCard().getType());
        assertTrue(saved.isBotWithMeta());

        ChatMessage2 other = readMessage("m2");
        assertEquals(MessageStatus.SENT.getCode(), other.getStatus());
        // A message saved without meta, message meta or response reads back null for each, not an
        // empty object.
        assertNull(other.getMeta());
        assertNull(other.getMsgMeta());
        assertNull(other.getResponded());
    }

    @Test
    public void savingAnArticleAgainKeepsItsRatingAndStoredContent() {
        // The article's likes come from stats.liked and its category from the nested category
        // object.
        Hashtable json = (Hashtable) JsonParser.parse("{\"id\":\"a1\",\"title\":\"Reset\",\"content\":\"<p>Steps</p>\","
                + "\"category\":{\"id\":\"k1\",\"name\":\"Billing\"},\"stats\":{\"liked\":4}}");
        ChatStore.INSTANCE.insertArticle(resolver, new Article(json));
        ContentValues vote = new ContentValues();
        vote.put("RATED_TYPE", 3);
        // The rating is written straight into the table, outside the store.
        resolver.update(ArticlesTable.CONTENT_URI, vote, ArticlesTable.BY_ARTICLE_ID, new String[]{"a1"});

        // The second save drops content and changes the title. The new title is stored, but the
        // old content and the rating 3 stay, and no second row appears.
        json.remove("content");
        json.put("title", "Reset a password");
        ChatStore.INSTANCE.insertArticle(resolver, new Article(json));

        try (Cursor c = resolver.query(ArticlesTable.CONTENT_URI, null, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            Article saved = new Article(c);
            assertEquals("Reset a password", saved.getMessage());
            assertEquals("<p>Steps</p>", saved.getContent());
            assertEquals(3, saved.getRatedType());
            assertEquals(4, saved.getLikes());
            assertEquals("Billing", saved.getCategoryName());
        }
    }
}
