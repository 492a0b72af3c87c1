/*
 * Binds the rows of a message cursor to a RecyclerView chat list. getItemViewType reads a row's
 * TYPE, SENDER and MSGMETA columns and packs the message type and the row side into one integer.
 * onCreateViewHolder unpacks that integer to inflate an outgoing or incoming row and add a body
 * for the type inside its bubble container. onBindViewHolder reads the neighbouring rows to decide
 * grouping (avatar, time, status, spacing) before handing the message to the matching holder. The
 * cursor is shared state that both row-reading methods move, so each repositions it before
 * reading. Static helpers format link text and open contact or web links, and the constructor
 * registers two of them as link listeners.
 */
package app.chat.list;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Hashtable;

import app.chat.Chat;
import app.chat.ChatMessage2;
import app.chat.ui.ActionCardHolder;
import app.chat.ui.ActionRowHolder;
import app.chat.ui.ActionViewHolder;
import app.chat.ui.ActionViewHolder2;
import app.chat.ui.ActionViewHolder3;
import app.chat.ui.ActionsViewHolder;
import app.chat.ui.AttachmentViewHolder;
import app.chat.ui.AudioMessageViewHolder;
import app.chat.ui.ButtonsViewHolder;
import app.chat.ui.ChatActionCard;
import app.chat.ui.DropDownMessageViewHolder;
import app.chat.ui.DropDownViewHolder;
import app.chat.ui.EmailFieldHolder;
import app.chat.ui.EmailFieldViewHolder;
import app.chat.ui.FeedbackViewHolder;
import app.chat.ui.AttachmentViewHolder2;
import app.chat.ui.FormCardHolder;
import app.chat.ui.ArticleCardHolder;
import app.chat.ui.InfoViewHolder;
import app.chat.ui.LinkPreviewViewHolder;
import app.chat.ui.MapViewHolder;
import app.chat.ui.MessageViewHolder;
import app.chat.ui.NameFieldHolder;
import app.chat.ui.OptionsViewHolder;
import app.chat.ui.PasswordFieldHolder;
import app.chat.ui.PhoneFieldViewHolder;
import app.chat.ui.PickerViewHolder;
import app.chat.ui.RatingViewHolder;
import app.chat.ui.SliderViewHolder;
import app.chat.ui.SuggestionCardHolder;
import app.chat.ui.TextMessageHolder;
import app.chat.ui.TypingIndicatorHolder;
import app.emoji.EmojiParser;
import app.helpers.ChatUtils;
import app.helpers.LinkMovementHelper;
import app.helpers.SpannableUtils;
import app.helpers.ThemeUtils;
import app.json.JsonParser;
import app.chat4.AppPrefs;
import app.chat2.IdRes;
import app.chat2.LayoutIds;
import app.chat2.ResourceIds;
import listeners.ActionListener;
import listeners.MessageActionListener;

