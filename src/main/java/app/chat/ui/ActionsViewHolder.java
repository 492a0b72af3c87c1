/*
 * Renders a bot message as a card with a title, an optional image, a list of links and a list of
 * actions, inside a chat list holder whose base class handles the shared message parts. The
 * constructor finds and tints the card's parts once, and bind then fills them for each message,
 * creating a LinkAdapter and an ActionAdapter for the two lists. Client actions are shown only
 * when their name is registered with the app. Their progress lives in ActionStore as a list of
 * one-entry tables keyed by message id, so a tap, a handler callback, a rebind and a timer all
 * read and rewrite the same stored entries.
 */
package app.chat.ui;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import app.chat.BotMessage;
import app.chat.Chat;
import app.chat.ChatMessage2;
import app.chat.list.MessageCursorAdapter;
import app.chat2.ActionRequest;
import app.chat2.AppContext;
import app.chat2.ChatMessage;
import app.chat2.DrawableIds;
import app.chat2.IdRes;
import app.chat2.LayoutIds;
import app.chat2.ResourceIds;
import app.chat2.StringRes;
import app.chat4.AppPrefs;
import app.chat4.ChatHelper;
import app.helpers.ChatUtils;
import app.helpers.ThemeUtils;
import listeners.MessageActionListener;
import app.actions.ActionStore;
import app.actions.ActionTimer;
import images.ImageLoader;

public class ActionsViewHolder extends MessageViewHolder {

    public LinearLayout container, headerLayout, actionsContainer, actionsFrame, footerLayout;
    public ImageView iconView;
    public TextView titleView;
    public RecyclerView linkList;
    public RecyclerView actionList;
    /**
     * Adapter made by the latest bind whose card had actions; handler callbacks and timeouts
     * refresh the list through this field, so they reach whichever adapter this holder shows now.
     * It keeps its old value when a later card has no actions.
     */
    public ActionAdapter actionAdapter;
    /**
     * Made once in the constructor and set again on each bind that shows its list.
     */
    public LinearLayoutManager linkLayoutManager, actionLayoutManager;
    public MessageActionListener actionHandler;

