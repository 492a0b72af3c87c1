/*
 * Binds one chat message row inside a RecyclerView. The constructor looks up every child view
 * once. Each bind call then hides the optional parts (suggestion list, chips, card, attachment),
 * resets margins and fills text and time. It then follows one of two branches, chosen by the
 * outgoing flag. One branch shows the avatar, message colour and quick-reply controls for the
 * latest message. The other shows a placeholder or message text with a delivery status. Quick
 * replies are drawn as chips added straight into a FlowLayout when the theme string is VERTICAL,
 * or otherwise as a horizontal list driven by one of three inner adapters. Every click goes to the
 * ActionListener in callback, which is read and null-checked at click time. The bottom margin and
 * the avatar's visibility, by contrast, are read during bind, so they must be set before it.
 */
package app.chat.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zoho.livechat.android.provider.ChatContract;
import com.zoho.livechat.android.ui.customviews.FlowLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;

import app.chat.Agent;
import app.chat.Chat;
import app.chat.ChatMessage2;
import app.chat2.DrawableIds;
import app.chat2.IdRes;
import app.chat2.LayoutIds;
import app.chat2.ResStyles;
import app.chat2.ResourceIds;
import app.chat2.StringRes;
import app.chat4.AppPrefs;
import app.config.ApiConfig;
import app.helpers.ChatRepository;
import app.helpers.ChatUtils;
import app.helpers.LinkMovementHelper;
import app.helpers.ThemeUtils;
import app.emoji.EmojiParser;
import images.ImageLoader;
import listeners.ActionListener;

/**
 * One holder is reused across many rows, so every view it shows conditionally is reset at the top
 * of bind rather than assumed hidden.
 */
public class MessageViewHolder extends RecyclerView.ViewHolder{

    /**
     * Picks the bind branch: true binds the avatar, coloured message text and quick replies; false
     * binds the status row and the placeholder fallback.
     */
    public boolean outgoing;
    /**
     * Pixel bottom margin copied onto the bubble on every bind; it stays zero until
     * setBottomMargin is called.
     */
    public int bottomMargin;
    /**
     * Only stored and returned by this class; nothing here reads it when drawing.
     */
    public boolean selected;
    public ImageView avatar;
    public RelativeLayout avatarContainer;
    public RelativeLayout bubbleContainer;
    public LinearLayout textContainer;
    public TextView messageText;

    public LinearLayout timeContainer;
    public TextView timeText;

    public LinearLayout statusContainer;
    public TextView statusText;
    public ImageView statusIcon;

    /**
     * Horizontal list used for quick replies when the theme string is not VERTICAL; bind gives it
     * a new adapter each time it is shown.
     */
    public RecyclerView suggestionList;
    /**
     * Built once per holder and reattached to the same suggestionList on each bind, so it is never
     * shared between two RecyclerViews.
     */
    public LinearLayoutManager horizontalLayoutManager;

    /**
     * Chip container used when the theme string is VERTICAL; bind removes its old children before
     * adding new chips, so rebinding never stacks chips.
     */
    public FlowLayout chipsLayout;

    /**
     * Card shown for a skippable operator selection or a skippable input card; its click handler
     * differs between those two cases.
     */
    public CardView cardView;
    public LinearLayout cardContainer;
    public RelativeLayout cardButton;
    public TextView labelText;

    public RelativeLayout attachmentContainer;
    public ImageView attachmentIcon;
    /**
     * Receiver of all clicks from chips, list items and the card; it may be null, so each click
     * checks it first.
     */
    public ActionListener callback;


    /**
     * Looks up each child view once so bind only updates them; typefaces are applied here, not per
     * bind, since they never change per message.
     */
    public MessageViewHolder(View itemView, boolean outgoing) {
        super(itemView);
        this.outgoing = outgoing;
        bubbleContainer = itemView.findViewById(IdRes.bubbleContainer);
        avatar = itemView.findViewById(IdRes.avatar);
        avatarContainer = itemView.findViewById(IdRes.avatarContainer);
        timeContainer = (LinearLayout)itemView.findViewById(IdRes.timeContainer);
        timeText = (TextView) itemView.findViewById(IdRes.timeText);
        timeText.setTypeface(AppPrefs.getRegularTypeface());
        textContainer = (LinearLayout)itemView.findViewById(IdRes.textContainer);
        messageText =(TextView) itemView.findViewById(IdRes.messageText);
        messageText.setTypeface(AppPrefs.getRegularTypeface());

        suggestionList = (RecyclerView) itemView.findViewById(IdRes.suggestionList);
        // A horizontal, non-reversed layout manager, so quick-reply items scroll sideways in list
        // order.
        horizontalLayoutManager = new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false);

        chipsLayout = (FlowLayout) itemView.findViewById(IdRes.chipsLayout);
        // The LinearLayout params replace whatever params the inflated layout gave the flow
        // layout, adding a 15dp gap below the chips.
        LinearLayout.LayoutParams chipsPars = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        chipsPars.setMargins(0,0,0, AppPrefs.dpToPx(15f));
        chipsLayout.setLayoutParams(chipsPars);

