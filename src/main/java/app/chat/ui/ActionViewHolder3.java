/*
 * Renders a chat message as an action card. The message text is a bold title above a themed
 * button, and the button's label is a fixed string resource. The constructor looks up and styles
 * the views once, and bind fills them for each message. The button is shown only when showControls
 * is true, and its taps go to the MessageActionListener given at construction.
 */
package app.chat.ui;

import android.graphics.PorterDuff;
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

public class ActionViewHolder3 extends MessageViewHolder {

    private MessageActionListener listener;

    private LinearLayout container;

    private TextView titleText;

    private LinearLayout layout;
    private LinearLayout wrapper;
    private TextView subtitleText;

    public ActionViewHolder3(View itemView, boolean outgoing, MessageActionListener callback) {
        super(itemView, outgoing);

        this.listener = callback;
        container = itemView.findViewById(IdRes.actionCardContainer);
        // Fixes the card at the base holder's maximum chip width, with its height following the
        // content.
        RelativeLayout.LayoutParams containerParams=new RelativeLayout.LayoutParams(getMaxChipWidth(), LinearLayout.LayoutParams.WRAP_CONTENT);
        container.setLayoutParams(containerParams);

        titleText = itemView.findViewById(IdRes.actionCardTitle);
        titleText.setTypeface(AppPrefs.getBoldTypeface());

        layout = itemView.findViewById(IdRes.actionCardButton);
        wrapper = itemView.findViewById(IdRes.actionCardButtonBackground);
        // SRC_ATOP tints the pixels the button background draws with the theme's action-card
        // button colour, so the background keeps its shape.
        wrapper.getBackground().setColorFilter(ThemeUtils.getThemeColor(layout.getContext(), ResourceIds.actionCardButtonColor), PorterDuff.Mode.SRC_ATOP);
        subtitleText = itemView.findViewById(IdRes.actionCardButtonText);
        subtitleText.setTypeface(AppPrefs.getRegularTypeface());
    }

    @Override
    public void bind(Chat chat, final ChatMessage2 message, boolean showControls) {
        super.bind(chat, message, showControls);
        titleText.setText(message.getText());
        subtitleText.setText(StringRes.actionCardButtonLabel);

        if (showControls) {
            layout.setVisibility(View.VISIBLE);
            // Each bind sets a new listener, which replaces the one from the previously bound
            // message; a null listener makes taps do nothing.
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onActionClick();
                    }
                }
            });
        } else {
            layout.setVisibility(View.GONE);
        }
    }
}