    public ActionsViewHolder(View view, boolean outgoing, MessageActionListener listener) {
        super(view, outgoing);
        this.actionHandler = listener;
        container = view.findViewById(IdRes.cardBody);
        // The card body is as wide as getMaxChipWidth() returns and as tall as its content.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getMaxChipWidth(), LinearLayout.LayoutParams.WRAP_CONTENT);
        container.setLayoutParams(params);
        headerLayout = view.findViewById(IdRes.headerLayout);
        // Header, actions container and footer each get a card background drawable before tinting;
        // the actions frame and both lists tint the background their layout already gives them.
        Drawable headerDrawable = headerLayout.getContext().getResources().getDrawable(DrawableIds.cardBackground);
        headerLayout.setBackground(headerDrawable);
        // SRC_ATOP keeps the drawable's shape and paints it in the theme colour, so the same
        // drawable serves any theme.
        headerLayout.getBackground().setColorFilter(ThemeUtils.getThemeColor(headerLayout.getContext(), ResourceIds.cardBackgroundColor), PorterDuff.Mode.SRC_ATOP);
        iconView = view.findViewById(IdRes.cardImage);
        titleView = view.findViewById(IdRes.cardTitle);
        titleView.setTypeface(AppPrefs.getRegularTypeface());
        enableLinks(titleView);

        linkList = view.findViewById(IdRes.linksRecyclerView);
        linkList.getBackground().setColorFilter(ThemeUtils.getThemeColor(linkList.getContext(), ResourceIds.listBackgroundColor), PorterDuff.Mode.SRC_ATOP);
        linkLayoutManager = new LinearLayoutManager(linkList.getContext());
        actionsContainer = view.findViewById(IdRes.actionsContainer);
        Drawable actionsContainerDrawable = actionsContainer.getContext().getResources().getDrawable(DrawableIds.cardBackground);
        actionsContainer.setBackground(actionsContainerDrawable);
        actionsContainer.getBackground().setColorFilter(ThemeUtils.getThemeColor(actionsContainer.getContext(), ResourceIds.cardBackgroundColor), PorterDuff.Mode.SRC_ATOP);
        actionsFrame = view.findViewById(IdRes.actionsFrame);
        actionsFrame.getBackground().setColorFilter(ThemeUtils.getThemeColor(actionsFrame.getContext(), ResourceIds.cardBackgroundColor), PorterDuff.Mode.SRC_ATOP);
        actionList = view.findViewById(IdRes.actionsRecyclerView);
        actionList.getBackground().setColorFilter(ThemeUtils.getThemeColor(actionList.getContext(), ResourceIds.listBackgroundColor), PorterDuff.Mode.SRC_ATOP);
        actionLayoutManager = new LinearLayoutManager(actionList.getContext());
        footerLayout = view.findViewById(IdRes.footerLayout);
        Drawable footerDrawable = footerLayout.getContext().getResources().getDrawable(DrawableIds.cardBackground);
        footerLayout.setBackground(footerDrawable);
        footerLayout.getBackground().setColorFilter(ThemeUtils.getThemeColor(footerLayout.getContext(), ResourceIds.cardBackgroundColor), PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public void bind(final Chat chat, final ChatMessage2 message, boolean isLatest) {
        super.bind(chat, message, isLatest);

        MessageCursorAdapter.bindLinkText(titleView, message.getText(), outgoing);
        BotMessage misc = message.getMsgMeta();
        // Hidden first so a recycled holder never keeps the links or actions of the message it
        // showed before; each is shown again only when this card has some.
        linkList.setVisibility(View.GONE);
        actionsContainer.setVisibility(View.GONE);
        // A message without meta or a display card leaves both lists hidden by the reset above.
        if (misc != null && misc.getDisplayCard() != null) {
            ArrayList links = misc.getDisplayCard().getLinks();
            // An empty link list keeps the link section hidden; each bind makes a new LinkAdapter
            // over the card's list.
            if (links != null && links.size() > 0) {
                linkList.setVisibility(View.VISIBLE);
                linkList.setLayoutManager(linkLayoutManager);
                linkList.setAdapter(new LinkAdapter(links));

            }
            if (misc.getDisplayCard().getActions() != null) {
                ArrayList linkActions = misc.getDisplayCard().getActions();
                // Drop client actions that are not registered in the app
                for (int a = linkActions.size() - 1; a >= 0; a--) {
                    // Null entries stay in the list and are only skipped here.
                    Hashtable action = (Hashtable) linkActions.get(a);
                    if (action == null) {
                        continue;
                    }
                    final String type = ChatUtils.asString(action.get("type"));
                    // Only client actions are filtered; url actions and any other type always
                    // stay.
                    if ("client_action".equalsIgnoreCase(type)) {
                        final String clientAction = ChatUtils.asString(action.get("clientaction_name"));

                        if (!AppContext.ActionRegistry.getActionNames().contains(clientAction)) {
                            // For example, with only "pay" registered, entries named "pay" and
                            // "refund" leave only "pay", so no row offers an action whose name is
                            // not registered.
                            linkActions.remove(a);
                        }
                    }
                }


                // If every action was filtered out, the section stays hidden; otherwise a new
                // ActionAdapter carries this card and message.
                if (linkActions.size() > 0) {
                    actionsContainer.setVisibility(View.VISIBLE);
                    actionList.setLayoutManager(actionLayoutManager);
                    actionAdapter = new ActionAdapter(linkActions, misc.getDisplayCard(), message);
                    actionList.setAdapter(actionAdapter);
                } else {
                    actionsContainer.setVisibility(View.GONE);
                }
            }
        }

        // Any card without an image hides the view, so a recycled holder does not keep an old
        // picture.
        if (misc != null && misc.getDisplayCard() != null && misc.getDisplayCard().getImage() != null) {
            iconView.setVisibility(View.VISIBLE);
            ImageLoader.load(iconView, misc.getDisplayCard().getImage(), 12F);
        } else {
            iconView.setVisibility(View.GONE);
        }

        // The click listener is set on every bind, even while the image is hidden, and reports the
        // current message to the listener given at construction.
        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionHandler.onImageClick(message);
            }
        });
    }

    /**
     * Each link is a Hashtable read by its "text", "url" and "icon" keys; the adapter keeps the
     * list it was given and reads it on every bind.
     */
    public class LinkAdapter extends RecyclerView.Adapter<LinkAdapter.LinkViewHolder> {

        public ArrayList links;

        public LinkAdapter(ArrayList links) {
            this.links = links;
        }

        @Override
        public LinkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(LayoutIds.linkItem, parent, false);
            return new LinkViewHolder(view);
        }

        @Override
        public void onBindViewHolder(LinkViewHolder holder, int position) {
            Hashtable link = (Hashtable) links.get(position);
            String text = (String) link.get("text");
            final String url = (String) link.get("url");
            String iconUrl = (String) link.get("icon");
            // Blank or missing text falls back to the url; for example, text of only spaces shows
            // the url, and if both are null the row shows nothing.
            if (text != null && text.trim().length() > 0) {
                holder.textView.setText(text);
            } else {
                holder.textView.setText(url);
            }

            // Without an icon url, the default link icon is tinted with the theme's link icon
            // colour.
            if (iconUrl != null) {
                ImageLoader.load(holder.iconView, iconUrl);
            } else {

                holder.iconView.setImageDrawable(holder.iconView.getContext().getResources().getDrawable(DrawableIds.defaultLinkIcon));
                holder.iconView.setColorFilter(ThemeUtils.getThemeColor(holder.iconView.getContext(), ResourceIds.linkIconColor));
            }

            // A row without a url gets its listener cleared, so a recycled row cannot open the url
            // of the link it showed before.
            if (url != null) {
                holder.container.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        openUrl(v, url);
                    }

                    private void openUrl(View v, String url) {
                        // Opens the url with the row's context, not with the view passed to
                        // onClick.
                        ChatUtils.openUrl(holder.itemView.getContext(), url);
                    }
                });
            } else {
                holder.container.setOnClickListener(null);
            }

            // Only the last row hides its divider; for example, with 3 links, rows 0 and 1 show
            // one and row 2 does not.
            if (position == getItemCount() - 1) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            return links == null ? 0 : links.size();
        }

        public class LinkViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout container;
            public ImageView iconView;
            public TextView textView;
            public View divider;

            public LinkViewHolder(View view) {
                super(view);

                container = view.findViewById(IdRes.linkItemContainer);
                iconView = view.findViewById(IdRes.linkItemIcon);
                textView = view.findViewById(IdRes.linkItemText);
                textView.setTypeface(AppPrefs.getRegularTypeface());
                divider = view.findViewById(IdRes.linkItemDivider);
            }
        }
    }

    /**
     * Shows the card's actions. A client action moves through three stored states keyed by message
     * id: pending, which has a timestamp and no label; finished, whose label is "success",
     * "failure" or "timeout" and whose tag holds the message, kept so that the result stays shown
     * and the action is not run again.
     */
    public class ActionAdapter extends RecyclerView.Adapter<ActionAdapter.ActionViewHolder> implements LoaderTimerListener {

        /**
         * Action entries of the card after bind's filtering; each is a Hashtable with "label",
         * "name", "type" and, depending on the type, "link" or "clientaction_name".
         */
        public ArrayList items;
        public BotMessage.DisplayCard content;
        public ChatMessage2 message;
        /**
         * Last countdown this adapter started or found on a matching entry; there is one field for
         * all rows, so each matching bind overwrites it.
         */
        public ActionTimer timer;

        public ActionAdapter(ArrayList actions, BotMessage.DisplayCard content, ChatMessage2 message) {
            this.items = actions;
            this.content = content;
            this.message = message;
        }

        /**
         * Runs a client action on tap, at most once per message, label and name: a stored entry
         * for them, whether pending or finished, blocks the tap.
         */
        class ActionClickListener implements View.OnClickListener {
            private String body, avatarUrl, subtitle;
            private ChatMessage2 message;

            private ActionAdapter adapter;

            public ActionClickListener(ActionAdapter adapter, ChatMessage2 message, String body, String avatarUrl, String subtitle){
                this.adapter = adapter;
                this.message = message;
                this.body = body;
                this.avatarUrl = avatarUrl;
                this.subtitle = subtitle;
            }
            @Override
            public void onClick(View v) {
                // flag turns false when a stored entry under this message id has the same body,
                // avatarUrl and subtitle; every entry is scanned, and null tables are skipped.
                boolean flag = true;
                ArrayList<Hashtable> actions1 = ActionStore.getActions();
                if (actions1 != null && actions1.size() > 0) {
                    for (int b = 0; b < actions1.size(); b++) {
                        Hashtable chatAction = actions1.get(b);
                        if (chatAction == null)
                            continue;
                        ChatMessage action1 = (ChatMessage) chatAction.get(message.getMsgId());
                        if (action1 != null) {
                            if (action1.body.equals(body) && action1.avatarUrl.equals(avatarUrl) && action1.subtitle.equals(subtitle)) {
                                flag = false;
                            }
                        }
                    }
                }
                // Nothing happens, and nothing is stored, if no handler is registered or the name
                // is not registered.
                if (flag && AppContext.ActionRegistry.getActionHandler() != null) {
                    if (AppContext.ActionRegistry.getActionNames().contains(body)) {
                        // The pending entry is enabled, has no status or tag, and takes the server
                        // time as its timestamp, which the countdown later measures from.
                        final ChatMessage action = new ChatMessage(message.getMsgId(), message.getMsgId(), subtitle, avatarUrl, body, true, null, null, ChatHelper.getServerTime(), null);
                        if (actions1 == null) {
                            actions1 = new ArrayList<Hashtable>();
                        }
                        Hashtable actionMap = new Hashtable();
                        // The key is the adapter's message id, the same id that bind and the
                        // lookups above use.
                        actionMap.put(ActionAdapter.getMessage(adapter).getMsgId(), action);
                        actions1.add(actionMap);
                        // Saved before the handler is called, so any later tap finds the entry and
                        // does nothing until the entry is removed.
                        ActionStore.saveActions(actions1);
                        // Each callback below passes this request on to storeAction, which looks
                        // up the pending entry by the request's name, label and client action
                        // name.
                        final ActionRequest request = new ActionRequest(null, subtitle, avatarUrl, body);


                        try {
                            // Whichever callback fires replaces the pending entry with a finished
                            // one whose label is "success" or "failure"; its tag is the given
                            // message, or null for the variants without one.
                            AppContext.ActionRegistry.getActionHandler().handleCustomAction(request, new SalesIQCustomActionListener() {
                                @Override
                                public void onFailure() {
                                    recordAction(adapter, message, request, "failure", null);
                                }

                                @Override
                                public void onFailure(String failureMessage) {
                                    recordAction(adapter, message, request, "failure", failureMessage);
                                }

                                @Override
                                public void onSuccess() {
                                    recordAction(adapter, message, request, "success", null);
                                }

                                @Override
                                public void onSuccess(String successMessage) {
                                    recordAction(adapter, message, request, "success", successMessage);
                                }
                            });
                            // Refreshes the list so the tapped row rebinds with its pending entry
                            // and shows the progress bar. It goes through the holder's field,
                            // which may point to a newer adapter after a rebind.
                            if (actionAdapter != null) {
                                actionAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            ChatUtils.logException(e);
                            // No action runs, so its pending entry goes and a later tap can start it.
                            adapter.updateStoredAction(actionMap, message, subtitle, avatarUrl, body, true);
                        }
                    }
                }

            }
        }

        @Override
        public ActionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(LayoutIds.actionItem, parent, false);
            return new ActionViewHolder(view);
        }

        /**
         * Static route the callbacks use to reach storeAction on the adapter that started the
         * action.
         */
        public static void recordAction(ActionAdapter adapter, ChatMessage2 message, ActionRequest request, String status, String tag) {
            adapter.storeAction(message, request, status, tag);
        }

        public final void storeAction(ChatMessage2 message, ActionRequest request, String status, String tag) {
            // The finished entry is disabled and has timestamp 0, so no countdown resumes for it;
            // it keeps status as its label and the callback's message as its tag.
            ChatMessage action = new ChatMessage(message.getMsgId(), request.id, request.name, request.label, request.clientActionName, false, status, tag, 0L, null);
            Hashtable actionMap = new Hashtable();
            actionMap.put(message.getMsgId(), action);
            // With removeOnly false, the pending entry is taken out of the store and this result entry is
            // appended in its place.
            updateStoredAction(actionMap, message, request.name, request.label, request.clientActionName, false);
            // A null field means there is no list to refresh; the store is already updated.
            if (actionAdapter != null)
                actionAdapter.notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(ActionViewHolder holder, final int position) {
            try {
                // Any failure in this bind, such as a missing "type" throwing on equalsIgnoreCase,
                // is caught below and logged, leaving the row with whatever was set before it.
                Hashtable item = (Hashtable) this.items.get(position);

                final String label = (String) item.get("label");

                final String name = (String) item.get("name");

                final String type = (String) item.get("type");


                // Each bind starts from the plain label in the theme colour with no progress bar,
                // since a recycled row may still show another action's result or progress.
                holder.getLabelView().setText(label);
                holder.getLabelView().setVisibility(View.VISIBLE);
                holder.getLabelView().setTextColor(ThemeUtils.getThemeColor(holder.getLabelView().getContext(), ResourceIds.actionTextColor));
                holder.getProgressBar().setVisibility(View.GONE);

                // A url action opens its "link" on tap and takes no part in the store.
                if (type.equalsIgnoreCase("url")) {
                    final String link = (String) item.get("link");
                    holder.getContainer().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ChatUtils.openUrl(link);
                        }
                    });
                } else if (type.equalsIgnoreCase("client_action")) {
                    final String clientAction = (String) item.get("clientaction_name");


                    // chatTriggered marks that this bind restarted a countdown, so the rebuilt
                    // entry below keeps that timer as its owner.
                    boolean chatTriggered = false;
                    // Searches the store for this message's entry whose body, avatarUrl and
                    // subtitle equal this row's client action name, label and name; the first
                    // match ends the loop.
                    ArrayList<Hashtable> actions = ActionStore.getActions();
                    if (actions != null && actions.size() > 0) {
                        for (int b = 0; b < actions.size(); b++) {
                            Hashtable chatAction = actions.get(b);
                            if (chatAction == null)
                                continue;
                            ChatMessage action = (ChatMessage) chatAction.get(message.getMsgId());
                            if (action != null) {
                                if (action.body.equals(clientAction) && action.avatarUrl.equals(label) && action.subtitle.equals(name)) {
                                    // The stored timer is taken first, so a countdown still
                                    // attached to the entry can be cancelled before a new one
                                    // replaces it.
                                    timer = action.owner;

                                    // Resume the countdown of an action that is still waiting for a result
                                    if (action.timestamp != 0L) {
                                        // For example, a timeout of 30000 ms and a start 12 s ago
                                        // leave 18, so a timer of 18000 ms ticking every 1000 ms
                                        // starts with this adapter as listener; a result of 0
                                        // starts no timer.
                                        int remainingTime = remainingSeconds(action.timestamp);
                                        if (remainingTime != 0) {
                                            chatTriggered = true;
                                            if (timer != null) {
                                                timer.cancel();
                                            }
                                            timer = new ActionTimer(remainingTime * 1000, 1000, action);
                                            timer.setListener(this);
                                            timer.start();

                                        }
                                    }

                                    // A label means the action finished; a missing tag leaves the
                                    // row's own label text and colour.
                                    if (action.label != null) {
                                        holder.getLabelView().setVisibility(View.VISIBLE);
                                        if (action.tag != null) {
                                            // A tag of "Timeout", matched without case, shows the
                                            // app's timeout string instead of the tag itself.
                                            if (action.tag.equalsIgnoreCase("Timeout")) {
                                                holder.getLabelView().setText(holder.getLabelView().getContext().getResources().getString(StringRes.actionTimeout));
                                            } else {
                                                holder.getLabelView().setText(action.tag);
                                            }

                                            // Success shows green and failure or timeout show red;
                                            // any other label keeps the theme colour set above.
                                            if (action.label.equalsIgnoreCase("success")) {
                                                holder.getLabelView().setTextColor(Color.GREEN);
                                            } else if (action.label.equalsIgnoreCase("failure") || action.label.equalsIgnoreCase("timeout")) {
                                                holder.getLabelView().setTextColor(Color.RED);
                                            }
                                        }
                                        // The rebuilt entry has timestamp 0, so later binds do not
                                        // resume a countdown for it.
                                        ChatMessage storeAction = new ChatMessage(message.getMsgId(), message.getMsgId(), name, label, clientAction, false, action.label, action.tag, 0L, chatTriggered? timer: null);
                                        Hashtable actionMap = new Hashtable();
                                        actionMap.put(message.getMsgId(), storeAction);
                                        // With removeOnly false, this entry, which keeps the result, takes
                                        // the place of the matching one, so later binds show the
                                        // result too and the action is not run again.
                                        updateStoredAction(actionMap, message, name, label, clientAction, false);
                                    } else {
                                        // With no label yet the action is pending, so the row
                                        // shows only the progress bar.
                                        holder.getProgressBar().setVisibility(View.VISIBLE);
                                        holder.getLabelView().setVisibility(View.GONE);
                                    }
                                    break;
                                }
                            }
                            // Reached only for entries that do not match, since a match breaks out
                            // first; it keeps the progress bar hidden while the search goes on.
                            holder.getProgressBar().setVisibility(View.GONE);
                        }
                    }
                    // Every client action row gets a tap listener, even a pending or finished one;
                    // the listener checks the store itself and does nothing for those.
                    holder.getContainer().setOnClickListener(new ActionClickListener(this, message, clientAction, label, name));
                } else {
                    // Rows of any other type get no tap action, which clears one a recycled row
                    // may have had.
                    holder.getContainer().setOnClickListener(null);
                }

                // As with links, only the last row hides its divider.
                if (position == getItemCount() - 1) {
                    holder.getDivider().setVisibility(View.GONE);
                } else {
                    holder.getDivider().setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                ChatUtils.logException(e);
            }
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        public class ActionViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout container;
            public TextView labelView;
            public View divider;
            public ProgressBar progressBar;

            public ActionViewHolder(View view) {
                super(view);
                container = view.findViewById(IdRes.actionItemContainer);
                labelView = view.findViewById(IdRes.actionItemLabel);
                labelView.setTypeface(AppPrefs.getRegularTypeface());
                divider = view.findViewById(IdRes.actionItemDivider);
                progressBar = view.findViewById(IdRes.actionItemProgress);
            }

            public LinearLayout getContainer() {
                return container;
            }

            public TextView getLabelView() {
                return labelView;
            }

            public ProgressBar getProgressBar() {
                return progressBar;
            }

            public View getDivider() {
                return divider;
            }
        }

        @Override
        public void onTick(int i) {

        }

        @Override
        public void onFinish(ChatMessage action) {
            action.enabled = false;
            action.label = "timeout";
            action.tag = "Timeout";
            action.timestamp = 0L;
            Hashtable storeAction = new Hashtable();
            // Keyed by the entry's name, the same key replaceStoredAction uses to find the stored
            // match.
            storeAction.put(action.name, action);
            replaceStoredAction(storeAction, action);
            if (actionAdapter != null) {
                actionAdapter.notifyDataSetChanged();
            }
        }

        // Replaces the matching stored entry, or only removes it when removeOnly is true
        public final void updateStoredAction(Hashtable action, ChatMessage2 message, String name, String label, String clientAction, boolean removeOnly) {
            ArrayList<Hashtable> actions = ActionStore.getActions();
            for (int a = 0; a < actions.size(); a++) {
                Hashtable chatAction = actions.get(a);
                if (chatAction == null) {
                    continue;
                }
                ChatMessage action1 = (ChatMessage) chatAction.get(message.getMsgId());
                if (action1 != null) {
                    if (action1.body.equals(clientAction) && action1.avatarUrl.equals(label) && action1.subtitle.equals(name)) {
                        // A result ends the countdown of the pending entry it replaces.
                        if (action1.owner != null) {
                            action1.owner.cancel();
                        }
                        actions.remove(a);
                        if (!removeOnly) {
                            actions.add(action);
                        }
                        ActionStore.saveActions(actions);
                        return;
                    }
                }
            }
        }

        /**
         * Makes the same swap as updateStoredAction, but looks up the timed-out entry's name as
         * the key and cancels no countdown; a missing store is left as it is.
         */
        public final void replaceStoredAction(Hashtable action, ChatMessage timedOut) {
            ArrayList<Hashtable> actions = ActionStore.getActions();
            if (actions == null) {
                return;
            }
            for (int a = 0; a < actions.size(); a++) {
                Hashtable chatAction = actions.get(a);
                if (chatAction == null) {
                    continue;
                }
                ChatMessage action1 = (ChatMessage) chatAction.get(timedOut.name);
                if (action1 != null) {
                    if (action1.body.equals(timedOut.body) && action1.avatarUrl.equals(timedOut.avatarUrl) && action1.subtitle.equals(timedOut.subtitle)) {
                        actions.remove(a);
                        actions.add(action);
                        ActionStore.saveActions(actions);
                        return;
                    }
                }
            }
        }

        /**
         * Static accessor that ActionClickListener uses for the key of a new pending entry.
         */
        public static ChatMessage2 getMessage(ActionAdapter adapter) {
            return adapter.message;
        }

        // Seconds left before a pending action times out
        public int remainingSeconds(long startTime) {
            SharedPreferences chatPrefs = AppPrefs.getPreferences();
            int seconds = (int) chatPrefs.getLong("timeout", 30000) / 1000;
            if (startTime > 0) {
                seconds -= (int) ((((Long) ChatHelper.getServerTime()).longValue() - startTime) / 1000);
                return seconds;
            }
            return 0;
        }
    }
}
