/*
 * Shows a chat message as an action bubble whose text, icon and tappable area depend on the rating
 * data in the message metadata. The constructor looks up and styles the views once. bind runs for
 * each message shown: it lets the base holder bind first, then picks one of three states. A
 * nonzero rating shows rating text with an icon, a non-empty rating message shows rating text, and
 * anything else shows default text and makes visible the action area that opens the chat.
 */
package app.chat.ui;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.chat.Chat;
import app.chat.ChatMessage2;
import app.chat2.DrawableIds;
import app.chat2.IdRes;
import app.chat2.ResourceIds;
import app.chat4.AppPrefs;
import app.helpers.ChatUtils;
import app.helpers.ThemeUtils;

public class ActionViewHolder2 extends MessageViewHolder {
    public LinearLayout rootLayout;
    public LinearLayout actionLayout;
    public TextView primaryText;
    public TextView secondaryText;

    public ActionViewHolder2(View view, boolean outgoing) {
        super(view, outgoing);
        rootLayout = (LinearLayout) view.findViewById(IdRes.actionRoot);
        // The root gets new wrap-content RelativeLayout params, which replace whatever size the
        // inflated layout gave it.
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        rootLayout.setLayoutParams(param);

        actionLayout = (LinearLayout) view.findViewById(IdRes.actionLayout);
        // SRC_ATOP keeps the background drawable's shape and alpha and paints the theme's action
        // color over it.
        actionLayout.getBackground().setColorFilter(ThemeUtils.getThemeColor(actionLayout.getContext(),ResourceIds.actionBackgroundColor), PorterDuff.Mode.SRC_ATOP);
        primaryText = (TextView) view.findViewById(IdRes.primaryText);
        onBubble(primaryText);
        primaryText.setTypeface(AppPrefs.getRegularTypeface());
        // Caps the text 28dp below the widest chip width that the base holder allows.
        primaryText.setMaxWidth(getMaxChipWidth()-AppPrefs.dpToPx(28));

        secondaryText = (TextView) view.findViewById(IdRes.secondaryText);
        secondaryText.setTypeface(AppPrefs.getMediumTypeface());
    }

    @Override
    public void bind(Chat chat,ChatMessage2 message, boolean isLatest) {
        super.bind(chat,message, isLatest);

        // Without metadata, rating stays 0 and ratingMessage stays null, so bind falls through to
        // the default branch below.
        int rating = 0;
        String ratingMessage = null;
        if(message.getMeta()!=null){
            rating = message.getMeta().getRating();
            ratingMessage = message.getMeta().getRatingMessage();
        }

        // The listener is attached on every bind, but the action layout is visible only in the
        // default branch, so only there can a tap open the chat.
        actionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                ChatUtils.openChat(actionLayout.getContext(),chat);
            }
        });
        Drawable iconType = null;
        // Only ratings 1 to 3 have an icon. Any other nonzero rating, such as 4, still takes the
        // rating branch and passes a null icon to showAttachment.
        switch (rating){
            case 1:
                iconType =  actionLayout.getContext().getResources().getDrawable(DrawableIds.iconType1);
                break;
            case 2:
                iconType =  actionLayout.getContext().getResources().getDrawable(DrawableIds.iconType2);
                break;
            case 3:
                iconType =  actionLayout.getContext().getResources().getDrawable(DrawableIds.iconType3);
                break;
        }
        // Rating takes precedence over the rating message: a message with rating 2 and a non-empty
        // rating message shows the action text for 2.
        if(rating != 0){
            primaryText.setText(ChatUtils.getActionText(actionLayout.getContext(), rating));
            showAttachment(iconType);
            actionLayout.setVisibility(View.GONE);
        }else if(ratingMessage != null && ratingMessage.length()>0) {
            primaryText.setText(ChatUtils.getRatingText(chat,primaryText.getContext()));
            actionLayout.setVisibility(View.GONE);
        }
        else {
            primaryText.setText(ChatUtils.getDefaultText(chat,primaryText.getContext()));
            actionLayout.setVisibility(View.VISIBLE);
        }
    }
}
