/*
 * Renders a chat message as a card with a horizontally paging image carousel and a list of action
 * buttons, and runs the app's client actions when a button is tapped. bind fills the views from
 * the message's display card and drops client actions whose name is not registered. Each action's
 * progress and result are kept in ActionStore as a list of tables keyed by message id. An entry
 * matches a button when its body, avatarUrl and subtitle equal the client action name, label and
 * name. A tap stores a pending entry and calls the registered handler; the handler's callback, or
 * a timeout, later swaps in a result entry and redraws the list, and the element id at
 * selectedIndex, tracked by the carousel's scroll listener, goes with each request.
 */
package app.chat.ui;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zoho.commons.PagerScrollingIndicator;
import com.zoho.livechat.android.listeners.LoaderTimerListener;
import com.zoho.livechat.android.listeners.SalesIQCustomActionListener;

import java.util.ArrayList;
import java.util.Hashtable;

import app.actions.ActionStore;
import app.actions.ActionTimer;
import app.chat.list.MessageCursorAdapter;
import listeners.MessageActionListener;
import app.chat4.AppPrefs;
import app.chat4.ChatHelper;
import app.chat2.ActionRequest;
import app.chat2.AppContext.ActionRegistry;
import app.chat2.ChatMessage;
import app.chat2.IdRes;
import app.chat2.LayoutIds;
import app.chat2.ResourceIds;
import app.chat2.StringRes;
import app.helpers.ChatUtils;
import app.helpers.ThemeUtils;
import images.ImageLoader;
import app.chat.BotMessage;
import app.chat.BotMessage.DisplayCard;
import app.chat.Chat;
import app.chat.ChatMessage2;

/**
 * Both nested adapters are inner classes, so they read and write this holder's fields
 * (selectedIndex, imageList, scrollListener, actionAdapter, listener) directly.
 */
public class ChatActionCard extends MessageViewHolder {

    public TextView titleView;
    public TextView descriptionView;
    public TextView subtitleView;
    public LinearLayout headerLayout;
    public LinearLayout footerLayout;
    public LinearLayout contentLayout;
    public RecyclerView imageList;
    public LinearLayout actionsLayout;
    public RecyclerView actionList;
    public FrameLayout cardFrame;
    public LinearLayoutManager imageLayoutManager;
    public LinearLayoutManager actionLayoutManager;

    public ImageAdapter imageAdapter;
    /**
     * Position of the carousel card the user last settled on; bind resets it to 0, and
     * selectedElementId reads it to pick the element id sent with action requests and stored
     * entries.
     */
    public int selectedIndex = 0;
    public ActionAdapter actionAdapter;
    /**
     * Receives image taps along with the message and the position of the tapped image.
     */
    public MessageActionListener listener;
    /**
     * Only the latest listener is kept, so each image bind can remove the one added before it.
     */
    public RecyclerView.OnScrollListener scrollListener;

