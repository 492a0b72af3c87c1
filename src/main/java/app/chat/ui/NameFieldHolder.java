/*
 * Renders a bot chat message that asks for a name, with an optional image, linked text and, on the
 * last message with an input card, a text field and a tinted send button. Edits go through
 * onTextChanged into the tags of the shared formState adapter. bind restores the draft from those
 * tags or seeds them from the card's default value. The send button accepts any non-blank stored
 * value, sends it trimmed with type "name" through presenter.sendMessage, and then clears the
 * tags.
 */
package app.chat.ui;

import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import java.util.ArrayList;
import java.util.Hashtable;

import app.chat.BotMessage;
import app.chat.Chat;
import app.chat.ChatMessage2;
import listeners.ActionListener;
import listeners.MessageActionListener;
import app.chat.list.MessageCursorAdapter;
import app.chat2.IdRes;
import app.chat2.ResourceIds;
import app.chat2.StringRes;
import app.chat4.AppPrefs;
import app.helpers.ThemeUtils;
import app.helpers.ChatUtils;
import images.ImageLoader;

public class NameFieldHolder extends MessageViewHolder implements TextWatcher {
    public ActionListener presenter;
    /**
     * Shared draft store; the "value" tag carries the typed name between binds and into the send
     * button.
     */
    public MessageCursorAdapter formState;
    public MessageActionListener listener;

    public LinearLayout rootLayout;

    public ImageView iconView;
    public TextView titleView;

    public LinearLayout inputContainer;
    public EditText inputField;
    public RelativeLayout actionButton;
    public ImageView tintedIcon;
    public TextView errorView;

    public NameFieldHolder(View itemView, boolean outgoing, ActionListener presenter, MessageCursorAdapter formState, MessageActionListener listener) {
        super(itemView, outgoing);
        this.presenter = presenter;
        this.formState = formState;
        this.listener = listener;

        rootLayout = itemView.findViewById(IdRes.nameCard);
        // Initial width only; bind sets the real width from what it shows.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getMaxChipWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        rootLayout.setLayoutParams(params);

        iconView = itemView.findViewById(IdRes.cardImage);
        titleView = itemView.findViewById(IdRes.cardText);
        onBubble(titleView);
        titleView.setTypeface(AppPrefs.getRegularTypeface());
        enableLinks(titleView);

        inputField = itemView.findViewById(IdRes.nameInput);

        inputField.setBackground(ThemeUtils.createStrokedDrawable(0, ThemeUtils.getThemeColor(inputField.getContext(), ResourceIds.formFieldColor), AppPrefs.dpToPx(4.0F), 0, 0));
        inputField.setTypeface(AppPrefs.getRegularTypeface());

        inputContainer = itemView.findViewById(IdRes.nameInputLayout);
        actionButton = itemView.findViewById(IdRes.sendButton);

        tintedIcon = itemView.findViewById(IdRes.sendIcon);
        // Tints the send arrow once here, since bind never changes it.
        tintedIcon.setColorFilter(ThemeUtils.getThemeColor(tintedIcon.getContext(), ResourceIds.sendIconColor));

        errorView = itemView.findViewById(IdRes.inputError);
        errorView.setTypeface(AppPrefs.getRegularTypeface());
    }

