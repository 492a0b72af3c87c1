/*
 * Shows a message bubble with an optional card image and like/dislike buttons, and records the
 * user's reaction. The constructor finds the views once, sets typefaces, tints both icons with the
 * theme's feedback colour and gives the root the maximum chip width. bind stores the message and
 * decides per message whether the image and the buttons appear and how wide the root is. onClick
 * later reads that stored message, saves the reaction on it through ChatStore and passes an emoji
 * with the reaction map to the action listener.
 */
package app.chat.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Hashtable;

import app.chat.Chat;
import app.chat.ChatMessage2;
import app.chat.BotMessage;
import app.chat.list.MessageCursorAdapter;
import app.chat2.DrawableIds;
import app.chat2.IdRes;
import app.chat2.ResourceIds;
import app.chat4.AppPrefs;
import app.helpers.ChatUtils;
import app.helpers.ThemeUtils;
import com.zoho.livechat.android.provider.ChatStore;
import listeners.ActionListener;
import listeners.MessageActionListener;
import images.ImageLoader;

public class FeedbackViewHolder extends MessageViewHolder implements View.OnClickListener {

    public ChatMessage2 message;
    public LinearLayout root, likeButton, dislikeButton, feedbackLayout;
    public TextView messageText, likeLabel, dislikeLabel;
    public ImageView dislikeIcon, likeIcon, cardImage;
    public ActionListener feedbackListener;
    public MessageActionListener optionListener;

    public FeedbackViewHolder(View itemView, boolean outgoing, ActionListener feedbackListener, MessageActionListener optionListener) {
        super(itemView, outgoing);
        super.setCallback(feedbackListener);
        this.feedbackListener = feedbackListener;
        this.optionListener = optionListener;
        root = itemView.findViewById(IdRes.feedbackRoot);
        // This full width is only the starting size; bind may switch the root to wrap-content for
        // messages with neither image nor buttons.
        RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(getMaxChipWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        root.setLayoutParams(rootParams);

        cardImage = itemView.findViewById(IdRes.feedbackImage);

        messageText = itemView.findViewById(IdRes.feedbackMessage);
        messageText.setTypeface(AppPrefs.getRegularTypeface());
        enableLinks(messageText);

        feedbackLayout = itemView.findViewById(IdRes.feedbackLayout);
        likeButton = itemView.findViewById(IdRes.likeButton);
        dislikeButton = itemView.findViewById(IdRes.dislikeButton);

        likeIcon = itemView.findViewById(IdRes.likeIcon);
        dislikeIcon = itemView.findViewById(IdRes.dislikeIcon);
        likeIcon.setImageDrawable(ChatUtils.getTintedDrawable(likeIcon.getContext(), DrawableIds.likeIcon, ThemeUtils.getThemeColor(likeIcon.getContext(), ResourceIds.feedbackIconColor)));
        dislikeIcon.setImageDrawable(ChatUtils.getTintedDrawable(dislikeIcon.getContext(), DrawableIds.dislikeIcon, ThemeUtils.getThemeColor(dislikeIcon.getContext(), ResourceIds.feedbackIconColor)));

        likeLabel = itemView.findViewById(IdRes.likeLabel);
        likeLabel.setTypeface(AppPrefs.getRegularTypeface());
        dislikeLabel = itemView.findViewById(IdRes.dislikeLabel);
        onBubble(messageText, likeLabel, dislikeLabel);
        dislikeLabel.setTypeface(AppPrefs.getRegularTypeface());
    }

    @Override
    public void bind(Chat chat, ChatMessage2 message, boolean isLatest) {
        super.bind(chat, message, isLatest);
        // Kept so that onClick, which fires after binding, marks this same message as responded.
        this.message = message;
        MessageCursorAdapter.bindLinkText(messageText, message.getText(), outgoing);
        messageText.setMaxWidth(getMaxChipWidth() - AppPrefs.dpToPx(28f));
        // Wrap the content only when there is neither an image nor the feedback buttons
        boolean shrinkWrap = false;
        BotMessage msgMeta = message.getMsgMeta();
        // The image shows only when the meta, its display card and the card image are all
        // non-null; any missing link hides it and allows shrink-wrapping.
        if (msgMeta != null && msgMeta.getDisplayCard() != null && msgMeta.getDisplayCard().getImage() != null) {
            cardImage.setVisibility(View.VISIBLE);
            ImageLoader.load(cardImage, msgMeta.getDisplayCard().getImage(), 12f);
        } else {
            cardImage.setVisibility(View.GONE);
            shrinkWrap = true;
        }

        // Only the latest message offers the buttons, and showing them forces the full width even
        // without an image. So the root wraps its content only for a non-latest message with no
        // image; every other case gets the chip width.
        if (isLatest) {
            likeButton.setOnClickListener(this);
            dislikeButton.setOnClickListener(this);
            feedbackLayout.setVisibility(View.VISIBLE);
            shrinkWrap = false;
        } else {
            feedbackLayout.setVisibility(View.GONE);
        }

        RelativeLayout.LayoutParams rootParams;
        if (shrinkWrap) {
            rootParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            rootParams = new RelativeLayout.LayoutParams(getMaxChipWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        root.setLayoutParams(rootParams);

        // The click hands over the message from this bind; while the image is GONE it receives no
        // clicks.
        cardImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (optionListener != null) {
                    optionListener.onImageClick(message);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Without a listener a click does nothing at all, not even the local save.
        if (feedbackListener != null) {
            Hashtable<String, String> feedbackMap = new Hashtable<String, String>();
            // Both buttons use the same "type" value; the choice travels in "value" as "true" for
            // like and "false" for dislike.
            feedbackMap.put("type", "like");
            String emoji = null;
            if (view.getId() == likeButton.getId()) {
                feedbackMap.put("value", "true");
                emoji = ":thumbsup:";
            } else if (view.getId() == dislikeButton.getId()) {
                feedbackMap.put("value", "false");
                emoji = ":thumbsdown:";
            }
            // message stays null until the first bind, so a click before it only sends; otherwise
            // the reaction is stored before it is sent.
            if (message != null) {
                message.setResponded(feedbackMap);
                ChatStore.INSTANCE.updateMessage(itemView.getContext().getContentResolver(), message);
            }
            feedbackListener.sendMessage(emoji, feedbackMap);
        }
    }
}
