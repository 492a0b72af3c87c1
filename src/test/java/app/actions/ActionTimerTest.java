/*
 * Checks the custom-action path: a handler registered for an action name receives each request,
 * and an ActionTimer started for a pending action calls its listener's onFinish once its time runs
 * out. The pending action is saved in ActionStore before the timer starts, so the test can check
 * that the stored entry is the same object the listener changed. The timer runs on the main
 * looper, and idling that looper for 3.5 s moves the clock past the 3000 ms timer without real
 * waiting.
 */
package app.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zoho.livechat.android.listeners.LoaderTimerListener;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Hashtable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.chat2.ActionRequest;
import app.chat2.AppContext;
import app.chat2.ChatMessage;

@RunWith(RobolectricTestRunner.class)
public class ActionTimerTest {

    @Test
    public void registeredHandlerGetsTheActionAndTheTimeoutEndsIt() {
        final ArrayList<ActionRequest> requests = new ArrayList<>();
        AppContext.ActionRegistry.registerAction("cart");
        // The handler only records each request, so the null listener passed to it below is not
        // used.
        AppContext.ActionRegistry.setActionHandler((request, listener) -> requests.add(request));
        assertTrue(AppContext.ActionRegistry.getActionNames().contains("cart"));
        // The request's last argument is the registered name, which comes back as
        // clientActionName.
        AppContext.ActionRegistry.getActionHandler().handleCustomAction(new ActionRequest(null, "buy", "Buy", "cart"), null);
        assertEquals("cart", requests.get(0).clientActionName);

        // Building the timer for this record links the timer back through pending.owner, which is
        // checked below.
        ChatMessage pending = new ChatMessage("m1", "m1", "buy", "Buy", "cart", true, null, null, 1L, null);
        Hashtable entry = new Hashtable();
        entry.put("m1", pending);
        ArrayList<Hashtable> actions = ActionStore.getActions();
        actions.add(entry);
        ActionStore.saveActions(actions);

        final ArrayList<ChatMessage> finished = new ArrayList<>();
        // 3000 ms in all with a 1000 ms tick, so idling for 3500 ms covers the whole countdown and
        // onFinish runs exactly once.
        ActionTimer timer = new ActionTimer(3000, 1000, pending);
        timer.setListener(new LoaderTimerListener() {
            @Override
            public void onTick(int secondsLeft) {
            }

            @Override
            public void onFinish(ChatMessage action) {
                action.label = "timeout";
                finished.add(action);
            }
        });
        assertSame(timer, pending.owner);
        timer.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));

        assertEquals(1, finished.size());
        // The store hands back the very instance that was saved, so the label set in onFinish is
        // visible through it.
        assertSame(pending, ((Hashtable) ActionStore.getActions().get(0)).get("m1"));
        assertEquals("timeout", pending.label);
        // A result record keeps the status as its label and the text as its tag.
        ChatMessage result = new ChatMessage("m1", null, "buy", "Buy", "cart", false, "success", "Done", 0L, null);
        assertEquals("success", result.label);
        assertEquals("Done", result.tag);
    }
}
