/*
 * Shows a chat message that carries a display card as a card: the message text with links, an
 * optional image or video thumbnail with provider, title and favicon, and a list of action
 * buttons. bind hides every optional part, then turns parts back on from the message's display
 * card. It removes client actions that have no registered handler and gives the rest to the inner
 * ActionsAdapter. For each client action, the adapter reads ActionStore to choose the row's state:
 * a progress bar, a result, or a resumed countdown ActionTimer. A tap saves a pending entry and
 * calls the registered handler. The handler callback or the timer's onFinish then replaces that
 * entry with a result and refreshes the list.
 */
package app.chat.ui;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.actions.ActionStore;
import app.actions.ActionTimer;
import app.chat.BotMessage;
import app.chat.Chat;
import app.chat.ChatMessage2;
import app.chat.list.MessageCursorAdapter;
import app.chat2.ActionRequest;
import app.chat2.AppContext;
import app.chat2.ChatMessage;
import app.chat2.IdRes;
import app.chat2.LayoutIds;
import app.chat2.ResourceIds;
import app.chat2.StringRes;
import app.chat4.AppPrefs;
import app.chat4.ChatHelper;
import app.helpers.ChatUtils;
import app.helpers.ThemeUtils;
import images.ImageLoader;
import listeners.MessageActionListener;
import com.zoho.livechat.android.listeners.LoaderTimerListener;
import com.zoho.livechat.android.listeners.SalesIQCustomActionListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * The constructor looks up and themes each view once. Later binds only change visibility, content
 * and click handlers, so bind must reset every part that a previous message may have changed.
 */
public class LinkPreviewViewHolder extends MessageViewHolder {

    public final CardView card;
    public final ImageView thumbnail;
    public final TextView previewText;
    public final LinearLayout actionsLayout;
    public final RecyclerView actionsList;
    public final LinearLayoutManager layoutManager;
    public final RelativeLayout videoOverlay;
    public final ImageView favicon;
    public final LinearLayout providerLayout;
    public final LinearLayout providerContainer;
    public final TextView providerName;
    public final RelativeLayout titleLayout;
    public final TextView pageTitle;
    public final LinearLayout container;
    /**
     * Receives image taps. When it is null, thumbnail taps do nothing.
     */
    public final MessageActionListener listener;
    /**
     * The card type from the display card, or "type" when the card gives none. bind and the
     * thumbnail tap compare it without case against "video" and "images".
     */
    public String previewType = "type";
    /**
     * The link info of the video card being bound. Only the video path of bind sets it, and that
     * path reads it straight after.
     */
    public Hashtable previewMeta;
    /**
     * Set on the video path of bind. A thumbnail tap opens it when the card type is video and the
     * card has no image.
     */
    public String videoUrl = null;
    /**
     * The adapter from the latest bind. Result callbacks and timers refresh through this field,
     * not through their own adapter instance, so a result that arrives after a rebind refreshes
     * the newer adapter.
     */
    public ActionsAdapter actionAdapter;