    public ChatActionCard(View view, boolean outgoing, MessageActionListener listener) {
        super(view,outgoing);
        this.listener = listener;
        contentLayout = view.findViewById(IdRes.cardContent);
        // The content area is as wide as the widest chip allowed, and its height wraps its
        // children.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(getMaxChipWidth(), RelativeLayout.LayoutParams.WRAP_CONTENT);
        contentLayout.setLayoutParams(layoutParams);
        headerLayout = view.findViewById(IdRes.cardHeader);
        headerLayout.setBackground(ThemeUtils.createStrokedDrawable(Color.TRANSPARENT,ThemeUtils.getThemeColor(headerLayout.getContext(),ResourceIds.cardColor),AppPrefs.dpToPx(12),0,0));
        footerLayout = view.findViewById(IdRes.cardFooter);
        footerLayout.setBackground(ThemeUtils.createStrokedDrawable(Color.TRANSPARENT,ThemeUtils.getThemeColor(footerLayout.getContext(),ResourceIds.cardColor),AppPrefs.dpToPx(12),0,0));
        // These params replace the ones set just above, so the content ends up 20 dp wider than
        // the maximum chip width.
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(getMaxChipWidth()+AppPrefs.dpToPx(20), RelativeLayout.LayoutParams.WRAP_CONTENT);
        contentLayout.setLayoutParams(layoutParams1);
        cardFrame = view.findViewById(IdRes.cardFrame);
        actionsLayout = view.findViewById(IdRes.actionsContainer);
        actionsLayout.setBackground(ThemeUtils.createStrokedDrawable(Color.TRANSPARENT,ThemeUtils.getThemeColor(actionsLayout.getContext(),ResourceIds.actionsColor),AppPrefs.dpToPx(12),0,0));
        imageList = view.findViewById(IdRes.imageList);
        imageLayoutManager = new LinearLayoutManager(imageList.getContext(),LinearLayoutManager.HORIZONTAL,false);
        // Snapping settles one image per swipe, which is what lets the idle scroll state yield a
        // single fully visible position for selectedIndex.
        androidx.recyclerview.widget.PagerSnapHelper helper = new androidx.recyclerview.widget.PagerSnapHelper();
        helper.attachToRecyclerView(imageList);
        titleView = view.findViewById(IdRes.cardTitle);
        titleView.setTypeface(AppPrefs.getBoldTypeface());
        enableLinks(titleView);
        subtitleView = view.findViewById(IdRes.cardSubtitle);
        subtitleView.setTypeface(AppPrefs.getRegularTypeface());
        descriptionView = view.findViewById(IdRes.cardDescription);
        descriptionView.setTypeface(AppPrefs.getBoldTypeface());
        actionList = view.findViewById(IdRes.actionList);
        // SRC_ATOP paints the theme color only where the background drawable is opaque, so its
        // shape stays and only its color changes.
        actionList.getBackground().setColorFilter(ThemeUtils.getThemeColor(actionList.getContext(),ResourceIds.actionListColor), PorterDuff.Mode.SRC_ATOP);
        // The default orientation is vertical, so actions stack one per row.
        actionLayoutManager = new LinearLayoutManager(actionList.getContext());
        enableLinks(titleView);
        enableLinks(descriptionView);

    }

    /** The id of the carousel element shown; a card without elements has none to send. */
    public String selectedElementId(ArrayList elements) {
        // Returns null when elements is null or selectedIndex is past its end; each element is
        // read as a Hashtable whose "id" entry is a String.
        Hashtable data = elements != null && selectedIndex < elements.size() ? (Hashtable) elements.get(selectedIndex) : null;
        return data != null ? (String) data.get("id") : null;
    }

    @Override
    public void bind(Chat chat, ChatMessage2 chatItem, boolean isLatest) {
        super.bind(chat, chatItem, isLatest);
        // Each newly bound message starts from the first carousel card, which is also where a
        // fresh adapter starts scrolling.
        selectedIndex = 0;
        // Cleared first so a recycled holder never keeps the images or actions of the card it
        // showed before; each is set again only when this card has some.
        imageList.setAdapter(null);
        actionList.setAdapter(null);
        // The message's own text, with links, goes in titleView; the outgoing flag is passed
        // through to bindLinkText.
        MessageCursorAdapter.bindLinkText(titleView,chatItem.getText(),this.outgoing);
        BotMessage botMessage = chatItem.getMsgMeta();
        if(botMessage != null) {
            DisplayCard displayCard = botMessage.getDisplayCard();
            if(displayCard != null) {
                ArrayList elements = displayCard.getElements();
                // Without elements the carousel keeps the null adapter set above and shows
                // nothing.
                if (elements != null && elements.size() > 0) {
                    imageList.setLayoutManager(imageLayoutManager);
                    // A new adapter is built on each bind, so its items always come from this
                    // message's card.
                    imageAdapter = new ImageAdapter(botMessage.getDisplayCard(), chatItem);
                    imageList.setAdapter(imageAdapter);
                    PagerScrollingIndicator indicator = itemView.findViewById(IdRes.pagerIndicator);
                    // The page indicator is looked up on each bind and follows the carousel's
                    // scroll position.
                    indicator.attachToRecyclerView(imageList);
                }

                // The card's title is shown in subtitleView, and its subtitle, with links, in
                // descriptionView.
                String title = displayCard.getTitle();
                subtitleView.setText(title);
                String description = displayCard.getSubtitle();
                MessageCursorAdapter.bindLinkText(descriptionView, description, true);
                ArrayList actions = displayCard.getActions();
                if (actions != null) {
                    // Drop client actions that the app has not registered
                    for (int i = actions.size() - 1; i >= 0; i--) {
                        Hashtable action = (Hashtable) actions.get(i);
                        if (action != null) {
                            // Only entries whose type is "client_action", in any case, are
                            // checked; null entries and other types are always kept.
                            if ("client_action".equalsIgnoreCase(ChatUtils.asString(action.get("type")))) {
                                String actionName = ChatUtils.asString(action.get("clientaction_name"));
                                // The registry's list of names is fetched again for each client
                                // action, and an exact, case-sensitive contains decides whether
                                // the action is kept.
                                ArrayList<String> actionNames = ActionRegistry.getActionNames();
                                if (!actionNames.contains(actionName)) {
                                    actions.remove(i);
                                }
                            }
                        }
                    }
                    // If every action was dropped, the list stays without an adapter.
                    if (actions.size() > 0) {
                        // The layout manager is set only when the adapter is, so an empty list has
                        // neither.
                        actionList.setLayoutManager(actionLayoutManager);
                        actionAdapter = new ActionAdapter(actions, displayCard, chatItem);
                        actionList.setAdapter(actionAdapter);
                    }
                }
            }
        }
    }

