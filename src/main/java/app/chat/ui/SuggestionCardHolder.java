/*
 * Renders a bot suggestion card with a title, an optional description and image, a list of article
 * links and a list of action rows. bind fills each part from the message's display card and hides
 * empty sections. Before handing actions to ActionAdapter, it drops client actions that have no
 * registered handler. Action state lives in ActionStore as a list of one-entry tables keyed by
 * message id. A tap stores a pending entry with a server timestamp and calls the registered
 * handler, whose result or the countdown's expiry replaces that entry; on each bind, rows read it
 * to show a spinner, result or resumed countdown.
 */
package app.chat.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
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
import com.zoho.livechat.android.ui.activities.ArticlesActivity;

import java.util.ArrayList;
import java.util.Hashtable;

import app.actions.ActionStore;
import app.actions.ActionTimer;
import app.chat.BotMessage;
import app.chat.Chat;
import app.chat.ChatMessage2;
import app.chat4.AppPrefs;
import app.chat4.ChatHelper;
import app.helpers.ChatUtils;
import app.helpers.LinkMovementHelper;
import app.helpers.ThemeUtils;
import app.chat.list.MessageCursorAdapter;
import listeners.MessageActionListener;
import app.chat2.ActionRequest;
import app.chat2.AppContext;
import app.chat2.ChatMessage;
import app.chat2.DrawableIds;
import app.chat2.IdRes;
import app.chat2.ResourceIds;
import app.chat2.LayoutIds;
import app.chat2.StringRes;
import images.ImageLoader;

public class SuggestionCardHolder extends MessageViewHolder {

	public TextView titleView;
	public TextView detailView;
	public TextView moreLabel;

	public ImageView icon;

	public LinearLayout articlesContainer;
	public LinearLayout actionsContainer;
	public RecyclerView articlesRecycler;
	public RecyclerView actionsRecycler;

	public LinearLayout container;

	public LinearLayoutManager articlesLayoutManager;
	public LinearLayoutManager actionsLayoutManager;

	public MessageActionListener listener;

	public ActionAdapter actionAdapter;

	public SuggestionCardHolder(View view, boolean isSender, MessageActionListener listener) {
		super(view, isSender);

		this.listener = listener;

		container = view.findViewById(IdRes.suggestionCardLayout);

		// The width is fixed to the chip width once, at construction, so this card never
		// shrink-wraps.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getMaxChipWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
		container.setLayoutParams(params);

		icon = view.findViewById(IdRes.cardImage);

		titleView = view.findViewById(IdRes.messageBody);
		titleView.setTypeface(AppPrefs.getMediumTypeface());
		enableLinks(titleView);

		detailView = view.findViewById(IdRes.cardDescription);
		detailView.setTypeface(AppPrefs.getRegularTypeface());

		articlesContainer =  view.findViewById(IdRes.articlesLayout);

		moreLabel =  view.findViewById(IdRes.articlesHeader);
		onBubble(titleView, detailView, moreLabel);
		moreLabel.setTypeface(AppPrefs.getMediumTypeface());

		articlesRecycler = view.findViewById(IdRes.articlesList);
		articlesLayoutManager = new LinearLayoutManager(articlesRecycler.getContext());

		actionsContainer = view.findViewById(IdRes.actionsLayout);
		// The actions section and its list are both tinted with the theme's card background color.
		actionsContainer.getBackground().setColorFilter(ThemeUtils.getThemeColor(actionsContainer.getContext(), ResourceIds.cardBackgroundColor), PorterDuff.Mode.SRC_ATOP);

		actionsRecycler = view.findViewById(IdRes.actionsList);
		actionsRecycler.getBackground().setColorFilter(ThemeUtils.getThemeColor(actionsRecycler.getContext(), ResourceIds.cardBackgroundColor), PorterDuff.Mode.SRC_ATOP);
		actionsLayoutManager = new LinearLayoutManager(actionsRecycler.getContext());

		// Lets links in the description respond to taps through the shared movement method.
		detailView.setMovementMethod(LinkMovementHelper.getInstance());
	}

