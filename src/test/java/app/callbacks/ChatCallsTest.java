/*
 * Runs the SDK's HTTP tasks against the local ChatServer that LocalServer starts fresh for each
 * test: sending a message, mailing a transcript, fetching the pre-chat form, merging department
 * presence and fetching a visitor's transcript. Each task is a Thread that is started and joined
 * with a 15 s limit. LocalServer.await then runs what the task posted to the main thread, before
 * broadcasts, callbacks or stored rows are checked. Conversations are created on the server and
 * stored locally through LocalServer.newChat.
 */
package app.callbacks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import app.LocalServer;
import app.chat.ChatMessage2;
import app.chat.ChatMessageBuilder;
import app.chat2.DepartmentModel;
import app.chat2.StringRes;
import app.chat4.AppPrefs;
import app.config.ApiConfig;
import app.helpers.ChatRepository;
import app.helpers.ChatUtils;
import app.helpers.SdkState;
import app.helpers.VisitorTranscriptFetcher;
import chatserver.ChatServer;
import com.zoho.livechat.android.provider.ChatContract.MessageStatus;
import com.zoho.livechat.android.provider.ChatStore;

/** The chat calls over HTTP against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class ChatCallsTest {

    @Before
    public void setUp() throws Exception {
        LocalServer.start();
    }

    @After
    public void tearDown() throws Exception {
        LocalServer.stop();
    }

    /**
     * Stores a visitor text message in SENDING state under the chat's convid and chid, so the send
     * task has a local row whose status it can update.
     */
    private static ChatMessage2 storedMessage(Hashtable chat, String msgId, String text) {
        ChatMessage2 message = new ChatMessageBuilder((String) chat.get("convid"), (String) chat.get("chid"), 1, "visitor", 1L, 1L,
                MessageStatus.SENDING.getCode()).withText(text).withMsgId(msgId).build();
        ChatStore.INSTANCE.updateMessage(RuntimeEnvironment.getApplication().getContentResolver(), message);
        return message;
    }

    private static void run(Thread task) throws InterruptedException {
        task.start();
        // join(15000) returns after 15 s even if the task is still running, so a hung task shows
        // up as failed assertions rather than a hung test.
        task.join(15000);
    }

    @Test
    public void textMessageIsSentAndAnEndedChatIsReloaded() throws Exception {
        // The last argument is the stored conversation state; after the server closes the chat, a
        // failed send moves it to 4.
        Hashtable chat = LocalServer.newChat("av1", "Sam", "", "", 2);
        String chid = (String) chat.get("chid");
        run(new SendMessageTask(chid, storedMessage(chat, "m1", "Where is my order?"), null, (String) chat.get("convid")));
        assertEquals(MessageStatus.SENT.getCode(), ChatUtils.getMessage("m1").getStatus());
        assertTrue(ChatServer.conversations().getJSONObject(0).getJSONArray("messages").toString().contains("Where is my order?"));

        // Once the server has closed the chat, a send fails, and the chat's reload reaches the
        // main thread later, which is why the test waits for state 4.
        ChatServer.closeChat(chid);
        run(new SendMessageTask(chid, storedMessage(chat, "m2", "Still there?"), null, (String) chat.get("convid")));
        assertEquals(MessageStatus.FAILURE.getCode(), ChatUtils.getMessage("m2").getStatus());
        LocalServer.await(() -> ChatUtils.getChat(chid).getState() == 4);
        assertEquals(4, ChatUtils.getChat(chid).getState());
    }

    @Test
    public void transcriptIsMailedOrTheRefusalCodeIsGiven() throws Exception {
        Hashtable chat = LocalServer.newChat("av1", "Sam", "", "", 2);
        String chid = (String) chat.get("chid");
        // A one-element array lets the lambda write the error code it receives.
        int[] code = {0};
        TranscriptCallback callback = (chatId, errcode) -> code[0] = errcode;
        run(new EmailExportTask(chid, (String) chat.get("convid"), new ArrayList<>(Arrays.asList("sam@example.com")), callback));
        // An always-true condition just runs what the task posted to the main thread, including
        // the broadcast carrying sentmail.
        LocalServer.await(() -> true);
        assertTrue(LocalServer.broadcasts.stream().anyMatch(sent -> sent.getBooleanExtra("sentmail", false)));
        assertEquals("sam@example.com", ((JSONObject) ChatServer.conversations().getJSONObject(0).getJSONArray("mails").get(0))
                .getJSONArray("to").getString(0));

        // An address the server refuses makes the callback receive ChatServer.INVALID_PARAM.
        run(new EmailExportTask(chid, (String) chat.get("convid"), new ArrayList<>(Arrays.asList("not an address")), callback));
        assertEquals(ChatServer.INVALID_PARAM, code[0]);
    }

    @Test
    public void preChatFormGetsPromptsOrLoadsEmptyWhenAllIsKnown() throws Exception {
        boolean[] loaded = {false};
        // Visitor av2 has no conversation, so the form is fetched, the listener is told, loading
        // is switched off, and the current chat's message is the phone prompt string.
        VisitorFormFetcher fetcher = new VisitorFormFetcher("av2", "ls1");
        fetcher.setListener(() -> loaded[0] = true);
        fetcher.startFetch();
        fetcher.join(15000);
        LocalServer.await(() -> true);
        assertTrue(loaded[0]);
        assertFalse(SdkState.isLoading());
        assertEquals(RuntimeEnvironment.getApplication().getString(StringRes.visitorPhoneRes), SdkState.getCurrentChat().getMessage());

        // With a conversation going on, a visitor who gave every field gets an empty form.
        LocalServer.newChat("av3", "Sam", "sam@example.com", "12345", 2);
        fetcher = new VisitorFormFetcher("av3", "ls1");
        fetcher.startFetch();
        fetcher.join(15000);
        assertTrue(SdkState.isLoading());
    }

    @Test
    public void presenceIsMergedIntoTheDepartmentsAndOfflineIsTold() throws Exception {
        // Starting from no last status means the first offline result counts as a change, so
        // exactly one OPERATOR_OFFLINE event is expected.
        SdkState.setLastOperatorStatus(null);
        List<String> events = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                events.add(intent.getStringExtra("event"));
            }
        }, new IntentFilter("chatevent"));
        List<ArrayList<DepartmentModel>> heard = new ArrayList<>();
        // With departments 1 and 2 offline no operator counts as online, yet the listener still
        // gets all three stored departments.
        ChatServer.setDepartmentStatus("1", "offline");
        ChatServer.setDepartmentStatus("2", "offline");
        run(new DepartmentStatusFetcher("1001", heard::add));
        LocalServer.await(() -> true);
        assertEquals(3, heard.get(0).size());
        assertFalse(ChatUtils.isAgentOnline());
        assertFalse(ChatRepository.getDepartments(false, "1").get(0).isAvailable());
        assertEquals(Arrays.asList("OPERATOR_OFFLINE"), events);

        // A refused request leaves the stored presence as it was; the listener still gets it.
        ChatServer.setDepartmentStatus("1", "available");
        // Pointing the stored server URL at a path the server refuses makes the second fetch fail.
        AppPrefs.getPreferences().edit().putString(ApiConfig.PREF_SERVER_URL, ChatServer.baseUrl() + "/none").commit();
        run(new DepartmentStatusFetcher("1001", heard::add));
        LocalServer.await(() -> true);
        assertEquals(3, heard.get(1).size());
        assertFalse(ChatUtils.isAgentOnline());
        // No second event: the stored presence did not change, so nothing new is announced.
        assertEquals(1, events.size());
    }

    @Test
    public void transcriptIsFetchedAndStoredOrTheCallbackHearsOfNone() throws Exception {
        Hashtable chat = LocalServer.newChat("av1", "Sam", "", "", 2);
        String chid = (String) chat.get("chid");
        String[] none = {null};
        TranscriptCallback callback = (key, count) -> none[0] = key + ":" + count;
        // annonid matches the user_id that newChat sends, so the transcript belongs to this
        // visitor; another id later gets nothing back.
        AppPrefs.getPreferences().edit().putString("annonid", "user-1").commit();
        JSONObject first = ChatServer.conversations().getJSONObject(0).getJSONArray("messages").getJSONObject(0);
        String msgId = first.getString("msgid");
        // The pause makes the second chat's message time later than the first's, so the time
        // filter can split them.
        Thread.sleep(5);
        LocalServer.newChat("av1", "Sam", "", "", 2);
        String laterId = ChatServer.conversations().getJSONObject(1).getJSONArray("messages").getJSONObject(0).getString("msgid");
        // From the first message's time (milliseconds), only the later chat's message comes.
        run(new VisitorTranscriptFetcher(chid, "k0", null, null, first.getLong("time"), false, callback));
        assertEquals("Hello", ChatUtils.getMessage(laterId).getText());
        assertEquals(null, ChatUtils.getMessage(msgId));

        // A start time of 0 takes the whole history, so the first message now arrives too, stored
        // under this chid.
        run(new VisitorTranscriptFetcher(chid, "k1", null, null, 0, false, callback));
        assertEquals("Hello", ChatUtils.getMessage(msgId).getText());
        assertEquals(chid, ChatUtils.getMessage(msgId).getChatId());

        AppPrefs.getPreferences().edit().putString("annonid", "someone-else").commit();
        // For another visitor the server has no transcript, and the callback hears the key with a
        // count of 0.
        run(new VisitorTranscriptFetcher(chid, "k2", null, null, 0, false, callback));
        assertEquals("k2:0", none[0]);
    }

    @Test
    public void presenceWithNoAnswerStillGivesTheStoredDepartments() throws Exception {
        List<ArrayList<DepartmentModel>> heard = new ArrayList<>();
        // A URL that nothing listens on gives no answer, yet the fetcher still passes the three
        // stored departments to its listener.
        AppPrefs.getPreferences().edit().putString(ApiConfig.PREF_SERVER_URL, "http://127.0.0.1:1").commit();
        run(new DepartmentStatusFetcher("1001", heard::add));
        assertEquals(3, heard.get(0).size());
    }
}