    public LinkPreviewViewHolder(View itemView, boolean isMe, MessageActionListener listener) {
        super(itemView, isMe);
        this.listener = listener;
        container = (LinearLayout) itemView.findViewById(IdRes.preview_container);
        // The container is as wide as getMaxChipWidth from the base holder, and its height wraps
        // the content.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getMaxChipWidth(), RelativeLayout.LayoutParams.WRAP_CONTENT);
        container.setLayoutParams(params);
        card = (CardView) itemView.findViewById(IdRes.preview_card);
        card.setCardBackgroundColor(ThemeUtils.getThemeColor(card.getContext(), ResourceIds.card_background_color));

        thumbnail = (ImageView) itemView.findViewById(IdRes.preview_image);

        previewText = (TextView) itemView.findViewById(IdRes.preview_message_text);
        onBubble(previewText);
        previewText.setTypeface(AppPrefs.getRegularTypeface());
        enableLinks(previewText);

        actionsLayout = (LinearLayout) itemView.findViewById(IdRes.preview_actions_layout);
        Drawable background = actionsLayout.getBackground();
        // SRC_ATOP paints the theme color only where the existing background drawable is opaque.
        // The drawable's shape is kept and only its color changes.
        background.setColorFilter(ThemeUtils.getThemeColor(actionsLayout.getContext(), ResourceIds.actions_background_color), PorterDuff.Mode.SRC_ATOP);

        actionsList = (RecyclerView) itemView.findViewById(IdRes.preview_actions_list);
        background = actionsList.getBackground();
        background.setColorFilter(ThemeUtils.getThemeColor(actionsList.getContext(), ResourceIds.actions_background_color), PorterDuff.Mode.SRC_ATOP);

        // One layout manager per holder. It is attached again on every bind that shows actions.
        layoutManager = new LinearLayoutManager(actionsList.getContext());

        videoOverlay = (RelativeLayout) itemView.findViewById(IdRes.video_overlay);

        providerLayout = (LinearLayout) itemView.findViewById(IdRes.provider_layout);
        providerLayout.setBackgroundColor(ThemeUtils.getThemeColor(providerLayout.getContext(), ResourceIds.provider_background_color));

        providerContainer = (LinearLayout) itemView.findViewById(IdRes.provider_container);

        providerName = (TextView) itemView.findViewById(IdRes.provider_name);
        providerName.setTypeface(AppPrefs.getRegularTypeface());
        providerName.setTextColor(ThemeUtils.getThemeColor(providerName.getContext(), ResourceIds.provider_text_color));

        titleLayout = (RelativeLayout) itemView.findViewById(IdRes.title_layout);

        pageTitle = (TextView) itemView.findViewById(IdRes.title_text);
        pageTitle.setTypeface(AppPrefs.getRegularTypeface(), Typeface.BOLD);
        pageTitle.setTextColor(ThemeUtils.getThemeColor(pageTitle.getContext(), ResourceIds.title_text_color));

        favicon = (ImageView) itemView.findViewById(IdRes.favicon);
    }

    /**
     * Empties the thumbnail view. bind does not call it, and the image is loaded again on the next
     * bind that shows one.
     */
    public void clearThumbnail() {
        thumbnail.setImageDrawable(null);
    }

