/*
 * Builds a chat row with a title, a tinted badge and an action button, sized to the maximum chip
 * width. The constructor finds and styles the views once. bind then sets the title and shows the
 * action button only for chats whose type is 2. Taps on that button go to the
 * MessageActionListener given at construction.
 */
package app.chat.ui;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.chat.Chat;
import app.chat.ChatMessage2;
import app.chat2.IdRes;
import app.chat2.ResourceIds;
import app.chat2.StringRes;
import app.chat4.AppPrefs;
import app.helpers.ThemeUtils;
import listeners.MessageActionListener;

public class ActionRowHolder extends MessageViewHolder {

    public LinearLayout container;
    public LinearLayout actionLayout;
    public LinearLayout badgeLayout;
    public TextView titleText;
    public TextView badgeText;
    public MessageActionListener listener;

    public ActionRowHolder(final View view, boolean outgoing, MessageActionListener listener) {
        super(view, outgoing);
        this.listener = listener;
        container = view.findViewById(IdRes.actionRowContainer);
        // The container gets a fixed width of getMaxChipWidth() and wraps its content in height.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(getMaxChipWidth(), RelativeLayout.LayoutParams.WRAP_CONTENT);
        container.setLayoutParams(layoutParams);

        titleText = view.findViewById(IdRes.actionRowTitle);
        onBubble(titleText);
        titleText.setTypeface(AppPrefs.getMediumTypeface());
        actionLayout = view.findViewById(IdRes.actionRowButton);
        badgeLayout = view.findViewById(IdRes.actionRowBadge);
        Drawable badgeIcon = badgeLayout.getBackground();
        // SRC_ATOP keeps the badge background's shape but paints it in the theme's badge color.
        badgeIcon.setColorFilter(ThemeUtils.getThemeColor(actionLayout.getContext(), ResourceIds.actionRowBadgeColor), PorterDuff.Mode.SRC_ATOP);
        badgeText = view.findViewById(IdRes.actionRowBadgeText);
        badgeText.setTypeface(AppPrefs.getRegularTypeface());

    }

    @Override
    public void bind(Chat chat, ChatMessage2 chatMessage2, boolean isLatest) {
        super.bind(chat, chatMessage2, isLatest);
        titleText.setText(StringRes.actionRowTitleText);
        // A null chat or any other chat type hides the button with GONE, so it takes no space.
        if (chat != null && chat.getType() == 2) {
            actionLayout.setVisibility(View.VISIBLE);
            // The click listener is replaced on each bind and checks the listener field when
            // clicked.
            actionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onRowClicked();
                    }
                }
            });
        } else {
            actionLayout.setVisibility(View.GONE);
        }
    }
}
