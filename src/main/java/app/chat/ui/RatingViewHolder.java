/*
 * Renders a rating message as a card with a title, an optional image and a row of up to ten
 * tappable stars. bind takes the star count from the input card's level and shows that many of the
 * ten star views through setStarCount. It then tints and sizes their icons through sizeStars and
 * registers the holder as the click handler on each visible star. A star tap reads the 1-based
 * position that setStarCount stored in the star's tag. It repaints the icons up to that position
 * in the selected colour and the rest in the default colour, then sends the rating through the
 * ActionListener after 100 ms.
 */
package app.chat.ui;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Hashtable;

import app.chat.BotMessage;
import app.chat.Chat;
import app.chat.ChatMessage2;
import app.chat.list.MessageCursorAdapter;
import app.chat2.DrawableIds;
import app.chat2.IdRes;
import app.chat2.ResourceIds;
import app.chat4.AppPrefs;
import app.helpers.ChatUtils;
import app.helpers.ThemeUtils;
import images.ImageLoader;
import listeners.ActionListener;
import listeners.MessageActionListener;

public class RatingViewHolder extends MessageViewHolder implements View.OnClickListener {

    private ActionListener listener;
    private MessageActionListener callback;

    private LinearLayout container;

    /**
     * The two arrays share indices: stars[i] and starIcons[i] are the (i+1)-th star, and both must
     * hold ten views for the loops that run to 10.
     */
    private RelativeLayout[] stars = new RelativeLayout[10];
    private ImageView[] starIcons = new ImageView[10];
    private LinearLayout starsLayout;

    private ImageView icon;
    private TextView titleText;

    public RatingViewHolder(View itemView, boolean outgoing, ActionListener listener, MessageActionListener callback) {
        super(itemView, outgoing);

        setCallback(listener);
        this.listener = listener;
        this.callback = callback;
        container = itemView.findViewById(IdRes.ratingContainer);
        RelativeLayout.LayoutParams containerParams=new RelativeLayout.LayoutParams(getMaxChipWidth(), LinearLayout.LayoutParams.WRAP_CONTENT);
        container.setLayoutParams(containerParams);
        icon = itemView.findViewById(IdRes.cardImage);
        titleText = itemView.findViewById(IdRes.cardTitle);
        onBubble(titleText);
        titleText.setTypeface(AppPrefs.getBoldTypeface());
        enableLinks(titleText);

        starsLayout = itemView.findViewById(IdRes.ratingLayout);
        stars[0] = itemView.findViewById(IdRes.ratingStar1);
        stars[1] = itemView.findViewById(IdRes.ratingStar2);
        stars[2] = itemView.findViewById(IdRes.ratingStar3);
        stars[3] = itemView.findViewById(IdRes.ratingStar4);
        stars[4] = itemView.findViewById(IdRes.ratingStar5);
        stars[5] = itemView.findViewById(IdRes.ratingStar6);
        stars[6] = itemView.findViewById(IdRes.ratingStar7);
        stars[7] = itemView.findViewById(IdRes.ratingStar8);
        stars[8] = itemView.findViewById(IdRes.ratingStar9);
        stars[9] = itemView.findViewById(IdRes.ratingStar10);

        starIcons[0] = itemView.findViewById(IdRes.ratingStarIcon1);
        starIcons[1] = itemView.findViewById(IdRes.ratingStarIcon2);
        starIcons[2] = itemView.findViewById(IdRes.ratingStarIcon3);
        starIcons[3] = itemView.findViewById(IdRes.ratingStarIcon4);
        starIcons[4] = itemView.findViewById(IdRes.ratingStarIcon5);
        starIcons[5] = itemView.findViewById(IdRes.ratingStarIcon6);
        starIcons[6] = itemView.findViewById(IdRes.ratingStarIcon7);
        starIcons[7] = itemView.findViewById(IdRes.ratingStarIcon8);
        starIcons[8] = itemView.findViewById(IdRes.ratingStarIcon9);
        starIcons[9] = itemView.findViewById(IdRes.ratingStarIcon10);
    }