    /**
     * Shows one page per element of the display card, loading each element's "image" URL, and
     * reports taps to the holder's listener.
     */
    public class ImageAdapter extends RecyclerView.Adapter<ChatActionCard.ImageAdapter.ImageViewHolder> {

        public ArrayList items;
        public DisplayCard actionData;
        public ChatMessage2 chatItem;

        public ImageAdapter(DisplayCard actionData,ChatMessage2 chatItem) {
            this.actionData = actionData;
            items = actionData.getElements();
            this.chatItem = chatItem;
        }

        public class ImageViewHolder extends RecyclerView.ViewHolder {
            public ImageView imageView;
            public CardView card;
            public ProgressBar progressBar;
            public LinearLayout layout;
            public ImageViewHolder(View view) {
                super(view);
                layout = view.findViewById(IdRes.imageItem);
                layout.setBackgroundColor(ThemeUtils.getThemeColor(layout.getContext(),ResourceIds.imageItemColor));
                card = view.findViewById(IdRes.imageCard);
                card.getBackground().setColorFilter(ThemeUtils.getThemeColor(card.getContext(),ResourceIds.cardColor), PorterDuff.Mode.SRC_ATOP);
                progressBar = view.findViewById(IdRes.imageProgress);
                imageView = view.findViewById(IdRes.imageView);
            }
        }

