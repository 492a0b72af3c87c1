/*
 * Renders a chat message as a card with its text, an optional image and, for the first message
 * only, a button that opens a form. bind lays out the card from the message's metadata and decides
 * whether the container wraps its content or spans the full chip width. A tap on the button posts
 * a delayed task that shows FormFragment over the activity content, passing the metadata as a
 * string. The filled form is then sent on through the ActionListener given to the constructor.
 */
package app.chat.ui;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import java.util.Hashtable;

import app.chat.BotMessage;
import app.chat.Chat;
import app.chat.ChatMessage2;
import app.chat4.AppPrefs;
import app.chat.ui2.FormFragment;
import app.helpers.ThemeUtils;
import app.chat.list.MessageCursorAdapter;
import listeners.ActionListener;
import listeners.FormResultCallback;
import listeners.MessageActionListener;
import app.chat2.ResourceIds;
import app.chat2.IdRes;
import app.chat2.StringRes;
import images.ImageLoader;

public class FormCardHolder extends MessageViewHolder implements View.OnClickListener {

    public TextView titleView;
    public ImageView icon;
    public LinearLayout container;
    public LinearLayout formButton;
    public TextView buttonLabel;
    public ImageView buttonIcon;

    public ActionListener listener;
    public MessageActionListener actionListener;
    /**
     * Set by bind and read later by the delayed task in onClick, so that task uses whichever
     * message was bound last.
     */
    public ChatMessage2 message;

    public FormCardHolder(View view, boolean outgoing, ActionListener listener, int size, MessageActionListener actionListener) {
        super(view, outgoing);

        super.setCallback(listener);
        this.listener = listener;
        this.actionListener = actionListener;

        container = view.findViewById(IdRes.formCardLayout);
        icon = view.findViewById(IdRes.cardImage);

        titleView = view.findViewById(IdRes.messageBody);
        onBubble(titleView);
        titleView.setTypeface(AppPrefs.getRegularTypeface());

        formButton = view.findViewById(IdRes.formButton);
        // Tints the button's background drawable with the theme's card background color; SRC_ATOP
        // keeps the drawable's shape and recolors only its drawn pixels.
        formButton.getBackground().setColorFilter(ThemeUtils.getThemeColor(formButton.getContext(), ResourceIds.cardBackgroundColor), PorterDuff.Mode.SRC_ATOP);

        buttonLabel = view.findViewById(IdRes.formButtonText);
        buttonLabel.setTypeface(AppPrefs.getMediumTypeface());

        buttonIcon = view.findViewById(IdRes.formButtonIcon);
        buttonIcon.setColorFilter(ThemeUtils.getThemeColor(view.getContext(), ResourceIds.formAccentColor));

        enableLinks(titleView);
    }

    @Override
    public void bind(Chat chat, final ChatMessage2 message, boolean isFirstMessage) {
        super.bind(chat, message, isFirstMessage);

        this.message = message;

        // Wrap the card width when there is neither an image nor a form button
        boolean shrinkWrap = true;
        // The text is limited to the chip width less 28 dp, recomputed on every bind.
        titleView.setMaxWidth(getMaxChipWidth() - AppPrefs.dpToPx(28.0F));

        MessageCursorAdapter.bindLinkText(titleView, message.getText(), outgoing);

        BotMessage msgMeta = message.getMsgMeta();

        if(msgMeta != null && msgMeta.getDisplayCard() != null && msgMeta.getDisplayCard().getImage() != null) {
            shrinkWrap = false;
            icon.setVisibility(View.VISIBLE);

            ImageLoader.load(icon, msgMeta.getDisplayCard().getImage(), 12.0F);
        } else {
            icon.setVisibility(View.GONE);
        }

        // The listener is attached even when the image is hidden, but a GONE view gets no taps, so
        // it only fires while an image is shown.
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FormCardHolder.this.actionListener.onImageClick(message);
            }
        });

        // Only the first message gets the form button, and only when it carries an input card.
        if(isFirstMessage && msgMeta != null && msgMeta.getInputCard() != null) {
            String label = msgMeta.getInputCard().getLabel();

            // A missing label falls back to the default button string resource.
            if(label == null) {
                buttonLabel.setText(StringRes.formDefaultButton);
            } else {
                buttonLabel.setText(label);
            }

            formButton.setVisibility(View.VISIBLE);

            // The holder itself handles the tap, and onClick filters by the button's id.
            formButton.setOnClickListener(this);

            shrinkWrap = false;
        } else {
            formButton.setVisibility(View.GONE);
        }

        // Example: a text-only message gives WRAP_CONTENT on both axes; with an image or the
        // button, the width is fixed at getMaxChipWidth() and only the height wraps.
        RelativeLayout.LayoutParams params = shrinkWrap ? new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT) : new RelativeLayout.LayoutParams(getMaxChipWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        container.setLayoutParams(params);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == formButton.getId()) {
            // The form opens 200 ms after the tap, on a Handler bound to the calling thread's
            // looper, which is the main thread for a click.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The form receives the metadata's toString form under the "data" key; msgMeta
                    // is dereferenced without a null check.
                    String data = message.getMsgMeta().toString();
                    // The view's context must be an AppCompatActivity, or this cast throws
                    // ClassCastException.
                    AppCompatActivity activity = (AppCompatActivity) formButton.getContext();
                    FragmentManager fragmentManager = activity.getSupportFragmentManager();

                    FormFragment fragment = new FormFragment();
                    fragment.setFormResultCallback(new FormResultCallback() {
                        @Override
                        public void onResult(String form, Hashtable data) {
                            // Form results are dropped when no ActionListener was given.
                            if(listener != null) {
                                listener.sendMessage(form, data);
                            }
                        }
                    });

                    Bundle bundle = new Bundle();
                    bundle.putString("data", data);

                    fragment.setArguments(bundle);

                    // Adds the fragment over the whole activity content and puts the transaction
                    // on the back stack, so Back removes the form.
                    fragmentManager.beginTransaction().add(android.R.id.content, fragment).addToBackStack(null).commit();
                }
            }, 200);
        }
    }
}
