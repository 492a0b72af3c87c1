/*
 * Shows a bot chat message that asks the user for a web address. The row has a label, an optional
 * image and, when input is enabled and the message has an input card, an edit field with an error
 * line and a submit button. While the watcher is attached, each keystroke copies the draft into
 * the adapter's tags under "value". Bind restores the draft from those tags, or else from the
 * card's preset value. Submit reads the tags, checks the trimmed value against Patterns.WEB_URL,
 * sends it and clears the tags.
 */
package app.chat.ui;

import androidx.core.view.ViewCompat;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Hashtable;

import app.chat.BotMessage;
import app.chat.Chat;
import app.chat.ChatMessage2;
import app.chat.list.MessageCursorAdapter;
import app.chat2.IdRes;
import app.chat2.ResourceIds;
import app.chat2.StringRes;
import app.chat4.AppPrefs;
import app.helpers.ChatUtils;
import app.helpers.ThemeUtils;
import images.ImageLoader;
import listeners.ActionListener;
import listeners.MessageActionListener;

/**
 * Chat row that collects a web address (the "url" input card), validates it with the platform web-url
 * pattern and sends it as a "url" payload. The typed text lives in the adapter's tags so it survives rebinding.
 */
public class EmailFieldViewHolder extends MessageViewHolder implements TextWatcher {

    public ImageView iconView;
    public TextView labelView;
    public EditText inputField;
    public LinearLayout inputContainer;
    public RelativeLayout submitContainer;
    public TextView errorView;
    public ActionListener actions;
    public MessageActionListener itemHandler;
    /**
     * Adapter whose tags hold the draft under key "value" between binds; the tags are set to null
     * after a successful send.
     */
    public MessageCursorAdapter valueStore;
    public LinearLayout rootLayout;

    public EmailFieldViewHolder(View itemView, boolean outgoing, ActionListener actions, MessageCursorAdapter valueStore, MessageActionListener itemHandler) {
        super(itemView, outgoing);
        this.actions = actions;
        this.valueStore = valueStore;
        this.itemHandler = itemHandler;
        rootLayout = itemView.findViewById(IdRes.emailFieldLayout);
        // The starting width is the full chip width; bind replaces these params on every call,
        // sometimes with wrap_content.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(getMaxChipWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        rootLayout.setLayoutParams(layoutParams);
        iconView = itemView.findViewById(IdRes.messageIcon);
        labelView = itemView.findViewById(IdRes.messageBody);
        onBubble(labelView);
        labelView.setTypeface(AppPrefs.getRegularTypeface());
        enableLinks(labelView);
        inputField = itemView.findViewById(IdRes.emailInput);
        inputField.setBackground(ThemeUtils.createStrokedDrawable(0, ThemeUtils.getThemeColor(inputField.getContext(), ResourceIds.inputBackgroundColor), AppPrefs.dpToPx(4f), 0, 0));
        inputField.setTypeface(AppPrefs.getRegularTypeface());
        inputContainer = itemView.findViewById(IdRes.emailInputLayout);
        submitContainer = itemView.findViewById(IdRes.submitLayout);
        errorView = itemView.findViewById(IdRes.errorText);
        errorView.setTypeface(AppPrefs.getRegularTypeface());

    }