    @Override
    public void bind(Chat chat, final ChatMessage2 message, boolean showControls) {
        super.bind(chat, message, showControls);
        MessageCursorAdapter.bindLinkText(titleText, message.getText(), outgoing);
        // Keeps the title 28 dp narrower than the card's maximum width.
        titleText.setMaxWidth(getMaxChipWidth() - AppPrefs.dpToPx(28f));
        boolean shrinkWrap = false;

        final BotMessage msgMeta = message.getMsgMeta();
        if (msgMeta != null && msgMeta.getDisplayCard() != null && msgMeta.getDisplayCard().getImage() != null) {
            icon.setVisibility(View.VISIBLE);
            ImageLoader.load(icon, msgMeta.getDisplayCard().getImage(), 12f);
        } else {
            icon.setVisibility(View.GONE);
            shrinkWrap = true;
        }

        // Image taps call callback directly, so it must be non-null whenever the image can be
        // tapped.
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onImageClick(message);
            }
        });

        // Stars appear only when controls are allowed and the message carries an input card;
        // otherwise the whole star row is hidden.
        if (showControls && msgMeta != null && msgMeta.getInputCard() != null) {
            starsLayout.setVisibility(View.VISIBLE);

            // Counts above 10 are cut to the 10 stars there are; a count under 3 shows no stars in
            // setStarCount.
            int starCount = Math.min(msgMeta.getInputCard().getLevel(), starIcons.length);
            setStarCount(starCount);

            // Tints the icons of the first starCount stars in the default colour; a level of zero
            // or less skips this loop.
            for (int i = 0; i < starCount; i++) {
                starIcons[i].setImageDrawable(ChatUtils.getTintedDrawable(itemView.getContext(), DrawableIds.ratingStar,
                        ThemeUtils.getThemeColor(itemView.getContext(), ResourceIds.ratingStarColor)));
            }
            sizeStars(starCount);

            // Registration depends on the visibility that setStarCount sets just above, so this
            // loop must run after it.
            for (RelativeLayout star : stars) {
                if (star.getVisibility() == View.VISIBLE) {
                    star.setOnClickListener(this);
                }
            }
        } else {
            starsLayout.setVisibility(View.GONE);
        }

        // The card shrinks to its content only when it has neither an image nor controls;
        // otherwise it keeps the maximum chip width.
        RelativeLayout.LayoutParams params = shrinkWrap && !showControls ? new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                : new RelativeLayout.LayoutParams(getMaxChipWidth(), LinearLayout.LayoutParams.WRAP_CONTENT);
        container.setLayoutParams(params);
    }

    @Override
    public void onClick(View view) {
        // The tag holds the star's 1-based position from setStarCount; a view without a tag is
        // ignored.
        Object tag = view.getTag();

        if (tag == null) {
            return;
        }

        // A tap on the fourth star gives count 4: icons 0 to 3 take the selected colour and icons
        // 4 to 9 the default colour. Repainting all ten clears an earlier, larger choice.
        final int count = ChatUtils.asInt(tag);
        for ( int i = 0; i < count; i++) {
            starIcons[i].setImageDrawable(ChatUtils.getTintedDrawable(itemView.getContext(), DrawableIds.ratingStar, ThemeUtils.getThemeColor(itemView.getContext(), ResourceIds.ratingStarSelectedColor)));
        }
        if (count != 10) {
            for (int i = count; i < 10; i++) {
                starIcons[i].setImageDrawable(ChatUtils.getTintedDrawable(itemView.getContext(), DrawableIds.ratingStar, ThemeUtils.getThemeColor(itemView.getContext(), ResourceIds.ratingStarColor)));
            }
        }
        if (listener != null) {
            // The send is posted 100 ms later on a Handler for the thread running onClick. The
            // label is the count as text; for example, a count of 4 sends the label "4" with type
            // star-rating and value "4".
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Hashtable optionsData=new Hashtable();
                    optionsData.put("type","star-rating");
                    optionsData.put("value", String.valueOf(count));

                    listener.sendMessage(String.valueOf(count), optionsData);
                }
            }, 100);
        }
    }

    /**
     * Sizes the icons by count: counts 3 to 5 get 27 dp icons with 9 dp margins, 6 gets 25 dp with
     * 8 dp, 7 gets 23 dp with 6 dp, 8 gets 22 dp with 6 dp, and 9 or 10 get 18 dp with 4 dp, all
     * converted by dpToPx. Counts under 3 leave the icons untouched.
     */
    private void sizeStars(int starCount) {
        // Counts 3 to 5 take the else branch, so only counts outside that range reach the
        // per-count cases.
        if (starCount < 3 || starCount > 5) {
            if (starCount == 6) {
                for (int i = 0; i < starCount; i++) {
                    ImageView starIcon = starIcons[i];
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(AppPrefs.dpToPx(25f), AppPrefs.dpToPx(25f));
                    int margin = AppPrefs.dpToPx(8f);
                    params.setMargins(margin, margin, margin, margin);
                    starIcon.setLayoutParams(params);
                }
            } else if (starCount == 7) {
                for (int i = 0; i < starCount; i++) {
                    ImageView starIcon = starIcons[i];
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(AppPrefs.dpToPx(23f), AppPrefs.dpToPx(23f));
                    int margin = AppPrefs.dpToPx(6f);
                    params.setMargins(margin, margin, margin, margin);
                    starIcon.setLayoutParams(params);
                }
            } else if (starCount == 8) {
                for (int i = 0; i < starCount; i++) {
                    ImageView starIcon = starIcons[i];
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(AppPrefs.dpToPx(22f), AppPrefs.dpToPx(22f));
                    int margin = AppPrefs.dpToPx(6f);
                    params.setMargins(margin, margin, margin, margin);
                    starIcon.setLayoutParams(params);
                }
            } else if (starCount >= 9) {
                for (int i = 0; i < starCount; i++) {
                    ImageView starIcon = starIcons[i];
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(AppPrefs.dpToPx(18f), AppPrefs.dpToPx(18f));
                    int margin = AppPrefs.dpToPx(4f);
                    params.setMargins(margin, margin, margin, margin);
                    starIcon.setLayoutParams(params);
                }
            }
        } else {
            for (int i = 0; i < starCount; i++) {
                ImageView starIcon = starIcons[i];
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(AppPrefs.dpToPx(27f), AppPrefs.dpToPx(27f));
                int margin = AppPrefs.dpToPx(9f);
                params.setMargins(margin, margin, margin, margin);
                starIcon.setLayoutParams(params);
            }
        }
    }

    private void setStarCount(int starCount) {
        // Every star is first hidden and tagged with its 1-based position, so a holder reused for
        // a smaller count hides the stars a larger count left visible.
        for (int i = 0; i < 10; i++) {
            stars[i].setTag(i + 1);
            stars[i].setVisibility(View.GONE);
        }

        // falls through on purpose: a count of n shows the first n stars
        switch (starCount) {
            case 10 :
                stars[9].setVisibility(View.VISIBLE);
            case 9 :
                stars[8].setVisibility(View.VISIBLE);
            case 8 :
                stars[7].setVisibility(View.VISIBLE);
            case 7 :
                stars[6].setVisibility(View.VISIBLE);
            case 6 :
                stars[5].setVisibility(View.VISIBLE);
            case 5 :
                stars[4].setVisibility(View.VISIBLE);
            case 4 :
                stars[3].setVisibility(View.VISIBLE);
            // Three is the smallest row: this case shows stars 1 to 3 and ends the fall-through.
            case 3 :
                stars[2].setVisibility(View.VISIBLE);
                stars[1].setVisibility(View.VISIBLE);
                stars[0].setVisibility(View.VISIBLE);
                break;
        }
    }
}
