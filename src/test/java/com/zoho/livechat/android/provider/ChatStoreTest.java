package com.zoho.livechat.android.provider;

import static org.junit.Assert.assertEquals;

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

import app.chat.Chat;

@RunWith(RobolectricTestRunner.class)
public class ChatStoreTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    private Chat readChat(String chatId) {
        try (Cursor c = resolver.query(ConversationsTable.CONTENT_URI, null, ConversationsTable.BY_CHATID, new String[]{chatId}, null)) {
            return c.moveToFirst() ? new Chat(c) : null;
        }
    }

    private int count(android.net.Uri uri) {
        try (Cursor c = resolver.query(uri, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void conversationIsSavedBackByChatIdAndAddedWhenNew() {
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
        ChatStore.INSTANCE.updateConversation(resolver, chat);

        Chat saved = readChat("c1");
        assertEquals("Ann", saved.draft);
        assertEquals(1234L, saved.readTime);
        assertEquals("ack-c1", saved.getConversationId());
        assertEquals(2, saved.getState());
        assertEquals(null, readChat("c2").draft);
        assertEquals(2, count(ConversationsTable.CONTENT_URI));

        resolver.delete(ConversationsTable.CONTENT_URI, ConversationsTable.BY_CHATID, new String[]{"c1"});
        ChatStore.INSTANCE.updateConversation(resolver, chat);
        assertEquals("Ann", readChat("c1").draft);
        assertEquals(2, count(ConversationsTable.CONTENT_URI));
    }

    @Test
    public void unsentUploadsOfOneChatFailButOthersKeepTheirStatus() {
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
        int changed = resolver.update(MessagesTable.CONTENT_URI, failed, MessagesTable.UNSENT_UPLOADS,
                new String[]{"c1", String.valueOf(MessageStatus.SENT.getCode()), "3", "38", "4", "7"});

        assertEquals(2, changed);
        String order = "";
        try (Cursor c = resolver.query(MessagesTable.CONTENT_URI, new String[]{"MSGID", "STATUS"}, null, null, "MSGID")) {
            while (c.moveToNext()) {
                order += c.getString(0) + "=" + c.getInt(1) + " ";
            }
        }
        assertEquals("m1=5 m2=5 m3=4 m4=0 m5=1 ", order);
    }

    @Test
    public void articlesAreCountedPerCategoryAndVotesSavedByArticleId() {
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
        try (Cursor c = resolver.query(ArticlesTable.CATEGORIES_URI, null, null, null, "CATEGORY_ID")) {
            while (c.moveToNext()) {
                summary += c.getString(c.getColumnIndex("CATEGORY_ID")) + "/" + c.getString(c.getColumnIndex("CATEGORY_NAME"))
                        + "=" + c.getInt(c.getColumnIndex("COUNT")) + " ";
            }
        }
        assertEquals("k1/Billing=2 k2/Setup=1 ", summary);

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
}