    @Override
    public void bind(Chat chat, ChatMessage2 message, boolean showInput) {
        super.bind(chat, message, showInput);
        MessageCursorAdapter.bindLinkText(labelView, message.getText(), outgoing);
        labelView.setMaxWidth(getMaxChipWidth() - AppPrefs.dpToPx(28));
        // isShort stays false unless the input row is hidden and there is also no image.
        boolean isShort = false;
        boolean noImage;
        final BotMessage botMessage = message.getMsgMeta();
        // The image shows only when the metadata, its display card and the image are all present;
        // noImage then feeds the width choice at the end of bind.
        if (botMessage != null && botMessage.getDisplayCard() != null && botMessage.getDisplayCard().getImage() != null) {
            iconView.setVisibility(View.VISIBLE);
            ImageLoader.load(iconView, botMessage.getDisplayCard().getImage(), 12f);
            noImage = false;
        } else {
            iconView.setVisibility(View.GONE);
            noImage = true;
        }


        // The listener is replaced on every bind, so a recycled row always reports its current
        // message.
        iconView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                itemHandler.onImageClick(message);
            }
        });


        // The input row needs both showInput and an input card; otherwise it is hidden and the row
        // may shrink.
        if (showInput && botMessage != null && botMessage.getInputCard() != null) {
            inputContainer.setVisibility(View.VISIBLE);
            inputField.setHint(botMessage.getInputCard().getPlaceholder());
            String url = null;
            // Restore order: a non-empty draft in the tags wins, then the card's preset value,
            // else the field is cleared so a recycled view shows no leftover text.
            Hashtable<String, String> tags = valueStore.getTags();
            if (tags != null) {
                url = tags.get("value");
            }

            if (url != null && url.length() > 0) {
                inputField.setText(url);
                inputField.setSelection(inputField.getText().toString().length());
            } else if (botMessage.getInputCard().getValue() == null) {
                inputField.setText(null);
            } else {
                // Submit reads only the tags, so the preset is written there too; without this, an
                // unedited preset would fail the submit check as empty.
                Hashtable<String, String> values = new Hashtable<>();
                values.put("value", botMessage.getInputCard().getValue());
                valueStore.setTags(values);
                inputField.setText(botMessage.getInputCard().getValue());
                inputField.setSelection(inputField.getText().toString().length());
            }


            // Posting defers focus and the keyboard until after the current bind has returned.
            inputField.post(new Runnable() {
                @Override
                public void run() {
                    inputField.requestFocus();
                    ChatUtils.showKeyboard(inputField.getContext());
                }
            });


            // An empty field shows no error on bind; non-empty text such as "not a url" fails
            // WEB_URL and shows the error at once.
            String s = inputField.getText().toString().trim();
            showError((s.length() > 0 && !Patterns.WEB_URL.matcher(s).matches()), botMessage);


            GradientDrawable drawable = new GradientDrawable();
            float radius = AppPrefs.dpToPx(3f);
            // The radii are four (x, y) pairs in the order top-left, top-right, bottom-right,
            // bottom-left, so only the right-hand corners get the 3dp rounding.
            drawable.setCornerRadii(new float[]{0, 0, radius, radius, radius, radius, 0, 0});
            drawable.setColor(ThemeUtils.getThemeColor(submitContainer.getContext(), ResourceIds.sendButtonColor));
            ViewCompat.setBackground(submitContainer, drawable);

            submitContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Submit reads the tags rather than the field. The pattern is applied to the
                    // trimmed value, the one that is sent, as in the check on bind.
                    Hashtable<String, String> tags = valueStore.getTags();
                    String url = null;
                    if (tags != null) {
                        url = tags.get("value");
                    }
                    // Missing, blank or non-matching values show the error and send nothing; for
                    // example, " example.com " trims to "example.com" and passes.
                    if (url == null || url.trim().length() == 0 || !Patterns.WEB_URL.matcher(url.trim()).matches()) {
                        showError(true, botMessage);
                        return;
                    }

                    // The trimmed address is both the visible message text and the payload value,
                    // tagged with type "url".
                    Hashtable<String, String> payload = new Hashtable<>();
                    payload.put("type", "url");
                    payload.put("value", url.trim());
                    actions.sendMessage(url.trim(), payload);
                    // Clearing the tags keeps the next bind from restoring text that was already
                    // sent.
                    valueStore.setTags(null);
                }
            });


        } else {
            inputContainer.setVisibility(View.GONE);
            isShort = noImage;
        }

        // Wrap the content only when neither the input row nor an image is shown
        RelativeLayout.LayoutParams layoutParams = null;
        if (isShort) {
            layoutParams =
                    new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            layoutParams =
                    new RelativeLayout.LayoutParams(getMaxChipWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        rootLayout.setLayoutParams(layoutParams);
    }

    /**
     * While attached, each setText in bind also runs onTextChanged and afterTextChanged, rewriting
     * the tags and hiding the error; detaching stops that.
     */
    public void unbindTextWatcher() {
        inputField.removeTextChangedListener(this);
    }

    public void bindTextWatcher() {
        inputField.addTextChangedListener(this);
    }

    /**
     * Shows the card's first server-supplied error message when present, else the generic
     * invalid-url text. msg must have an input card when isError is true.
     */
    public final void showError(boolean isError, BotMessage msg) {

        if (isError) {
            errorView.setVisibility(View.VISIBLE);
            java.util.ArrayList<String> errors = msg.getInputCard().getError();
            if (errors != null && errors.size() > 0) {
                errorView.setText(String.valueOf(errors.get(0)));
            } else {
                errorView.setText(StringRes.invalidUrl);
            }
        } else {
            errorView.setVisibility(View.GONE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Each change replaces the whole tag table with a fresh one holding only "value", so any
        // other key stored there is dropped.
        Hashtable<String, String> tags = new Hashtable<>();
        tags.put("value", s.toString());
        valueStore.setTags(tags);

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any edit hides the error until the next bind check or submit shows it again.
        errorView.setVisibility(View.GONE);
    }


}
