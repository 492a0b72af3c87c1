/*
 * Renders a bot chat message that asks for a password: an optional image, linked text and, on the
 * last message with an input card, a field with a show/hide toggle and a submit button. Typing
 * stores the plain text in the shared formState tags through onTextChanged, and bind restores it
 * from there. Unlike the send buttons that read the tags, submit checks the field's own text. It
 * then sends a fixed mask as the chat text, with the real text in the user data, and clears the
 * tags.
 */
package app.chat.ui;

import android.graphics.PorterDuff;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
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
import listeners.ActionListener;
import listeners.MessageActionListener;
import app.chat.list.MessageCursorAdapter;
import app.chat2.DrawableIds;
import app.chat2.IdRes;
import app.chat2.ResourceIds;
import app.chat2.StringRes;
import app.chat4.AppPrefs;
import app.helpers.ThemeUtils;
import images.ImageLoader;

public class PasswordFieldHolder extends MessageViewHolder implements TextWatcher {
    public ActionListener presenter;
    /**
     * Shared draft store; while the watcher is attached it holds the typed password under "value".
     */
    public MessageCursorAdapter formState;
    public MessageActionListener listener;

    public LinearLayout rootLayout;

    public ImageView iconView;
    public TextView titleView;
    public LinearLayout inputContainer;
    public EditText inputField;
    public LinearLayout submitButton;
    public TextView submitLabel;
    public RelativeLayout visibilityToggle;
    public ImageView visibilityIcon;
    public TextView errorView;

    public PasswordFieldHolder(View itemView, boolean outgoing, ActionListener presenter, MessageCursorAdapter formState, MessageActionListener listener) {
        super(itemView, outgoing);
        this.presenter = presenter;
        this.formState = formState;
        this.listener = listener;

        rootLayout = itemView.findViewById(IdRes.passwordCard);
        // Initial width only; bind sets the final layout params on each call.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getMaxChipWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        rootLayout.setLayoutParams(params);

        iconView = itemView.findViewById(IdRes.cardImage);
        titleView = itemView.findViewById(IdRes.cardText);
        onBubble(titleView);
        titleView.setTypeface(AppPrefs.getRegularTypeface());
        enableLinks(titleView);

        inputContainer = itemView.findViewById(IdRes.passwordInputLayout);

        inputField = itemView.findViewById(IdRes.passwordInput);

        inputField.setBackground(ThemeUtils.createStrokedDrawable(0, ThemeUtils.getThemeColor(inputField.getContext(), ResourceIds.formFieldColor), AppPrefs.dpToPx(4.0F), 0, 0));
        inputField.setTypeface(AppPrefs.getRegularTypeface());

        submitButton = itemView.findViewById(IdRes.passwordSubmitButton);
        // Tints the button's existing background with the form field colour; the label below uses
        // the accent colour.
        submitButton.getBackground().setColorFilter(ThemeUtils.getThemeColor(submitButton.getContext(), ResourceIds.formFieldColor), PorterDuff.Mode.SRC_ATOP);
        submitLabel = itemView.findViewById(IdRes.passwordSubmitText);
        submitLabel.setTextColor(ThemeUtils.getThemeColor(submitButton.getContext(), ResourceIds.formAccentColor));
        submitLabel.setTypeface(AppPrefs.getMediumTypeface());

        visibilityToggle = itemView.findViewById(IdRes.passwordToggle);
        visibilityIcon = itemView.findViewById(IdRes.passwordToggleIcon);
        visibilityIcon.setColorFilter(ThemeUtils.getThemeColor(visibilityIcon.getContext(), ResourceIds.passwordToggleColor), PorterDuff.Mode.SRC_ATOP);

        errorView = itemView.findViewById(IdRes.inputError);
        errorView.setTypeface(AppPrefs.getRegularTypeface());
    }

