package app.chat.ui;

import android.graphics.PorterDuff;
import android.os.Bundle;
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
import app.chat.ChatMessage2;
import app.chat.Chat;
import app.chat.list.MessageCursorAdapter;
import app.chat.ui2.ChatFormFragment;
import app.chat2.IdRes;
import app.chat2.ResourceIds;
import app.chat2.StringRes;
import app.chat4.AppPrefs;
import listeners.ActionListener;
import listeners.FormResultCallback;
import listeners.MessageActionListener;
import app.helpers.ThemeUtils;
import images.ImageLoader;

/**
 * Message row showing text, an optional card image and an optional action button that opens a
 * form.
 */
public class ActionViewHolder extends MessageViewHolder implements View.OnClickListener {

    public LinearLayout container;
    public ImageView iconView;
    public TextView titleView;
    public TextView buttonText;
    public ImageView buttonIcon;
    public LinearLayout buttonContainer;
    public ActionListener actionListener;
    public MessageActionListener clickListener;
    public ChatMessage2 currentItem;

    public ActionViewHolder(View itemView, boolean outgoing, ActionListener processor, int maxChipWidth, MessageActionListener clickListener) {
        super(itemView, outgoing);
        super.setCallback(processor);
        this.actionListener = processor;
        this.clickListener = clickListener;
        container = (LinearLayout) itemView.findViewById(IdRes.actionMessageLayout);
        iconView = (ImageView) itemView.findViewById(IdRes.actionMessageImage);



        titleView = (TextView) itemView.findViewById(IdRes.actionMessageText);
        onBubble(titleView);
        titleView.setTypeface(AppPrefs.getRegularTypeface());
        enableLinks(titleView);

        buttonContainer = (LinearLayout) itemView.findViewById(IdRes.actionButtonLayout);
        // The button background's existing drawable is tinted in place. The layout must supply a
        // background, or this call fails.
        buttonContainer.getBackground().setColorFilter(ThemeUtils.getThemeColor(buttonContainer.getContext(),ResourceIds.actionButtonBackground), PorterDuff.Mode.SRC_ATOP);
        buttonText = (TextView) itemView.findViewById(IdRes.actionButtonText);
        buttonText.setTypeface(AppPrefs.getBoldTypeface());
        buttonIcon = (ImageView)itemView.findViewById(IdRes.actionButtonIcon);
        buttonIcon.setColorFilter(ThemeUtils.getPrimaryThemeColor(itemView.getContext()));

    }

    @Override
    public void bind(Chat message, ChatMessage2 item, boolean showContainer) {
        super.bind(message, item, showContainer);
        this.currentItem = item;
        MessageCursorAdapter.bindLinkText(titleView, item.getText(), this.outgoing);
        // The 28dp is taken off the chip width for padding around the text.
        titleView.setMaxWidth(getMaxChipWidth()-AppPrefs.dpToPx(28f));

        RelativeLayout.LayoutParams params = null;
        // The row wraps its content unless an image or the button is shown. In that case it takes
        // the full chip width.
        boolean shrinkWrap=true;
        BotMessage msgMeta = item.getMsgMeta();
        if(msgMeta != null && msgMeta.getDisplayCard() != null  && msgMeta.getDisplayCard().getImage() != null) {
            shrinkWrap = false;
            iconView.setVisibility(View.VISIBLE);
            ImageLoader.load(iconView, msgMeta.getDisplayCard().getImage(), 12f);
        }else{
            iconView.setVisibility(View.GONE);
        }

        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onImageClick(item);
            }
        });


        if(showContainer && msgMeta != null && msgMeta.getInputCard() != null) {
            shrinkWrap = false;
            buttonContainer.setVisibility(View.VISIBLE);
            String label = msgMeta.getInputCard().getLabel();
            if(label == null) {
                buttonText.setText(StringRes.defaultActionLabel);
            }else{
                buttonText.setText(label);
            }

            // The button is clickable only for chats not in state 3 or 4. In those states it is
            // hidden.
            if(message != null && message.getState() != 4 && message.getState() != 3){
                buttonContainer.setOnClickListener(this);
            }else{
                buttonContainer.setVisibility(View.GONE);
            }
        }else{
            buttonContainer.setVisibility(View.GONE);
        }

        if(shrinkWrap) {
            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }else {
            params = new RelativeLayout.LayoutParams(getMaxChipWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        container.setLayoutParams(params);

    }

    @Override
    public void onClick(View v) {
        if(v.getId() == buttonContainer.getId()) {
            // The serialized message metadata is passed to the form as the "data" argument.
            String json = currentItem.getMsgMeta().toString();
            ChatFormFragment fragment = new ChatFormFragment();
            // This assumes the view's context is an AppCompatActivity. Any other context fails the
            // cast.
            FragmentManager fragmentManager = ((AppCompatActivity)buttonContainer.getContext()).getSupportFragmentManager();
            Bundle args = new Bundle();
            args.putString("data", json);
            fragment.setArguments(args);
            fragmentManager.beginTransaction().add(android.R.id.content, fragment).addToBackStack(ChatFormFragment.class.getName()).commit();
            // The listener is attached after the commit is queued. It forwards the result only
            // when the form id and map are both non-null.
            fragment.setResultListener(new FormResultCallback() {
                @Override
                public void onResult(String formId,Hashtable map) {
                    if(actionListener!=null && formId!=null && map!=null) {
                        actionListener.sendMessage(formId,map);
                    }
                }
            });
        }
    }

}
