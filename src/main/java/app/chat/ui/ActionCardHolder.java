/*
 * Renders a bot message as a horizontally scrolling row of cards, where each card has an image, a
 * title, a linked subtitle and a vertical list of action buttons. bind works out the largest
 * number of shown actions on any card and stores it in maxActionCount, then installs a CardAdapter
 * over the card list. Each card gets its own ActionButtonAdapter, which pads shorter lists with
 * blank rows at the top so every card has maxActionCount rows. A client action is recorded in
 * ActionStore as pending when tapped, timed by an ActionTimer, and rewritten with a success,
 * failure or timeout result.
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zoho.livechat.android.listeners.LoaderTimerListener;
import com.zoho.livechat.android.listeners.SalesIQCustomActionListener;

import java.util.ArrayList;
import java.util.Hashtable;

import app.actions.ActionStore;
import app.actions.ActionTimer;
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
import images.ImageLoader;
import listeners.MessageActionListener;
import app.chat.BotMessage;
import app.chat.Chat;
import app.chat.ChatMessage2;
import app.helpers.ChatUtils;
import app.helpers.LinkMovementHelper;
import app.helpers.ThemeUtils;

/**
 * The holder owns the shared state that both inner adapters read: maxActionCount sets the button
 * row count for every card, and cardAdapter and actionAdapter point at the most recently created
 * adapters, which the action callbacks refresh.
 */
public class ActionCardHolder extends MessageViewHolder {

    public RecyclerView cardList;
    public LinearLayout cardBody;
    public LinearLayout contentLayout;
    public TextView titleView;
    public LinearLayout actionsSection ;
    public LinearLayout bodyLayout ;
    public LinearLayoutManager cardLayoutManager;
    /**
     * Reset to zero on each bind before it is recounted, so a recycled holder never keeps the
     * count of the message it showed before.
     */
    public int maxActionCount=0;
    public LinearLayoutManager innerLayoutManager;
    public CardAdapter cardAdapter;
    public MessageActionListener listener;
    public ActionButtonAdapter actionAdapter;