    @Override
    public void bind(Chat chat, final ChatMessage2 message, boolean isLast) {
        super.bind(chat, message, isLast);
        MessageCursorAdapter.bindLinkText(titleView, message.getText(), outgoing);
        // The text may use the chip width less 28dp; for a 600px chip at density 2 that is 600 -
        // 56 = 544px.
        titleView.setMaxWidth(getMaxChipWidth() - AppPrefs.dpToPx(28.0F));

        // Cleared when the image or the input area is shown, which selects the full chip width.
        boolean shrinkWrap = true;
        final BotMessage botMessage = message.getMsgMeta();

        if (null != botMessage && null != botMessage.getDisplayCard() && null != botMessage.getDisplayCard().getImage()) {
            iconView.setVisibility(View.VISIBLE);
            ImageLoader.load(iconView, botMessage.getDisplayCard().getImage(), 12f);
            shrinkWrap = false;
        } else {
            iconView.setVisibility(View.GONE);
        }
        // Set each bind so a recycled row reports the message it now holds.
        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onImageClick(message);
            }
        });

        // Field and submit button appear only on the newest message with an input card; both are
        // hidden otherwise.
        if (isLast && null != botMessage && null != botMessage.getInputCard()) {
            inputContainer.setVisibility(View.VISIBLE);
            inputField.setHint(botMessage.getInputCard().getPlaceholder());

            submitButton.setVisibility(View.VISIBLE);

            // Hides any error left over from an earlier bind of this recycled view.
            errorView.setVisibility(View.GONE);
            Hashtable<String, String> tags = formState.getTags();
            String value = null != tags ? tags.get("value") : null;
            // Only a stored draft is restored; unlike the other fields, no default value is taken
            // from the card.
            if (null != value && value.length() > 0) {
                // If the watcher is attached, setText also runs onTextChanged and writes the same
                // text back to the tags.
                inputField.setText(value);
                inputField.setSelection(inputField.getText().toString().length());
            } else {
                inputField.setText(null);
            }

            // Toggle state is read from the field itself: a null transformation method means the
            // text is shown plainly.
            visibilityToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Currently plain, so mask the text and show the hidden icon.
                    if (null == inputField.getTransformationMethod()) {
                        inputField.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        // Moves the cursor back to the end of the text after the change.
                        inputField.setSelection(inputField.getText().length());
                        visibilityIcon.setImageDrawable(visibilityIcon.getContext().getResources().getDrawable(DrawableIds.passwordHiddenIcon));
                        visibilityIcon.setColorFilter(ThemeUtils.getThemeColor(visibilityIcon.getContext(), ResourceIds.passwordToggleColor), PorterDuff.Mode.SRC_ATOP);
                    } else {
                        // Currently masked, so show plain text and the visible icon.
                        inputField.setTransformationMethod(null);
                        inputField.setSelection(inputField.getText().length());
                        visibilityIcon.setImageDrawable(visibilityIcon.getContext().getResources().getDrawable(DrawableIds.passwordVisibleIcon));
                        visibilityIcon.setColorFilter(ThemeUtils.getThemeColor(visibilityIcon.getContext(), ResourceIds.passwordToggleColor), PorterDuff.Mode.SRC_ATOP);
                    }
                }
            });

            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Checks the field directly, so any character counts, including spaces, and
                    // nothing is trimmed.
                    if (null == inputField || null == inputField.getText() || inputField.getText().length() <= 0) {
                        errorView.setVisibility(View.VISIBLE);
                        errorView.setText(StringRes.emptyPasswordError);
                    } else {
                        // A raw Hashtable that holds the field's own Editable under "value", not a
                        // String copy.
                        Hashtable userData = new Hashtable<>();
                        userData.put("type", "name");
                        userData.put("value", inputField.getText());
                        // The chat shows a mask instead of the entered password
                        presenter.sendMessage("********", userData);
                        // Clears the stored draft so the password is not restored on a later bind.
                        formState.setTags(null);
                    }
                }
            });

            // Setting this after the listeners still applies, since the width is chosen only at
            // the end.
            shrinkWrap = false;
        } else {
            inputContainer.setVisibility(View.GONE);
            submitButton.setVisibility(View.GONE);
        }

        // Wrap content for a text-only card; full chip width when an image or input area is
        // present.
        RelativeLayout.LayoutParams params = shrinkWrap
                ? new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                : new RelativeLayout.LayoutParams(getMaxChipWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        rootLayout.setLayoutParams(params);
    }

    /**
     * Pairs with watchInput; while attached, every edit copies the text into the tags and hides
     * the error.
     */
    public void unwatchInput() {
        inputField.removeTextChangedListener(PasswordFieldHolder.this);
    }

    public void watchInput() {
        inputField.addTextChangedListener(PasswordFieldHolder.this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Replaces the whole table on each keystroke, so "value" is its only key.
        Hashtable<String, String> tags = new Hashtable<>();
        tags.put("value", s.toString());
        formState.setTags(tags);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any edit hides the empty-password error until the next failed submit.
        errorView.setVisibility(View.GONE);
    }
}
