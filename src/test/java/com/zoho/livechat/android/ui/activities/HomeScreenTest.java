/*
 * Checks the home screen and its help and conversation tabs under Robolectric against a local chat
 * server. Each test starts the server and repeats the host's start-up call, which waits until the
 * SDK is enabled. The test then drives activities, fetchers and search tasks and reads results
 * back as text. rows and texts flatten list rows into strings like "Payments|1 article". SdkState
 * is static and shared across tests, so setup resets its flags and filters and teardown disables
 * it before stopping the server.
 */
package com.zoho.livechat.android.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zoho.livechat.android.listeners.FAQListener;
import com.zoho.livechat.android.provider.ChatContract.ConversationsTable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.chat.Article;
import app.LocalServer;
import app.chat2.AppContext;
import app.chat2.DrawableIds;
import app.chat2.IdRes;
import app.helpers.ArticleSearchTask;
import app.helpers.ArticlesFetcher;
import app.helpers.ChatUtils;
import app.helpers.SdkState;
import app.io.StreamUtils;
import app.json.JsonParser;
import chatserver.ChatServer;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @Before
    public void startSdk() throws Exception {
        ChatServer.start(0);
        // Clearing upload state and filters here keeps one test's leftovers in the static SdkState
        // from changing the next test's start-up call.
        SdkState.setUploading(false);
        SdkState.filters.clear();
        startUpCall();
    }

    /** The host's start-up call against the running server, waited for until the SDK is enabled. */
    private static void startUpCall() throws InterruptedException {
        // Resetting the flag first makes the wait below depend on this call, not on an enabled
        // flag left by an earlier start-up call.
        SdkState.setEnabled(false);
        AppContext.init(RuntimeEnvironment.getApplication(), "app-key", "access-key", ChatServer.baseUrl());
        waitFor(SdkState::isEnabled);
    }

    @After
    public void stop() throws Exception {
        SdkState.setEnabled(false);
        ChatServer.stop();
    }

    static void waitFor(BooleanSupplier ready) throws InterruptedException {
        // Returning from the wait does not by itself mean the condition holds. The assertion turns
        // a timeout into a failure reading "timed out" rather than a later, less clear mismatch.
        LocalServer.await(ready);
        assertTrue("timed out", ready.getAsBoolean());
    }

    /** The home screen with its help tab in front. */
    static SalesIQActivity openHelpTab() {
        SalesIQActivity home = Robolectric.buildActivity(SalesIQActivity.class).setup().get();
        // Index 1 is the help tab. Idling the main looper runs the posted tasks that attach the
        // tab's views, so callers can look them up at once.
        home.viewPager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** The texts of a list's rows, each row's texts joined by '|'. */
    static String rows(View list) {
        StringBuilder sb = new StringBuilder();
        RecyclerView recycler = (RecyclerView) list;
        // Only attached children are read, so the string reflects rows laid out on screen, not
        // every adapter item. Rows are joined by "; ".
        for (int i = 0; i < recycler.getChildCount(); i++) {
            sb.append(i > 0 ? "; " : "").append(texts(recycler.getChildAt(i)));
        }
        return sb.toString();
    }

    static String texts(View view) {
        // A view that is not VISIBLE yields an empty string, which the caller's isEmpty check
        // drops, so hidden labels leave no stray '|'.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder sb = new StringBuilder();
        // The ViewGroup check sits in the loop condition, so a view that is neither text nor group
        // yields "". A row holding "Payments" and "1 article" gives "Payments|1 article".
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String t = texts(((ViewGroup) view).getChildAt(i));
            if (!t.isEmpty()) {
                sb.append(sb.length() > 0 ? "|" : "").append(t);
            }
        }
        return sb.toString();
    }

    @Test
    public void helpTabListsCategoriesAndRecentlyViewedArticles() throws Exception {
        // Opening article 102 records it as recently viewed; the wait ensures the record exists
        // before the home screen reads it.
        Robolectric.buildActivity(ArticlesActivity.class, new Intent().putExtra("article_id", "102")).setup();
        waitFor(() -> ChatUtils.getRecentArticles().size() == 1);

        SalesIQActivity home = openHelpTab();
        // Two rows means both server categories are bound; reading earlier could see an empty or
        // partial list.
        waitFor(() -> ((RecyclerView) home.findViewById(IdRes.listView)).getChildCount() == 2);
        assertEquals("Getting started|2 articles; Payments|1 article", rows(home.findViewById(IdRes.listView)));
        assertEquals("Recently viewed|Paying by card", rows(home.findViewById(IdRes.recentListView)));
        assertEquals("Help centre", home.getSupportActionBar().getTitle());
    }

    @Test
    public void aCategoryShowsItsArticlesAndOpensOne() throws Exception {
        SalesIQActivity home = openHelpTab();
        waitFor(() -> ((RecyclerView) home.findViewById(IdRes.listView)).getChildCount() == 2);
        ((RecyclerView) home.findViewById(IdRes.listView)).getChildAt(0).performClick();
        // Clicking the first category swaps the list to that category's articles and sets the
        // title; "Sending files" appearing marks the swap as done.
        waitFor(() -> rows(home.findViewById(IdRes.listView)).contains("Sending files"));
        assertEquals("4|How to start a chat|12 views; Sending files|3 views", rows(home.findViewById(IdRes.listView)));
        assertEquals("Getting started", home.getSupportActionBar().getTitle());

        ((RecyclerView) home.findViewById(IdRes.listView)).getChildAt(1).performClick();
        // Robolectric records the started intent instead of launching it, so the test can check
        // target class and extras.
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(ArticlesActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("101", opened.getStringExtra("article_id"));
    }

    @Test
    public void articleShowsItsTextAndALikeCountsOnServerAndScreen() throws Exception {
        ArticlesActivity screen = Robolectric.buildActivity(ArticlesActivity.class, new Intent().putExtra("article_id", "100")).setup().get();
        // Nothing is stored yet: the text comes from the server.
        waitFor(() -> screen.article != null && shadowOf(screen.contentView).getLastLoadDataWithBaseURL().data.contains("Tap the chat button"));
        // The page is loaded with inline styling, checked here through the sans-serif font rule in
        // the HTML data.
        assertTrue(shadowOf(screen.contentView).getLastLoadDataWithBaseURL().data.contains("font-family: sans-serif"));
        assertEquals("How to start a chat", screen.titleView.getText().toString());
        assertEquals("4", screen.likeCount.getText().toString());

        // A like moves the shown count from 4 to 5 and disables the button. The article is then
        // fetched straight from the server to confirm the count was stored there too.
        screen.likeButton.performClick();
        waitFor(() -> "5".contentEquals(screen.likeCount.getText()));
        assertEquals(false, screen.likeButton.isEnabled());
        Hashtable served = (Hashtable) ((Hashtable) JsonParser.parse(StreamUtils.readString(
                new URL(ChatServer.baseUrl() + "/visitor/v2/demoportal/articles/100").openStream()))).get("data");
        assertEquals("5", String.valueOf(((Hashtable) served.get("stats")).get("liked")));
    }

    @Test
    public void withoutCategoriesTheEmptyStateOffersAChatOnlyWhileSomeoneIsOnline() throws Exception {
        // With both categories removed, the help tab has nothing to list and shows its empty
        // state.
        ChatServer.removeCategory("10");
        ChatServer.removeCategory("11");
        // The start-up call fetched the presence: Sales and Support are online.
        SalesIQActivity home = openHelpTab();
        waitFor(() -> home.findViewById(IdRes.emptyContainerView).getVisibility() == View.VISIBLE);
        assertEquals("Chat with us", texts(home.findViewById(IdRes.chatPromptView)));
        home.findViewById(IdRes.chatPromptView).performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("temp_chid", opened.getStringExtra("chid"));

        ChatServer.setDepartmentStatus("1", "offline");
        ChatServer.setDepartmentStatus("2", "offline");
        // Presence is read by the start-up call, so it is repeated after both departments go
        // offline, and a fresh activity then hides the chat prompt.
        startUpCall();
        SalesIQActivity again = openHelpTab();
        waitFor(() -> again.findViewById(IdRes.emptyContainerView).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, again.findViewById(IdRes.chatPromptView).getVisibility());
    }

    @Test
    public void searchAfterTheStartUpCallStoresAndAnnouncesTheMatches() throws Exception {
        List<Intent> heard = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent);
            }
        }, new IntentFilter("receivearticles"));
        // The empty query is run first and must not broadcast; only the "card" search does, so
        // exactly one intent is heard. Only the matching article 102 is stored, and 100 stays
        // absent.
        new ArticleSearchTask("").run();
        new ArticleSearchTask("card").run();
        waitFor(() -> !heard.isEmpty());
        assertEquals(1, heard.size());
        assertEquals("card", heard.get(0).getStringExtra("search_query"));
        assertEquals("Paying by card", ChatUtils.getArticle("102").getMessage());
        assertEquals(null, ChatUtils.getArticle("100"));
    }

    private static void storeChat(String chid, int state, String subject, String lastText, int unread, int queue) {
        ContentValues row = new ContentValues();
        row.put("CHATID", chid);
        row.put("STATUS", state);
        row.put("SUBJECT", subject);
        row.put("LAST_TEXT", lastText);
        row.put("UNREAD_COUNT", unread);
        row.put("QUEUE_POSITION", queue);
        // The row goes through the app's content provider, the same path the conversation tab
        // reads from.
        RuntimeEnvironment.getApplication().getContentResolver().insert(ConversationsTable.CONTENT_URI, row);
    }

    @Test
    public void conversationTabListsStoredChatsAndOpensOne() throws Exception {
        storeChat("c1", 4, "Refund", "Thanks, bye", 0, 0);
        storeChat("c2", 2, "Order 1234", "It has shipped", 2, 0);
        ContentValues avatar = new ContentValues();
        avatar.put("ATTENDER_IMAGE", "/visitor/v2/demoportal/operators/op1/avatar");
        // The avatar path is set by a separate update because storeChat has no column for it; only
        // c2 gets one.
        RuntimeEnvironment.getApplication().getContentResolver().update(ConversationsTable.CONTENT_URI, avatar, "CHATID=?", new String[]{"c2"});
        storeChat("c3", 1, null, "Hello?", 0, 3);
        SalesIQActivity home = Robolectric.buildActivity(SalesIQActivity.class).setup().get();
        RecyclerView list = (RecyclerView) home.pagerAdapter.conversationsFragment.getView();
        // The expected order is c3, c2, c1, the reverse of insertion. Queue position 3 shows as
        // "In queue: 03" and unread count 2 as "Unread: 2".
        assertEquals("New|Hello?|In queue: 03; New|Order 1234|Unread: 2; Thanks, bye|Refund", rows(list));

        // The operator's picture from the server replaces the placeholder.
        ImageView image = list.getChildAt(1).findViewById(IdRes.chatItemAvatar);
        // Comparing constant states shows the image was replaced, since a fresh drawable from the
        // same resource shares the placeholder's state.
        Drawable.ConstantState placeholder = AppCompatResources.getDrawable(home, DrawableIds.avatarPlaceholderLight).getConstantState();
        waitFor(() -> image.getDrawable().getConstantState() != placeholder);
        list.getChildAt(1).performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("c2", opened.getStringExtra("chid"));
    }

    /** Runs an articles fetch on this thread; what its listener heard: the article count or the failure. */
    private static String fetchArticles(String categoryId, int limit) {
        // Either listener callback appends to the list, so its toString is "[3]" on success or
        // "[608 invalid category id]" on failure. An empty list means neither callback ran.
        final ArrayList<Object> result = new ArrayList<>();
        new ArticlesFetcher(categoryId, limit, new FAQListener() {
            @Override
            public void onSuccess(ArrayList<Article> articles) {
                result.add(articles.size());
            }

            @Override
            public void onFailure(int code, String message) {
                result.add(code + " " + message);
            }
        }).run();
        return result.toString();
    }

    @Test
    public void articlesFetcherReportsAnUnknownCategory() {
        assertEquals("[608 invalid category id]", fetchArticles("999", 99));
    }

    @Test
    public void articlesFetcherWithAnEmptyCategoryGivesEveryArticle() {
        // An empty category id with limit 0 returns every article the server holds, three here.
        assertEquals("[3]", fetchArticles("", 0));
    }

    @Test
    public void waitingChatWithoutAChatIdYetIsListed() throws Exception {
        // A chat with no id yet is still listed; with queue position 0 its row reads "Waiting for
        // an agent" instead of a queue number.
        storeChat(null, 1, null, "Is anyone there?", 0, 0);
        SalesIQActivity home = Robolectric.buildActivity(SalesIQActivity.class).setup().get();
        RecyclerView list = (RecyclerView) home.pagerAdapter.conversationsFragment.getView();
        assertEquals("New|Is anyone there?|Waiting for an agent", rows(list));
    }
}
