package app.chat.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Hashtable;

import app.callbacks.Callback;
import app.chat.Agent;
import app.chat.Chat;
import app.chat.MessageMeta2;
import app.chat.ui2.ChatAdapter;
import app.chat2.DrawableIds;
import app.chat2.IdRes;
import app.chat2.AppContext;
import app.chat2.ResourceIds;
import app.chat2.StringRes;
import app.chat4.AppPrefs;
import app.chat4.ChatHelper;
import com.zoho.livechat.android.provider.ChatStore;
import app.timers.AdapterHolder;
import app.helpers.ChatRepository;
import app.helpers.ChatUtils;
import app.helpers.DurationFormatter;
import app.helpers.SpannableUtils;
import app.helpers.ThemeUtils;
import app.helpers.MessageTemplates.TemplateRenderer;
import app.json.JsonParser;
import app.emoji.EmojiParser;
import app.config.ApiConfig;
import app.views.LayoutUtils;
import images.ImageLoader;
import listeners.ChatLifecycleListener;
import listeners.ChatMenuListener;

/**
 * Row view holder for one chat in the chat list. It renders title, preview, status label, unread
 * badge and avatar, and it receives timer and menu callbacks.
 */
public class ChatMessageViewHolder extends RecyclerView.ViewHolder implements ChatMenuListener, ChatLifecycleListener {

    public ImageView avatar;
    public TextView primaryText;
    public TextView secondaryText;
    public ImageView statusIcon;
    public RelativeLayout container;
    public TextView timeText;
    public Chat message;
    public ChatAdapter.DetailActionListener listener;
    public TextView unreadBadge;
    public TextView labelView;
    public ProgressBar progressBar;
    public AdapterHolder countDownTimer;

    public ChatMessageViewHolder(View view, ChatAdapter.DetailActionListener listener) {
        super(view);
        this.listener = listener;

        container = view.findViewById(IdRes.chatItemLayout);
        try{
            LayoutUtils.setBackgroundFromAttr(container, ResourceIds.chatItemBackground);
        }catch(Exception e) {
            ChatUtils.logException(e);
        }
        avatar = view.findViewById(IdRes.chatItemAvatar);
        primaryText = view.findViewById(IdRes.chatItemTitle);
        primaryText.setTypeface(AppPrefs.getRegularTypeface());
        secondaryText = view.findViewById(IdRes.chatItemMessage);
        secondaryText.setTypeface(AppPrefs.getRegularTypeface());
        timeText = view.findViewById(IdRes.chatItemTime);
        timeText.setTypeface(AppPrefs.getRegularTypeface());
        progressBar = view.findViewById(IdRes.chatItemProgress);
        statusIcon = view.findViewById(IdRes.chatItemStatusIcon);
        unreadBadge = view.findViewById(IdRes.chatItemUnreadCount);
        unreadBadge.setTypeface(AppPrefs.getRegularTypeface());
        unreadBadge.setBackground(ThemeUtils.createShapeDrawable(GradientDrawable.OVAL, ThemeUtils.getThemeColor(unreadBadge.getContext(), ResourceIds.unreadCountBackground)));
        labelView = view.findViewById(IdRes.chatItemStatusLabel);
        labelView.setTypeface(AppPrefs.getRegularTypeface());
    }