public class MessageCursorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	public ActionListener listener;
	/**
	 * A value of -1 means no row is selected, which matches RecyclerView.NO_POSITION.
	 */
	public int selectedPosition = -1;
	public Hashtable<String, String> tags = null;
	/**
	 * Rows are read by position; a null cursor means an empty list, since getItemCount then
	 * reports zero.
	 */
	public Cursor cursor;
	public Chat chat;
	public MessageActionListener eventListener;
	/**
	 * When this is true, display order runs against cursor order: the previous message is read
	 * from position + 1 and the next one from position - 1.
	 */
	public boolean reverseOrder;

	public MessageCursorAdapter(Cursor cursor, Chat chat, boolean reverseOrder, MessageActionListener eventListener) {
		this.cursor = cursor;
		this.chat = chat;
		this.eventListener = eventListener;
		this.reverseOrder = reverseOrder;
		// Sends taps on contact links and web links in text handled by the shared
		// LinkMovementHelper instance to the static handlers below.
		LinkMovementHelper.getInstance().setContactLinkListener((textView, url) -> handleContactLink(textView, url));
		LinkMovementHelper.getInstance().setWebLinkListener((textView, url) -> handleWebLink(textView, url));
	}

	/**
	 * Replaces the cursor, chat and order together and redraws every row, because view types and
	 * neighbour grouping can change at any position.
	 */
	public void swapData(Cursor cursor, Chat chat, boolean reverseOrder) {
		this.cursor = cursor;
		this.chat = chat;
		this.reverseOrder = reverseOrder;
		notifyDataSetChanged();
	}

	public Hashtable<String, String> getTags() {
		return this.tags;
	}

	public void setTags(Hashtable<String, String> tags) {
		this.tags = tags;
	}

	public void setListener(ActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Toggles the selection. Selecting the already selected position clears it back to -1, and the
	 * new and old rows are both redrawn so that only the selected row forces its time visible.
	 * Example: with 4 selected, selectItem(4) leaves -1 and refreshes row 4; a later selectItem(7)
	 * refreshes row 7, and -1 is skipped.
	 */
	public final void selectItem(int position) {
		int oldSelectedPosition = selectedPosition;
		selectedPosition = position;
		if (oldSelectedPosition == selectedPosition) {
			selectedPosition = -1;
		}
		if (position != RecyclerView.NO_POSITION) {
			notifyItemChanged(position);
			if (oldSelectedPosition != RecyclerView.NO_POSITION) {
				notifyItemChanged(oldSelectedPosition);
			}
		}
	}

	@Override
	public int getItemCount() {
		return (cursor == null) ? 0 : cursor.getCount();
	}

	// View type 3 is an info row; otherwise the message type plus 100 or 200 selects the row side.
	@Override
	public int getItemViewType(int position) {
		// Uses the cursor without a null check; RecyclerView asks for view types only for
		// positions below getItemCount, which is zero for a null cursor.
		cursor.moveToPosition(position);
		int type = cursor.getInt(cursor.getColumnIndex("TYPE"));

		// Type 5 rows map to view type 3. No other message can collide with 3, because every other
		// type is offset by at least 100, so a type 3 message becomes 103 or 203.
		if (type == 5) {
			return 3;
		}

		String sender = cursor.getString(cursor.getColumnIndex("SENDER"));
		String msgMeta = cursor.getString(cursor.getColumnIndex("MSGMETA"));

		Hashtable<String, String> metaData = null;
		try {
			// If parsing fails, the error is logged and metaData stays null, so the row is classed
			// as if it had no metadata.
			if (!TextUtils.isEmpty(msgMeta)) {
				metaData = (Hashtable<String, String>) JsonParser.parse(msgMeta);
			}
		} catch (Exception e) {
			ChatUtils.logException(e);
		}

		// Example: type 1 gives 201 whatever the sender is; type 2 from "$x" without an
		// operation_user key gives 202; the same message with that key gives 102; type 2 from a
		// sender not starting with "$" gives 102. onCreateViewHolder inflates the outgoing row
		// when the hundreds digit is 1.
		if (type == 1 || (sender != null && sender.startsWith("$") && (metaData == null || !metaData.containsKey("operation_user")))) {
			return type + 200;
		} else {
			return type + 100;
		}
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		// Neighbours follow display order, not cursor order, and each one stays null at the edge
		// of the list where it doesn't exist.
		ChatMessage2 nextMessage = null;
		ChatMessage2 prevMessage = null;

		// In reverse order the previous message is at the higher cursor index. Example: at
		// position 3 of 10, prev is read from row 4 and next from row 2.
		if (reverseOrder) {
			if (position != getItemCount() - 1) {
				cursor.moveToPosition(position + 1);
				prevMessage = new ChatMessage2(cursor);
			}
			if (position != 0) {
				cursor.moveToPosition(position - 1);
				nextMessage = new ChatMessage2(cursor);
			}
		} else {
			if (position != 0) {
				cursor.moveToPosition(position - 1);
				prevMessage = new ChatMessage2(cursor);
			}
			if (position != getItemCount() - 1) {
				cursor.moveToPosition(position + 1);
				nextMessage = new ChatMessage2(cursor);
			}
		}
		// This must come after the neighbour reads, which leave the cursor elsewhere;
		// cursor.isFirst() in the bind calls below depends on the cursor pointing at the current
		// row.
		cursor.moveToPosition(position);
		ChatMessage2 currentMessage = new ChatMessage2(cursor);

		if (holder instanceof InfoViewHolder) {
			((InfoViewHolder) holder).bind(currentMessage);
		} else {
			MessageViewHolder messageHolder = (MessageViewHolder) holder;
			// Row-level visibility is reset first, because a recycled holder keeps the settings
			// left over from its previous message.
			messageHolder.setAvatarVisibility(View.GONE);

			// Avatars are handled only when the setting is on and the holder reports isOutgoing;
			// every other row keeps the GONE set above.
			if (ChatUtils.isAvatarShown() && messageHolder.isOutgoing()) {
				// The avatar is drawn on the first bubble of a run. That is the case when there is
				// no previous message, the normalised previous sender differs, the previous sender
				// starts with "$", the previous row is an info row (type 5), or the previous
				// message's metadata has a payload. Later bubbles get INVISIBLE, which keeps the
				// avatar's space so they line up with the first bubble.
				if (prevMessage == null ||
						!ChatUtils.normalizeSender(prevMessage.getSender()).equals(currentMessage.getSender()) ||
						prevMessage.getSender().startsWith("$") ||
						prevMessage.getType() == 5 ||
						(prevMessage.getMsgMeta() != null && prevMessage.getMsgMeta().getPayload() != null)) {

					messageHolder.setAvatarVisibility(View.VISIBLE);
				} else {
					messageHolder.setAvatarVisibility(View.INVISIBLE);
				}
			}

			// The status container stays hidden unless the last-message case below turns it on.
			messageHolder.setStatusContainerVisibility(View.GONE);
			// A typing indicator never shows a time. A selected row always shows one; any other
			// row shows it only on the last bubble of a run.
			if (!(holder instanceof TypingIndicatorHolder)) {
				if (selectedPosition != position) {
					if (nextMessage == null ||
							!ChatUtils.normalizeSender(nextMessage.getSender()).equals(currentMessage.getSender()) ||
							nextMessage.getType() == 5) {
						// The last message in display order shows the status container instead of
						// the time when its view type is in the 200 range. Example: an unselected
						// type 1 message at the end gives 201, so status is shown and time is
						// hidden. getItemViewType moves the cursor back to this same position, so
						// the current-row invariant still holds.
						if (nextMessage == null && getItemViewType(position) / 100 == 2) {
							messageHolder.setStatusContainerVisibility(View.VISIBLE);
							messageHolder.setTimeContainerVisibility(View.GONE);
						} else {
							messageHolder.setTimeContainerVisibility(View.VISIBLE);
						}
					} else {
						messageHolder.setTimeContainerVisibility(View.GONE);
					}
				} else {
					messageHolder.setTimeContainerVisibility(View.VISIBLE);
				}
			} else {
				messageHolder.setTimeContainerVisibility(View.GONE);
			}

			// The text container is shown on the first bubble of a run, using the avatar's run
			// test minus the "$" check. It is also always shown when the current message's own
			// metadata carries a payload.
			if (prevMessage == null || !ChatUtils.normalizeSender(prevMessage.getSender()).equals(currentMessage.getSender()) ||
					prevMessage.getType() == 5 ||
					(prevMessage.getMsgMeta() != null && prevMessage.getMsgMeta().getPayload() != null)) {
				messageHolder.setTextContainerVisibility(View.VISIBLE);
			} else {
				messageHolder.setTextContainerVisibility(View.GONE);
			}
			if (currentMessage.getMsgMeta() != null && currentMessage.getMsgMeta().getPayload() != null) {
				messageHolder.setTextContainerVisibility(View.VISIBLE);
			}
			// Listeners are reassigned on every bind, so a recycled holder never keeps callbacks
			// from its earlier message. The click reads the holder's adapter position at tap time
			// instead of the bound position, which can go stale after inserts or removals.
			messageHolder.getBubbleContainer().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (eventListener != null) {
						selectItem(holder.getAdapterPosition());
					}
				}
			});
			if (messageHolder.getStatusIcon() != null) {
				messageHolder.getStatusIcon().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (eventListener != null) {
							// This passes the position captured at bind time, unlike the bubble
							// click above.
							eventListener.onStatusClicked(currentMessage, position);
						}
					}
				});
			}
			// The space below a bubble is 16dp by default. It drops to 4dp when the next message
			// continues the same sender's run and isn't an info row, and it is always 4dp for
			// types 32 and 33. Example: for three type 2 bubbles where the first two share a
			// sender, the first gets 4dp and the second gets 16dp.
			int bottomMargin = AppPrefs.dpToPx(16);
			if (nextMessage != null && ChatUtils.normalizeSender(nextMessage.getSender()).equals(currentMessage.getSender()) &&
					nextMessage.getType() != 5) {
				bottomMargin = AppPrefs.dpToPx(4);
			}
			if (currentMessage.getType() == 32 || currentMessage.getType() == 33) {
				bottomMargin = AppPrefs.dpToPx(4);
			}
			messageHolder.setBottomMargin(bottomMargin);
			messageHolder.getBubbleContainer().setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// Returning false leaves the long press unconsumed when no listener is set.
					if (eventListener == null) {
						return false;
					}
					eventListener.onMessageLongClicked(currentMessage);
					return true;
				}
			});

			// Each branch casts the holder to the class that onCreateViewHolder built for the same
			// base type, so the two methods must map types identically or the cast throws
			// ClassCastException. Types 1 and 2 reach TextMessageHolder through the switch's
			// default case.
			if (currentMessage.getType() == 1 || currentMessage.getType() == 2) {
				TextMessageHolder selectableHolder = (TextMessageHolder) holder;
				selectableHolder.setSelected(!ChatUtils.isBlank(currentMessage.getText()) && !currentMessage.getSender().startsWith("$"));
				selectableHolder.bind(chat, currentMessage, cursor.isFirst());
			} else if (currentMessage.getType() == 3 || currentMessage.getType() == 38) {
				((AttachmentViewHolder2) holder).bind(chat, currentMessage, cursor.isFirst());
			} else if (currentMessage.getType() == 4) {
				((AttachmentViewHolder) holder).bind(chat, currentMessage, cursor.isFirst());
			} else if (currentMessage.getType() == 7) {
				((AudioMessageViewHolder) holder).bind(chat, currentMessage, cursor.isFirst());
			} else if (currentMessage.getType() == 24) {
				((MapViewHolder) holder).bind(chat, currentMessage, cursor.isFirst());
			} else if (currentMessage.getType() == 23) {
				((TypingIndicatorHolder) holder).bind(chat, currentMessage, cursor.isFirst());
			} else if (currentMessage.getType() == 25) {
				((ActionViewHolder2) holder).bind(chat, currentMessage, cursor.isFirst());
			} else if (currentMessage.getType() == 26) {
				((ActionRowHolder) holder).bind(chat, currentMessage, cursor.isFirst());
			} else if (currentMessage.getType() == 31) {
				((ActionViewHolder3) holder).bind(chat, currentMessage, cursor.isFirst());
			} else if (currentMessage.getType() == 9 || currentMessage.getType() == 13) {
				((OptionsViewHolder) holder).bind(chat, currentMessage, cursor.isFirst());
			} else if (currentMessage.getType() == 12) {
				((FeedbackViewHolder) holder).bind(chat, currentMessage, cursor.isFirst());
			} else if (currentMessage.getType() == 15) {
				((RatingViewHolder) holder).bind(chat, currentMessage, cursor.isFirst());
			} else if (currentMessage.getType() == 14 || currentMessage.getType() == 16) {
				((FormCardHolder) holder).bind(chat, currentMessage, cursor.isFirst());
			} else if (currentMessage.getType() == 17 || currentMessage.getType() == 18) {
				((PickerViewHolder) holder).bind(chat, currentMessage, cursor.isFirst());
			} else if (currentMessage.getType() == 20 || currentMessage.getType() == 21) {
				((SliderViewHolder) holder).bind(chat, currentMessage, cursor.isFirst());
			} else if (currentMessage.getType() == 11) {
				((ButtonsViewHolder) holder).bind(chat, currentMessage, cursor.isFirst());
			} else if (currentMessage.getType() == 19) {
				((ActionViewHolder) holder).bind(chat, currentMessage, cursor.isFirst());
			} else if (currentMessage.getType() == 10) {
				((ActionsViewHolder) holder).bind(chat, currentMessage, cursor.isFirst());
			} else if (currentMessage.getType() == 8 || currentMessage.getType() == 39) {
				((LinkPreviewViewHolder) holder).bind(chat, currentMessage, cursor.isFirst());
			} else if (currentMessage.getType() == 22) {
				((SuggestionCardHolder) holder).bind(chat, currentMessage, cursor.isFirst());
			} else if (currentMessage.getType() == 27) {
				((NameFieldHolder) holder).bind(chat, currentMessage, cursor.isFirst());
			} else if (currentMessage.getType() == 28) {
				((EmailFieldHolder) holder).bind(chat, currentMessage, cursor.isFirst());
			} else if (currentMessage.getType() == 30) {
				((EmailFieldViewHolder) holder).bind(chat, currentMessage, cursor.isFirst());
			} else if (currentMessage.getType() == 29) {
				((PhoneFieldViewHolder) holder).bind(chat, currentMessage, cursor.isFirst());
			} else if (currentMessage.getType() == 32) {
				((ChatActionCard) holder).bind(chat, currentMessage, cursor.isFirst());
			} else if (currentMessage.getType() == 33) {
				((ActionCardHolder) holder).bind(chat, currentMessage, cursor.isFirst());
			} else if (currentMessage.getType() == 34) {
				((DropDownViewHolder) holder).bindData(chat, currentMessage, cursor.isFirst(), true);
			} else if (currentMessage.getType() == 35) {
				((DropDownMessageViewHolder) holder).bind(chat, currentMessage, cursor.isFirst());
			} else if (currentMessage.getType() == 36) {
				((PasswordFieldHolder) holder).bind(chat, currentMessage, cursor.isFirst());
			} else if (currentMessage.getType() == 37) {
				((ArticleCardHolder) holder).bind(chat, currentMessage, cursor.isFirst());
			}
		}
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		LayoutInflater inflater;
		RecyclerView.ViewHolder holder = null;
		// The inflater comes from the parent's context, so rows are inflated with that context's
		// theme.
		inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// View type 3 is the info row and gets no side, bubble or callback.
		if (viewType == 3) {
			View view = inflater.inflate(LayoutIds.infoMessage, parent, false);
			holder = new InfoViewHolder(view);
		} else {
			// Splits the packed view type; for example, 201 becomes msgType 2 and viewType 1.
			// viewType is overwritten with the base message type, which is the value that holders
			// such as OptionsViewHolder receive to tell paired types like 9 and 13 apart.
			int msgType = viewType / 100;
			viewType = viewType % 100;

			View view;
			RelativeLayout container;
			// A hundreds digit of 1 inflates the outgoing row and builds its bubble background
			// from the outgoing theme colour; any other digit gives the incoming row and colour.
			// The same test, msgType == 1, is passed to every holder below as its side flag.
			if (msgType == 1) {
				view = inflater.inflate(LayoutIds.outgoingRow, parent, false);
				container = view.findViewById(IdRes.bubbleContainer);

				container.setBackground(ThemeUtils.createStrokedDrawable(
						GradientDrawable.RECTANGLE,
						ThemeUtils.getThemeColor(view.getContext(), ResourceIds.outgoingBubbleColor),
						AppPrefs.dpToPx(12),
						0, 0
				));
			} else {
				view = inflater.inflate(LayoutIds.incomingRow, parent, false);
				container = view.findViewById(IdRes.bubbleContainer);

				container.setBackground(ThemeUtils.createStrokedDrawable(
						GradientDrawable.RECTANGLE,
						ThemeUtils.getThemeColor(view.getContext(), ResourceIds.incomingBubbleColor),
						AppPrefs.dpToPx(12),
						0, 0
				));
			}
			container = view.findViewById(IdRes.bubbleContainer);

			// Each case adds a body layout for its type into the bubble container and builds the
			// matching holder. The field holders receive the adapter itself as well as the
			// listeners.
			switch (viewType) {
				case 3:
				case 38:
					container.addView(inflater.inflate(LayoutIds.fileMessage, parent, false));
					holder = new AttachmentViewHolder2(view, msgType == 1, eventListener);
					break;

				case 4:
					container.addView(inflater.inflate(LayoutIds.attachmentMessage, parent, false));
					holder = new AttachmentViewHolder(view, msgType == 1, eventListener);
					break;

				case 7:
					container.addView(inflater.inflate(LayoutIds.audioMessage, parent, false));
					holder = new AudioMessageViewHolder(view, msgType == 1, this.eventListener);
					break;

				case 8:
				case 39:
					container.addView(inflater.inflate(LayoutIds.linkPreview, parent, false));
					holder = new LinkPreviewViewHolder(view, msgType == 1, this.eventListener);
					break;

				case 9:
				case 13:
					container.addView(inflater.inflate(LayoutIds.optionsMessage, parent, false));
					holder = new OptionsViewHolder(view, msgType == 1, this.listener, viewType, eventListener);
					break;

				case 10:
					container.addView(inflater.inflate(LayoutIds.actionsMessage, parent, false));
					holder = new ActionsViewHolder(view, msgType == 1, eventListener);
					break;

				case 12:
					container.addView(inflater.inflate(LayoutIds.feedbackMessage, parent, false));
					holder = new FeedbackViewHolder(view, msgType == 1, this.listener, eventListener);
					break;

				case 15:
					container.addView(inflater.inflate(LayoutIds.ratingMessage, parent, false));
					holder = new RatingViewHolder(view, msgType == 1, listener, eventListener);
					break;

				case 14:
				case 16:
					container.addView(inflater.inflate(LayoutIds.formMessage, parent, false));
					holder = new FormCardHolder(view, msgType == 1, this.listener, viewType, eventListener);
					break;

				case 11:
					container.addView(inflater.inflate(LayoutIds.buttonsMessage, parent, false));
					holder = new ButtonsViewHolder(view, msgType == 1, this.listener, eventListener);
					break;

				case 17:
				case 18:
					container.addView(inflater.inflate(LayoutIds.pickerMessage, parent, false));
					holder = new PickerViewHolder(view, msgType == 1, this.listener, viewType, eventListener);
					break;

				case 19:
					container.addView(inflater.inflate(LayoutIds.actionMessage, parent, false));
					holder = new ActionViewHolder(view, msgType == 1, listener, viewType, eventListener);
					break;

				case 20:
				case 21:
					container.addView(inflater.inflate(LayoutIds.sliderMessage, parent, false));
					holder = new SliderViewHolder(view, msgType == 1, this.listener, viewType, eventListener);
					break;

				case 22:
					container.addView(inflater.inflate(LayoutIds.suggestionMessage, parent, false));
					holder = new SuggestionCardHolder(view, msgType == 1, this.eventListener);
					break;

				case 23:
					// A theme value of 0 selects the light layout, and any other value selects the
					// dark one.
					int theme = ThemeUtils.getThemeInt(container.getContext());
					container.addView(inflater.inflate(theme == 0 ? LayoutIds.carouselLight : LayoutIds.carouselDark, parent, false));
					holder = new TypingIndicatorHolder(view, msgType == 1);
					break;

				case 24:
					container.addView(inflater.inflate(LayoutIds.mapMessage, parent, false));
					holder = new MapViewHolder(view, msgType == 1);
					break;

				case 25:
					container.addView(inflater.inflate(LayoutIds.buttonMessage, parent, false));
					holder = new ActionViewHolder2(view, msgType == 1);
					break;

				case 26:
					container.addView(inflater.inflate(LayoutIds.linkMessage, parent, false));
					holder = new ActionRowHolder(view, msgType == 1, eventListener);
					break;

				case 27:
					container.addView(inflater.inflate(LayoutIds.nameField, parent, false));
					holder = new NameFieldHolder(view, msgType == 1, this.listener, this, eventListener);
					break;

				case 28:
					container.addView(inflater.inflate(LayoutIds.emailField, parent, false));
					holder = new EmailFieldHolder(view, msgType == 1, this.listener, this, eventListener);
					break;

				case 29:
					container.addView(inflater.inflate(LayoutIds.phoneField, parent, false));
					holder = new PhoneFieldViewHolder(view, msgType == 1, this.listener, this, eventListener);
					break;

				case 30:
					container.addView(inflater.inflate(LayoutIds.emailFieldView, parent, false));
					holder = new EmailFieldViewHolder(view, msgType == 1, this.listener, this, eventListener);
					break;

				case 31:
					container.addView(inflater.inflate(LayoutIds.linkMessage, parent, false));
					holder = new ActionViewHolder3(view, msgType == 1, eventListener);
					break;

				case 32:
					container.addView(inflater.inflate(LayoutIds.chatActionCard, parent, false));
					holder = new ChatActionCard(view, msgType == 1, this.eventListener);
					break;

				case 33:
					container.addView(inflater.inflate(LayoutIds.actionCard, parent, false));
					holder = new ActionCardHolder(view, msgType == 1, this.eventListener);
					break;

				case 34:
					container.addView(inflater.inflate(LayoutIds.dropDownField, parent, false));
					holder = new DropDownViewHolder(view, msgType == 1, this.listener, this, eventListener);
					break;

				case 35:
					container.addView(inflater.inflate(LayoutIds.dropDownMessage, parent, false));
					holder = new DropDownMessageViewHolder(view, msgType == 1, this.listener, eventListener);
					break;

				case 36:
					container.addView(inflater.inflate(LayoutIds.passwordField, parent, false));
					holder = new PasswordFieldHolder(view, msgType == 1, this.listener, this, eventListener);
					break;

				case 37:
					container.addView(inflater.inflate(LayoutIds.imageGallery, parent, false));
					holder = new ArticleCardHolder(view, msgType == 1, this.listener, this.eventListener);
					break;

				// Any type without a case, including 1 and 2, gets the selectable text body and a
				// TextMessageHolder.
				default:
					container.addView(inflater.inflate(LayoutIds.selectableMessage, parent, false));
					holder = new TextMessageHolder(view, msgType == 1, eventListener);
			}
			((MessageViewHolder) holder).setCallback(this.listener);
		}
		return holder;
	}

	/**
	 * Input watching is switched on only while a field holder is on screen, and
	 * onViewDetachedFromWindow switches it off again. A new field holder type needs an entry in
	 * both methods to keep them paired.
	 */
	@Override
	public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
		if (holder instanceof NameFieldHolder) {
			((NameFieldHolder) holder).watchInput();
		} else if (holder instanceof EmailFieldHolder) {
			((EmailFieldHolder) holder).watchInput();
		} else if (holder instanceof EmailFieldViewHolder) {
			((EmailFieldViewHolder) holder).bindTextWatcher();
		} else if (holder instanceof PhoneFieldViewHolder) {
			((PhoneFieldViewHolder) holder).bindTextWatcher();
		} else if (holder instanceof PasswordFieldHolder) {
			((PasswordFieldHolder) holder).watchInput();
		}
	}

	@Override
	public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
		if (holder instanceof NameFieldHolder) {
			((NameFieldHolder) holder).unwatchInput();
		} else if (holder instanceof EmailFieldHolder) {
			((EmailFieldHolder) holder).unwatchInput();
		} else if (holder instanceof EmailFieldViewHolder) {
			((EmailFieldViewHolder) holder).unbindTextWatcher();
		} else if (holder instanceof PhoneFieldViewHolder) {
			((PhoneFieldViewHolder) holder).unbindTextWatcher();
		} else if (holder instanceof PasswordFieldHolder) {
			((PasswordFieldHolder) holder).unwatchInput();
		}
	}

	/**
	 * Typing-indicator holders are released and link-preview holders lose their thumbnail, so a
	 * reused holder doesn't carry these over to its next message.
	 */
	@Override
	public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
		super.onViewRecycled(holder);

		if (holder instanceof TypingIndicatorHolder) {
			((TypingIndicatorHolder) holder).release();
		} else if (holder instanceof LinkPreviewViewHolder) {
			((LinkPreviewViewHolder) holder).clearThumbnail();
		}
	}

	/**
	 * Picks the link colour theme attribute for the given side.
	 */
	public static int resolveLinkColor(Context context, boolean isOutgoing) {
		return ThemeUtils.getThemeColor(context, isOutgoing ? ResourceIds.outgoingLinkColor : ResourceIds.incomingLinkColor);
	}

	/**
	 * Only outgoing text is styled: it gets the outgoing link, divider and divider-background
	 * colours, and then the "__________" placeholder is replaced. Incoming text is returned
	 * unchanged. The builder passed in is changed and returned, not copied.
	 */
	public static SpannableStringBuilder appendDivider(Context context, boolean isOutgoing, SpannableStringBuilder builder) {
		if (isOutgoing) {
			SpannableUtils.applyLinkStyle(context, builder, ThemeUtils.getThemeColor(context, ResourceIds.outgoingLinkColor), ThemeUtils.getThemeColor(context, ResourceIds.outgoingDividerColor), ThemeUtils.getThemeColor(context, ResourceIds.outgoingDividerBackground), false);
			SpannableUtils.replacePlaceholder(builder, "__________");
		}
		return builder;
	}

	/**
	 * Removes the mailto: or tel: scheme and opens the rest as a contact, and nothing is opened if
	 * the rest is empty. String.replace removes every occurrence, not only the prefix. Example:
	 * "tel:123" becomes "123", while a bare "mailto:" becomes "" and is skipped. The method
	 * returns true either way, so the tap counts as handled.
	 */
	public static boolean handleContactLink(TextView view, String url) {
		String contactUrl = url;
		if (url.startsWith("mailto:")) {
			contactUrl = url.replace("mailto:", "");
		} else if (url.startsWith("tel:")) {
			contactUrl = url.replace("tel:", "");
		}
		if (!contactUrl.isEmpty()) {
			ChatUtils.openContact(contactUrl);
		}
		return true;
	}

	/**
	 * Opens the URL with the view's context and always reports the tap as handled.
	 */
	public static boolean handleWebLink(TextView view, String url) {
		ChatUtils.openUrl(view.getContext(), url);
		return true;
	}

	/**
	 * The text is decoded, passed through the emoji parser and then the divider step before
	 * Linkify marks web URLs, phone numbers and e-mail addresses. The link colour is chosen by the
	 * row side.
	 */
	public static void bindLinkText(TextView view, String text, boolean isOutgoing) {
		int linkColor = resolveLinkColor(view.getContext(), isOutgoing);
		SpannableStringBuilder builder = new SpannableStringBuilder(EmojiParser.getInstance().parse(ChatUtils.decodeText(text)));
		appendDivider(view.getContext(), isOutgoing, builder);

		view.setText(builder);
		Linkify.addLinks(view, (Linkify.WEB_URLS | Linkify.PHONE_NUMBERS | Linkify.EMAIL_ADDRESSES));
		view.setLinkTextColor(linkColor);
	}
}
