/*
 * Renders a bot chat message that asks for an email address. It shows a card with an optional
 * image and linked text and, when the message is the last one and carries an input card, a text
 * field with a send button. Typed text flows through onTextChanged into the tags held by the
 * shared formState adapter. Both bind and the send button read the value back from there, so a
 * rebound row keeps what was typed. The send button checks the stored value against the platform
 * email pattern, passes the trimmed address to presenter.sendMessage and clears the tags.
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
import app.helpers.ChatUtils;
import app.helpers.ThemeUtils;
import images.ImageLoader;

public class EmailFieldHolder extends MessageViewHolder implements TextWatcher {
    public ActionListener presenter;
    /**
     * Shared with the adapter; its tags table, keyed by "value", is the one store of the draft
     * that bind restores and the send button reads.
     */
    public MessageCursorAdapter formState;
    public MessageActionListener listener;

    public LinearLayout rootLayout;

    public ImageView iconView;
    public TextView titleView;

    public LinearLayout inputContainer;
    public EditText inputField;
    public RelativeLayout actionButton;
    public TextView errorView;

    public EmailFieldHolder(View itemView, boolean outgoing, ActionListener presenter, MessageCursorAdapter formState, MessageActionListener listener) {
        super(itemView, outgoing);
        this.presenter = presenter;
        this.formState = formState;
        this.listener = listener;

        rootLayout = itemView.findViewById(IdRes.emailCard);
        // Starts at the full chip width; bind replaces these params on every call.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getMaxChipWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        rootLayout.setLayoutParams(params);

        iconView = itemView.findViewById(IdRes.cardImage);
        titleView = itemView.findViewById(IdRes.cardText);
        onBubble(titleView);
        titleView.setTypeface(AppPrefs.getRegularTypeface());
        enableLinks(titleView);

        inputField = itemView.findViewById(IdRes.emailInput);

        inputField.setBackground(ThemeUtils.createStrokedDrawable(0, ThemeUtils.getThemeColor(inputField.getContext(), ResourceIds.formFieldColor), AppPrefs.dpToPx(4.0F), 0, 0));
        inputField.setTypeface(AppPrefs.getRegularTypeface());

        inputContainer = itemView.findViewById(IdRes.emailInputLayout);
        actionButton = itemView.findViewById(IdRes.sendButton);

        errorView = itemView.findViewById(IdRes.inputError);
        errorView.setTypeface(AppPrefs.getRegularTypeface());
    }

    @Override
    public void bind(Chat chat, final ChatMessage2 message, boolean isLast) {
        super.bind(chat, message, isLast);
        MessageCursorAdapter.bindLinkText(titleView, message.getText(), outgoing);
        // Leaves 28dp of the chip width for the card around the text; for example, a 600px chip at
        // density 2 gives the title at most 600 - 56 = 544px.
        titleView.setMaxWidth(getMaxChipWidth() - AppPrefs.dpToPx(28.0F));

        // Stays true only if neither the image nor the input area is shown, and then picks
        // wrap-content width at the end.
        boolean shrinkWrap = true;
        final BotMessage botMessage = message.getMsgMeta();

        if (null != botMessage && null != botMessage.getDisplayCard() && null != botMessage.getDisplayCard().getImage()) {
            iconView.setVisibility(View.VISIBLE);
            ImageLoader.load(iconView, botMessage.getDisplayCard().getImage(), 12f);
            shrinkWrap = false;
        } else {
            iconView.setVisibility(View.GONE);
        }
        // Set on every bind, even when the icon is hidden, so a recycled row reports the message
        // it now shows.
        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onImageClick(message);
            }
        });

        // Only the newest message gets the live field; older copies of the prompt hide it.
        if (isLast && null != botMessage && null != botMessage.getInputCard()) {
            inputContainer.setVisibility(View.VISIBLE);
            inputField.setHint(botMessage.getInputCard().getPlaceholder());
            Hashtable<String, String> tags = formState.getTags();
            String value = null != tags ? tags.get("value") : null;
            if (null != value && value.length() > 0) {
                // If this holder is already watching the field, setText also runs onTextChanged,
                // which rewrites the tags with the same text.
                inputField.setText(value);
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

            // Posted so focus and the soft keyboard are requested after this bind call has
            // returned.
            inputField.post(new Runnable() {
                @Override
                public void run() {
                    inputField.requestFocus();
                    ChatUtils.showKeyboard(inputField.getContext());
                }
            });

            String value2 = inputField.getText().toString().trim();
            boolean valid = value2.length() <= 0 || (android.util.Patterns.EMAIL_ADDRESS.matcher(value2).matches());
            updateError(!valid, botMessage);

            shrinkWrap = false;
            GradientDrawable shape = new GradientDrawable();
            float rad = AppPrefs.dpToPx(3.0F);
            // Pairs of x/y radii for the top-left, top-right, bottom-right and bottom-left
            // corners: the left corners stay square and the right ones round by 3dp.
            shape.setCornerRadii(new float[]{0, 0, rad, rad, rad, rad, 0, 0});
            shape.setColor(ThemeUtils.getThemeColor(actionButton.getContext(), ResourceIds.formAccentColor));
            ViewCompat.setBackground(actionButton, shape);
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the draft from the tags, not the field, so the check depends on
                    // onTextChanged having stored the latest text.
                    Hashtable<String, String> tags = formState.getTags();
                    String value = null != tags ? tags.get("value") : null;
                    // Null, blank or non-matching values all show the error and send nothing.
                    if (null == value || value.trim().length() <= 0 || !(android.util.Patterns.EMAIL_ADDRESS.matcher(value.trim()).matches())) {
                        updateError(true, botMessage);
                    } else {
                        Hashtable<String, String> userData = new Hashtable<>();
                        userData.put("type", "email");
                        userData.put("value", value.trim());
                        presenter.sendMessage(value.trim(), userData);
                        // Clears the draft so a later bind does not restore the sent address.
                        formState.setTags(null);
                    }
                }
            });
        } else {
            inputContainer.setVisibility(View.GONE);
        }

        // Wrap content for a text-only card; full chip width when an image or input area is
        // present.
        RelativeLayout.LayoutParams params = shrinkWrap
                ? new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                : new RelativeLayout.LayoutParams(getMaxChipWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        rootLayout.setLayoutParams(params);
    }

    /**
     * When isError is true, msg and its input card must be non-null; bind calls this only inside
     * the input-card branch. The card's first error string is shown, or the default invalid-email
     * text when that list is null or empty.
     */
    public final void updateError(boolean isError, BotMessage msg) {
        if (isError) {
            errorView.setVisibility(View.VISIBLE);
            ArrayList<String> msgs = msg.getInputCard().getError();
            if (null != msgs && msgs.size() > 0) {
                errorView.setText(String.valueOf(msgs.get(0)));
            } else {
                errorView.setText(StringRes.invalidEmailError);
            }
        } else {
            errorView.setVisibility(View.GONE);
        }
    }

    /**
     * Pairs with watchInput; while attached, every edit replaces the tags and hides the error.
     */
    public void unwatchInput() {
        inputField.removeTextChangedListener(EmailFieldHolder.this);
    }

    public void watchInput() {
        inputField.addTextChangedListener(EmailFieldHolder.this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Builds a fresh table each time, so the tags hold only "value" afterwards.
        Hashtable<String, String> tags = new Hashtable<>();
        tags.put("value", s.toString());
        formState.setTags(tags);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any edit hides a shown error until the next failed check.
        errorView.setVisibility(View.GONE);
    }
}