        cardView = (CardView) itemView.findViewById(IdRes.cardView);
        cardContainer = (LinearLayout)itemView.findViewById(IdRes.cardContainer);
        cardButton = (RelativeLayout) itemView.findViewById(IdRes.cardButton);
        labelText = (TextView) itemView.findViewById(IdRes.cardLabel);
        labelText.setTypeface(AppPrefs.getRegularTypeface());

        attachmentContainer = itemView.findViewById(IdRes.attachmentContainer);
        attachmentIcon = itemView.findViewById(IdRes.attachmentIcon);

        statusContainer = (LinearLayout)itemView.findViewById(IdRes.statusContainer);
        statusText = (TextView) itemView.findViewById(IdRes.statusText);
        statusText.setTypeface(AppPrefs.getRegularTypeface());
        statusIcon = itemView.findViewById(IdRes.statusIcon);

    }

    /**
     * Texts that sit on the bubble are in ChatText.OnBubble, the incoming side's colours; on the
     * outgoing side they take that side's text style, keeping their typeface.
     */
    public void onBubble(TextView... texts) {
        // Only outgoing holders are restyled; for others the call does nothing.
        if (!outgoing) {
            return;
        }
        for (TextView text : texts) {
            // setTextAppearance can replace the typeface with the one in the style, so the current
            // one is saved first and restored right after.
            Typeface typeface = text.getTypeface();
            text.setTextAppearance(text.getContext(), ResStyles.outgoingMessageText);
            text.setTypeface(typeface);
        }
    }

    /**
     * Limits chip width: vertical-mode chip text gets this 270dp minus 10dp, so a label wraps past
     * 260dp.
     */
    public int getMaxChipWidth(){
        return AppPrefs.dpToPx(270f);
    }


    public RelativeLayout getBubbleContainer() {
        return bubbleContainer;
    }

    /**
     * Static accessor used by the inner click listeners to reach this holder's avatar.
     */
    public static ImageView getAvatar(MessageViewHolder holder) {
        return holder.avatar;
    }

    /**
     * Builds the rounded, stroked background that showAttachment puts behind the attachment icon;
     * a fresh drawable is made on each call.
     */
    public final GradientDrawable createCardBackground(Context context){
        GradientDrawable gradientDrawable = new GradientDrawable();
        float bubbleCornerRadius = AppPrefs.dpToPx(20f);
        // The eight values are x/y radius pairs for top-left, top-right, bottom-right and
        // bottom-left, so only the bottom-right corner is tight at 3dp and the other three are
        // 20dp.
        gradientDrawable.setCornerRadii(new float[]{bubbleCornerRadius,bubbleCornerRadius,bubbleCornerRadius,bubbleCornerRadius,AppPrefs.dpToPx(3f),AppPrefs.dpToPx(3f),bubbleCornerRadius,bubbleCornerRadius});
        gradientDrawable.setColor(ThemeUtils.getThemeColor(context, ResourceIds.attachmentBubbleColor));
        // A 0.67dp border in the theme's attachment stroke colour, converted to whole pixels by
        // dpToPx.
        gradientDrawable.setStroke(AppPrefs.dpToPx(0.67f),ThemeUtils.getThemeColor(context, ResourceIds.attachmentBubbleStrokeColor));
        return gradientDrawable;
    }

    public ImageView getStatusIcon() {
        return statusIcon;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isOutgoing() {
        return outgoing;
    }

    /**
     * Static accessor read by every click listener at click time, so a callback set after bind
     * still receives clicks.
     */
    public static ActionListener getCallback(MessageViewHolder holder) {
        return holder.callback;
    }

    /**
     * Picks the avatar image for a message: a theme-dependent default, an error image, or a remote
     * image loaded over the default. Runs only while the avatar is visible, so setAvatarVisibility
     * must come first.
     */
    public final void bindAvatar(ChatMessage2 chatMessage){

        // When the avatar is hidden, nothing is tinted or loaded, which also spares a network
        // request for rows without an avatar.
        if(avatar.getVisibility() == View.VISIBLE) {
            // SRC_ATOP paints the theme colour over the background's opaque pixels only, so its
            // shape is kept.
            avatar.getBackground().setColorFilter(ThemeUtils.getThemeColor(avatar.getContext(), ResourceIds.avatarBackgroundColor), PorterDuff.Mode.SRC_ATOP);

            Drawable icon;
            // Bot messages always get the bot icon; other senders get the dark or light default
            // depending on whether the theme mode equals DARK, ignoring case.
            icon = chatMessage.isBot() ? ContextCompat.getDrawable(avatarContainer.getContext(), DrawableIds.botAvatar) :
                   "DARK".equalsIgnoreCase(ThemeUtils.getThemeMode(avatarContainer.getContext())) ? ContextCompat.getDrawable(avatarContainer.getContext(), DrawableIds.avatarDark) : ContextCompat.getDrawable(avatarContainer.getContext(), DrawableIds.avatarLight);

            avatar.setImageDrawable(icon);
            // A message with an error in its meta, from a sender whose id starts with "$", gets
            // the themed error avatar, and no remote image is requested.
            if(chatMessage.getMsgMeta() != null && chatMessage.getMsgMeta().getError() != null && chatMessage.getSender() != null && chatMessage.getSender().startsWith("$")) {
                Drawable errorDrawable = ThemeUtils.getThemeMode(avatar.getContext()).equalsIgnoreCase("DARK") ? ContextCompat.getDrawable(avatarContainer.getContext(), DrawableIds.errorAvatarDark) : ContextCompat.getDrawable(avatarContainer.getContext(), DrawableIds.errorAvatarLight);
                avatar.setImageDrawable(errorDrawable);
            }
            else if(chatMessage.getSender() != null && !chatMessage.getSender().equals("form_sender")) {

                // Reached only for a non-null sender other than form_sender; a null sender keeps
                // the default icon set above.
                String imageUrl = ApiConfig.getAvatarUrl(chatMessage.getSender(), chatMessage.isBot());

                // The default icon and sender are passed to the loader along with the listener,
                // which decides what ends up in the view.
                ImageLoader.load(avatar, imageUrl, null, false, true, new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // On failure the default icon chosen above is put back; returning true
                        // tells Glide the listener handled it.
                        avatar.setImageDrawable(icon);
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // The image is applied only when the model Glide reports is the same
                        // String object as this call's URL; returning true stops Glide from
                        // setting the target itself.
                        if (model == imageUrl) {
                            avatar.setImageDrawable(resource);
                        }
                        return true;
                    }
                },icon,chatMessage.getSender());
            }


        }
    }

    /**
     * Fills the row for one message. chat may be null and then disables quick replies. Only when
     * isLatest is true can the suggestions, options and card appear.
     */
    public void bind(Chat chat,ChatMessage2 chatMessage2,boolean isLatest){

        // A recycled holder may still show controls from its previous message, so every optional
        // part starts hidden and is reshown only if this message needs it.
        suggestionList.setVisibility(View.GONE);
        chipsLayout.setVisibility(View.GONE);
        cardView.setVisibility(View.GONE);
        attachmentContainer.setVisibility(View.GONE);
        // The bubble's margins are reset to zero except the bottom, which takes bottomMargin as
        // set before this call.
        LinearLayout.LayoutParams bubbleparms = (LinearLayout.LayoutParams) bubbleContainer.getLayoutParams();
        bubbleparms.setMargins(0,0,0,bottomMargin);
        // Start/end margins exist from API 17; when set they take the place of left/right once the
        // layout direction is resolved, so they are cleared too.
        if (Build.VERSION.SDK_INT >= 17) {
            bubbleparms.setMarginStart(0);
            bubbleparms.setMarginEnd(0);
        }
        // These params are mutated in place in both branches; views read the new margins on their
        // next layout pass.
        RelativeLayout.LayoutParams timeParms = (RelativeLayout.LayoutParams) timeContainer.getLayoutParams();
        RelativeLayout.LayoutParams messageParms = (RelativeLayout.LayoutParams) textContainer.getLayoutParams();
        // In this branch the avatar is bound, the text is coloured by error state and quick
        // replies may be shown.
        if(outgoing) {
            bindAvatar(chatMessage2);

            messageText.setVisibility(View.VISIBLE);
            // The text shown is the message's sender name, decoded by ChatUtils and then run
            // through the emoji parser so emoji codes become spans.
            Spannable spannable = EmojiParser.getInstance().parse(ChatUtils.decodeText(chatMessage2.getSenderName()));
            messageText.setText(spannable);
            // The same error test as the avatar: error meta plus a "$" sender turns the text red,
            // and anything else gets the theme's message colour.
            if(chatMessage2.getMsgMeta() != null && chatMessage2.getMsgMeta().getError() != null && chatMessage2.getSender() != null && chatMessage2.getSender().startsWith("$")){
                messageText.setTextColor(Color.RED);
            }
            else {
                messageText.setTextColor(ThemeUtils.getThemeColor(messageText.getContext(), ResourceIds.messageTextColor));
            }
            // Left inset of the text and time rows: 10dp, or 10 + 40 = 50dp when avatars are
            // shown, so text clears the avatar column.
            int p_10=AppPrefs.dpToPx(10f);
            if(ChatUtils.isAvatarShown()){
                p_10=p_10+AppPrefs.dpToPx(40f);
            }
            messageParms.setMargins(p_10,0,0,AppPrefs.dpToPx(4f));
            timeParms.setMargins(p_10,AppPrefs.dpToPx(4f),0,0);
            // The start margins carry the same inset, so it holds once relative margins win on API
            // 17 and up.
            if (Build.VERSION.SDK_INT >= 17) {
                messageParms.setMarginStart(p_10);
                messageParms.setMarginEnd(0);
                timeParms.setMarginStart(p_10);
                timeParms.setMarginEnd(0);
            }

            // Adds bottom space to the time row when the status label is short compared to the text and time

            if(chatMessage2.getMeta() != null && chatMessage2.getMeta().getStatusCode() != 0) {

                // Counts the name length capped at 18: a 25-character name counts as 18, a
                // 7-character one as 7.
                int name_count = chatMessage2.getSenderName().length() > 18 ? 18 : chatMessage2.getSenderName().length();
                // The time is formatted as 12-hour "hh:mm a" in the device locale, for example
                // "03:45 PM", which is 8 characters in English.
                SimpleDateFormat format = new SimpleDateFormat("hh:mm a", Locale.getDefault());
                String time = format.format(chatMessage2.getSendTime());
                // A non-empty status text from the meta is used; otherwise the label ChatUtils
                // maps from the status code.
                String status =(chatMessage2.getMeta().getStatusText() != null && chatMessage2.getMeta().getStatusText().length() > 0)
                        ? chatMessage2.getMeta().getStatusText() : ChatUtils.getStatusLabel(timeText.getContext(),
                        chatMessage2.getMeta().getStatusCode());

                int time_count = time.length();
                int status_count = status.length();
                // Example: name "Hello there" (11) and time "03:45 PM" (8) give a limit of 11 + 8
                // − 5 = 14; status "Sent" (4) is within it, so the gap is added.
                if(status_count <= (name_count+time_count-5)) {
                    // The 70 is raw pixels, not converted from dp. This call also zeroes the left
                    // and top margins set above, though on API 17+ the start margin set earlier
                    // still applies.
                    timeParms.setMargins(0, 0, 0, 70);
                }
            }


            // Quick replies are shown only for the latest message, with a non-null chat and msg
            // meta; chats in state 4 and messages of type 23 are excluded.
            if(chat != null && chat.getState() != 4 && isLatest && chatMessage2.getMsgMeta() != null && chatMessage2.getType() != 23) {
                if (chatMessage2.getMsgMeta().isOperatorSelection()) {
                    // A skippable operator selection with no option list shows the card, whose
                    // click only calls onCardClicked.
                    if (chatMessage2.getMsgMeta().isSkippable() && chatMessage2.getMsgMeta().getOptions() == null) {
                        cardView.setVisibility(View.VISIBLE);
                        // The card gets a 20dp-radius rectangle with a 1.5dp stroke, both in theme
                        // colours.
                        cardContainer.setBackground(ThemeUtils.createStrokedDrawable(GradientDrawable.RECTANGLE, ThemeUtils.getThemeColor(cardContainer.getContext(), ResourceIds.cardBackgroundColor),
                                AppPrefs.dpToPx(20), AppPrefs.dpToPx(1.5f), ThemeUtils.getThemeColor(cardView.getContext(), ResourceIds.cardStrokeColor)));

                        // Each bind installs a new listener, replacing any set for the message
                        // previously bound here.
                        cardButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (getCallback(MessageViewHolder.this) != null) {
                                    getCallback(MessageViewHolder.this).onCardClicked();
                                }
                            }
                        });

                    } else if (chatMessage2.getMsgMeta().getSuggestions() != null) {
                        //show the list and handle click events on options
                        ArrayList<Agent> options = ChatRepository.getDepartments(false,null);
                        // Departments come from the repository, not from the message; an empty
                        // result leaves both the chips and the list hidden.
                        if (options.size() > 0) {
                            // Theme string VERTICAL means wrapped chips in the flow layout; any
                            // other value, or none, means the horizontal list.
                            if("VERTICAL".equalsIgnoreCase(ThemeUtils.getThemeString(bubbleContainer.getContext()))){
                                chipsLayout.setVisibility(View.VISIBLE);
                                // Clears chips left from an earlier bind before adding this
                                // message's chips.
                                chipsLayout.removeAllViews();
                                for(int i=0;i<options.size();i++){
                                    Agent agent =options.get(i);
                                    // The chip is inflated without a parent, so the layout params
                                    // for its background view are built here in code, with 6dp
                                    // gaps to the right and below.
                                    View chipParent = LayoutInflater.from(itemView.getContext()).inflate(LayoutIds.agentChip, null);
                                    FrameLayout.LayoutParams chipParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                                    chipParams.setMargins(AppPrefs.dpToPx(0),AppPrefs.dpToPx(0),AppPrefs.dpToPx(6f),AppPrefs.dpToPx(6f));
                                    LinearLayout cBackground = (LinearLayout) chipParent.findViewById(IdRes.agentChipBackground);
                                    cBackground.setLayoutParams(chipParams);
                                    cBackground.setBackground(ThemeUtils.createStrokedDrawable(GradientDrawable.RECTANGLE, ThemeUtils.getThemeColor(cBackground.getContext(), ResourceIds.avatarBackgroundColor),
                                            AppPrefs.dpToPx(20), AppPrefs.dpToPx(1.5f), ThemeUtils.getThemeColor(cBackground.getContext(), ResourceIds.agentChipStrokeColor)));

                                    LinearLayout clickableBackground = (LinearLayout) chipParent.findViewById(IdRes.agentChipButton);
                                    View indicator = chipParent.findViewById(IdRes.agentStatusIndicator);
                                    GradientDrawable drawable = new GradientDrawable();
                                    drawable.setShape(GradientDrawable.OVAL);
                                    // The round status dot uses the available colour when the
                                    // agent can take a chat, and the unavailable colour otherwise.
                                    drawable.setColor(ThemeUtils.getThemeColor(indicator.getContext(), agent.canTakeChat() ? ResourceIds.agentAvailableColor : ResourceIds.agentUnavailableColor));
                                    ViewCompat.setBackground(indicator, drawable);
                                    TextView agentName = (TextView) chipParent.findViewById(IdRes.agentName);
                                    // The decoded name is used when decodeText returns one; on
                                    // null the raw name is shown instead.
                                    String agentNameValue = ChatUtils.decodeText(agent.getName());
                                    if(agentNameValue != null) {
                                        agentName.setText(agentNameValue);
                                    }
                                    else{
                                        agentName.setText(agent.getName());
                                    }
                                    chipsLayout.addView(chipParent);
                                    // Each listener captures its own loop's agent, so a tap
                                    // reports the agent on that chip.
                                    clickableBackground.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            if (getCallback(MessageViewHolder.this) != null) {
                                                getCallback(MessageViewHolder.this).onAgentSelected(agent);
                                            }
                                        }
                                    });
                                }
                            }
                            else {
                                suggestionList.setVisibility(View.VISIBLE);
                                // The 44dp start padding with clipToPadding off lets the first
                                // item line up past the avatar while scrolled items still draw
                                // into the padding.
                                suggestionList.setPadding(AppPrefs.dpToPx(44), 0, 0, 0);
                                suggestionList.setClipToPadding(false);
                                suggestionList.setLayoutManager(horizontalLayoutManager);
                                // A new adapter per bind holds this call's department list.
                                OptionAdapter optionAdapter = new OptionAdapter(options);
                                suggestionList.setAdapter(optionAdapter);
                            }

                        }
                    } else if (chatMessage2.getMsgMeta().getOptions() != null) {
                        //show the list and handle click events
                        ArrayList<String> options = chatMessage2.getMsgMeta().getOptions();
                        // Options are plain strings; a tap reports the value through
                        // onOptionSelected, as SuggestionAdapter sets up.
                        if (options != null) {
                            suggestionList.setVisibility(View.VISIBLE);
                            suggestionList.setPadding(AppPrefs.dpToPx(44), 0, 0, 0);
                            suggestionList.setClipToPadding(false);
                            suggestionList.setLayoutManager(horizontalLayoutManager);
                            SuggestionAdapter suggestionAdapter = new SuggestionAdapter(options);
                            suggestionList.setAdapter(suggestionAdapter);
                        }
                    }
                } else {
                    // Outside operator selection, the message's own suggestions drive the chips or
                    // list, and the input-card check below runs whatever the suggestions were.
                    if (chatMessage2.getMsgMeta().getSuggestions() != null) {
                        //show the list and handle click events
                        ArrayList values = chatMessage2.getMsgMeta().getSuggestions();
                        // An empty suggestion list shows nothing.
                        if (values.size() > 0) {

                            if("VERTICAL".equalsIgnoreCase(ThemeUtils.getThemeString(bubbleContainer.getContext()))){
                                chipsLayout.setVisibility(View.VISIBLE);
                                chipsLayout.removeAllViews();
                                for(int i=0;i<values.size();i++){
                                    // Each suggestion is either a Hashtable with text and id or a
                                    // plain value; for plain values the id stays empty.
                                    String text = ""; String id = "";
                                    if(values.get(i) instanceof Hashtable) {
                                        Hashtable data = (Hashtable) values.get(i);
                                        text = ChatUtils.asString(data.get("text"));
                                        id = ChatUtils.asString(data.get("id"));
                                    }
                                    else{
                                        text = ChatUtils.asString(values.get(i));
                                    }
                                    // Suggestion chips get the chip colours and no extra margins,
                                    // unlike agent chips.
                                    View chipParent = LayoutInflater.from(itemView.getContext()).inflate(LayoutIds.suggestionChip, null);
                                    FrameLayout.LayoutParams chipParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                                    LinearLayout cBackground = (LinearLayout) chipParent.findViewById(IdRes.chipBackground);
                                    cBackground.setLayoutParams(chipParams);
                                    cBackground.setBackground(ThemeUtils.createStrokedDrawable(GradientDrawable.RECTANGLE, ThemeUtils.getThemeColor(cBackground.getContext(), ResourceIds.chipBackgroundColor),
                                            AppPrefs.dpToPx(20), AppPrefs.dpToPx(1.5f), ThemeUtils.getThemeColor(cBackground.getContext(), ResourceIds.chipStrokeColor)));

                                    RelativeLayout clickableBackground = (RelativeLayout) chipParent.findViewById(IdRes.chipButton);
                                    TextView optionText = (TextView) chipParent.findViewById(IdRes.chipText);
                                    optionText.setTypeface(AppPrefs.getRegularTypeface());
                                    // The label's max width is getMaxChipWidth() minus 10dp, so
                                    // long suggestions wrap inside the chip.
                                    optionText.setMaxWidth(getMaxChipWidth() - AppPrefs.dpToPx(10));
                                    optionText.setText(text);
                                    chipsLayout.addView(chipParent);
                                    // Copies made per loop pass so each listener sends its own
                                    // chip's text and id.
                                    String value = text;
                                    String valueId = id;
                                    clickableBackground.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            if (getCallback(MessageViewHolder.this) != null) {

                                                // The message data always has type suggestions and
                                                // the value; the id is added only when non-null and
                                                // non-empty, so plain-value chips send no id.
                                                Hashtable messageData = new Hashtable();
                                                messageData.put("type", "suggestions");
                                                messageData.put("value", value);
                                                if(valueId != null && valueId.length() > 0) {
                                                    messageData.put("id", valueId);
                                                }
                                                getCallback(MessageViewHolder.this).sendMessage(value,messageData);
                                            }
                                        }
                                    });
                                }
                            }
                            else {
                                suggestionList.setVisibility(View.VISIBLE);
                                suggestionList.setPadding(AppPrefs.dpToPx(44), 0, 0, 0);
                                suggestionList.setClipToPadding(false);
                                suggestionList.setLayoutManager(horizontalLayoutManager);
                                // The list adapter gets the raw list, mixing Hashtables and plain
                                // values as it comes.
                                ChipAdapter chipAdapter = new ChipAdapter(values);
                                suggestionList.setAdapter(chipAdapter);
                            }
                        }
                    }
                    // A skippable input card shows the same card view, but its click sends a
                    // message rather than calling onCardClicked.
                    if (chatMessage2.getMsgMeta().getInputCard() != null && chatMessage2.getMsgMeta().isSkippable()) {
                        cardView.setVisibility(View.VISIBLE);
                        cardContainer.setBackground(ThemeUtils.createStrokedDrawable(GradientDrawable.RECTANGLE, ThemeUtils.getThemeColor(cardView.getContext(), ResourceIds.cardBackgroundColor),
                                AppPrefs.dpToPx(20), AppPrefs.dpToPx(1.5f), ThemeUtils.getThemeColor(cardView.getContext(), ResourceIds.cardStrokeColor)));
                        cardButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (getCallback(MessageViewHolder.this) != null) {
                                    Hashtable messageData = new Hashtable();
                                    messageData.put("type", "skip");
                                    // Skipping is sent as the text "-" with data type skip and
                                    // value "-".
                                    messageData.put("value", "-");
                                    getCallback(MessageViewHolder.this).sendMessage("-",messageData);
                                }
                            }
                        });
                    }
                }
            }
        } else {
            // In this branch there is no avatar or quick reply; the status row reflects the
            // message's send state.
            messageText.setVisibility(View.VISIBLE);
            statusIcon.setVisibility(View.GONE);
            // The real text is shown only when ChatUtils allows it and the sender name is not
            // blank; otherwise the placeholder string is shown.
            if (ChatUtils.canShowMessages() && !ChatUtils.isBlank(chatMessage2.getSenderName())) {
                Spannable spannable = EmojiParser.getInstance().parse(ChatUtils.decodeText(chatMessage2.getSenderName()));
                messageText.setText(spannable);
            }
            else {
                messageText.setText(messageText.getContext().getResources().getString(StringRes.messagePlaceholder));
            }

            // Only read here for its start/end margins; its left/right margins are not changed in
            // this method.
            RelativeLayout.LayoutParams statusParams = (RelativeLayout.LayoutParams) statusContainer
                    .getLayoutParams();
            // This branch pushes text and time toward the end edge with 10dp right margins.
            timeParms.setMargins(0,AppPrefs.dpToPx(4f),AppPrefs.dpToPx(10f),0);
            messageParms.setMargins(0,0,AppPrefs.dpToPx(10f),AppPrefs.dpToPx(4f));
            // On API 17+ the end margins are set to 5dp, and a set end margin takes the place of
            // the right margin once direction is resolved.
            if (Build.VERSION.SDK_INT >= 17) {
                timeParms.setMarginStart(0);
                timeParms.setMarginEnd(AppPrefs.dpToPx(5f));
                messageParms.setMarginStart(0);
                messageParms.setMarginEnd(AppPrefs.dpToPx(5f));
                statusParams.setMarginStart(0);
                statusParams.setMarginEnd(AppPrefs.dpToPx(5f));
            }

            // Delivered and sent share one label; a status matching none of the handled codes
            // leaves statusText as the last bind left it.
            if (chatMessage2.getStatus() == ChatContract.MessageStatus.DELIVERED
                    .getCode() || chatMessage2.getStatus() == ChatContract.MessageStatus.SENT.getCode()) {
                statusText.setVisibility(View.VISIBLE);
                statusText.setText(statusText.getContext().getResources().getString(StringRes.statusSent));

            } else if (chatMessage2.getStatus() == ChatContract.MessageStatus.ONPROGRESS.getCode() || chatMessage2.getStatus() == ChatContract.MessageStatus.SENDING.getCode() || chatMessage2.getStatus() == ChatContract.MessageStatus.NOTSENT.getCode()) {
                // In-progress, sending and not-sent all show the sending label with "..."
                // appended.
                statusText.setVisibility(View.VISIBLE);
                statusText.setText(statusText
                        .getContext().getResources().getString(StringRes.statusSending) + "...");
            } else if (chatMessage2.getStatus() == ChatContract.MessageStatus.FAILURE
                    .getCode()) {
                // Failure swaps the text for the status icon, the only case where that icon is
                // made visible.
                statusText.setVisibility(View.GONE);
                statusIcon.setVisibility(View.VISIBLE);
            }
        }

        // Both labels come from the same send time, so a date label D and time T show as "D, T".
        String date = ChatUtils.getDateLabel(timeText.getContext(),chatMessage2.getSendTime());
        String time = ChatUtils.getTimeLabel(chatMessage2.getSendTime());
        // When the date label equals the localised today string, only the time is shown.
        if(date.equals(timeText.getContext().getResources().getString(StringRes.today))) {
            timeText.setText(time);
        }
        else{
            String finalTime = date+", "+time;
            timeText.setText(finalTime);
        }
    }

    /**
     * Must be called before bind, since bindAvatar skips everything while the avatar is not
     * VISIBLE.
     */
    public void setAvatarVisibility(int visibility) {
        avatar.setVisibility(visibility);
    }

    /**
     * Shows the attachment area with the given icon; bind hides it again on the next rebind, so it
     * must be called after bind for each message.
     */
    public void showAttachment(Drawable drawable){
        attachmentContainer.setVisibility(View.VISIBLE);
        attachmentIcon.setImageDrawable(drawable);
        // A new card background is built for each call rather than shared.
        ViewCompat.setBackground(attachmentContainer, createCardBackground(attachmentContainer.getContext()));
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Takes effect on the next bind, which copies the value into the bubble's bottom margin.
     */
    public void setBottomMargin(int bottomMargin) {
        this.bottomMargin = bottomMargin;
    }

    public void setTextContainerVisibility(int visibility) {
        textContainer.setVisibility(visibility);
    }

    public void setStatusContainerVisibility(int visibility) {
        statusContainer.setVisibility(visibility);
    }

    /**
     * Hands touch handling on the given text to the shared movement method from
     * LinkMovementHelper.
     */
    public void enableLinks(TextView textView) {
        textView.setMovementMethod(LinkMovementHelper.getInstance());
    }

    public void setTimeContainerVisibility(int visibility) {
        timeContainer.setVisibility(visibility);
    }

    /**
     * Read at click time through getCallback; passing null makes later clicks do nothing.
     */
    public void setCallback(ActionListener callback) {
        this.callback = callback;
    }

    /**
     * Adapter for plain string options under an operator selection; taps call onOptionSelected.
     */
    public class SuggestionAdapter extends RecyclerView.Adapter<SuggestionAdapter.SuggestionViewHolder> {
        public ArrayList<String> items;

        /**
         * Keeps the given list without copying; changes to it show only after a notify or a
         * rebind.
         */
        public SuggestionAdapter(ArrayList<String> suggestions) {
            this.items = suggestions;
        }

        @NonNull
        @Override
        public SuggestionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(LayoutIds.suggestionChip, parent, false);
            return new SuggestionViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull SuggestionViewHolder holder, int position) {
            // Each bind sets a new listener that captures this position's value.
            String value = items.get(position);
            holder.label.setText(value);
            holder.clickTarget.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getCallback(MessageViewHolder.this) != null) {
                        // The second argument is true only for the first item in the list.
                        getCallback(MessageViewHolder.this).onOptionSelected(value, position == 0);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty instead of throwing.
            return items == null ? 0 : items.size();
        }

        public class SuggestionViewHolder extends RecyclerView.ViewHolder {

            public LinearLayout background;
            public RelativeLayout clickTarget;
            public TextView label;

            /**
             * The chip background is set once per created view; views reused for other positions
             * keep it because it does not depend on the item.
             */
            public SuggestionViewHolder(@NonNull View itemView) {
                super(itemView);
                this.background = (LinearLayout) itemView.findViewById(IdRes.chipBackground);
                background.setBackground(ThemeUtils.createStrokedDrawable(GradientDrawable.RECTANGLE, ThemeUtils.getThemeColor(background.getContext(), ResourceIds.chipBackgroundColor),
                        AppPrefs.dpToPx(20), AppPrefs.dpToPx(1.5f), ThemeUtils.getThemeColor(background.getContext(), ResourceIds.chipStrokeColor)));
                this.clickTarget = (RelativeLayout) itemView.findViewById(IdRes.chipButton);
                this.label = (TextView) itemView.findViewById(IdRes.chipText);
                label.setTypeface(AppPrefs.getRegularTypeface());
            }
        }
    }

    /**
     * Adapter for department agents in the horizontal list, drawn like the vertical-mode agent
     * chips.
     */
    public class OptionAdapter extends RecyclerView.Adapter<OptionAdapter.OptionViewHolder> {
        public ArrayList<Agent> options;

        public OptionAdapter(ArrayList<Agent> options) {
            this.options = options;
        }

        @NonNull
        @Override
        public OptionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(LayoutIds.agentChip, parent, false);
            return new OptionViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull OptionViewHolder holder, int position) {
            Agent agent = options.get(position);
            // Same fallback as the chips: the decoded name, or the raw name when decoding returns
            // null.
            String name = ChatUtils.decodeText(agent.getName());
            if(name != null) {
                holder.label.setText(name);
            }
            else{
                holder.label.setText(agent.getName());
            }
            // A new oval per bind, coloured by whether the agent can take a chat, since a reused
            // view may have shown another agent.
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.OVAL);
            drawable.setColor(ThemeUtils.getThemeColor(holder.icon.getContext(), agent.canTakeChat() ? ResourceIds.agentAvailableColor : ResourceIds.agentUnavailableColor));
            ViewCompat.setBackground(holder.icon, drawable);
            // A tap reports this position's agent through onAgentSelected.
            holder.optionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getCallback(MessageViewHolder.this) != null) {
                        getCallback(MessageViewHolder.this).onAgentSelected(agent);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return options == null ? 0 : options.size();
        }

        public class OptionViewHolder extends RecyclerView.ViewHolder {

            public LinearLayout background;
            public LinearLayout optionButton;
            public TextView label;
            public View icon;

            /**
             * Caches the chip views and sets the agent chip background once per created view.
             */
            public OptionViewHolder(@NonNull View itemView) {
                super(itemView);
                this.background = (LinearLayout) itemView.findViewById(IdRes.agentChipBackground);
                background.setBackground(ThemeUtils.createStrokedDrawable(GradientDrawable.RECTANGLE, ThemeUtils.getThemeColor(background.getContext(), ResourceIds.avatarBackgroundColor),
                        AppPrefs.dpToPx(20), AppPrefs.dpToPx(1.5f), ThemeUtils.getThemeColor(background.getContext(), ResourceIds.agentChipStrokeColor)));
                this.optionButton = (LinearLayout) itemView.findViewById(IdRes.agentChipButton);
                this.label = (TextView) itemView.findViewById(IdRes.agentName);
                label.setTypeface(AppPrefs.getRegularTypeface());
                this.icon = itemView.findViewById(IdRes.agentStatusIndicator);
            }
        }
    }

    /**
     * Adapter for message suggestions in the horizontal list; items may be Hashtables or plain
     * values.
     */
    public class ChipAdapter extends RecyclerView.Adapter<ChipAdapter.ChipViewHolder>{
        public ArrayList items;
        /**
         * Keeps the given list as is; mixed element types are handled in onBindViewHolder.
         */
        public ChipAdapter(ArrayList empathyResponses) {
            this.items = empathyResponses;
        }

        @NonNull
        @Override
        public ChipViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.suggestionChip, parent, false);
            return new ChipViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ChipViewHolder holder, int position) {
            // An item is a plain value or a {text, id} suggestion, as in the chips.
            Object item = items.get(position);
            // For a Hashtable the text entry is shown; any other item is converted as a whole by
            // asString.
            String value = ChatUtils.asString(item instanceof Hashtable ? ((Hashtable) item).get("text") : item);
            holder.label.setText(value);
            holder.clickTarget.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getCallback(MessageViewHolder.this) != null) {
                        // Sends only the text with null data, so the id and the suggestions type
                        // that vertical chips attach are not passed from here.
                        getCallback(MessageViewHolder.this).sendMessage(value, null);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return items == null ? 0 :items.size();
        }

        public class ChipViewHolder extends RecyclerView.ViewHolder{

            public LinearLayout background;
            public RelativeLayout clickTarget;
            public TextView label;

            /**
             * Caches the chip views and applies the suggestion-chip background once per created
             * view.
             */
            public ChipViewHolder(@NonNull View itemView) {
                super(itemView);
                this.background = (LinearLayout) itemView.findViewById(IdRes.chipBackground);
                background.setBackground(ThemeUtils.createStrokedDrawable(GradientDrawable.RECTANGLE, ThemeUtils.getThemeColor(background.getContext(), ResourceIds.chipBackgroundColor),
                        AppPrefs.dpToPx(20), AppPrefs.dpToPx(1.5f), ThemeUtils.getThemeColor(background.getContext(), ResourceIds.chipStrokeColor)));
                this.clickTarget = (RelativeLayout) itemView.findViewById(IdRes.chipButton);
                this.label = (TextView) itemView.findViewById(IdRes.chipText);
                label.setTypeface(AppPrefs.getRegularTypeface());
            }
        }
    }
}
