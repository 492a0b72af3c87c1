/*
 * Binds a bot message to a card with its text, an optional image from the message's display card,
 * and a row of three face buttons. The constructor ties each face to a level by index and stores
 * that level in the view's tag. bind records the current message and decides what is visible.
 * onClick reads the tag back and sends it through the ActionListener, while a tap on the image
 * goes to the MessageActionListener.
 */
package app.chat.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Hashtable;

import app.chat.BotMessage;
import app.chat.Chat;
import app.chat.ChatMessage2;
import app.chat.list.MessageCursorAdapter;
import app.chat2.DrawableIds;
import app.chat2.IdRes;
import app.chat4.AppPrefs;
import images.ImageLoader;
import listeners.ActionListener;
import listeners.MessageActionListener;

/**
 * Bot card that asks how happy the visitor is (happiness-rating): the text, an optional card image
 * and, on the latest message only, three faces (sad, neutral, happy). A tap sends the level's
 * name with {type, value}.
 */
public class ButtonsViewHolder extends MessageViewHolder implements View.OnClickListener {

    /**
     * The order must match the three button ids and the three face drawables in the constructor,
     * since the same index ties a face to its level.
     */
    private static final String[] LEVELS = {"sad", "neutral", "happy"};

    public LinearLayout root, buttonsLayout;
    public TextView titleText;
    public ImageView image;
    public ImageView[] buttons;
    public ActionListener listener;
    public MessageActionListener eventListener;
    public ChatMessage2 message;

    public ButtonsViewHolder(View itemView, boolean outgoing, ActionListener listener, MessageActionListener eventListener) {
        super(itemView, outgoing);
        super.setCallback(listener);
        this.listener = listener;
        this.eventListener = eventListener;
        root = itemView.findViewById(IdRes.buttonsRoot);
        // The card's width is set to getMaxChipWidth() rather than to its content.
        root.setLayoutParams(new RelativeLayout.LayoutParams(getMaxChipWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
        image = itemView.findViewById(IdRes.buttonsImage);
        titleText = itemView.findViewById(IdRes.buttonsTitle);
        onBubble(titleText);
        titleText.setTypeface(AppPrefs.getRegularTypeface());
        enableLinks(titleText);
        buttonsLayout = itemView.findViewById(IdRes.buttonsLayout);
        buttons = new ImageView[]{itemView.findViewById(IdRes.buttonSad), itemView.findViewById(IdRes.buttonNeutral),
                itemView.findViewById(IdRes.buttonHappy)};
        int[] faces = {DrawableIds.iconType1, DrawableIds.iconType2, DrawableIds.iconType3};
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].setImageResource(faces[i]);
            // The tag is the only link from a tapped view to its level; onClick sends whatever the
            // tag holds.
            buttons[i].setTag(LEVELS[i]);
            buttons[i].setOnClickListener(this);
        }
    }

    @Override
    public void bind(Chat chat, ChatMessage2 message, boolean isLatest) {
        super.bind(chat, message, isLatest);
        this.message = message;
        MessageCursorAdapter.bindLinkText(titleText, message.getText(), outgoing);
        BotMessage meta = message.getMsgMeta();
        if (meta != null && meta.getDisplayCard() != null && meta.getDisplayCard().getImage() != null) {
            image.setVisibility(View.VISIBLE);
            ImageLoader.load(image, meta.getDisplayCard().getImage(), 12f);
            // The listener is set again on every bind, so a recycled holder reports the message it
            // was last bound to.
            image.setOnClickListener(v -> {
                if (eventListener != null) {
                    eventListener.onImageClick(message);
                }
            });
        } else {
            image.setVisibility(View.GONE);
        }
        // Older cards hide the faces, so only the newest message can be rated.
        buttonsLayout.setVisibility(isLatest ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View view) {
        // A tap before the first bind, or with no ActionListener, does nothing.
        if (listener == null || message == null) {
            return;
        }
        BotMessage meta = message.getMsgMeta();
        Hashtable<String, String> data = new Hashtable<>();
        // The input card's own type is sent when it has one; otherwise the type is
        // "happiness-rating". A tap on the middle face of a card without a type sends the text
        // "neutral" with data {type: happiness-rating, value: neutral}.
        data.put("type", meta != null && meta.getInputCard() != null && meta.getInputCard().getType() != null
                ? meta.getInputCard().getType() : "happiness-rating");
        data.put("value", (String) view.getTag());
        listener.sendMessage((String) view.getTag(), data);
    }
}
