/*
 * Renders a message that asks the user to pick a value, as a title with links, an optional image
 * and a button that opens a SlotPickerFragment. bind stores the message and fills the views. It
 * shows the button only when controls are allowed and the message carries an input card, and the
 * holder itself handles the button tap. The tap waits 200 ms and then hands the stored message's
 * metadata text to the fragment. The fragment's result is sent as a chat message through the
 * ActionListener.
 */
package app.chat.ui;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import java.util.Hashtable;

import app.chat.Chat;
import app.chat.ChatMessage2;
import app.chat.BotMessage;
import app.chat.list.MessageCursorAdapter;
import app.chat2.IdRes;
import app.chat2.ResourceIds;
import app.chat2.StringRes;
import app.chat4.AppPrefs;
import app.chat.ui2.SlotPickerFragment;
import app.helpers.ThemeUtils;
import images.ImageLoader;
import listeners.ActionListener;
import listeners.FormResultCallback;
import listeners.MessageActionListener;

public class PickerViewHolder extends MessageViewHolder implements View.OnClickListener{

    private ActionListener listener;
    private int mode;

    private MessageActionListener eventListener;

    private ChatMessage2 item;

    private LinearLayout container;

    private ImageView icon;
    private TextView titleText;

    private LinearLayout pickerLayout;
    private TextView valueText;

    public PickerViewHolder(View itemView, boolean outgoing, ActionListener listener, int mode,
                            MessageActionListener callback) {
        super(itemView, outgoing);

        setCallback(listener);
        this.listener = listener;
        this.mode = mode;
        this.eventListener = callback;

        container = itemView.findViewById(IdRes.pickerContainer);
        RelativeLayout.LayoutParams containerParams=new RelativeLayout.LayoutParams(getMaxChipWidth(), LinearLayout.LayoutParams.WRAP_CONTENT);
        container.setLayoutParams(containerParams);
        icon = itemView.findViewById(IdRes.cardImage);
        titleText = itemView.findViewById(IdRes.cardTitle);
        onBubble(titleText);
        titleText.setTypeface(AppPrefs.getBoldTypeface());
        enableLinks(titleText);

        pickerLayout = itemView.findViewById(IdRes.inputButton);
        pickerLayout.getBackground().setColorFilter(ThemeUtils.getThemeColor(pickerLayout.getContext(), ResourceIds.inputButtonColor), PorterDuff.Mode.SRC_ATOP);
        valueText = itemView.findViewById(IdRes.inputButtonText);
        valueText.setTypeface(AppPrefs.getRegularTypeface());
    }

    @Override
    public void bind(Chat chat, final ChatMessage2 message, boolean showControls) {
        super.bind(chat, message, showControls);

        // Kept so that the delayed picker in onClick reads the metadata of the message bound most
        // recently.
        item = message;

        MessageCursorAdapter.bindLinkText(titleText, message.getText(), outgoing);
        // Keeps the title 28 dp narrower than the card's maximum width.
        titleText.setMaxWidth(getMaxChipWidth() - AppPrefs.dpToPx(28f));
        boolean shrinkWrap = false;

        final BotMessage msgMeta = message.getMsgMeta();
        if (msgMeta != null && msgMeta.getDisplayCard() != null && msgMeta.getDisplayCard().getImage() != null) {
            icon.setVisibility(View.VISIBLE);
            ImageLoader.load(icon, msgMeta.getDisplayCard().getImage(), 12f);
        } else {
            icon.setVisibility(View.GONE);
            shrinkWrap = true;
        }

        // Image taps call eventListener directly, so the callback given to the constructor must be
        // non-null whenever the image can be tapped.
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eventListener.onImageClick(message);
            }
        });

        if (showControls && msgMeta != null && msgMeta.getInputCard() != null) {
            pickerLayout.setVisibility(View.VISIBLE);

            String hintText = msgMeta.getInputCard().getLabel();
            if (hintText == null) {
                valueText.setText(StringRes.pickerDefaultHint);
            } else {
                valueText.setText(hintText);
            }

            pickerLayout.setOnClickListener(this);
        } else {
            pickerLayout.setVisibility(View.GONE);
        }

        // The card shrinks to its content only when it has neither an image nor controls. An image
        // or controls keep it at the maximum chip width; for example, an image with showControls
        // false still gives the full width.
        RelativeLayout.LayoutParams params = shrinkWrap && !showControls ? new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                : new RelativeLayout.LayoutParams(getMaxChipWidth(), LinearLayout.LayoutParams.WRAP_CONTENT);
        container.setLayoutParams(params);
    }

    @Override
    public void onClick(View view) {
        // Only a tap on the picker button opens the fragment; any other view routed here is
        // ignored.
        if (view.getId() == pickerLayout.getId()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The serialised metadata of the message from the latest bind, passed to the
                    // fragment under the key data.
                    String slotData = item.getMsgMeta().toString();

                    // Requires the button's context to be an AppCompatActivity; any other context
                    // makes this cast throw a ClassCastException.
                    FragmentManager fm = ((AppCompatActivity) pickerLayout.getContext()).getSupportFragmentManager();
                    SlotPickerFragment fragment = new SlotPickerFragment();
                    fragment.setCallback(new FormResultCallback() {
                        @Override
                        public void onResult(String label, Hashtable data) {
                            // The picked result is dropped when no ActionListener was given.
                            if (listener != null) {
                                listener.sendMessage(label, data);
                            }
                        }
                    });

                    Bundle bundle = new Bundle();
                    bundle.putString("data", slotData);
                    fragment.setArguments(bundle);

                    // Adds the fragment over the activity's root content view and puts it on the
                    // back stack, so the back button removes it.
                    fm.beginTransaction().add(android.R.id.content, fragment).addToBackStack(null).commit();
                }
            }, 200);
        }
    }
}
