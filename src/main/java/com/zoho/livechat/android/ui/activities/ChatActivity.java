/*
 * Shows one chat's messages and sends the visitor's replies. The list reads a cursor over the
 * messages table, sorted newest first and shown in a reversed layout. refresh swaps in a new
 * cursor on each "receivelivechat" broadcast and after this screen stores a message. Sending
 * writes the message row as SENDING, then hands it to AddVisitHandler while the chat is still the
 * local "temp_chid" one, or to SendMessageTask once it has a server id. Row callbacks from the
 * adapter open files and links, copy text, resend failed messages and open a new chat.
 */
package com.zoho.livechat.android.ui.activities;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zoho.livechat.android.provider.ChatContract.ConversationsTable;
import com.zoho.livechat.android.provider.ChatContract.MessageStatus;
import com.zoho.livechat.android.provider.ChatContract.MessagesTable;
import com.zoho.livechat.android.provider.ChatStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

import app.callbacks.SendMessageTask;
import app.chat.Agent;
import app.chat.Chat;
import app.chat.ChatMessage2;
import app.chat.list.MessageCursorAdapter;
import app.chat2.IdRes;
import app.chat2.LayoutIds;
import app.chat2.StringRes;
import app.chat3.AddVisitHandler;
import app.chat3.PexConnectionManager;
import app.helpers.ChatRepository;
import app.helpers.ChatUtils;
import app.helpers.FileStorage;
import app.helpers.UploadManager;
import listeners.ActionListener;
import listeners.MessageActionListener;

/**
 * The chat screen (extra "chid": a chat id, or "temp_chid" for a chat that the first message
 * starts): the chat's stored messages, newest at the bottom, refreshed on the "receivelivechat"
 * broadcasts, and an input that sends text. Card replies go out as messages with their payload.
 */
public class ChatActivity extends AppCompatActivity implements ActionListener, MessageActionListener {

    public static final String TEMP_CHID = "temp_chid";

