/*
 * Builds a ChatActivity over message rows for chat c1 and inspects the list's adapter and view
 * holders. Rows get rising send times, and the list shows them newest first, so position 0 is the
 * last row inserted. Before each check the main looper is idled and the list is measured and laid
 * out at 1080 by 20000 px, so that every row is bound and its holder can be fetched by position.
 */
package app.chat.list;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.chat.ui.MessageViewHolder;
import app.chat2.AppContext;
import app.chat2.IdRes;
import app.chat4.AppPrefs;
import com.zoho.livechat.android.provider.ChatContract.MessagesTable;
import com.zoho.livechat.android.ui.activities.ChatActivity;

/** The rules of the message list: which side and holder a row gets, time and avatar grouping, selection. */
@RunWith(RobolectricTestRunner.class)
public class MessageCursorAdapterTest {
    /**
     * Serves as both send time and message id suffix, so rows sort in the order they are inserted.
     */
    private long time = 1000;

    private void row(int type, String sender, String msgMeta) {
        ContentValues v = new ContentValues();
        v.put(MessagesTable.CHATID, "c1");
        v.put(MessagesTable.SENDER, sender);
        // Incrementing before use keeps the ids and times unique across rows.
        v.put(MessagesTable.MSGID, "m" + (++time));
        v.put(MessagesTable.TEXT, "text " + time);
        v.put(MessagesTable.STIME, time);
        v.put(MessagesTable.TYPE, type);
        v.put(MessagesTable.STATUS, 3);
        v.put(MessagesTable.MSGMETA, msgMeta);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MessagesTable.CONTENT_URI, v);
    }

    private static RecyclerView list(ChatActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(IdRes.chatList);
        // A tall fixed size lays out every row at once; findViewHolderForAdapterPosition returns
        // null for a position with no laid-out holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list;
    }

    private static MessageViewHolder at(RecyclerView list, int position) {
        return (MessageViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void sidesGroupingAndSelection() {
        AppContext.init(RuntimeEnvironment.getApplication(), "k", "a", null);
        // show_avatar in the stored channel settings turns avatars on, so their grouping can be
        // checked.
        AppPrefs.getPreferences().edit().putString("android_channel", "{\"show_avatar\":true}").commit();
        row(2, "op1", null);
        row(2, "op1", null);
        // This bot row names op1 as its operation_user and is expected to show as an operator row
        // (102), while the plain bot row after it gets 202.
        row(2, "$bot", "{\"operation_user\":{\"id\":\"op1\"}}");
        row(2, "$bot", null);
        // Type 5 becomes the info row type 3.
        row(5, "op1", null);
        row(1, "visitor1", null);
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("chid", "c1")).setup().get();
        RecyclerView list = list(activity);
        MessageCursorAdapter adapter = (MessageCursorAdapter) list.getAdapter();

        // newest first: visitor text, info, bot, bot for an operator, operator, operator
        int[] viewTypes = {201, 3, 202, 102, 102, 102};
        for (int i = 0; i < viewTypes.length; i++) {
            assertEquals(viewTypes[i], adapter.getItemViewType(i));
        }
        // a run of one sender: the avatar on its first row, the time on its last
        assertEquals(View.VISIBLE, at(list, 5).avatar.getVisibility());
        assertEquals(View.INVISIBLE, at(list, 4).avatar.getVisibility());
        assertEquals(View.GONE, at(list, 5).timeContainer.getVisibility());
        assertEquals(View.VISIBLE, at(list, 4).timeContainer.getVisibility());
        // the visitor's newest row shows its status instead of its time
        assertEquals(View.VISIBLE, at(list, 0).statusContainer.getVisibility());
        assertEquals(View.GONE, at(list, 0).timeContainer.getVisibility());

        // a tap shows a row's time, a second tap hides it again
        at(list, 5).getBubbleContainer().performClick();
        assertEquals(View.VISIBLE, at(list(activity), 5).timeContainer.getVisibility());
        at(list, 5).getBubbleContainer().performClick();
        // A second tap on the same row clears the selection back to -1.
        assertEquals(-1, adapter.selectedPosition);
        assertEquals(View.GONE, at(list(activity), 5).timeContainer.getVisibility());
    }

    @Test
    public void withoutAnEventListenerLongPressAndStatusTapDoNothing() {
        AppContext.init(RuntimeEnvironment.getApplication(), "k", "a", null);
        row(2, "op1", null);
        row(1, "visitor1", null);
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("chid", "c1")).setup().get();
        RecyclerView list = list(activity);
        // A new adapter, given null for its second and fourth arguments, replaces the activity's
        // own, so no event listener is attached; its query keeps the same newest-first order.
        list.setAdapter(new MessageCursorAdapter(activity.getContentResolver().query(MessagesTable.CONTENT_URI, null,
                MessagesTable.BY_CHATID, new String[]{"c1"}, MessagesTable.STIME + " DESC"), null, true, null));
        list = list(activity);
        // Long presses on the bubble and on the text, and a tap on the visitor row's status icon,
        // must neither throw nor select a row.
        at(list, 1).getBubbleContainer().performLongClick();
        ((app.chat.ui.TextMessageHolder) at(list, 1)).bodyText.performLongClick();
        at(list, 0).getStatusIcon().performClick();
        assertEquals(-1, ((MessageCursorAdapter) list.getAdapter()).selectedPosition);
    }
}
