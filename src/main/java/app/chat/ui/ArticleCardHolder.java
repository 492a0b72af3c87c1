/*
 * Shows a bot message's article as a card with the author's name and avatar, a type label and the
 * title, and opens the article when the card is tapped. The constructor finds and styles the views
 * once. bind reads the BotMessage from the message meta, picks an author and calls loadAvatar. It
 * also installs a click listener that passes the article's id, title and times to
 * ChatUtils.openArticle. loadAvatar shows a placeholder that depends on the theme before it starts
 * an image load for the author's id.
 */
package app.chat.ui;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zoho.livechat.android.listeners.OpenArticleListener;

import java.util.Hashtable;

import app.config.ApiConfig;
import app.chat.BotMessage;
import app.chat.Chat;
import app.chat.ChatMessage2;
import app.chat2.AppContext;
import app.chat2.DrawableIds;
import app.chat2.IdRes;
import app.chat2.ResourceIds;
import app.chat2.StringRes;
import app.chat4.AppPrefs;
import app.helpers.ChatUtils;
import app.helpers.ThemeUtils;
import images.ImageLoader;
import listeners.ActionListener;
import listeners.MessageActionListener;

public class ArticleCardHolder extends MessageViewHolder implements View.OnClickListener {

    public LinearLayout container;
    public LinearLayout bubble;
    public TextView authorText;
    public TextView titleText;
    public TextView typeText;
    public ImageView avatar;

    public ArticleCardHolder(View itemView, boolean outgoing, ActionListener callback, MessageActionListener listener) {
        super(itemView, outgoing);
        super.setCallback(callback);
        container = itemView.findViewById(IdRes.articleContainer);
        // The width is capped at getMaxChipWidth(), while the height fills the parent.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(getMaxChipWidth(), RelativeLayout.LayoutParams.MATCH_PARENT);
        container.setLayoutParams(layoutParams);

        bubble = itemView.findViewById(IdRes.articleBubble);
        // The bubble background is a rectangle drawable built by ThemeUtils.createStrokedDrawable
        // from the article accent color, a 12dp value and white.
        bubble.setBackground(ThemeUtils.createStrokedDrawable(GradientDrawable.RECTANGLE, ThemeUtils.getThemeColor(bubble.getContext(), ResourceIds.articleAccentColor), AppPrefs.dpToPx(12.0F), 0, Color.WHITE));

        typeText = itemView.findViewById(IdRes.articleType);
        typeText.setTextColor(ThemeUtils.getThemeColor(typeText.getContext(), ResourceIds.articleTypeColor));
        typeText.setTypeface(AppPrefs.getRegularTypeface());

        titleText = itemView.findViewById(IdRes.articleTitle);
        titleText.setTextColor(ThemeUtils.getThemeColor(titleText.getContext(), android.R.attr.textColorPrimary));
        titleText.setTypeface(AppPrefs.getRegularTypeface());

        avatar = itemView.findViewById(IdRes.articleAuthorImage);
        authorText = itemView.findViewById(IdRes.articleAuthorName);
        authorText.setTextColor(ThemeUtils.getThemeColor(authorText.getContext(), android.R.attr.textColorSecondary));
        authorText.setTypeface(AppPrefs.getMediumTypeface());

    }

    @Override
    public void bind(Chat chat, ChatMessage2 chatMessage2, boolean isLatest) {
        super.bind(chat, chatMessage2, isLatest);
        final BotMessage botMessage = chatMessage2.getMsgMeta();
        // Without meta or a resource type, none of the texts or the avatar are touched here.
        if (botMessage != null && botMessage.getResourceType() != null) {
            Hashtable author = null;
            // The last modifier is preferred over the creator as the shown author. With neither,
            // the author text is cleared and the avatar shows the placeholder.
            if (botMessage.getLastModifier() != null) {
                author = botMessage.getLastModifier();
                // The author is a Hashtable read by its "name" and "id" keys.
                authorText.setText(ChatUtils.toStringOrEmpty(author.get("name")));
                loadAvatar(ChatUtils.toStringOrEmpty(author.get("id")));
            } else if (botMessage.getCreator() != null) {
                author = botMessage.getCreator();
                authorText.setText(ChatUtils.toStringOrEmpty(author.get("name")));
                loadAvatar(ChatUtils.toStringOrEmpty(author.get("id")));
            } else {
                authorText.setText(null);
                loadAvatar(null);
            }

            final String type = botMessage.getResourceType();
            // The comparison ignores case, so "Article" or "ARTICLE" also gets the localized
            // label; other types do not set typeText here.
            if (type != null && type.equalsIgnoreCase("article")) {
                typeText.setText(typeText.getContext().getResources().getString(StringRes.articleLabel));
            }
            titleText.setText(botMessage.getTitle());
        }

        // The listener is set on each bind, even without meta, and captures this bind's
        // botMessage, so a recycled card opens the article it now shows. The id check makes taps
        // on a card without an id do nothing.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (botMessage != null && botMessage.getId() != null) {
                    ChatUtils.openArticle(AppContext.getInstance().getContext(), botMessage.getId(), botMessage.getTitle(), botMessage.getCreatedTime(), botMessage.getLastModifiedTime(), new OpenArticleListener() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onFailure(int code, String errorDetail) {
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    public final void loadAvatar(final String authorId) {
        avatar.getBackground().setColorFilter(ThemeUtils.getThemeColor(avatar.getContext(), ResourceIds.articleAccentColor), PorterDuff.Mode.SRC_ATOP);
        // The placeholder follows the theme mode: "DARK", in any letter case, picks the dark
        // placeholder, and every other mode picks the light one.
        int defaultDrawableResource = "DARK".equalsIgnoreCase(ThemeUtils.getThemeMode(avatar.getContext())) ? DrawableIds.avatarPlaceholderDark : DrawableIds.avatarPlaceholderLight;
        final Drawable placeholder = AppCompatResources.getDrawable(avatar.getContext(), defaultDrawableResource);
        // The placeholder is shown before any load starts, so a recycled card does not keep the
        // previous author's picture while the new one loads or when authorId is null.
        avatar.setImageDrawable(placeholder);

        // With a null id no load is started and the placeholder stays.
        if (authorId != null) {
            ImageLoader.load(avatar, ApiConfig.getAvatarUrl(authorId, false), null, true, true, new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    // Returning true tells Glide the failure is handled, so Glide sets nothing
                    // itself; the placeholder is put back here instead.
                    avatar.setImageDrawable(placeholder);
                    return true;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    // Returning false lets Glide put the loaded drawable into the avatar as usual.
                    return false;
                }

            }, placeholder, authorId);

        }
    }
}