    /**
     * Starts as the intent's chat id or TEMP_CHID; refresh replaces TEMP_CHID with the server's id
     * once the first message carries it.
     */
    private String chatId;
    /**
     * Message id of the message that started a new chat here; refresh reads that message to learn
     * the chat's real id.
     */
    private String firstMessageId;
    private MessageCursorAdapter adapter;
    private EditText input;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.chatScreen);
        chatId = getIntent().getStringExtra("chid");
        if (chatId == null) {
            chatId = TEMP_CHID;
        }
        RecyclerView list = findViewById(IdRes.chatList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // The query returns the newest message first, so reversing the layout puts position 0, the
        // newest, at the bottom.
        layoutManager.setReverseLayout(true);
        list.setLayoutManager(layoutManager);
        adapter = new MessageCursorAdapter(query(), ChatUtils.getChat(chatId), true, this);
        adapter.setListener(this);
        list.setAdapter(adapter);
        input = findViewById(IdRes.chatInput);
        findViewById(IdRes.chatSend).setOnClickListener(v -> {
            // Blank or whitespace-only input sends nothing, and the box is cleared before the send
            // starts.
            String text = input.getText().toString().trim();
            if (!text.isEmpty()) {
                input.setText("");
                sendMessage(text, null);
            }
        });
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("receivelivechat"));
        // The socket brings the operator's messages and starts new chats.
        PexConnectionManager.connect();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        // The adapter's cursor belongs to this screen: refresh closes each cursor it replaces, and
        // this closes the last one.
        if (adapter.cursor != null) {
            adapter.cursor.close();
        }
        super.onDestroy();
    }

    public String getChatId() {
        return chatId;
    }

    private Cursor query() {
        // STIME DESC matches the reversed layout set up in onCreate.
        return getContentResolver().query(MessagesTable.CONTENT_URI, null, MessagesTable.BY_CHATID, new String[]{chatId}, MessagesTable.STIME + " DESC");
    }

    /**
     * Reads the chat and its messages again. A chat that the first message started takes the chat
     * id that the server gave it, which its first message carries.
     */
    public void refresh() {
        // Only a chat started on this screen has a firstMessageId. Once its stored first message
        // carries another chat id, the screen follows that id from then on.
        if (TEMP_CHID.equals(chatId) && firstMessageId != null) {
            ChatMessage2 first = ChatUtils.getMessage(firstMessageId);
            if (first != null) {
                chatId = first.getChatId();
            }
        }
        Cursor old = adapter.cursor;
        // The old cursor is closed only after the adapter holds the new one, so the list never
        // reads a closed cursor.
        adapter.swapData(query(), ChatUtils.getChat(chatId), true);
        if (old != null) {
            old.close();
        }
    }

    // ---- sending

    /**
     * Stores the visitor's message as SENDING and sends it: in a live chat to the conversation,
     * in a new chat as the question that starts it.
     */
    @Override
    public void sendMessage(String text, Hashtable payload) {
        Chat chat = ChatUtils.getChat(chatId);
        long now = System.currentTimeMillis();
        // The send time in ms is the message id, and startChat receives the same value to use as
        // its ack key.
        String msgId = String.valueOf(now);
        if (chat == null) {
            // No stored chat means this is the first message. A TEMP_CHID conversation is created,
            // and this message's id is kept so refresh can follow the chat.
            chat = startChat(text, now);
            firstMessageId = msgId;
        }
        ContentValues values = new ContentValues();
        values.put(MessagesTable.CHATID, chat.getChatId());
        values.put(MessagesTable.CONVID, chat.getConversationId());
        // An empty sender is stored while the chat has no visitor id yet.
        values.put(MessagesTable.SENDER, chat.getVisitorId() != null ? chat.getVisitorId() : "");
        values.put(MessagesTable.DNAME, ChatUtils.getVisitorName());
        values.put(MessagesTable.MSGID, msgId);
        values.put(MessagesTable.TEXT, text);
        values.put(MessagesTable.STIME, now);
        values.put(MessagesTable.CTIME, now);
        // TYPE 1 is none of the upload types 3, 38, 4 or 7 that UNSENT_UPLOADS looks for.
        values.put(MessagesTable.TYPE, 1);
        values.put(MessagesTable.STATUS, MessageStatus.SENDING.getCode());
        getContentResolver().insert(MessagesTable.CONTENT_URI, values);
        // The stored row is read back so the sender gets the message as stored, the same as the
        // list shows it.
        send(chat, ChatUtils.getMessage(msgId), payload);
        refresh();
    }

    private void send(Chat chat, ChatMessage2 message, Hashtable payload) {
        // A chat without a server id is still being created, so the payload rides on the message
        // inside the add-visit request instead of going through a normal send.
        if (TEMP_CHID.equals(chat.getChatId())) {
            message.setResponded(payload);
            new AddVisitHandler(chat, message, false, false).sendAddVisit();
        } else {
            new SendMessageTask(chat.getChatId(), message, payload, chat.getConversationId()).start();
        }
    }

    /**
     * Stores the new chat under "temp_chid", keyed by a new ack key, with this text as its
     * question and the first available department.
     */
    private Chat startChat(String question, long now) {
        String ackKey = String.valueOf(now);
        ContentValues values = new ContentValues();
        values.put(ConversationsTable.CHATID, TEMP_CHID);
        values.put(ConversationsTable.CONVID, ackKey);
        values.put(ConversationsTable.QUESTION, question);
        ArrayList<Agent> departments = ChatRepository.getDepartments(true, null);
        // With no department list, or an empty one, DEPTID is left unset.
        if (departments != null && !departments.isEmpty()) {
            values.put(ConversationsTable.DEPTID, departments.get(0).getId());
        }
        values.put(ConversationsTable.START_TIME, now);
        getContentResolver().insert(ConversationsTable.CONTENT_URI, values);
        // The row is read back so the caller gets the conversation as stored.
        return ChatUtils.getChat(TEMP_CHID);
    }

    @Override
    public void onOptionSelected(String value, boolean isFirst) {
        sendMessage(value, null);
    }

    @Override
    public void onCardClicked() {
        Hashtable<String, String> skip = new Hashtable<>();
        skip.put("type", "skip");
        // A skipped card goes out as the text "-" with the payload {type=skip, value=-}.
        skip.put("value", "-");
        sendMessage("-", skip);
    }

    @Override
    public void onAgentSelected(Agent agent) {
        sendMessage(agent.getName(), null);
    }

    // ---- what the rows ask for

    @Override
    public void onImageClick(ChatMessage2 message) {
        // Only a display card with an image opens anything; taps on other messages are ignored.
        if (message.getMsgMeta() != null && message.getMsgMeta().getDisplayCard() != null && message.getMsgMeta().getDisplayCard().getImage() != null) {
            ChatUtils.openUrl(this, message.getMsgMeta().getDisplayCard().getImage());
        }
    }

    @Override
    public void onImageClick(ChatMessage2 message, int position) {
        onImageClick(message);
    }

    @Override
    public void openImage(ChatMessage2 message) {
        // The local file is located by the attachment's file name and the message's send time.
        view(FileStorage.INSTANCE.getFile(FileStorage.INSTANCE.getFilePath(message.getMeta().getFileName(), message.getSendTime())));
    }

    @Override
    public void playVideo(File file) {
        view(file);
    }

    @Override
    public void openFile(File file) {
        view(file);
    }

    @Override
    public void onDownloadFailed() {
        Toast.makeText(this, StringRes.downloadFailed, Toast.LENGTH_SHORT).show();
    }

    /**
     * A failed message is sent again (a file is uploaded again).
     */
    @Override
    public void onStatusClicked(ChatMessage2 message, int position) {
        Chat chat = ChatUtils.getChat(message.getChatId());
        // Only a message in FAILURE (code 5) in a known chat is retried; taps on other states do
        // nothing.
        if (chat != null && message.getStatus() == MessageStatus.FAILURE.getCode()) {
            message.setStatus(MessageStatus.SENDING.getCode());
            // Saving SENDING first makes the row show as sending again at the next refresh.
            ChatStore.INSTANCE.updateMessage(getContentResolver(), message);
            if (message.getMeta() != null && message.getMeta().getFileName() != null) {
                // A message with a file name is uploaded again from its meta URL; any other
                // message is resent with its stored reply payload.
                UploadManager.getInstance().startUpload(chat, message.getMeta().getUrl(), message, false);
            } else {
                send(chat, message, message.getResponded());
            }
            refresh();
        }
    }

    /**
     * Copies the message's text.
     */
    @Override
    public void onMessageLongClicked(ChatMessage2 message) {
        if (message.getText() != null) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText("message", message.getText()));
            Toast.makeText(this, StringRes.messageCopied, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The ended chat's call to action: a new chat.
     */
    @Override
    public void onActionClick() {
        ChatUtils.openChat(this, null);
    }

    @Override
    public void onRowClicked() {
        ChatUtils.openChat(this, null);
    }

    private void view(File file) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        try {
            // The "app.sdk.files" FileProvider turns the path into a content URI, and the read
            // grant lets the viewing app open it.
            Uri uri = FileProvider.getUriForFile(this, "app.sdk.files", file);
            Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, type != null ? type : "*/*")
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        } catch (Exception e) {
            // A file outside the provider's paths, or no app able to view it, ends here and is
            // only logged.
            ChatUtils.logException(e);
        }
    }
}