    /**
     * Lays out the card container, the body and the actions section, gives them a card-coloured
     * background with 12dp rounded corners, and sets the card list to scroll horizontally.
     */
    public ActionCardHolder(View itemView, boolean outgoing, MessageActionListener listener) {
        super(itemView, outgoing);
        this.listener = listener;


        cardBody = itemView.findViewById(IdRes.cardBody);
        cardBody.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        cardBody.setBackground(ThemeUtils.createStrokedDrawable(0, ThemeUtils.getThemeColor(cardBody.getContext(), ResourceIds.cardBackgroundColor), AppPrefs.dpToPx(12), 0,0));
        contentLayout = itemView.findViewById(IdRes.contentLayout);
        contentLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        bodyLayout = itemView.findViewById(IdRes.bodyLayout);
        // The body is as wide as the widest chip, and the cards below are 30dp wider than that.
        LinearLayout.LayoutParams bodyParams = new LinearLayout.LayoutParams(getMaxChipWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        bodyLayout.setLayoutParams(bodyParams);
        bodyLayout.setBackground(ThemeUtils.createStrokedDrawable(0, ThemeUtils.getThemeColor(bodyLayout.getContext(), ResourceIds.cardBackgroundColor), AppPrefs.dpToPx(12), 0,0));

        titleView = (TextView)itemView.findViewById(IdRes.titleText);
        titleView.setTypeface(AppPrefs.getRegularTypeface());
        enableLinks(titleView);
        actionsSection = itemView.findViewById(IdRes.actionsSection);
        LinearLayout.LayoutParams actionsSectionParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 4dp above the actions section and 16dp below it.
        actionsSectionParams.setMargins(0, AppPrefs.dpToPx(4.0f), 0, AppPrefs.dpToPx(16.0f));
        actionsSection.setLayoutParams(actionsSectionParams);
        cardList=itemView.findViewById(IdRes.cardList);
        cardLayoutManager= new LinearLayoutManager(cardList.getContext(),LinearLayoutManager.HORIZONTAL,false);
        cardList.setLayoutManager(cardLayoutManager);

    }

    @Override
    public void bind(Chat chat, ChatMessage2 message, boolean isLatest) {
        super.bind(chat, message, isLatest);
        maxActionCount = 0;
        MessageCursorAdapter.bindLinkText(titleView, message.getText(), outgoing);
        BotMessage msgMeta = message.getMsgMeta();
        if (msgMeta != null) {
            if (msgMeta.getDisplayCard() != null) {
                ArrayList cardList = msgMeta.getDisplayCard().getElements();
                if (cardList != null && cardList.size() > 0) {
                    // Largest number of displayable actions on any card, so all cards get the same height
                    for (int i = 0; i < cardList.size(); i++) {
                        // Each element is a Hashtable whose "actions" entry is a list of action
                        // Hashtables; a card without that entry adds nothing to the count.
                        ArrayList actions = (ArrayList) ((Hashtable) cardList.get(i)).get("actions");
                        if (actions != null) {
                            int size = 0;
                            for (int j = 0; j < actions.size(); j++) {
                                Hashtable action = (Hashtable) actions.get(j);
                                // A client action counts only if its clientaction_name is in the
                                // registry's action names, which is the same filter CardAdapter
                                // applies before it builds the buttons. For example, a card with
                                // one url action and two client actions, one registered and one
                                // not, counts 2.
                                if ("client_action".equalsIgnoreCase(ChatUtils.asString(action.get("type")))) {
                                    String clientActionName = ChatUtils.asString(action.get("clientaction_name"));
                                    if (!AppContext.ActionRegistry.getActionNames().contains(clientActionName)) {

                                    } else {
                                        size++;
                                    }
                                }else{
                                    size++;
                                }
                            }
                            if(maxActionCount<size)
                                maxActionCount=size;
                        }

                    }
                    // Each pass builds a fresh CardAdapter over the full element list, and the one
                    // built last stays in cardAdapter for the action callbacks to refresh.
                    for (int i = 0; i < cardList.size(); i++) {
                        ArrayList<Hashtable> cardData = msgMeta.getDisplayCard().getElements();

                        CardAdapter cardAdapter = new CardAdapter(cardData, message);
                        this.cardAdapter = cardAdapter;
                        this.cardList.setAdapter(cardAdapter);
                        cardAdapter.notifyDataSetChanged();

                    }
                }
            }
        }
    }

    /**
     * Binds one card Hashtable per position. It keeps the message so that image clicks and button
     * adapters can report which message they belong to.
     */
    public class CardAdapter extends RecyclerView.Adapter<CardAdapter.CardHolder>{

        public ArrayList cards;
        public final ChatMessage2 message;

        public CardAdapter(ArrayList cards, ChatMessage2 message) {
            this.cards=cards;
            this.message = message;
        }

        @Override
        public CardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Link movement is set when the holder is created, so links in the subtitle respond to
            // taps on every bind.
            CardHolder holder = new CardHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds.cardItem,parent,false));
            holder.subtitleView.setMovementMethod(LinkMovementHelper.getInstance());
            return holder;
        }

        @Override
        public void onBindViewHolder(CardHolder holder, int position) {
            LinearLayout linearLayout;
            // Every card shows the section while any card of the message has an action, so all
            // cards keep the same height.
            int visibility = View.VISIBLE;
            // Both branches use the same layout; only the visibility differs, so a message whose
            // cards all lack actions hides the section entirely.
            if (maxActionCount > 0) {
                linearLayout = holder.actionsLayout;
            } else {
                linearLayout = holder.actionsLayout;
                visibility = View.GONE;
            }
            linearLayout.setVisibility(visibility);
            Hashtable card = (Hashtable) this.cards.get(position);
            String imageB64 = (String) card.get("image");
            // The image is loaded only when the card has an "image" value.
            if (imageB64 != null) {
                ImageLoader.load(holder.icon, imageB64);
            }
            String title = ChatUtils.asString(card.get("title"));
            String subtitle = ChatUtils.asString(card.get("subtitle"));
            holder.titleView.setText(title);
            // The subtitle is always bound with the outgoing flag set to true, unlike the message
            // title in bind, which passes the holder's own flag.
            MessageCursorAdapter.bindLinkText(holder.subtitleView, subtitle, true);
            ArrayList actions = (ArrayList) card.get("actions");
            // Cleared first so a recycled card never keeps the buttons of the card it showed before.
            holder.actionsList.setAdapter(null);
            if (actions != null) {
                // Drop client actions that are not registered in the app
                for (int i2 = actions.size() - 1; i2 >= 0; i2--) {
                    Hashtable action = (Hashtable) actions.get(i2);
                    if (action != null && "client_action".equalsIgnoreCase(ChatUtils.asString(action.get("type")))) {
                        String clientActionName = ChatUtils.asString(action.get("clientaction_name"));
                        if (!AppContext.ActionRegistry.getActionNames().contains(clientActionName)) {
                            actions.remove(action);
                        }
                    }
                }
                // A card left with no actions gets no adapter (it was cleared above).
                if (actions.size() > 0) {
                    // Each card gets its own vertical layout manager and button adapter. The
                    // adapter is keyed by the card's "id", which becomes the title field of every
                    // action event it records.
                    innerLayoutManager = new LinearLayoutManager(holder.actionsList.getContext());
                    holder.actionsList.setLayoutManager(innerLayoutManager);
                    actionAdapter = new ActionButtonAdapter(ChatUtils.asString(card.get("id")), actions, message);
                    holder.actionsList.setAdapter(actionAdapter);
                }
            }
            // Reports the holder's current adapter position when clicked rather than the bind-time
            // position, so the index stays right if items shift after binding.
            holder.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActionCardHolder.this.listener.onImageClick(CardAdapter.this.message, holder.getAdapterPosition());
                }
            });

        }

        @Override
        public int getItemCount() {
           // A null card list shows no cards instead of throwing.
           if(cards==null)
               return 0;
           return cards.size();
        }

    public class CardHolder extends RecyclerView.ViewHolder {
        public LinearLayout actionsLayout;
        public LinearLayout container;
        public ImageView icon;
        public RecyclerView actionsList;
        public TextView subtitleView;
        public TextView titleView;

        public CardHolder(View itemView) {
            super(itemView);
            this.container = (LinearLayout) itemView.findViewById(IdRes.cardItemContainer);
            // The card is the chip width plus 30dp, with an 8dp right margin that spaces the cards
            // in the horizontal row.
            LinearLayout.LayoutParams cardContainerParams = new LinearLayout.LayoutParams(getMaxChipWidth() + AppPrefs.dpToPx(30.0f), ViewGroup.LayoutParams.WRAP_CONTENT);
            cardContainerParams.setMargins(0, 0, AppPrefs.dpToPx(8.0f), 0);
            this.container.setLayoutParams(cardContainerParams);
            this.container.setBackground(ThemeUtils.createStrokedDrawable(0, ThemeUtils.getThemeColor(this.container.getContext(), ResourceIds.cardBackgroundColor), AppPrefs.dpToPx(12), 0, 0));
            this.actionsLayout = (LinearLayout) itemView.findViewById(IdRes.cardActionsLayout);
            this.icon = (ImageView) itemView.findViewById(IdRes.cardImage);
            this.titleView = (TextView) itemView.findViewById(IdRes.cardTitle);
            this.titleView.setTypeface(AppPrefs.getMediumTypeface());
            this.subtitleView = (TextView) itemView.findViewById(IdRes.cardSubtitle);
            this.subtitleView.setTypeface(AppPrefs.getRegularTypeface());
            this.actionsList = (RecyclerView) itemView.findViewById(IdRes.cardActionsList);
            // The action list's background is tinted with the theme colour via SRC_ATOP. The
            // inflated layout must give this list a background, since the result of getBackground
            // is used directly.
            this.actionsList.getBackground().setColorFilter(ThemeUtils.getThemeColor(this.actionsList.getContext(), ResourceIds.actionListBackgroundColor), PorterDuff.Mode.SRC_ATOP);
        }
    }
}


    /**
     * Builds the button rows for one card and also receives ActionTimer callbacks. An event in
     * ActionStore is identified by the message id it is keyed under plus four fields: the card id
     * as title, the action name as subtitle, the label as avatarUrl and the client action name as
     * body.
     */
    public class ActionButtonAdapter extends RecyclerView.Adapter<ActionButtonAdapter.ActionButtonHolder> implements LoaderTimerListener{

        public String id;
        public ArrayList actions;
        public  ChatMessage2 message;
        /**
         * Holds the timer of the most recently restarted pending action on this card.
         */
        public ActionTimer timer;
        public ActionButtonAdapter(String id, ArrayList actions,  ChatMessage2 message) {
            this.id = id;
            this.actions = actions;
            this.message = message;
        }

        @Override
        public ActionButtonHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ActionButtonHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds.actionButtonItem,parent,false));
        }

        @Override
        public void onBindViewHolder(ActionButtonHolder holder, int position) {
            // Any exception while binding a row is logged and swallowed, so one malformed action
            // leaves its row partly bound instead of failing the whole list.
            try {
                // Leading rows are empty placeholders so that cards with fewer actions line up
                if (holder.getAdapterPosition() >= maxActionCount - actions.size()) {
                    int pos = position - (maxActionCount - actions.size());
                    Hashtable actionProps = (Hashtable) actions.get(pos);
                    String actionName = (String) actionProps.get("label");
                    String subtitle = (String) actionProps.get("name");
                    String actionType = (String) actionProps.get("type");
                    ChatMessage2 message = this.message;
                    String title = this.id;
                    // Each bind restores the default label, colour and hidden spinner before any
                    // status is applied, so a recycled row does not keep an earlier result.
                    holder.titleView.setText(actionName);
                    holder.titleView.setVisibility(View.VISIBLE);
                    holder.titleView.setTextColor(ThemeUtils.getThemeColor(holder.titleView.getContext(), ResourceIds.actionTextColor));
                    holder.progressBar.setVisibility(View.GONE);
                    if (actionType.equalsIgnoreCase("url")) {
                        final String link = (String) actionProps.get("link");
                        // A url action opens its "link" value; it never touches ActionStore.
                        holder.container.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ChatUtils.openUrl(view.getContext(), link);
                            }
                        });
                    }else if (actionType.equalsIgnoreCase("client_action")) {
                        String msgAction = (String) actionProps.get("clientaction_name");
                        // On bind, the first stored event that matches this message and button
                        // decides what the button shows; if none matches, the button keeps its
                        // plain label.
                        ArrayList<Hashtable> actionEventList = ActionStore.getActions();
                        boolean show = false;
                        if (actionEventList != null && actionEventList.size() > 0) {
                            for (int i = 0; i < actionEventList.size(); i++) {
                                Hashtable actionData = actionEventList.get(i);
                                if (actionData != null) {
                                    ChatMessage actionEvent = (ChatMessage) actionData.get(message.getMsgId());
                                    if (actionEvent == null || !actionEvent.title.equals(title) || !actionEvent.body.equals(msgAction) || !actionEvent.avatarUrl.equals(actionName) || !actionEvent.subtitle.equals(subtitle)) {
                                        holder.progressBar.setVisibility(View.GONE);
                                    } else {
                                        this.timer = actionEvent.owner;
                                        // A nonzero timestamp marks an event that is still
                                        // pending. Its countdown is restarted with the seconds
                                        // that remain, and any timer already held is cancelled
                                        // first so two timers never run for one adapter.
                                        if (actionEvent.timestamp != 0) {
                                            int remainingTime = getRemainingSeconds(actionEvent.timestamp);
                                            if (remainingTime != 0) {
                                                ActionTimer actionTimer = this.timer;
                                                if (actionTimer != null) {
                                                    actionTimer.cancel();
                                                }
                                                // The timer runs for the remaining seconds in
                                                // milliseconds and ticks every second. When it ends,
                                                // onFinish receives the event. For example, 18
                                                // remaining seconds gives 18000 ms.
                                                this.timer = new ActionTimer(((long) remainingTime) * 1000, 1000, actionEvent);
                                                this.timer.setListener(this);
                                                this.timer.start();
                                                show = true;
                                            }
                                        }
                                        // A non-null label means a result has been recorded. The
                                        // button then shows the status text in place of its name,
                                        // green for success and red for failure or timeout.
                                        if (actionEvent.label != null) {
                                            holder.titleView.setVisibility(View.VISIBLE);
                                            if (actionEvent.tag != null) {
                                                TextView textView = holder.titleView;
                                                // A Timeout tag shows the localised timeout string;
                                                // any other tag is shown as it stands, for example
                                                // the text passed to onSuccess(String).
                                                if (actionEvent.tag.equalsIgnoreCase("Timeout")) {
                                                    textView.setText(holder.titleView.getContext().getResources().getString(StringRes.timeoutStatus));
                                                    if (actionEvent.label.equalsIgnoreCase("success")) {
                                                        holder.titleView.setTextColor(Color.GREEN);
                                                    } else if (actionEvent.label.equalsIgnoreCase("failure") || actionEvent.label.equalsIgnoreCase("timeout")) {
                                                        holder.titleView.setTextColor(Color.RED);
                                                    }
                                                } else {
                                                    textView.setText(actionEvent.tag);
                                                    if (actionEvent.label.equalsIgnoreCase("success")) {
                                                        holder.titleView.setTextColor(Color.GREEN);
                                                    } else if (actionEvent.label.equalsIgnoreCase("failure") || actionEvent.label.equalsIgnoreCase("timeout")) {
                                                        holder.titleView.setTextColor(Color.RED);
                                                    }
                                                }
                                            }
                                            // This rebuilds the event with its tag and label and a
                                            // zero timestamp.
                                            actionEvent = new ChatMessage(message.getMsgId(), title, subtitle, actionName, msgAction, false, actionEvent.label, actionEvent.tag, 0, show ? this.timer : null);
                                            Hashtable<String, ChatMessage> action = new Hashtable();
                                            action.put(message.getMsgId(), actionEvent);
                                            // Because removeOnly is false, saveAction puts this
                                            // event in place of the stored one. The recorded result
                                            // is therefore shown on later binds too, and the button
                                            // is not run again.
                                            saveAction(action, message, title, subtitle, actionName, msgAction,false);
                                        } else {
                                            // A matched event with no label is still waiting, so
                                            // the label is replaced by a spinner.
                                            holder.progressBar.setVisibility(View.VISIBLE);
                                            holder.titleView.setVisibility(View.GONE);
                                        }
                                        // Only the first matching event is used, even if the store
                                        // holds later duplicates.
                                        break;
                                    }

                                }
                            }
                        }
                        // The click handler runs the action only when the store holds no event for
                        // this message and button, pending or finished, so a pending or completed
                        // button does nothing when tapped again.
                        holder.container.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                boolean isChecked = true;
                                Hashtable actionData;
                                ChatMessage actionEvent;
                                ArrayList actionEventList = ActionStore.getActions();
                                if (actionEventList != null && actionEventList.size() > 0) {
                                    for (int i = 0; i < actionEventList.size(); i++) {
                                        actionData = (Hashtable) actionEventList.get(i);
                                        if (actionData != null) {
                                            actionEvent = (ChatMessage) actionData.get(message.getMsgId());
                                            if (actionEvent != null && actionEvent.title.equals(title) && actionEvent.body.equals(msgAction) && actionEvent.avatarUrl.equals(actionName) && actionEvent.subtitle.equals(subtitle)) {
                                                isChecked = false;
                                                break;
                                            }
                                        }
                                    }
                                }
                                // A button also does nothing when no action handler is registered
                                // in AppContext.
                                if (isChecked && AppContext.ActionRegistry.getActionHandler() != null) {

                                    // The pending event is enabled, has no label or tag, and is
                                    // stamped with the server time. That timestamp is what
                                    // getRemainingSeconds later counts down from.
                                    ChatMessage actionEvent2 = new ChatMessage(ActionButtonAdapter.this.message.getMsgId(), title, subtitle, actionName, msgAction, true, null, null, ChatHelper.getServerTime(), null);

                                    // The first action ever recorded starts a new list, and the
                                    // event is appended and saved before the handler is called, so
                                    // a rebind during the call already shows the spinner.
                                    if (actionEventList == null) {
                                        actionEventList = new ArrayList();
                                    }
                                    Hashtable<String, ChatMessage> actionMap = new Hashtable();
                                    actionMap.put(ActionButtonAdapter.this.message.getMsgId(), actionEvent2);
                                    actionEventList.add(actionMap);
                                    ActionStore.saveActions(actionEventList);
                                    final ActionRequest request = new ActionRequest(title, subtitle, actionName, msgAction);
                                    try {
                                        // Every callback stores its result through captureAction
                                        // and then refreshes both the button list and the card
                                        // list, so the pending spinner is replaced by the status
                                        // text.
                                        AppContext.ActionRegistry.getActionHandler().handleCustomAction(request, new SalesIQCustomActionListener() {
                                            @Override
                                            public void onSuccess() {
                                                captureAction(message, request, "success", null);
                                                actionAdapter.notifyDataSetChanged();
                                                cardAdapter.notifyDataSetChanged();
                                            }

                                            @Override
                                            public void onSuccess(String text) {
                                                captureAction(message, request, "success", text);
                                                actionAdapter.notifyDataSetChanged();
                                                cardAdapter.notifyDataSetChanged();
                                            }

                                            @Override
                                            public void onFailure() {
                                                captureAction(message, request, "failure", null);
                                                actionAdapter.notifyDataSetChanged();
                                                cardAdapter.notifyDataSetChanged();
                                            }

                                            @Override
                                            public void onFailure(String text) {
                                                captureAction(message, request, "failure", text);
                                                actionAdapter.notifyDataSetChanged();
                                                cardAdapter.notifyDataSetChanged();
                                            }
                                        });
                                        // The cards are refreshed at once after the handler is
                                        // invoked, so the newly pending button is rebound as a
                                        // spinner.
                                        cardAdapter.notifyDataSetChanged();
                                    } catch (Exception e) {
                                        ChatUtils.logException(e);
                                        // No action runs, so its pending event goes and a later
                                        // tap can start it.
                                        saveAction(actionMap, message, title, subtitle, actionName, msgAction, true);
                                    }
                                }
                            }
                        });

                } else {
                    // Actions of any other type get no click handler, so a recycled row cannot
                    // fire a previous button's action.
                    holder.container.setOnClickListener(null);
                }
                    // The row at the bottom of the card has no separator below it.
                    if (position == getItemCount() - 1) {
                            holder.separator.setVisibility(View.GONE);
                        } else {
                           holder.separator.setVisibility(View.VISIBLE);
                    }
            } else {
                 // Blank placeholder rows show no separator, text, spinner or click action and take
                 // the card background colour, so they blend in as empty space.
                 holder.separator.setVisibility(View.GONE);
                 holder.titleView.setText(null);
                 holder.progressBar.setVisibility(View.GONE);
                 holder.container.setOnClickListener(null);
                 // Placeholders keep this background colour when the row is later reused for a
                 // real button, since no bind path resets it.
                 holder.container.setBackgroundColor(ThemeUtils.getThemeColor(holder.container.getContext(), ResourceIds.cardBackgroundColor));
            }
            }catch (Exception e) {
                ChatUtils.logException(e);
            }
        }

        /**
         * Used by onFinish. It finds the first stored map whose entry, under the event's name,
         * matches the event on the four identifying fields, then moves the replacement map to the
         * end of the list and saves. If nothing matches, nothing is saved.
         */
        public final void replaceAction(Hashtable<String, ChatMessage> action, ChatMessage event) {
            Hashtable actionData;
            ChatMessage existingEvent;
            ArrayList<Hashtable> actionEventList = ActionStore.getActions();
            if (actionEventList != null) {
                for (int i = 0; i < actionEventList.size(); i++) {
                    actionData = (Hashtable) actionEventList.get(i);
                    if (actionData != null) {
                        // The key here is event.name, while the other lookups use the message id,
                        // so the event's name must hold that id for a match to be found.
                        existingEvent = (ChatMessage) actionData.get(event.name);
                        if (existingEvent != null && existingEvent.title.equals(event.title) && existingEvent.body.equals(event.body) && existingEvent.avatarUrl.equals(event.avatarUrl) && existingEvent.subtitle.equals(event.subtitle)) {
                            actionEventList.remove(i);
                            actionEventList.add(action);
                            ActionStore.saveActions(actionEventList);
                            return;
                        }
                    }
                }
            }
        }



        /**
         * The timeout preference is in milliseconds, 30000 by default, so the limit is 30 seconds.
         * An event stamped 12 seconds ago has 30 - 12 = 18 seconds left. A zero or negative
         * timestamp gives 0, which the bind treats as no countdown.
         */
        public int getRemainingSeconds(long startTimeStamp) {
            int maxTime = (int) AppPrefs.getPreferences().getLong("timeout", 30000) / 1000;
            if (startTimeStamp > 0) {
                return maxTime - (int) ((ChatHelper.getServerTime().longValue() - startTimeStamp) / 1000);
            }
            return 0;
        }

        /**
         * Records a finished action as a new event with status as the label, text as the tag, a
         * zero timestamp and no timer. It is written under the same message id and four fields, so
         * it replaces the pending event through saveAction.
         */
        public final void captureAction(ChatMessage2 message, ActionRequest request, String status, String text) {
            ChatMessage action = new ChatMessage(message.getMsgId(), request.id, request.name, request.label, request.clientActionName, false, status, text, 0, null);
            Hashtable<String, ChatMessage> action2 = new Hashtable();
            action2.put(message.getMsgId(), action);
            saveAction(action2, message, request.id, request.name, request.label, request.clientActionName, false);
            // It refreshes the adapter last stored in actionAdapter, which may belong to another
            // card than the tapped one; the callers also refresh the card adapter.
            actionAdapter.notifyDataSetChanged();
        }

        /**
         * This removes the first stored entry that matches the message id and the four fields. It
         * appends the given map only when removeOnly is false. Null entries are skipped. When
         * nothing matches, nothing is saved.
         */
        public final void saveAction(Hashtable action, ChatMessage2 message, String title, String subtitle, String label, String clientActionName, boolean removeOnly) {
            // The store's list must be present here; both callers only reach this point after an
            // event has been written.
            ArrayList<Hashtable> actionEventList = ActionStore.getActions();
            int i = 0;
            while (i < actionEventList.size()) {
                Hashtable actionData = (Hashtable) actionEventList.get(i);
                if (actionData == null) {
                    i++;
                } else {
                    ChatMessage existingEvent = (ChatMessage) actionData.get(message.getMsgId());
                    if (existingEvent != null && existingEvent.title.equals(title) && existingEvent.body.equals(clientActionName) && existingEvent.avatarUrl.equals(label) && existingEvent.subtitle.equals(subtitle)) {
                        // A result ends the countdown of the pending event it replaces.
                        if (existingEvent.owner != null) {
                            existingEvent.owner.cancel();
                        }
                        actionEventList.remove(i);
                        if (!removeOnly) {
                            actionEventList.add(action);
                        }
                        ActionStore.saveActions(actionEventList);
                        return;
                    }
                    i++;
                }
            }
        }


        /**
         * Ticks are ignored; the countdown shows no progress, only the spinner.
         */
        @Override
        public void onTick(int tick) {
        }

        @Override
        public void onFinish(ChatMessage action) {
            action.enabled = Boolean.valueOf(false);
            action.label = "timeout";
            action.tag = "Timeout";
            action.timestamp = 0;
            Hashtable<String, ChatMessage> act = new Hashtable();
            act.put(action.name, action);
            replaceAction(act, action);
            cardAdapter.notifyDataSetChanged();
        }

        /**
         * The row count is maxActionCount, not the size of this card's list, so every card shows
         * the same number of rows. A null list shows none.
         */
        @Override
        public int getItemCount() {
            if(actions==null)
                return 0;
            return maxActionCount;
        }

        /**
         * One button row: a clickable container, the label text, a spinner shown while the action
         * is pending, and a separator below the row.
         */
        public class ActionButtonHolder extends RecyclerView.ViewHolder{

            public LinearLayout container;
            public TextView titleView;
            public ProgressBar progressBar;
            public View separator;

            public ActionButtonHolder(View itemView) {
                super(itemView);
                this.container = (LinearLayout) itemView.findViewById(IdRes.actionButtonLayout);
                this.titleView = (TextView) itemView.findViewById(IdRes.actionButtonText);
                this.titleView.setTypeface(AppPrefs.getMediumTypeface());
                this.separator = itemView.findViewById(IdRes.actionButtonDivider);
                this.progressBar = (ProgressBar) itemView.findViewById(IdRes.actionButtonProgress);
            }
        }
    }
}
