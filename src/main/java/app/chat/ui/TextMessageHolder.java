/*
 * Shows a text message as a bubble of emoji-parsed, link-detected text, or as a thin horizontal
 * divider when the row is not selected. The constructor finds the views and sets the typeface.
 * bind chooses between the two layouts and styles the text by direction. For an outgoing message
 * whose meta names an operation user, it also shows the info row and uses a secondary text color.
 * Long presses on the text go to the MessageActionListener through onMessageLongClick.
 */
package app.chat.ui;

import android.graphics.PorterDuff;
import android.text.SpannableStringBuilder;
import android.text.util.Linkify;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.chat.list.MessageCursorAdapter;
import app.chat.Chat;
import app.chat.ChatMessage2;
import app.chat2.IdRes;
import app.chat2.ResStyles;
import app.chat2.ResourceIds;
import app.chat4.AppPrefs;
import app.emoji.EmojiParser;
import app.helpers.ChatUtils;
import app.helpers.ThemeUtils;
import listeners.MessageActionListener;

/**
 * {@link TextMessageHolder} implements a holder for text messages
 */
public class TextMessageHolder extends MessageViewHolder {

    public TextView bodyText;
    public View divider;
    public LinearLayout attachmentLayout;
    public ImageView iconView;
    public MessageActionListener listener;

    public TextMessageHolder(final View itemView, boolean outgoing, MessageActionListener listener) {
        super(itemView, outgoing);
        this.listener = listener;

        bodyText = itemView.findViewById(IdRes.messageBody);
        bodyText.setTypeface(AppPrefs.getMediumTypeface());
        enableLinks(bodyText);
        divider = itemView.findViewById(IdRes.messageDivider);
        attachmentLayout = itemView.findViewById(IdRes.messageInfoLayout);
        iconView = itemView.findViewById(IdRes.messageInfoIcon);
    }

    @Override
    public void bind(Chat chat, ChatMessage2 message, boolean isLatest) {
        super.bind(chat, message, isLatest);

        // A selected row (text to show, from a sender other than "$") shows the text; any other
        // shows only a divider of the same width.
        if (isSelected()) {
            bodyText.setVisibility(View.VISIBLE);
            divider.setVisibility(View.GONE);
            attachmentLayout.setVisibility(View.GONE);
            String text = ChatUtils.decodeText(message.getText());
            // The text appearance is applied on each bind and resets the text color that the style
            // defines, so a secondary color set for an earlier message does not carry over to a
            // recycled row.
            if (outgoing) {
                bodyText.setTextAppearance(bodyText.getContext(), ResStyles.outgoingMessageText);
            } else {
                bodyText.setTextAppearance(bodyText.getContext(), ResStyles.incomingMessageText);
            }
            // setTextAppearance can replace the typeface with the style's, so the medium typeface
            // is set again after it.
            bodyText.setTypeface(AppPrefs.getMediumTypeface());
            final int linkColor;
            // If the formatted text is null, the text view is emptied and loses its long-press
            // handler, so a recycled row shows nothing of its previous message.
            if (text != null) {
                SpannableStringBuilder ssb = new SpannableStringBuilder(EmojiParser.getInstance().parse(text));
                SpannableStringBuilder spannableStringBuilder = MessageCursorAdapter.appendDivider(bodyText.getContext(), outgoing, ssb);
                if (outgoing && message.getMsgMeta() != null && message.getMsgMeta().getOperationUser() != null) {
                    attachmentLayout.setVisibility(View.VISIBLE);
                    bodyText.setTextColor(ThemeUtils.getThemeColor(bodyText.getContext(), android.R.attr.textColorSecondary));
                    iconView.setColorFilter(ThemeUtils.getThemeColor(iconView.getContext(), ResourceIds.messageInfoIconColor), PorterDuff.Mode.SRC_ATOP);
                }
                linkColor = MessageCursorAdapter.resolveLinkColor(bodyText.getContext(), outgoing);
                bodyText.setOnLongClickListener(view -> onMessageLongClick(message, view));
                bodyText.setText(spannableStringBuilder);
                // Linkify scans the text just set, so it must run after setText; it turns web
                // addresses, phone numbers and email addresses into clickable spans.
                Linkify.addLinks(bodyText, Linkify.WEB_URLS | Linkify.PHONE_NUMBERS | Linkify.EMAIL_ADDRESSES);
                bodyText.setLinkTextColor(linkColor);
                // The maximum width is the chip width less 28dp: with a 600px chip on a 2x screen,
                // 28dp is 56px, so the text stops at 544px.
                bodyText.setMaxWidth(getMaxChipWidth() - AppPrefs.dpToPx(28.0F));
            } else {
                bodyText.setText(null);
                bodyText.setOnLongClickListener(null);
            }
        } else {
            bodyText.setVisibility(View.GONE);
            divider.setVisibility(View.VISIBLE);
            attachmentLayout.setVisibility(View.GONE);
            // The divider matches the text's maximum width, is 2dp tall and has 10dp above and
            // below it; its params are rebuilt on each bind.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(getMaxChipWidth() - AppPrefs.dpToPx(28.0F), AppPrefs.dpToPx(2.0F));
            layoutParams.setMargins(0, AppPrefs.dpToPx(10.0F), 0, AppPrefs.dpToPx(10.0F));
            divider.setLayoutParams(layoutParams);
        }
    }

    /**
     * Returning true consumes the long press, so no click follows it. Without a listener the long
     * press is ignored.
     */
    private boolean onMessageLongClick(ChatMessage2 message, View view) {
        if (listener == null) {
            return false;
        }
        listener.onMessageLongClicked(message);
        return true;
    }
}