    public final SpannableStringBuilder formatSpannable(Context context, Spannable spannable) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(spannable);
        int linkColor = ThemeUtils.getThemeColor(context,ResourceIds.linkTextColor);
        int linkBg = ThemeUtils.getThemeColor(context,ResourceIds.linkBackgroundColor);
        ssb = SpannableUtils.applyLinkStyle(context, ssb, linkColor, 0, linkBg, true);
        ssb = SpannableUtils.replacePlaceholder(ssb, "___");
        return ssb;
    }

    public final void bindSubject(TextView textView, Chat chat) {
        String visitorName = chat.getVisitorName();
        int sub_end=0;
        int str_end;
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        if (visitorName != null) {
            sub_end = visitorName.length();
        }

        if (sub_end > 0) {
            String str = textView.getContext().getString(StringRes.visitorNameFormat, visitorName);
            ssb.append(str);
            str_end = ssb.length();
            // The bold span covers only the name's own characters at the end of the formatted
            // string. This assumes the format places the name last. For example, "By Ann" has
            // length 6 and name length 3, so the span is 3..6.
            ssb.setSpan(new StyleSpan(Typeface.BOLD), str_end-sub_end, str_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        }

        if(!TextUtils.isEmpty(chat.getSubject())) {
            String str = textView.getContext().getString(StringRes.subjectFormat, chat.getSubject());
            ssb.append(str);
            str_end = ssb.length();
            // The same end-anchored span is used for the subject. If the format adds text after
            // the subject, the bold range shifts onto that trailing text.
            ssb.setSpan(new StyleSpan(Typeface.BOLD), str_end - chat.getSubject().length(), str_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        }

        textView.setText(ssb);

    }

    public final void bindMessageBody(TextView textView, Chat chat) {

        SpannableStringBuilder ssb = new SpannableStringBuilder();
        try {
            // States 1 and 5 and rows with no JSON always show the plain last text, even when JSON
            // is present.
            if (chat.getMsgJson() == null || chat.getState() == 1 || chat.getState() == 5) {
                textView.setText(EmojiParser.getInstance().parse(ChatUtils.decodeText(chat.getLastText())));
            } else {
                // The payload may be a bare JSON string rather than an object. In that case it is
                // shown as-is after emoji parsing.
                if (JsonParser.parse(chat.getMsgJson()) instanceof String) {
                    Spannable body = EmojiParser.getInstance().parse(chat.getMsgJson());
                    ssb.append(ChatUtils.asString(body));
                    textView.setText(ssb);
                } else {
                    Hashtable ht = (Hashtable) JsonParser.parse(chat.getMsgJson());
                    int mtype = ChatUtils.asInt(ht.get("mtype"));
                    String sender = ChatUtils.asString(ht.get("sender"));

                    if (mtype == 12) {
                        String str = ChatUtils.decodeText(ChatUtils.asString(ht.get("msg")));
                        Spannable body = EmojiParser.getInstance().parse(str);
                        Spannable sessionInfo = body;

                        // A sender starting with "$" gets the system label prefix instead of link
                        // styling. Any other sender gets its body link-styled.
                        if (sender.startsWith("$")) {
                            ssb.append(textView.getContext().getString(StringRes.systemSenderLabel) + ": ");
                        }else{
                            sessionInfo=formatSpannable(itemView.getContext(), body);
                        }
                        ssb.append(sessionInfo);
                        textView.setText(ssb);
                    } else if (mtype == 20) {
                        Hashtable msgHt = (Hashtable) ht.get("msg");
                        MessageMeta2 message = new MessageMeta2(msgHt);
                        if (sender.startsWith("$")) {
                            ssb.append(textView.getContext().getString(StringRes.systemSenderLabel) + ": ");
                        }


                        Drawable drawable = null;
                        String fileType = "";
                        // The checks run in a fixed order: gif, then dimensions (image), then
                        // audio, then video, then generic file. A gif that also has dimensions is
                        // therefore shown as a gif.
                        if(message.getContent()!=null && message.getContent().contains("gif")) {
                            drawable = AppCompatResources.getDrawable(textView.getContext(), DrawableIds.gifIcon);
                            if (drawable != null) {
                                drawable.setColorFilter(new PorterDuffColorFilter(ThemeUtils.getThemeColor(textView.getContext(),ResourceIds.gifIconTint), PorterDuff.Mode.SRC_ATOP));
                            }
                            fileType = textView.getContext().getString(StringRes.gifAttachment);
                        }else if(message.getDim() != null) {
                            drawable = AppCompatResources.getDrawable(textView.getContext(), DrawableIds.imageIcon);
                            fileType = textView.getContext().getString(StringRes.imageAttachment);
                        }else if(message.getContent()!=null && message.getContent().contains("audio")) {
                            drawable = AppCompatResources.getDrawable(textView.getContext(), DrawableIds.audioIcon);
                            fileType = textView.getContext().getString(StringRes.audioAttachment);
                        }
                        else if(message.getContent()!=null && message.getContent().contains("video")) {
                            drawable = AppCompatResources.getDrawable(textView.getContext(), DrawableIds.videoIcon);
                            fileType = textView.getContext().getString(StringRes.videoAttachment);
                        }
                        else{
                            drawable = AppCompatResources.getDrawable(textView.getContext(), DrawableIds.fileIcon);
                            fileType = textView.getContext().getString(StringRes.fileAttachment);
                        }
                        // The icon is sized 18dp square so it lines up with the text. If the
                        // resource does not resolve, the drawable is null here and the outer catch
                        // swallows the failure.
                        drawable.setBounds(0, 0, AppPrefs.dpToPx(18f),
                                AppPrefs.dpToPx(18f));
                        // The two leading spaces leave room for the image. The ImageSpan replaces
                        // only the first one, which keeps a gap before the label.
                        SpannableStringBuilder builder = new SpannableStringBuilder("  " + fileType);
                        builder.setSpan(new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BOTTOM), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        ssb.append(builder);

                    } else if ("applogs".equals(ht.get("type"))) {
                        ssb.append(textView.getContext().getString(StringRes.appLogsMessage));
                        textView.setText(ssb);
                    }else {
                        if(ht.containsKey("mode")) {
                            try{
                                MessageMeta2 meta = new MessageMeta2(ht);
                                String body = TemplateRenderer.render(textView.getContext(),meta);
                                if(body!=null) {
                                    ssb.append(body);
                                }
                            }catch(Exception e) {
                                ChatUtils.logException(e);
                            }
                        }
                    }

                    // This runs for every object branch. For mtype 20 it is the only place the
                    // attachment text gets set.
                    textView.setText(ssb);
                }
            }
        }catch(Exception e) {
            ChatUtils.logException(e);
        }
    }

    /**
     * Replaces any running countdown. A new one starts only while time remains, ticking each
     * second across `duration` seconds.
     */
    public final void startCountdown(long startTime, long proactTimeout) {

        int duration = ChatUtils.calculateRemainingSeconds(startTime, ChatUtils.asInt(proactTimeout));
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (duration > 0) {
            // The int product `duration * 1000` overflows for durations above roughly 2.1 million
            // seconds.
            countDownTimer = new AdapterHolder(duration * 1000, 1000L);
            countDownTimer.setTickListener(this);
            countDownTimer.start();
        }
    }

    public final boolean shouldShowStatus(int state) {
        // States 3 and 4 hide the status label and take the closed-chat layout in bind.
        return state != 4 && state != 3;
    }

    public final void bindAvatar(Chat message) {
        Drawable drawable;
        if (message.isBot()) {
            drawable = AppCompatResources.getDrawable(avatar.getContext(), DrawableIds.botAvatar);
        } else {
            if ("DARK".equalsIgnoreCase(ThemeUtils.getThemeMode(avatar.getContext()))) {
                drawable = AppCompatResources.getDrawable(avatar.getContext(), DrawableIds.avatarPlaceholderDark);
            } else {
                drawable = AppCompatResources.getDrawable(avatar.getContext(), DrawableIds.avatarPlaceholderLight);
            }
        }

        // An oval background is set first so the placeholder and any loaded image appear inside a
        // circle.
        GradientDrawable shapeDrawable = new GradientDrawable();
        shapeDrawable.setShape(GradientDrawable.OVAL);
        ViewCompat.setBackground(avatar, shapeDrawable);
        avatar.setImageDrawable(drawable);


        // The message image takes priority over the avatar URL. An empty result means no network
        // load happens, so the placeholder stays.
        String originalAvatarUrl = null;
        if (message.getImage() != null && !message.getImage().isEmpty()) {
            originalAvatarUrl = message.getImage();
        } else if (message.getAvatarUrl() != null) {
            originalAvatarUrl = message.getAvatarUrl();
        } else {
            originalAvatarUrl = "";
        }

        if (originalAvatarUrl != null && !originalAvatarUrl.isEmpty()) {
            String resolvedUrl = ApiConfig.buildUrl(originalAvatarUrl, message.isBot());
            
            ImageLoader.load(avatar, resolvedUrl, null, false, true, new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    // Only set placeholder if this is still the current URL being loaded
                    if (model == resolvedUrl) {
                        // Returning true means the callback handles the result itself. The
                        // reference check compares against this bind's URL object, so results for
                        // a reused row from an earlier URL are ignored.
                        avatar.setImageDrawable(drawable);
                    }
                    return true;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    // Only set drawable if this is still the current URL being loaded
                    if (model == resolvedUrl) {
                        avatar.setImageDrawable(resource);
                    }
                    return true;
                }
            }, drawable, originalAvatarUrl);
        }

    }

    @Override
    public void onTimerStop(long jobId) {
    }

    @Override
    public void onTimerStart(long jobId) {
    }

    /**
     * Resets the fields that vary per row before applying state, because holders are recycled.
     */
    public void bind(final Chat message) {
        this.message = message;
        bindAvatar(message);
        // Cleared first so a recycled row never shows the previous chat's preview.
        secondaryText.setText(null);
        progressBar.setVisibility(View.GONE);
        if (shouldShowStatus(message.getState())) {
            labelView.setVisibility(View.VISIBLE);
            labelView.setBackground(ThemeUtils.createStrokedDrawable(GradientDrawable.RECTANGLE, ThemeUtils.getThemeColor(labelView.getContext(), ResourceIds.statusLabelBackground), AppPrefs.dpToPx(10f), 0, 0));
            labelView.setText(StringRes.chatStatusLabel);

            if (message.getState() != 2) {
                if (message.getState() == 1 || message.getState() == 5) {
                    bindMessageBody(primaryText, message);

                    String proactiveChid = AppPrefs.getPreferences().getString("proactive_chid", null);
                    // Java binds && tighter than ||, so the proactive-active check applies only to
                    // the stored proactive id. Temp ids always show "connecting". A chat without
                    // an id yet matches none of them.
                    if ((message.getChatId() != null && message.getChatId().equalsIgnoreCase("temp_chid")) || "trigger_temp_chid".equalsIgnoreCase(message.getChatId()) || (proactiveChid != null && proactiveChid.equalsIgnoreCase(message.getChatId())) && ChatUtils.isProactiveActive()) {
                        progressBar.setVisibility(View.VISIBLE);
                        secondaryText.setText(secondaryText.getContext().getString(StringRes.connectingStatus));
                    } else {
                        secondaryText.setText(secondaryText.getContext().getString(StringRes.waitingStatus));
                    }
                } else {

                    // Subject wins over visitor name for the title. If both are absent, the body
                    // is the title too.
                    if (message.getSubject() != null && message.getSubject().length() > 0) {
                        primaryText.setText(ChatUtils.decodeText(message.getSubject()));
                    } else {
                        if (message.getVisitorName() != null && message.getVisitorName().length() > 0) {
                            bindSubject(primaryText, message);
                        } else {
                            bindMessageBody(primaryText, message);
                        }
                    }
                    bindMessageBody(secondaryText, message);

                }
            } else {
                primaryText.setText(ChatUtils.decodeText(message.getSubject()));
                bindMessageBody(secondaryText, message);
            }

            // State 2 uses the live unread count from ChatUtils and a tinted icon. Other states
            // use the count stored on the message and the badge.
            if (message.getState() == 2 && ChatUtils.getUnreadCountFor(message.getChatId()) > 0) {
                statusIcon.setVisibility(View.VISIBLE);
                statusIcon.setColorFilter(ThemeUtils.getThemeColor(statusIcon.getContext(), ResourceIds.statusIconTint));
                secondaryText.setText(secondaryText.getContext().getString(StringRes.unreadMessagesFormat, DurationFormatter.formatCount(ChatUtils.getUnreadCountFor(message.getChatId())).trim()));
                secondaryText.setTextColor(ThemeUtils.getThemeColor(secondaryText.getContext(), ResourceIds.unreadMessageTextColor));
                unreadBadge.setVisibility(View.GONE);
            } else {
                if (message.getUnreadCount() > 0) {
                    statusIcon.setVisibility(View.GONE);
                    unreadBadge.setVisibility(View.VISIBLE);
                    unreadBadge.setText(String.valueOf(message.getUnreadCount()));
                } else {
                    statusIcon.setVisibility(View.GONE);
                    unreadBadge.setVisibility(View.GONE);
                }
                secondaryText.setTextColor(ThemeUtils.getThemeColor(secondaryText.getContext(), ResourceIds.messageTextColor));
            }

            if (message.getState() == 1 || message.getState() == 5 || message.getState() == 2) {
                if (message.isWaiting() && message.getWaitCount() > 0) {
                    // A pattern of "00" pads single digits, so a wait count of 7 shows as "07".
                    DecimalFormat formatter = new DecimalFormat("00");
                    ArrayList<Agent> agentslist = ChatRepository.getDepartments(message.getState() == 5, null);
                    if (agentslist != null && agentslist.size() > 1 && !TextUtils.isEmpty(message.getVisitorName())) {
                        // With more than one agent and a visitor name, the name is prefixed and
                        // only the part after "name | " is bolded. The 3 is the length of " | ".
                        String bodyStr = message.getVisitorName() + " | " + secondaryText.getContext().getResources().getString(StringRes.waitCountFormat, formatter.format(message.getWaitCount()));
                        int strEnd = message.getVisitorName().length() + 3;
                        SpannableStringBuilder builder = new SpannableStringBuilder(bodyStr);
                        builder.setSpan(new StyleSpan(Typeface.BOLD), strEnd, bodyStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        secondaryText.setText(builder);
                        secondaryText.setTextColor(ThemeUtils.getThemeColor(secondaryText.getContext(), ResourceIds.messageTextColor));
                    } else {
                        secondaryText.setText(secondaryText.getContext().getResources().getString(StringRes.waitCountFormat, formatter.format(message.getWaitCount())));
                        secondaryText.setTextColor(ThemeUtils.getThemeColor(secondaryText.getContext(), ResourceIds.waitingTextColor));
                    }

                } else {
                    // && binds tighter than ||, so state 5 starts the countdown even when the
                    // proactive timeout is 0 or negative.
                    if (ChatUtils.getProactiveTimeout() > 0 && message.getState() == 1 || message.getState() == 5) {
                        startCountdown(message.getStartTime(), ChatUtils.getProactiveTimeout());
                    }
                }

                // Chats in state 2 never keep a running countdown, even if an earlier bind of this
                // holder started one.
                if(message.getState() == 2 ) {
                    if(countDownTimer!=null) {
                        countDownTimer.cancel();
                    }
                }
            }


        } else {
            labelView.setVisibility(View.GONE);
            Spannable spannable = EmojiParser.getInstance().parse(ChatUtils.decodeText(message.getLastText()));
            String chatNumber = (message.getChatNumber() != null && message.getChatNumber().length() > 0) ? "#" + message.getChatNumber() + " | " : "";
            // Appending the Spannable to a String drops its spans, so emoji images become plain
            // text here.
            chatNumber += spannable;

            primaryText.setText(chatNumber);
            // State 3 always shows the no-subject text, whatever the subject holds.
            if(message.getState() == 3 || message.getSubject() == null || message.getSubject().length() <= 0) {
                secondaryText.setText(secondaryText.getContext().getString(StringRes.noSubjectText));
            }else{
                spannable = EmojiParser.getInstance().parse(ChatUtils.decodeText(message.getSubject()));
                secondaryText.setText(ChatUtils.asString(spannable));
            }
            secondaryText.setTextColor(ThemeUtils.getThemeColor(secondaryText.getContext(), ResourceIds.messageTextColor));
            unreadBadge.setVisibility(View.GONE);
            statusIcon.setVisibility(View.GONE);
        }


        // timeText shows only positive wait times.
        if (message.getWaitTime() > 0) {
            timeText.setText(DurationFormatter.formatDuration(message.getWaitTime()).trim());
        } else {
            timeText.setText(null);
        }

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMessageClick(message);
            }
        });
    }

    @Override
    public void markAsRead() {
        // The lookup and callback run off the main thread. The callback fires only while the
        // stored chat is in state 5 or 1.
        new Thread() {
            @Override
            public void run() {
                Chat chat = ChatUtils.getChat(message.getChatId());
                if (chat != null && (chat.getState() == 5 || chat.getState() == 1)) {
                    new Callback(message.getSessionId(), true).execute();
                }
            }
        }.start();
    }

    @Override
    public void persistState() {
        // Stamps the read time on the bound message and writes it back through the content
        // resolver. `bind` must have run first, or `message` is null.
        message.setReadTime(ChatHelper.getServerTime());
        ContentResolver resolver = AppContext.getInstance().getContext().getContentResolver();
        ChatStore.INSTANCE.updateConversation(resolver, message);
    }
}