    /**
     * Gets the card state only from the message's meta. Any part that the meta does not turn on
     * stays hidden, except the thumbnail when a card is present.
     */
    @Override
    public void bind(final Chat chat, final ChatMessage2 message, boolean isLatest) {
        super.bind(chat, message, isLatest);

        // These four parts are hidden first because a recycled holder may still show them for an
        // earlier message. Only the video path turns them back on.
        videoOverlay.setVisibility(View.GONE);
        titleLayout.setVisibility(View.GONE);
        favicon.setVisibility(View.GONE);
        providerLayout.setVisibility(View.GONE);

        MessageCursorAdapter.bindLinkText(previewText, message.getText(), true);
        BotMessage meta = message.getMsgMeta();

        // Back to the start value, so a card without a type never takes the type of the card that
        // a recycled holder showed before.
        previewType = "type";
        if (meta != null && meta.getDisplayCard() != null) {
            if (meta.getDisplayCard().getType() != null)
                previewType = meta.getDisplayCard().getType();
        }

        // An image takes priority over the video path. A video card that also carries an image
        // shows just the image, with no overlay, provider, title or favicon.
        if (meta != null && meta.getDisplayCard() != null) {
            if (meta.getDisplayCard().getImage() != null) {
                thumbnail.setVisibility(View.VISIBLE);
                String imagePosition = meta.getDisplayCard().getImagePosition();
                // "fit" letterboxes the image with FIT_CENTER and "fill" crops it with
                // CENTER_CROP. A missing or other value leaves the scale type the view already
                // had.
                if (imagePosition != null) {
                    if (imagePosition.equals("fit")) {
                        thumbnail.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    } else if (imagePosition.equals("fill")) {
                        thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }
                }
                ImageLoader.load(thumbnail, meta.getDisplayCard().getImage());
            } else if (previewType.equalsIgnoreCase("video")) {
                thumbnail.setVisibility(View.VISIBLE);
                videoOverlay.setVisibility(View.VISIBLE);

                BotMessage.DisplayCard card = meta.getDisplayCard();
                final String link = card.getUrl();
                videoUrl = link;
                // The video path expects getLinkInfo to return a map, because the reads below use
                // it without a null check.
                previewMeta = card.getLinkInfo();

                String thumbnailUrl = ChatUtils.asString(previewMeta.get("thumbnail_url"));
                if (thumbnailUrl != null && thumbnailUrl.length() > 0) {
                    ImageLoader.load(thumbnail, thumbnailUrl);
                }

                String providerNameStr = ChatUtils.asString(previewMeta.get("provider_name"));
                // Fall back to the host of the video link when no provider name is given
                if (providerNameStr == null || providerNameStr.length() <= 0) {
                    try {
                        // The provider name becomes the host part of the card URL. A URL that
                        // cannot be parsed leaves the name null, and the provider row stays
                        // hidden.
                        URL url = new URL(link);
                        providerNameStr = url.getHost();
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                }
                String providerUrl = ChatUtils.asString(previewMeta.get("provider_url"));
                if (providerNameStr != null && providerNameStr.length() > 0) {
                    providerLayout.setVisibility(View.VISIBLE);
                    providerName.setText(providerNameStr);
                    // With no provider URL the listener is cleared, so a recycled row does not
                    // open the previous card's provider.
                    if (providerUrl != null && providerUrl.length() > 0) {
                        providerContainer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ChatUtils.openUrl(providerUrl);
                            }
                        });
                    } else {
                        providerContainer.setOnClickListener(null);
                    }
                }

                // A title or favicon is shown only when its key is present and its text is not
                // empty.
                if (previewMeta.containsKey("title")) {
                    String pageTitleStr = ChatUtils.asString(previewMeta.get("title"));
                    if (pageTitleStr.length() > 0) {
                        titleLayout.setVisibility(View.VISIBLE);
                        pageTitle.setText(pageTitleStr);
                    }
                }

                if (previewMeta.containsKey("favicon_link")) {
                    String faviconUrl = ChatUtils.asString(previewMeta.get("favicon_link"));
                    if (faviconUrl.length() > 0) {
                        favicon.setVisibility(View.VISIBLE);
                        ImageLoader.load(favicon, faviconUrl);
                    }
                }
            }
        } else {
            // No display card means no thumbnail at all.
            thumbnail.setVisibility(View.GONE);
        }

        if (meta != null && meta.getDisplayCard() != null && meta.getDisplayCard().getActions() != null) {
            ArrayList actions = meta.getDisplayCard().getActions();
            // Drop client actions that have no registered handler
            for (int i = actions.size() - 1; i >= 0; i--) {
                Hashtable action = (Hashtable) actions.get(i);
                if (action != null && "client_action".equalsIgnoreCase(ChatUtils.asString(action.get("type")))) {
                    String clientActionName = ChatUtils.asString(action.get("clientaction_name"));

                    if (!AppContext.ActionRegistry.getActionNames().contains(clientActionName)) {
                        actions.remove(i);
                    }
                }
            }

            // A new adapter is built on each bind so that it holds this message's actions.
            if (actions.size() > 0) {
                actionsLayout.setVisibility(View.VISIBLE);
                actionsList.setLayoutManager(layoutManager);
                actionAdapter = new ActionsAdapter(actions, meta.getDisplayCard(), message);
                actionsList.setAdapter(actionAdapter);
            } else {
                actionsLayout.setVisibility(View.GONE);
            }
        } else {
            actionsLayout.setVisibility(View.GONE);
        }

        // The tap reads previewType when it happens. An "images" card or any card with an image
        // goes to the listener, a video card without an image opens videoUrl, and other types do
        // nothing.
        thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    if (previewType.equalsIgnoreCase("images") || message.getMsgMeta().getDisplayCard().getImage() != null) {
                        listener.onImageClick(message);
                    } else if (previewType.equalsIgnoreCase("video")) {
                        ChatUtils.openUrl(videoUrl);
                    }
                }
            }
        });
    }

    /**
     * Lists the card's actions and follows client-action runs in ActionStore. Entries are maps
     * from message id to a ChatMessage. An entry matches an action when its body equals the client
     * action name, its avatarUrl equals the label and its subtitle equals the name. As a
     * LoaderTimerListener it also receives the end of each ActionTimer it starts.
     */
    public class ActionsAdapter extends RecyclerView.Adapter<ActionsAdapter.ActionViewHolder> implements LoaderTimerListener {
        public ArrayList actions;
        public BotMessage.DisplayCard previewData;
        public ChatMessage2 message;
        /**
         * Shared by all rows of this adapter. Each bind that finds a matching entry overwrites it
         * with that entry's owner or a new timer.
         */
        public ActionTimer countDownTimer;

        public ActionsAdapter(ArrayList actions, BotMessage.DisplayCard previewData, ChatMessage2 message) {
            this.actions = actions;
            this.previewData = previewData;
            this.message = message;
        }

        @Override
        public ActionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ActionViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds.item_preview_action, parent, false));
        }

        /**
         * The whole body runs in a try block. Any exception, such as from an action without a type
         * or with a non-string value, is logged and leaves the row partly bound.
         */
        @Override
        public void onBindViewHolder(ActionViewHolder holder, int position) {
            try {
                Hashtable action = (Hashtable) actions.get(position);
                final String label = (String) action.get("label");
                final String name = (String) action.get("name");
                String type = (String) action.get("type");
                final ChatMessage2 message = this.message;

                // Each bind first sets the row to plain label text with no progress bar. The
                // client-action lookup below may then change it.
                holder.statusText.setText(label);
                holder.statusText.setVisibility(View.VISIBLE);
                holder.statusText.setTextColor(ThemeUtils.getThemeColor(holder.statusText.getContext(), ResourceIds.action_text_color));
                holder.progress.setVisibility(View.GONE);
                if (type.equalsIgnoreCase("url")) {
                    final String link = (String) action.get("link");

                    // A url action opens its link directly and never touches ActionStore.
                    holder.container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ChatUtils.openUrl(link);
                        }
                    });
                } else if (type.equalsIgnoreCase("client_action")) {
                    final String clientActionName = (String) action.get("clientaction_name");

                    // Looks for a stored entry for this message and action. A pending entry shows
                    // progress, a finished entry shows its result, and no entry shows the label.
                    ArrayList<Hashtable> messages = ActionStore.getActions();
                    if (messages != null && messages.size() > 0) {
                        for (int i = 0; i < messages.size(); i++) {
                            Hashtable hash = messages.get(i);
                            if (hash != null) {
                                ChatMessage chatMessage = (ChatMessage) hash.get(message.getMsgId());
                                if (chatMessage != null && chatMessage.body.equals(clientActionName) && chatMessage.avatarUrl.equals(label) && chatMessage.subtitle.equals(name)) {
                                    boolean isStartTimer = false;

                                    countDownTimer = chatMessage.owner;
                                    // Resume the countdown of an action that is still pending
                                    if (chatMessage.timestamp != 0) {
                                        // For example, with a 30 s timeout and 12 s passed,
                                        // remainingTime is 18, and a new timer of 18000 ms that
                                        // ticks every 1000 ms replaces the entry's old timer. A
                                        // remaining time of exactly 0 starts nothing.
                                        int remainingTime = getRemainingTimeout(chatMessage.timestamp);
                                        if (remainingTime != 0) {
                                            isStartTimer = true;
                                            if (countDownTimer != null) {
                                                countDownTimer.cancel();
                                            }
                                            // The timer gets the stored entry object itself, so
                                            // onFinish changes that entry and then saves it back.
                                            countDownTimer = new ActionTimer(remainingTime * 1000, 1000L, chatMessage);
                                            countDownTimer.setListener(this);
                                            countDownTimer.start();
                                        }
                                    }

                                    // A non-null label means the handler or the timer has already
                                    // reported a result. The finalChatMessage built here keeps it
                                    // and takes the place of the stored entry, so later binds show
                                    // it too and the action is not run again.
                                    if (chatMessage.label != null) {
                                        holder.statusText.setVisibility(View.VISIBLE);

                                        if (chatMessage.tag != null) {
                                            // The tag "Timeout", set by onFinish, shows the
                                            // localized timeout text. Any other tag is shown as it
                                            // is.
                                            if (chatMessage.tag.equalsIgnoreCase("Timeout")) {
                                                holder.statusText.setText(holder.statusText.getContext().getResources().getString(StringRes.action_timeout));
                                            } else {
                                                holder.statusText.setText(chatMessage.tag);
                                            }

                                            // The label picks the color: green for success, red
                                            // for failure or timeout. Other labels keep the theme
                                            // color set above. The color changes only when a tag
                                            // is present.
                                            if (chatMessage.label.equalsIgnoreCase("success")) {
                                                holder.statusText.setTextColor(Color.GREEN);
                                            } else if (chatMessage.label.equalsIgnoreCase("failure") || chatMessage.label.equalsIgnoreCase("timeout")) {
                                                holder.statusText.setTextColor(Color.RED);
                                            }
                                        }
                                        ChatMessage finalChatMessage = new ChatMessage(message.getMsgId(), message.getMsgId(), name, label, clientActionName, false, chatMessage.label, chatMessage.tag, 0, isStartTimer ? countDownTimer : null);
                                        Hashtable data = new Hashtable();
                                        data.put(message.getMsgId(), finalChatMessage);
                                        // storeAction with removeOnly false puts the rebuilt entry
                                        // in place of the matching stored one and cancels the
                                        // stored entry's owner timer.
                                        storeAction(data, message, name, label, clientActionName, false);
                                    } else {
                                        // No result yet means the run is pending, so the label
                                        // text is replaced by the progress bar.
                                        holder.progress.setVisibility(View.VISIBLE);
                                        holder.statusText.setVisibility(View.GONE);
                                    }
                                    // Stops at the first matching entry. Entries that do not match
                                    // only keep the progress bar hidden.
                                    break;
                                } else {
                                    holder.progress.setVisibility(View.GONE);
                                }
                            }
                        }
                    }

                    holder.container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The action is started only when no stored entry matches it. A
                            // pending or finished run therefore blocks a second start from
                            // repeated taps.
                            boolean isNotAvailable = true;
                            ArrayList<Hashtable> messages = ActionStore.getActions();
                            if (messages != null && messages.size() > 0) {
                                for (int i = 0; i < messages.size(); i++) {
                                    Hashtable hash = messages.get(i);
                                    if (hash != null) {
                                        ChatMessage chatMessage = (ChatMessage) hash.get(message.getMsgId());
                                        if (chatMessage != null && chatMessage.body.equals(clientActionName) && chatMessage.avatarUrl.equals(label) && chatMessage.subtitle.equals(name)) {
                                            isNotAvailable = false;
                                        }
                                    }
                                }
                            }

                            // Three conditions must all hold before the action starts: nothing is
                            // stored for this action, a handler is registered, and its name is
                            // still in the registry.
                            if (isNotAvailable && AppContext.ActionRegistry.getActionHandler() != null && AppContext.ActionRegistry.getActionNames().contains(clientActionName)) {
                                // The pending entry stores the current server time, and
                                // getRemainingTimeout later measures the timeout from it.
                                ChatMessage finalChatMessage = new ChatMessage(message.getMsgId(), message.getMsgId(), name, label, clientActionName, true, null, null, ChatHelper.getServerTime(), null);

                                if (messages == null) {
                                    messages = new ArrayList<>();
                                }
                                Hashtable data = new Hashtable();
                                data.put(ActionsAdapter.this.message.getMsgId(), finalChatMessage);
                                messages.add(data);

                                // Saved before the handler is called, so a row bound while the
                                // handler runs finds the entry and shows progress.
                                ActionStore.saveActions(messages);

                                final ActionRequest request = new ActionRequest(null, name, label, clientActionName);
                                try {
                                    // All four callbacks go through recordCustomAction, with
                                    // "success" or "failure" as the status and the handler's
                                    // message, if any, as the tag.
                                    AppContext.ActionRegistry.getActionHandler().handleCustomAction(request, new SalesIQCustomActionListener() {
                                        @Override
                                        public void onSuccess() {
                                            recordCustomAction(message, request, "success", null);
                                        }

                                        @Override
                                        public void onSuccess(String statusMessage) {
                                            recordCustomAction(message, request, "success", statusMessage);
                                        }

                                        @Override
                                        public void onFailure() {
                                            recordCustomAction(message, request, "failure", null);
                                        }

                                        @Override
                                        public void onFailure(String statusMessage) {
                                            recordCustomAction(message, request, "failure", statusMessage);
                                        }
                                    });
                                    // Rebinds the rows so this one finds its new pending entry and
                                    // shows the progress bar.
                                    if (actionAdapter != null) {
                                        actionAdapter.notifyDataSetChanged();
                                    }
                                } catch (Exception e) {
                                    // An exception thrown by the handler is logged. No action
                                    // runs, so the pending entry saved above goes and a later tap
                                    // can start it.
                                    ChatUtils.logException(e);
                                    storeAction(data, message, name, label, clientActionName, true);
                                }
                            }
                        }
                    });
                } else {
                    holder.container.setOnClickListener(null);
                }

                if (position == (getItemCount() - 1)) {
                    holder.divider.setVisibility(View.GONE);
                } else {
                    holder.divider.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                ChatUtils.logException(e);
            }
        }

        /**
         * A null action list counts as empty.
         */
        @Override
        public int getItemCount() {
            if (actions == null) {
                return 0;
            }
            return actions.size();
        }

        /**
         * Returns the whole seconds left before a pending entry times out, using the "timeout"
         * preference in milliseconds (30000 if it is unset). A stamp of 0 or less returns 0, and
         * the result is negative once more than the timeout has passed.
         */
        public int getRemainingTimeout(long timeStamp) {
            SharedPreferences prefs = AppPrefs.getPreferences();
            // The cast applies to the long before the division, so the millisecond value is cut to
            // int first and then turned into whole seconds, for example 30000 becomes 30.
            int timeout = (int) prefs.getLong("timeout", 30000) / 1000;
            int remainingTime = 0;
            if (timeStamp > 0) {
                // Both values come from ChatHelper.getServerTime(), so the difference is in the
                // same clock units as the stored timestamp. Integer division drops any part of a
                // second.
                int elapsedTime = (int) ((ChatHelper.getServerTime() - timeStamp) / 1000);
                remainingTime = timeout - elapsedTime;
            }
            return remainingTime;
        }

        /**
         * Turns a handler result into a finished entry, with the status as its label and the
         * handler's message as its tag, and timestamp 0 so no timer is resumed. It swaps that
         * entry in and refreshes the list through the outer actionAdapter field.
         */
        public final void recordCustomAction(final ChatMessage2 message, final ActionRequest request, String status, String tag) {
            ChatMessage finalChatMessage = new ChatMessage(message.getMsgId(), request.id, request.name, request.label, request.clientActionName, false, status, tag, 0, null);
            Hashtable finalData = new Hashtable();
            finalData.put(message.getMsgId(), finalChatMessage);
            storeAction(finalData, message, request.name, request.label, request.clientActionName, false);
            actionAdapter.notifyDataSetChanged();
        }

        // Replaces the stored entry of an action, or only removes it when removeOnly is set
        public final void storeAction(final Hashtable chatMessage, final ChatMessage2 chatMsg, final String name, final String label, final String body, boolean removeOnly) {
            // Only the first matching entry changes. If nothing matches, nothing is saved, so a
            // result for an entry that is no longer stored is dropped.
            ArrayList<Hashtable> messages = ActionStore.getActions();
            for (int i = 0; i < messages.size(); i++) {
                Hashtable hash = messages.get(i);
                if (hash != null) {
                    ChatMessage chatMessage2 = (ChatMessage) hash.get(chatMsg.getMsgId());
                    if (chatMessage2 != null && chatMessage2.body.equals(body) && chatMessage2.avatarUrl.equals(label) && chatMessage2.subtitle.equals(name)) {
                        // A result ends the countdown of the pending entry it replaces.
                        if (chatMessage2.owner != null) {
                            chatMessage2.owner.cancel();
                        }
                        // Removing and then adding moves the replacement to the end of the stored
                        // list.
                        messages.remove(i);
                        if (!removeOnly) {
                            messages.add(chatMessage);
                        }
                        ActionStore.saveActions(messages);
                        return;
                    }
                }
            }
        }

        /**
         * Called by an ActionTimer when its countdown ends. It marks the entry as timed out: label
         * "timeout" colors the row red, tag "Timeout" shows the localized text, and timestamp 0
         * stops later binds from restarting a timer.
         */
        @Override
        public void onFinish(ChatMessage chatMessage) {
            chatMessage.enabled = false;
            chatMessage.label = "timeout";
            chatMessage.tag = "Timeout";
            chatMessage.timestamp = 0;

            Hashtable timeoutData = new Hashtable();
            // Keyed by chatMessage.name, the same field that replaceSavedAction uses to look up
            // stored entries.
            timeoutData.put(chatMessage.name, chatMessage);
            replaceSavedAction(timeoutData, chatMessage);

            if (actionAdapter != null) {
                actionAdapter.notifyDataSetChanged();
            }
        }

        /**
         * Ticks are ignored, because the row shows a progress bar and not the seconds left.
         */
        @Override
        public void onTick(int i) {

        }

        /**
         * Works like storeAction, but matches by the fields of the given entry, cancels no timer
         * and skips a null store list.
         */
        public final void replaceSavedAction(final Hashtable chatMessage, final ChatMessage chatMsg) {
            ArrayList<Hashtable> messages = ActionStore.getActions();
            if (messages != null) {
                for (int i = 0; i < messages.size(); i++) {
                    Hashtable hash = messages.get(i);
                    if (hash != null) {
                        ChatMessage chatMessage2 = (ChatMessage) hash.get(chatMsg.name);
                        if (chatMessage2 != null && chatMessage2.body.equals(chatMsg.body) && chatMessage2.avatarUrl.equals(chatMsg.avatarUrl) && chatMessage2.subtitle.equals(chatMsg.subtitle)) {
                            messages.remove(i);
                            messages.add(chatMessage);
                            ActionStore.saveActions(messages);
                            break;
                        }
                    }
                }
            }
        }

        /**
         * Views of one action row. statusText shows the label or the result, progress shows while
         * a run is pending, and divider is hidden on the last row.
         */
        public class ActionViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout container;
            public TextView statusText;
            public View divider;
            public ProgressBar progress;

            public ActionViewHolder(View itemView) {
                super(itemView);
                container = (LinearLayout) itemView.findViewById(IdRes.action_item_container);
                statusText = (TextView) itemView.findViewById(IdRes.action_item_text);
                statusText.setTypeface(AppPrefs.getMediumTypeface());
                divider = itemView.findViewById(IdRes.action_item_divider);
                progress = (ProgressBar) itemView.findViewById(IdRes.action_item_progress);
            }
        }
    }
}
