/*
 * Lays out a TextView holding three URLSpans and sends an ACTION_UP touch over a character inside
 * each span to the LinkMovementHelper singleton. mailto and tel links must reach the contact
 * listener and the http link the web listener, in touch order. NATIVE graphics mode gives the view
 * a real text layout, so character positions match the drawn text.
 */
package app.helpers;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LinkMovementHelperTest {

    @Test
    public void contactLinksAndWebLinksGoToTheirListeners() {
        final ArrayList<String> seen = new ArrayList<>();
        LinkMovementHelper helper = LinkMovementHelper.getInstance();
        helper.setContactLinkListener((view, url) -> seen.add("contact " + url));
        helper.setWebLinkListener((view, url) -> seen.add("web " + url));

        SpannableString text = new SpannableString("mail tel. site");
        // Over "mail tel. site", the spans cover "mail" at 0 to 4, "tel" at 5 to 8 and "site" at
        // 10 to 14.
        text.setSpan(new URLSpan("mailto:a@b.co"), 0, 4, 0);
        text.setSpan(new URLSpan("tel:123"), 5, 8, 0);
        text.setSpan(new URLSpan("http://localhost/x"), 10, 14, 0);
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        view.setMovementMethod(helper);
        view.setText(text);
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        // Offsets 1, 6 and 11 are the "a", "e" and "i" inside each span. x is the midpoint between
        // that character's left edge and the next one, shifted by the left padding.
        for (int offset : new int[]{1, 6, 11}) {
            float x = (view.getLayout().getPrimaryHorizontal(offset) + view.getLayout().getPrimaryHorizontal(offset + 1)) / 2 + view.getTotalPaddingLeft();
            MotionEvent up = MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, view.getTotalPaddingTop() + 2, 0);
            // Only an ACTION_UP is sent, with no ACTION_DOWN before it, and this alone must reach
            // the listeners.
            helper.onTouchEvent(view, (Spannable) view.getText(), up);
            up.recycle();
        }
        assertEquals("[contact mailto:a@b.co, contact tel:123, web http://localhost/x]", seen.toString());
    }
}
