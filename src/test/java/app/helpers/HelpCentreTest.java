package app.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zoho.livechat.android.listeners.FAQListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import app.chat.Article;
import app.chat2.AppContext;
import chatserver.ChatServer;

@RunWith(RobolectricTestRunner.class)
public class HelpCentreTest {

    /**
     * The replacement server, and the SDK started against it with its settings loaded.
     */
    static void startSdk() throws Exception {
        ChatServer.start(0);
        SdkState.setEnabled(false);
        SdkState.setUploading(false);
        SdkState.filters.clear();
        AppContext.init(RuntimeEnvironment.getApplication(), "app-key", "access-key", ChatServer.baseUrl());
        for (int i = 0; i < 100 && !SdkState.isEnabled(); i++) {
            Thread.sleep(50);
        }
        assertTrue(SdkState.isEnabled());
    }

    @Before
    public void setUp() throws Exception {
        startSdk();
    }

    @After
    public void tearDown() throws Exception {
        SdkState.setEnabled(false);
        ChatServer.stop();
    }

    @Test
    public void articlesFetcherReportsAnUnknownCategory() {
        final ArrayList<Object> result = new ArrayList<>();
        new ArticlesFetcher("999", 99, new FAQListener() {
            @Override
            public void onSuccess(ArrayList<Article> articles) {
                result.add(articles);
            }

            @Override
            public void onFailure(int code, String message) {
                result.add(code + " " + message);
            }
        }).run();
        assertEquals("[608 invalid category id]", result.toString());
    }
}