        @Override
        public ChatActionCard.ImageAdapter.ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(LayoutIds.imageItem, parent, false);
            return new ChatActionCard.ImageAdapter.ImageViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ChatActionCard.ImageAdapter.ImageViewHolder holder, int position) {
            try {
                // The holder's current adapter position is used to pick the element, rather than
                // the position argument.
                Hashtable table = (Hashtable) items.get(holder.getAdapterPosition());
                String image = (String) table.get("image");
                holder.imageView.setVisibility(View.VISIBLE);
                // A null image URL leaves the image view visible but skips loading.
                if(image != null) {
                    ImageLoader.load(holder.imageView,image);
                }
                // Remember which card is shown once the carousel stops scrolling; the listener of
                // an earlier bind is taken off first so only one runs.
                imageList.removeOnScrollListener(scrollListener);
                scrollListener = new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                        if(newState == RecyclerView.SCROLL_STATE_IDLE) {
                            LinearLayoutManager  layoutManager = (LinearLayoutManager) imageList.getLayoutManager();
                            selectedIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
                        }
                    }
                };
                imageList.addOnScrollListener(scrollListener);
            } catch (Exception e) {
                ChatUtils.logException(e);
            }
            // The click listener is set outside the try, so it is attached even if loading the
            // element failed; it reads the adapter position when tapped, not when bound.
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onImageClick(chatItem,holder.getAdapterPosition());
                }
            });
        }

        @Override
        public int getItemCount() {
            // A card without an element list shows zero pages.
            if(items == null) {
                return 0;
            } else {
                return items.size();
            }
        }
    }

    /**
     * Shows one row per kept action: url actions open their link, client actions go through
     * ActionClickListener, and any other type gets no click handling. While binding, each
     * client-action row is restored from ActionStore, and the adapter also receives the finish of
     * timers it starts.
     */
    public class ActionAdapter extends RecyclerView.Adapter<ChatActionCard.ActionAdapter.ActionViewHolder> implements LoaderTimerListener {

        public ArrayList actions;
        public DisplayCard actionData;
        public ChatMessage2 chatItem;
        /**
         * The timer most recently found or started during binding; a timer started here reports
         * its finish to this adapter.
         */
        public ActionTimer activeTimer;

        public ActionAdapter(ArrayList actions,DisplayCard actionData,ChatMessage2 chatItem) {
            this.actions = actions;
            this.actionData = actionData;
            this.chatItem = chatItem;
        }

        public class ActionViewHolder extends RecyclerView.ViewHolder {
            public TextView textView;
            public LinearLayout layout;
            public View divider;
            public ProgressBar progressBar;
            public ActionViewHolder(View view) {
                super(view);
                layout = view.findViewById(IdRes.actionItem);
                textView = view.findViewById(IdRes.actionText);
                textView.setTypeface(AppPrefs.getRegularTypeface());
                divider = view.findViewById(IdRes.actionDivider);
                progressBar = view.findViewById(IdRes.actionProgress);
            }
        }

        @Override
        public ChatActionCard.ActionAdapter.ActionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(LayoutIds.actionItem, parent, false);
            return new ChatActionCard.ActionAdapter.ActionViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ChatActionCard.ActionAdapter.ActionViewHolder holder, int position) {
            try {
                // Each action is a Hashtable read through its "label", "name", "type" and, by
                // type, "link" or "clientaction_name" keys.
                Hashtable table = (Hashtable) actions.get(position);
                String label = (String) table.get("label");
                String name = (String) table.get("name");
                String type = (String) table.get("type");
                // These copies of name, label and message are what the click listener uses to find
                // and create this action's stored entry.
                String oldName = name;
                String oldLabel = label;
                ChatMessage2 oldChatItem = chatItem;
                ArrayList elements = actionData.getElements();
                // The element id is taken from the carousel selection at bind time and is written
                // into any result entry rewritten below.
                String actionId = selectedElementId(elements);
                holder.textView.setText(label);
                holder.textView.setVisibility(View.VISIBLE);
                // Text, visibility, color and progress are reset first because a recycled row may
                // still show another action's result or spinner.
                holder.textView.setTextColor(ThemeUtils.getThemeColor(holder.textView.getContext(),ResourceIds.actionTextColor));
                holder.progressBar.setVisibility(View.GONE);
                // The type is compared without regard to case; url rows just open their link and
                // never touch ActionStore.
                if(type.equalsIgnoreCase("url")) {
                    String link = (String) table.get("link");
                    holder.layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ChatUtils.openUrl(v.getContext(),link);
                        }
                    });
                } else if(type.equalsIgnoreCase("client_action")) {
                    String clientAction = (String) table.get("clientaction_name");
                    // Each stored item is a table from message id to the entry of one action
                    // started from that message.
                    ArrayList<Hashtable> storedItems = ActionStore.getActions();
                    ActionTimer timer = null;
                    int timeout = 0;
                    // Restore the stored state of this action, restarting its timeout while it is pending
                    if(storedItems != null && storedItems.size() > 0) {
                        for (int i = 0; i < storedItems.size(); i++) {
                            Hashtable item = storedItems.get(i);
                            if (item != null) {
                                // Only the entry stored under this message's id is looked at in
                                // each table.
                                ChatMessage chatMessage2 = (ChatMessage) item.get(chatItem.getMsgId());
                                // An entry belongs to this row when its body, avatarUrl and
                                // subtitle equal the client action name, the label and the name.
                                if (chatMessage2 != null && chatMessage2.body.equals(clientAction) && chatMessage2.avatarUrl.equals(label) && chatMessage2.subtitle.equals(name)) {
                                    timer = chatMessage2.owner;
                                    activeTimer = timer;
                                    // A nonzero timestamp marks a pending entry started at that
                                    // server time; result entries are stored with 0, so their
                                    // timers are never restarted.
                                    if(chatMessage2.timestamp != 0) {
                                        // The remaining time is counted from the stored start, so
                                        // rebinding restarts the countdown without extending it;
                                        // for example, with a 30 s timeout and 12 s elapsed, a new
                                        // 18 000 ms timer starts.
                                        int initialTime = remainingTimeout(chatMessage2.timestamp);
                                        if (initialTime != 0) {
                                            timeout = 1;
                                            if(timer != null) {
                                                timer.cancel();
                                            }
                                            // The stored entry itself is handed to the timer, so
                                            // onFinish rewrites that same action's state.
                                            timer = new ActionTimer(initialTime * 1000, 1000, chatMessage2);
                                            activeTimer = timer;
                                            activeTimer.setListener(this);
                                            timer.start();
                                        }
                                    }
                                    // A non-null label means the action already has a result; a
                                    // null label means it is still pending.
                                    if(chatMessage2.label != null) {
                                        holder.textView.setVisibility(View.VISIBLE);
                                        // Without a tag, the row keeps its label and theme color
                                        // even though a result exists.
                                        if(chatMessage2.tag != null) {
                                            if(chatMessage2.tag.equalsIgnoreCase("Timeout")) {
                                                holder.textView.setText(holder.textView.getContext().getResources().getString(StringRes.actionTimeout));
                                            } else {
                                                holder.textView.setText(chatMessage2.tag);
                                            }
                                            // Success turns the text green; failure and timeout
                                            // turn it red, with labels compared without regard to
                                            // case.
                                            if(chatMessage2.label.equalsIgnoreCase("success")) {
                                                holder.textView.setTextColor(Color.GREEN);
                                            } else if(chatMessage2.label.equalsIgnoreCase("failure") || chatMessage2.label.equalsIgnoreCase("timeout")) {
                                                holder.textView.setTextColor(Color.RED);
                                            }
                                        }
                                        // With removeOnly set to false, storeAction puts this table,
                                        // which keeps the result, in place of the matched entry,
                                        // so later binds show it too and the action is not run
                                        // again.
                                        ChatMessage chatMessage = new ChatMessage(chatItem.getMsgId(),actionId,name,label,clientAction,false,chatMessage2.label,chatMessage2.tag,0,timeout == 1 ? activeTimer : null);
                                        Hashtable stateTable = new Hashtable<>();
                                        stateTable.put(chatItem.getMsgId(),chatMessage);
                                        storeAction(stateTable,chatItem,name,label,clientAction,false);
                                        break;
                                    } else {
                                        // A pending action shows a spinner in place of its label
                                        // until a callback or the timer stores a result.
                                        holder.progressBar.setVisibility(View.VISIBLE);
                                        holder.textView.setVisibility(View.GONE);
                                        break;
                                    }

                                } else  {
                                    // Entries of other actions hide the spinner, so a recycled row
                                    // does not keep one.
                                    holder.progressBar.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                    // The listener is given the values read before any stored state was applied,
                    // so a tap always checks and records the action under its original name and
                    // label.
                    holder.layout.setOnClickListener(new ChatActionCard.ActionAdapter.ActionClickListener(ChatActionCard.ActionAdapter.this,oldChatItem,clientAction,oldLabel,oldName));
                } else {
                    // Rows of other types get no click handling, clearing any listener left from a
                    // recycled row.
                    holder.layout.setOnClickListener(null);
                }
                // Only the last row hides its divider.
                if(position == getItemCount()-1) {
                    holder.divider.setVisibility(View.GONE);
                } else {
                    holder.divider.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                ChatUtils.logException(e);
            }
        }

        @Override
        public int getItemCount() {
            if(actions == null) {
                return 0;
            } else {
                return actions.size();
            }
        }

        /**
         * Looks up each stored table by chatMessage.name and replaces the first entry whose body,
         * avatarUrl and subtitle match with chatMessageTable, moving it to the end of the list.
         */
        public final void replaceActionState(Hashtable chatMessageTable,ChatMessage chatMessage) {
            ArrayList<Hashtable> storedItems = ActionStore.getActions();
            if(storedItems != null) {
                for(int i = 0; i < storedItems.size(); i++) {
                    Hashtable stored = storedItems.get(i);
                    if(stored != null) {
                        ChatMessage existingMessage = (ChatMessage) stored.get(chatMessage.name);
                        if(existingMessage != null) {
                            if(existingMessage.body.equals(chatMessage.body)  && existingMessage.avatarUrl.equals(chatMessage.avatarUrl) &&  existingMessage.subtitle.equals(chatMessage.subtitle)) {
                                storedItems.remove(i);
                                storedItems.add(chatMessageTable);
                                break;
                            }
                        }
                    }
                }
            }
            // The list is saved whether or not an entry was replaced.
            ActionStore.saveActions(storedItems);
        }
        /**
         * Ticks are ignored; while pending, the row shows only the spinner.
         */
        @Override
        public void onTick(int time) {

        }

        @Override
        public void onFinish(ChatMessage chatMessage) {
            // A timed-out action is disabled and marked with label "timeout" (shown red) and tag
            // "Timeout" (shown as the timeout string).
            chatMessage.enabled = false;
            chatMessage.label = "timeout";
            chatMessage.tag = "Timeout";
            // A zero timestamp makes later binds treat the entry as finished and start no new
            // timer.
            chatMessage.timestamp = 0;
            Hashtable table = new Hashtable<>();
            table.put(chatMessage.name,chatMessage);
            replaceActionState(table,chatMessage);
            // The holder's current action adapter is redrawn so the row picks up the stored
            // timeout state.
            actionAdapter.notifyDataSetChanged();
        }

        // Seconds left before a pending action started at the given time times out
        public int remainingTimeout(long timestamp) {
            // The timeout preference is in milliseconds and defaults to 30000, that is 30 s.
            Long timeoutMs = AppPrefs.getPreferences().getLong("timeout",30000);
            int timetoShow = timeoutMs.intValue()/1000;
            // A timestamp of 0 or less gives 0; otherwise the elapsed time is treated as
            // milliseconds and taken off the timeout, so at 30 s elapsed the result is 0 and bind
            // starts no timer.
            if(timestamp  > 0) {
                timeoutMs = ChatHelper.getServerTime() - timestamp;
                timeoutMs = timeoutMs/1000;
                timetoShow = timetoShow-timeoutMs.intValue();
                return timetoShow;
            }
            return 0;
        }

        /**
         * Runs one client action when its row is tapped, at most once per message while an entry
         * for it is stored, and feeds the handler's reply back into ActionStore.
         */
        class ActionClickListener implements View.OnClickListener {

            private final ChatActionCard.ActionAdapter actionAdapter;
            private final ChatMessage2 chatItem;
            private final String clickAction;
            private final String name;
            private final String label;
            /**
             * Turns each reply of the registered handler into a stored result: the outcome becomes
             * the label, and the optional message becomes the tag shown on the row.
             */
            class CustomActionCallback implements SalesIQCustomActionListener {

                private final ChatActionCard.ActionAdapter.ActionClickListener clickListener;
                private final ActionRequest request;

                CustomActionCallback(ChatActionCard.ActionAdapter.ActionClickListener clickListener, ActionRequest request) {
                    this.clickListener = clickListener;
                    this.request = request;
                }

                @Override
                public void onFailure() {
                    // Failure without a message stores label "failure" and a null tag, so the row
                    // keeps its plain label.
                    clickListener.actionAdapter.submitAction(clickListener.chatItem,request,"failure",null);
                    ChatActionCard.this.actionAdapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(String message) {
                    clickListener.actionAdapter.submitAction(clickListener.chatItem,request,"failure",message);
                    ChatActionCard.this.actionAdapter.notifyDataSetChanged();
                }

                @Override
                public void onSuccess() {
                    clickListener.actionAdapter.submitAction(clickListener.chatItem,request,"success",null);
                    ChatActionCard.this.actionAdapter.notifyDataSetChanged();
                }

                @Override
                public void onSuccess(String message) {
                    clickListener.actionAdapter.submitAction(clickListener.chatItem,request,"success",message);
                    ChatActionCard.this.actionAdapter.notifyDataSetChanged();
                }
            }

            ActionClickListener(ChatActionCard.ActionAdapter actionAdapter, ChatMessage2 chatItem, String clickAction, String label,String name) {
                this.actionAdapter = actionAdapter;
                this.chatItem = chatItem;
                this.clickAction = clickAction;
                this.label = label;
                this.name = name;
            }

            @Override
            public void onClick(View v) {
                // An action already stored for this message is still running or done
                boolean canHandle = true;
                // A stored entry for this message and action, pending or finished, blocks a new
                // run.
                ArrayList<Hashtable> storedItems = ActionStore.getActions();
                if(storedItems != null && storedItems.size() > 0) {
                    for(int i = 0; i < storedItems.size(); i++) {
                        Hashtable item = storedItems.get(i);
                        if(item != null) {
                            ChatMessage chatMessage2 = (ChatMessage) item.get(chatItem.getMsgId());
                            if(chatMessage2 != null && (chatMessage2.body.equals(clickAction)  && chatMessage2.avatarUrl.equals(label) && chatMessage2.subtitle.equals(name))) {
                                canHandle = false;
                                break;
                            }
                        }
                    }
                }
                // Nothing happens when no action handler is registered.
                if(canHandle && ActionRegistry.getActionHandler() != null) {

                    ArrayList elements = actionAdapter.actionData.getElements();
                    String actionId = selectedElementId(elements);
                    // The pending entry is enabled, has no result, and records the server time so
                    // that binds can work out how much of the timeout is left.
                    ChatMessage chatMessage = new ChatMessage(actionAdapter.chatItem.getMsgId(),actionId,name,label,clickAction,true,null,null, ChatHelper.getServerTime(),null);
                    if(storedItems == null) {
                        storedItems = new ArrayList<>();
                    }
                    Hashtable table = new Hashtable<>();
                    table.put(actionAdapter.chatItem.getMsgId(), chatMessage);
                    // The pending entry is saved before the handler runs, so a redraw or a second
                    // tap already sees it.
                    storedItems.add(table);
                    ActionStore.saveActions(storedItems);

                    ActionRequest request = new ActionRequest(actionId,name,label,clickAction);
                    try {
                        // The callback is tied to this listener and this request, so its result is
                        // stored under this message and action.
                        ActionRegistry.getActionHandler().handleCustomAction(request, new CustomActionCallback(this,request));
                        // Redrawing right after the call shows the row's spinner for the new
                        // pending entry.
                        ChatActionCard.this.actionAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        ChatUtils.logException(e);
                        // No action runs, so its pending entry goes and a later tap can start it.
                        actionAdapter.storeAction(table,chatItem,name,label,clickAction,true);
                    }
                }
            }
        }

        /**
         * Stores the outcome of a finished action: the pending entry for this message and action
         * is replaced by a result entry, and the list is redrawn.
         */
        public final void submitAction(ChatMessage2 chatItem,ActionRequest request,String label,String tag) {

            // The result entry has timestamp 0 and no timer, so later binds show the result
            // without restarting a countdown.
            ChatMessage chatMessage = new ChatMessage(chatItem.getMsgId(),request.id,request.name,request.label,request.clientActionName,false,label,tag,0,null);
            Hashtable table = new Hashtable<>();
            table.put(chatItem.getMsgId(),chatMessage);
            storeAction(table,chatItem,request.name,request.label,request.clientActionName,false);
            actionAdapter.notifyDataSetChanged();
        }

        /**
         * Removes the first stored entry matching this message and action. When removeOnly is false it
         * puts the given table in its place. Nothing is saved if no entry matches. The stored list
         * must not be null here.
         */
        public final void storeAction(Hashtable chatMessageTable,ChatMessage2 chatItem, String name,String label,String clientAction,boolean removeOnly) {
            // Each call reads the list again, so it sees entries added since the row was bound.
            ArrayList<Hashtable> storedItems = ActionStore.getActions();

            // Only the first matching entry is touched, since the loop breaks after handling it.
            for(int i = 0; i < storedItems.size(); i++) {
                Hashtable item = storedItems.get(i);
                if(item != null) {
                    ChatMessage chatMessage2 = (ChatMessage) item.get(chatItem.getMsgId());
                    if(chatMessage2 != null && (chatMessage2.body.equals(clientAction)  && chatMessage2.avatarUrl.equals(label) && chatMessage2.subtitle.equals(name))) {
                        // A result ends the countdown of the pending entry it replaces.
                        if(chatMessage2.owner != null) {
                            chatMessage2.owner.cancel();
                        }
                        storedItems.remove(i);
                        if(!removeOnly) {
                            storedItems.add(chatMessageTable);
                        }
                        // Saving happens only after a match; when nothing matches, the stored list
                        // is left as it was.
                        ActionStore.saveActions(storedItems);
                        break;
                    }
                }
            }
        }

    }
}
