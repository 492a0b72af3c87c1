/*
 * Routes taps on links in message text to one of two listeners by URL scheme, and otherwise falls
 * back to LinkMovementMethod's own handling. One lazily created instance is shared, so each setter
 * replaces that listener for every text view using it. onTouchEvent maps the touch point to a
 * character offset, finds the URLSpan there and picks the listener.
 */
package app.helpers;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Link movement method shared by the message texts: a tapped mailto: or tel: link goes to the
 * contact listener, any other link to the web listener. A link a listener does not take is opened
 * the default way.
 */
public class LinkMovementHelper extends LinkMovementMethod {

    private static LinkMovementHelper instance;
    private OnLinkClickListener contactLinkListener;
    private OnLinkClickListener webLinkListener;

    /**
     * Returns true when it handled the link; false lets the default handling open it.
     */
    public interface OnLinkClickListener {
        boolean onLinkClicked(TextView view, String url);
    }

    public static LinkMovementHelper getInstance() {
        if (instance == null) {
            instance = new LinkMovementHelper();
        }
        return instance;
    }

    public void setContactLinkListener(OnLinkClickListener listener) {
        this.contactLinkListener = listener;
    }

    public void setWebLinkListener(OnLinkClickListener listener) {
        this.webLinkListener = listener;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        Layout layout = widget.getLayout();
        if (event.getAction() == MotionEvent.ACTION_UP && layout != null) {
            // Turns the touch point into layout coordinates by removing padding and adding scroll,
            // so a tap on a scrolled view still finds the right character.
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
            // When spans overlap, only the first span at the offset is used.
            URLSpan[] links = buffer.getSpans(offset, offset, URLSpan.class);
            if (links.length > 0) {
                String url = links[0].getURL();
                OnLinkClickListener listener = url.startsWith("mailto:") || url.startsWith("tel:") ? contactLinkListener : webLinkListener;
                if (listener != null && listener.onLinkClicked(widget, url)) {
                    return true;
                }
            }
        }
        return super.onTouchEvent(widget, buffer, event);
    }
}
