/*
 * Renders a bot message whose text may come with a card image and a row of option buttons. A tap
 * on an option sends the option's text back through the ActionListener with a "drop-down"
 * attachment. bind() rebuilds the options and sets the card's width and tint on each call,
 * shrinking the card around the text when there is no image and no option to show. Image taps go
 * to the MessageActionListener.
 */
package app.chat.ui;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zoho.livechat.android.ui.customviews.FlowLayout;

import java.util.ArrayList;
import java.util.Hashtable;

import app.chat.BotMessage;
import app.chat.Chat;
import app.chat.ChatMessage2;
import app.chat.list.MessageCursorAdapter;
import listeners.ActionListener;
import listeners.MessageActionListener;
import app.chat2.IdRes;
import app.chat2.LayoutIds;
import app.chat2.ResourceIds;
import app.chat4.AppPrefs;
import app.helpers.ThemeUtils;
import images.ImageLoader;

public class DropDownMessageViewHolder extends MessageViewHolder implements View.OnClickListener
{
    public TextView messageText;
    public LinearLayout container;
    public LinearLayout innerLayout;
    public FlowLayout optionsLayout;
    public ImageView iconView;
    public MessageActionListener itemListener;
    public ActionListener dropDownListener;

    public DropDownMessageViewHolder(View itemView, final boolean outgoing, final ActionListener callback, final MessageActionListener itemListener)
    {
        super(itemView, outgoing);
        // The same callback is handed to the base class and kept in dropDownListener, which the
        // option buttons use to send their replies.
        super.setCallback(callback);
        dropDownListener = callback;
        this.itemListener = itemListener;
        iconView = itemView.findViewById(IdRes.dropdownImage);
        container = itemView.findViewById(IdRes.dropdownContainer);
        Drawable strokeDrawable = ThemeUtils.createStrokedDrawable(0, ThemeUtils.getThemeColor(container.getContext(), ResourceIds.primaryBackgroundColor), AppPrefs.dpToPx(12.0F), 0, 0);
        container.setBackground(strokeDrawable);
        innerLayout = itemView.findViewById(IdRes.msg);
        messageText = itemView.findViewById(IdRes.tvPlainTextMessage);
        messageText.setTypeface(AppPrefs.getRegularTypeface());
        // enableLinks makes links in the message text clickable.
        enableLinks(messageText);
        optionsLayout = itemView.findViewById(IdRes.rvButtons);
    }

    public static MessageActionListener getItemListener(DropDownMessageViewHolder holder)
    {
        return holder.itemListener;
    }

    public static ActionListener getDropDownListener(DropDownMessageViewHolder holder)
    {
        return holder.dropDownListener;
    }

    @Override
    public void bind(final Chat chat, final ChatMessage2 message, final boolean isHighlighted)
    {
        super.bind(chat, message, isHighlighted);
        MessageCursorAdapter.bindLinkText(messageText, message.getText(), outgoing);
        // The text is capped at the chip width minus 28dp, so in wide mode it stays inside the
        // card's padding.
        messageText.setMaxWidth(getMaxChipWidth() - AppPrefs.dpToPx(28.0F));
        // Wraps the card unless it shows an image or options.
        boolean shrinkWrap;

        // The card image is shown only when the bot metadata has a display card with a non-null
        // image. Either way, the image visibility is set on each bind because holders are
        // recycled.
        BotMessage botMessage = message.getMsgMeta();
        if(botMessage != null && botMessage.getDisplayCard() != null && botMessage.getDisplayCard().getImage() != null)
        {
            iconView.setVisibility(View.VISIBLE);
            ImageLoader.load(iconView, botMessage.getDisplayCard().getImage(), 12.0F);
            shrinkWrap = false;
        }
        else
        {
            iconView.setVisibility(View.GONE);
            shrinkWrap = true;
        }
        // The click listener is set even when the image is hidden. It can only fire while the
        // image is visible, and it forwards the whole message.
        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                itemListener.onImageClick(message);
            }
        });

        // Old option views are cleared on every bind so a recycled holder neither piles up buttons
        // nor keeps those of its previous message.
        optionsLayout.removeAllViews();
        if(botMessage != null && botMessage.getDisplayCard() != null)
        {
            ArrayList<Hashtable<String, String>> options = botMessage.getDisplayCard().getPhrases();
            if (options != null && options.size() > 0) {
                optionsLayout.setVisibility(View.VISIBLE);
                for (int i = 0; i < options.size(); i++) {
                    // Each option map is read by its "text" key; a missing key gives a button with
                    // no text, which sends nothing when tapped.
                    String text = options.get(i).get("text");
                    View view = createOptionView(text);
                    optionsLayout.addView(view);
                }
                // Any non-empty option list forces full width, even without an image.
                shrinkWrap = false;
            }
        }

        RelativeLayout.LayoutParams params;
        // Shrink-wrap is used only when there is neither an image nor an option. The card then
        // takes the width of its text.
        if(shrinkWrap)
        {
            // Drops the tint a recycled holder may keep from a card.
            innerLayout.getBackground().clearColorFilter();
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        else
        {
            Drawable innerDrawable = innerLayout.getBackground();
            // SRC_ATOP paints the theme colour over the background's visible pixels and keeps its
            // shape.
            innerDrawable.setColorFilter(ThemeUtils.getThemeColor(innerLayout.getContext(), ResourceIds.primaryBackgroundColor), PorterDuff.Mode.SRC_ATOP);
            params = new RelativeLayout.LayoutParams(getMaxChipWidth(), LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        container.setLayoutParams(params);
    }

    @Override
    public void onClick(View v)
    {

    }

    public final View createOptionView(final String text)
    {
        // The button is inflated without a parent, so its root has no layout params from the XML.
        // Its container is given explicit wrap-content params instead.
        View view = LayoutInflater.from(itemView.getContext()).inflate(LayoutIds.livechat_item_button, null);
        FrameLayout.LayoutParams innerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout options_container = view.findViewById(IdRes.buttonContainer);
        options_container.setLayoutParams(innerParams);
        Drawable strokedrawable = ThemeUtils.createStrokedDrawable(0, ThemeUtils.getThemeColor(options_container.getContext(), ResourceIds.optionBackgroundColor), AppPrefs.dpToPx(20.0F), AppPrefs.dpToPx(1.5F), ThemeUtils.getThemeColor(options_container.getContext(), ResourceIds.optionStrokeColor));
        options_container.setBackground(strokedrawable);
        RelativeLayout container = view.findViewById(IdRes.container);
        TextView option = view.findViewById(IdRes.option);
        option.setTypeface(AppPrefs.getRegularTypeface());
        option.setText(text);
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (text == null) {
                    return;
                }
                // The reply carries the chosen text twice: once as the message body and once as
                // the "value" entry of an attachment whose "type" is "drop-down".
                Hashtable<String, String> attachment = new Hashtable<String, String>();
                attachment.put("type", "drop-down");
                attachment.put("value", text);
                dropDownListener.sendMessage(text, attachment);
            }
        });
        return view;
    }
}