    @Override
    public void bind(Chat chat, final ChatMessage2 message, boolean isLast) {
        super.bind(chat, message, isLast);
        MessageCursorAdapter.bindLinkText(titleView, message.getText(), outgoing);
        // Caps the text at the chip width minus 28dp; at density 3 and a 900px chip that is 900 -
        // 84 = 816px.
        titleView.setMaxWidth(getMaxChipWidth() - AppPrefs.dpToPx(28.0F));

        // Turns false when the image or input area is shown, which widens the card to the full
        // chip width.
        boolean shrinkWrap = true;
        final BotMessage botMessage = message.getMsgMeta();

        if (null != botMessage && null != botMessage.getDisplayCard() && null != botMessage.getDisplayCard().getImage()) {
            iconView.setVisibility(View.VISIBLE);
            ImageLoader.load(iconView, botMessage.getDisplayCard().getImage(), 12f);
            shrinkWrap = false;
        } else {
            iconView.setVisibility(View.GONE);
        }
        // Re-set on each bind so a recycled row reports its current message.
        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onImageClick(message);
            }
        });

        // The field appears only on the newest message; earlier name prompts hide it.
        if (isLast && null != botMessage && null != botMessage.getInputCard()) {
            inputContainer.setVisibility(View.VISIBLE);
            inputField.setHint(botMessage.getInputCard().getPlaceholder());
            // Hides an error left by a previous bind of this recycled view.
            errorView.setVisibility(View.GONE);
            Hashtable<String, String> tags = formState.getTags();
            String value = null != tags ? tags.get("value") : null;
            // Order of sources: stored draft, then the card's default value (copied into the tags
            // so a send without typing still finds it), then an empty field. Example: with no
            // draft and a default of "Sam", both the tags and the field become "Sam".
            if (null != value && value.length() > 0) {
                // When this holder is watching the field, setText also fires onTextChanged and
                // rewrites the tags with the same text.
                inputField.setText(value);
                // Puts the cursor after the restored text.
                inputField.setSelection(inputField.getText().toString().length());
            } else if (null != botMessage.getInputCard().getValue()) {
                tags = new Hashtable<>();
                tags.put("value", botMessage.getInputCard().getValue());
                formState.setTags(tags);
                inputField.setText(botMessage.getInputCard().getValue());
                inputField.setSelection(inputField.getText().toString().length());
            } else {
                inputField.setText(null);
            }

            // Posted so focus and the keyboard are requested after bind has finished.
            inputField.post(new Runnable() {
                @Override
                public void run() {
                    inputField.requestFocus();
                    ChatUtils.showKeyboard(inputField.getContext());
                }
            });

            shrinkWrap = false;
            GradientDrawable shape = new GradientDrawable();
            float rad = AppPrefs.dpToPx(3.0F);
            // Radii come in x/y pairs from top-left clockwise: square left corners, 3dp rounding
            // on the right.
            shape.setCornerRadii(new float[]{0, 0, rad, rad, rad, rad, 0, 0});
            shape.setColor(ThemeUtils.getThemeColor(actionButton.getContext(), ResourceIds.formAccentColor));
            ViewCompat.setBackground(actionButton, shape);
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The value comes from the tags, so it is only current while the text watcher
                    // is attached.
                    Hashtable<String, String> tags = formState.getTags();
                    String value = null != tags ? tags.get("value") : null;
                    // Only emptiness is checked: "   " fails, while " Ann " is sent as "Ann".
                    if (null == value || value.trim().length() <= 0) {
                        errorView.setVisibility(View.VISIBLE);
                        // bind entered this branch only with a non-null input card, so this call
                        // has one. Its first error string is shown, or the default name error if
                        // there is none.
                        ArrayList<String> msgs = botMessage.getInputCard().getError();
                        if (null != msgs && msgs.size() > 0) {
                            errorView.setText(String.valueOf(msgs.get(0)));
                        } else {
                            errorView.setText(StringRes.invalidNameError);
                        }
                    } else {
                        Hashtable<String, String> userData = new Hashtable<>();
                        userData.put("type", "name");
                        userData.put("value", value.trim());
                        presenter.sendMessage(value.trim(), userData);
                        // Drops the draft so the sent name is not restored on a later bind.
                        formState.setTags(null);
                    }
                }
            });
        } else {
            inputContainer.setVisibility(View.GONE);
        }

        // Wrap content for a bare text card; full chip width otherwise.
        RelativeLayout.LayoutParams params = shrinkWrap
                ? new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                : new RelativeLayout.LayoutParams(getMaxChipWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        rootLayout.setLayoutParams(params);
    }

    /**
     * Pairs with watchInput; while attached, each edit rewrites the tags and clears the error.
     */
    public void unwatchInput() {
        inputField.removeTextChangedListener(NameFieldHolder.this);
    }

    public void watchInput() {
        inputField.addTextChangedListener(NameFieldHolder.this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Replaces the whole table, leaving "value" as the only key.
        Hashtable<String, String> tags = new Hashtable<>();
        tags.put("value", s.toString());
        formState.setTags(tags);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Typing hides the error until the next failed send.
        errorView.setVisibility(View.GONE);
    }
}