	@Override
	public void bind(final Chat chat, final ChatMessage2 message, boolean isFirstMessage) {
		super.bind(chat, message, isFirstMessage);

		MessageCursorAdapter.bindLinkText(titleView, message.getText(), outgoing);

		BotMessage meta = message.getMsgMeta();
		// getDisplayCard() is dereferenced with no null check, so bind requires metadata that
		// carries a display card.
		String detailText = meta.getDisplayCard().getDescription();

		if(detailText != null) {
			detailView.setVisibility(View.VISIBLE);
			MessageCursorAdapter.bindLinkText(detailView, ChatUtils.decodeText(detailText), true);
		} else {
			detailView.setVisibility(View.GONE);
		}

		// Articles go into articlesRecycler through ArticleAdapter; the section stays hidden when
		// the list is null or empty.
		ArrayList articles = meta.getDisplayCard().getArticles();

		if(articles != null && articles.size() > 0) {
			articlesContainer.setVisibility(View.VISIBLE);

			// The articles header is hidden on request, while the list itself stays visible.
			if(meta.getDisplayCard().isHideLabel()) {
				moreLabel.setVisibility(View.GONE);
			} else {
				moreLabel.setVisibility(View.VISIBLE);
			}

			// The layout managers are reused across binds, but a new adapter is created each time.
			articlesRecycler.setLayoutManager(articlesLayoutManager);
			articlesRecycler.setAdapter(new ArticleAdapter(articles));
		} else {
			articlesContainer.setVisibility(View.GONE);
		}

		if(meta.getDisplayCard().getImage() != null) {
			icon.setVisibility(View.VISIBLE);
			ImageLoader.load(icon, meta.getDisplayCard().getImage(), 12.0F);
		} else {
			icon.setVisibility(View.GONE);
		}

		if(meta.getDisplayCard().getActions() != null) {
			// Filtering removes entries from this same list, which the adapter then receives.
			final ArrayList arrayList = meta.getDisplayCard().getActions();

			// Drop client actions that have no registered handler
			for(int actionIndex = arrayList.size() - 1; actionIndex >= 0; actionIndex--) {
				Hashtable action = (Hashtable) arrayList.get(actionIndex);

				if(action != null) {
					String type = ChatUtils.asString(action.get("type"));

					if("client_action".equalsIgnoreCase(type)) {
						String name = ChatUtils.asString(action.get("clientaction_name"));

						if(!AppContext.ActionRegistry.getActionNames().contains(name)) {
							arrayList.remove(actionIndex);
						}
					}
				}
			}

			// Example: a card whose only two actions are client actions with no handler ends up
			// with an empty list, so the section is hidden.
			if(arrayList.size() > 0) {
				actionsContainer.setVisibility(View.VISIBLE);

				actionsRecycler.setLayoutManager(actionsLayoutManager);
				// The adapter is kept in actionAdapter so result callbacks and the countdown can
				// refresh it later.
				actionAdapter = new ActionAdapter(arrayList, meta.getDisplayCard(), message);
				actionsRecycler.setAdapter(actionAdapter);
			} else {
				actionsContainer.setVisibility(View.GONE);
			}
		} else {
			actionsContainer.setVisibility(View.GONE);
		}

		icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SuggestionCardHolder.this.listener.onImageClick(message);
			}
		});
	}

	/**
	 * Binds each action table to a row and, as the listener of its countdowns, turns an expired
	 * pending action into a timed-out result. The timer field holds the countdown last found on a
	 * stored entry or started here.
	 */
	public class ActionAdapter extends RecyclerView.Adapter<ActionAdapter.ActionViewHolder> implements LoaderTimerListener {

		public ArrayList actions;
		public ChatMessage2 message;
		public BotMessage.DisplayCard messageData;

		public ActionTimer timer;

		public ActionAdapter(ArrayList actions, BotMessage.DisplayCard data, ChatMessage2 message){
			this.actions = actions;
			this.messageData = data;
			this.message = message;
		}

		public class ActionViewHolder extends RecyclerView.ViewHolder{
			public LinearLayout container;
			public TextView labelView;
			public View separator;
			public ProgressBar progressBar;

			public ActionViewHolder(View itemView){
				super(itemView);
				container = itemView.findViewById(IdRes.actionItemLayout);
				labelView = itemView.findViewById(IdRes.actionItemLabel);
				labelView.setTypeface(AppPrefs.getMediumTypeface());
				separator = itemView.findViewById(IdRes.actionItemDivider);
				progressBar = itemView.findViewById(IdRes.actionItemProgress);
			}
		}

		@Override
		public ActionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			return new ActionViewHolder(inflater.inflate(LayoutIds.cardActionItem, parent, false));
		}

		@Override
		public void onBindViewHolder(final ActionViewHolder holder, int position) {
			try {
				// Each action is a Hashtable with string values under "label", "name", "type" and,
				// depending on the type, "link" or "clientaction_name"; a missing type makes
				// equalsIgnoreCase throw, which the catch below logs.
				final Hashtable action = (Hashtable) actions.get(position);

				final String label = (String) action.get("label");
				final String name = (String) action.get("name");
				final String type = (String) action.get("type");

				final ChatMessage2 message = this.message;

				// Rows are recycled, so each bind first resets the row to its plain label in the
				// theme's action color with no spinner.
				holder.labelView.setText(label);
				holder.labelView.setVisibility(View.VISIBLE);
				holder.labelView.setTextColor(ThemeUtils.getThemeColor(holder.labelView.getContext(), ResourceIds.actionTextColor));
				holder.progressBar.setVisibility(View.GONE);

				if(type.equalsIgnoreCase("url")) {
					final String link = (String) action.get("link");

					holder.container.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ChatUtils.openUrl(link);
						}
					});
				} else if(type.equalsIgnoreCase("client_action")) {
					final String actionName = (String) action.get("clientaction_name");

					ArrayList<Hashtable> arrayList = ActionStore.getActions();

					// A stored entry belongs to this row when it sits under this message's id and
					// its body, avatarUrl and subtitle equal the action name, label and name.
					if(arrayList != null && arrayList.size() > 0) {
						for(int index = 0; index < arrayList.size(); index++) {
							Hashtable table = arrayList.get(index);

							if(table != null) {
								ChatMessage msg = (ChatMessage) table.get(message.getMsgId());

								if(msg != null && msg.body.equals(actionName) && msg.avatarUrl.equals(label) && msg.subtitle.equals(name)) {
									// Takes the stored entry's timer; it is replaced below if the
									// countdown is restarted.
									timer = msg.owner;
									boolean available = false;

									// Resume the countdown of an action that is still pending
									if(msg.timestamp != 0) {
										// Example: with 22 s left, a new 22000 ms timer ticking
										// every 1000 ms is started, after the entry's old
										// countdown is cancelled.
										int secondsRemaining = remainingSeconds(msg.timestamp);

										if(secondsRemaining != 0) {
											if(this.timer != null) {
												this.timer.cancel();
											}

											this.timer =  new ActionTimer(secondsRemaining * 1000, 1000, msg);
											this.timer.setListener(this);
											this.timer.start();

											available = true;
										}
									}

									// A non-null label means the entry has a result. When a tag is
									// present, "Timeout" shows the localized timed-out string and
									// any other tag is shown as is; success is drawn green, and
									// failure or timeout red.
									if(msg.label != null) {
										holder.labelView.setVisibility(View.VISIBLE);

										if(msg.tag != null) {
											if(msg.tag.equalsIgnoreCase("Timeout")) {
												holder.labelView.setText(holder.labelView.getContext().getResources().getString(StringRes.actionTimedOut));
											} else {
												holder.labelView.setText(msg.tag);
											}

											if(msg.label.equalsIgnoreCase("success")) {
												holder.labelView.setTextColor(Color.GREEN);
											} else if(msg.label.equalsIgnoreCase("failure") || msg.label.equalsIgnoreCase("timeout")) {
												holder.labelView.setTextColor(Color.RED);
											}
										}

										// Re-creates the finished entry, with its result, with
										// timestamp 0. A timer is passed only if one was just
										// restarted.
										ChatMessage action1 = new ChatMessage(message.getMsgId(), message.getMsgId(), name, label, actionName, false, msg.label, msg.tag, 0, available ? timer : null);
										Hashtable<String, ChatMessage> h = new Hashtable<>();
										h.put(message.getMsgId(), action1);

										// removeOnly is false, so this entry takes the place of
										// the stored one. A resolved result is therefore shown on
										// later binds too, and the action is not run again.
										storeActionEntry(h, message, name, label, actionName, false);

										break;
									} else {
										// With no result yet, the row shows the spinner in place
										// of the label until a result or the timeout arrives.
										holder.progressBar.setVisibility(View.VISIBLE);
										holder.labelView.setVisibility(View.GONE);
										break;
									}
								}

								// Reached only for entries that do not match, since both matching
								// branches break.
								holder.progressBar.setVisibility(View.GONE);
							}
						}
					}

					// The click listener is attached in every client-action case; it ignores taps
					// while a stored entry for the action exists.
					holder.container.setOnClickListener(new ActionClickListener(this, message, actionName, label, name));
				} else {
					// Other types get no click action, which clears any listener left on a
					// recycled row.
					holder.container.setOnClickListener(null);
				}

				// The last row hides its divider.
				if(position == getItemCount() - 1) {
					holder.separator.setVisibility(View.GONE);
				} else {
					holder.separator.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				// Any failure while binding, such as a missing or wrongly typed field, is logged
				// and leaves the row partly bound.
				ChatUtils.logException(e);
			}
		}

		@Override
		public int getItemCount() {
			return actions == null ? 0 : actions.size();
		}

		/**
		 * Returns the seconds left out of the "timeout" preference (default 30000 ms) since
		 * timestamp, which comes from ChatHelper.getServerTime. For example, a 30 s timeout with
		 * 8 s elapsed gives 22. A timestamp of 0 or less gives 0.
		 */
		public int remainingSeconds(long timestamp) {
			int timeout = (int) AppPrefs.getPreferences().getLong("timeout", 30000) / 1000;

			return timestamp > 0 ? timeout - (int) ((ChatHelper.getServerTime() - timestamp) / 1000) : 0;
		}

		/**
		 * Builds a finished entry from the result ("success" or "failure") and optional data, with
		 * timestamp 0 and no timer, swaps it in for the pending entry and refreshes the list. The
		 * refresh goes through the holder's current actionAdapter.
		 */
		public final void storeAction(ChatMessage2 message, ActionRequest request, String result, String data) {
			ChatMessage chatMessage = new ChatMessage(message.getMsgId(), request.id, request.name, request.label, request.clientActionName, false, result, data, 0, null);
			Hashtable<String, ChatMessage> action = new Hashtable<>();
			action.put(message.getMsgId(), chatMessage);

			storeActionEntry(action, message, request.name, request.label, request.clientActionName, false);

			actionAdapter.notifyDataSetChanged();
		}

		// Removes the stored entry of this action and, unless removeOnly is set, appends the new one
		public final void storeActionEntry(Hashtable<String, ChatMessage> action, ChatMessage2 message, String name, String label, String actionName, boolean removeOnly) {
			AppPrefs.getPreferences();

			ArrayList<Hashtable> arrayList = ActionStore.getActions();

			// Only the first matching entry is replaced. If none matches, the list is saved
			// unchanged and the new entry is not added.
			for(int index = 0; index < arrayList.size(); index++) {
				Hashtable table = arrayList.get(index);

				if(table != null) {
					ChatMessage msg = (ChatMessage) table.get(message.getMsgId());

					if(msg != null && msg.body.equals(actionName) && msg.avatarUrl.equals(label) && msg.subtitle.equals(name)) {
						// A result ends the countdown of the pending entry it replaces.
						if(msg.owner != null) {
							msg.owner.cancel();
						}
						// Breaking right after the removal keeps the index loop valid.
						arrayList.remove(index);

						if(!removeOnly) {
							arrayList.add(action);
						}

						break;
					}
				}
			}

			ActionStore.saveActions(arrayList);
		}

		@Override
		public void onTick(int millisUntilFinished) {

		}

		/**
		 * Runs when a countdown ends. It marks the timer's entry as timed out, which
		 * onBindViewHolder shows as the timed-out string in red, and clears the timestamp so no
		 * countdown restarts. The entry is written back under the message's name.
		 */
		@Override
		public void onFinish(ChatMessage msg) {
			msg.enabled = false;
			msg.label = "timeout";
			msg.tag = "Timeout";
			msg.timestamp = 0;

			Hashtable<String, ChatMessage> h = new Hashtable<>();
			h.put(msg.name, msg);

			updateStoredAction(h, msg);

			if(actionAdapter != null) {
				actionAdapter.notifyDataSetChanged();
			}
		}

		/**
		 * Looks up entries under timerMessage.name and matches on body, avatarUrl and subtitle,
		 * and the first match is replaced by the given table; the list is saved whether or not
		 * anything matched.
		 */
		public final void updateStoredAction(Hashtable<String, ChatMessage> action, ChatMessage timerMessage) {
			ArrayList<Hashtable> arrayList = ActionStore.getActions();

			if(arrayList != null) {
				for(int index = 0; index < arrayList.size(); index++) {
					Hashtable table = arrayList.get(index);

					if(table != null) {
						ChatMessage msg = (ChatMessage) table.get(timerMessage.name);

						if(msg != null && msg.body.equals(timerMessage.body) && msg.avatarUrl.equals(timerMessage.avatarUrl) && msg.subtitle.equals(timerMessage.subtitle)) {
							arrayList.remove(index);
							arrayList.add(action);

							break;
						}
					}
				}
			}

			ActionStore.saveActions(arrayList);
		}

		/**
		 * Starts a client action at most once per stored state: a tap does nothing while any entry
		 * for this action exists in ActionStore, whether it is pending or finished.
		 */
		public class ActionClickListener implements View.OnClickListener {

			public final ActionAdapter adapter;
			public final ChatMessage2 message;
			public final String actionName;
			public final String label;
			public final String name;

			public ActionClickListener(ActionAdapter adapter, ChatMessage2 message, String actionName, String label, String name) {
				this.adapter = adapter;
				this.message = message;
				this.actionName = actionName;
				this.label = label;
				this.name = name;
			}

			@Override
			public void onClick(View v) {
				ArrayList<Hashtable> arrayList = ActionStore.getActions();
				boolean available = true;

				// An action that is already stored is still pending or has its result
				if(arrayList != null && arrayList.size() > 0) {
					for(int index = 0; index < arrayList.size(); index++) {
						Hashtable table = arrayList.get(index);

						if(table != null) {
							ChatMessage msg = (ChatMessage) table.get(message.getMsgId());

							if(msg != null && msg.body.equals(actionName) && msg.avatarUrl.equals(label) && msg.subtitle.equals(name)) {
								available = false;
								break;
							}
						}
					}
				}

				if(available) {
					if(AppContext.ActionRegistry.getActionHandler() != null) {
						if(AppContext.ActionRegistry.getActionNames().contains(actionName)) {
							// The pending entry has enabled set to true, no result, and the
							// current server time, which remainingSeconds later counts from.
							ChatMessage chatMessage = new ChatMessage(message.getMsgId(), message.getMsgId(), name, label, actionName, true, null, null, ChatHelper.getServerTime(), null);

							if(arrayList == null) {
								arrayList = new ArrayList<>();
							}

							Hashtable<String, ChatMessage> action = new Hashtable<>();
							// The adapter's message id is the same as message here, since the
							// listener is built with the adapter's message.
							action.put(ActionAdapter.this.message.getMsgId(), chatMessage);

							arrayList.add(action);

							// The entry is saved before the handler runs, so a second tap during
							// the call finds it and does nothing.
							ActionStore.saveActions(arrayList);

							ActionRequest request = new ActionRequest(null, name, label, actionName);

							try {
								// The handler reports back through ActionResultListener, whose
								// four callbacks each store a success or failure result.
								AppContext.ActionRegistry.getActionHandler().handleCustomAction(request, new ActionResultListener(this, request));

								// The refresh rebinds the rows, so this one now shows the spinner
								// for its new pending entry.
								if(actionAdapter != null) {
									actionAdapter.notifyDataSetChanged();
								}
							} catch (Exception e) {
								ChatUtils.logException(e);
								// No action runs, so its pending entry goes and a later tap can
								// start it.
								storeActionEntry(action, message, name, label, actionName, true);
							}
						}
					}
				}
			}

			/**
			 * Turns the handler's outcome into a stored result through storeAction; the variants
			 * that take data pass it into the stored entry with the result, and the others pass
			 * null.
			 */
			public class ActionResultListener implements SalesIQCustomActionListener {

				public final ActionClickListener clickListener;
				public final ActionRequest request;

				public ActionResultListener(ActionClickListener clickListener, ActionRequest request) {
					this.clickListener = clickListener;
					this.request = request;
				}

				@Override
				public void onFailure() {
					ActionAdapter.this.storeAction(clickListener.message, request, "failure", null);
				}

				@Override
				public void onFailure(String data) {
					ActionAdapter.this.storeAction(clickListener.message, request, "failure", data);
				}

				@Override
				public void onSuccess() {
					ActionAdapter.this.storeAction(clickListener.message, request, "success", null);
				}

				@Override
				public void onSuccess(String data) {
					ActionAdapter.this.storeAction(clickListener.message, request, "success", data);
				}
			}
		}
	}

	/**
	 * Shows each article as a tappable title that opens ArticlesActivity with the article's id.
	 */
	public class ArticleAdapter extends RecyclerView.Adapter<ArticleAdapter.ArticleViewHolder> {

		public ArrayList actions;

		public ArticleAdapter(ArrayList actions){
			this.actions = actions;
		}

		public class ArticleViewHolder extends RecyclerView.ViewHolder{
			public RelativeLayout container;
			public ImageView icon;
			public TextView titleView;

			public ArticleViewHolder(View itemView){
				super(itemView);
				container = itemView.findViewById(IdRes.articleItemLayout);

				icon = itemView.findViewById(IdRes.articleItemIcon);
				// The same icon is set once when a holder is created, not on each bind.
				icon.setImageDrawable(icon.getContext().getResources().getDrawable(DrawableIds.articleIcon));

				titleView = itemView.findViewById(IdRes.articleItemTitle);
				titleView.setTypeface(AppPrefs.getRegularTypeface());
				// The title color follows the outer card's direction, using the outgoing link
				// color or the action text color.
				titleView.setTextColor(ThemeUtils.getThemeColor(titleView.getContext(), outgoing ? ResourceIds.outgoingLinkColor : ResourceIds.actionTextColor));
			}
		}

		@Override
		public ArticleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			return new ArticleViewHolder(inflater.inflate(LayoutIds.cardArticleItem, parent, false));
		}

		@Override
		public void onBindViewHolder(ArticleViewHolder holder, int position) {
			// An empty table leaves the recycled row's previous title and click action in place.
			Hashtable action = (Hashtable)actions.get(position);

			// Each entry maps the article id to its title; only the first key is used
			for (Object k : action.keySet()) {
				final String id = (String) k;
				String value = (String) action.get(id);

				holder.titleView.setText(value);
				holder.container.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(itemView.getContext(), ArticlesActivity.class);
						// The article id is passed to ArticlesActivity under the "article_id"
						// extra.
						intent.putExtra("article_id", id);
						itemView.getContext().startActivity(intent);
					}
				});

				break;
			}
		}

		@Override
		public int getItemCount() {
			return actions == null ? 0 : actions.size();
		}

	}
}
