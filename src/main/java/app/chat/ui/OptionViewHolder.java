/*
 * Shows one article as a selectable row with a theme-dependent icon, the decoded title, a view
 * count in singular or plural wording, and a like count with a badge that appears only when there
 * are likes; tapping the row hands the article to the listener given at construction.
 */
package app.chat.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.chat.Article;
import app.chat2.DrawableIds;
import app.chat2.IdRes;
import app.chat2.ResourceIds;
import app.chat2.StringRes;
import app.chat4.AppPrefs;
import app.helpers.ChatUtils;
import app.helpers.ThemeUtils;
import app.views.LayoutUtils;
import listeners.ChoiceListener;

public class OptionViewHolder extends RecyclerView.ViewHolder {

    public ImageView iconView, badgeView;
    public TextView titleView, subtitleView, countView;
    public View divider;
    public RelativeLayout root;
    public ChoiceListener listener;

    public OptionViewHolder(View view, ChoiceListener listener) {
        super(view);
        this.listener = listener;
        root = view.findViewById(IdRes.optionRoot);
        LayoutUtils.setBackgroundFromAttr(root, ResourceIds.itemBackgroundColor);
        iconView = view.findViewById(IdRes.optionIcon);
        titleView = view.findViewById(IdRes.optionTitle);
        titleView.setTypeface(AppPrefs.getRegularTypeface());
        subtitleView = view.findViewById(IdRes.optionSubtitle);
        subtitleView.setTypeface(AppPrefs.getRegularTypeface());
        countView = view.findViewById(IdRes.optionCount);
        countView.setTypeface(AppPrefs.getRegularTypeface());
        divider = view.findViewById(IdRes.optionDivider);
        badgeView = view.findViewById(IdRes.optionBadge);
        // The badge gets the like icon tinted with the theme's badge colour once, here rather than
        // on every bind.
        badgeView.setImageDrawable(ChatUtils.getTintedDrawable(badgeView.getContext(), DrawableIds.likeIcon, ThemeUtils.getThemeColor(root.getContext(), ResourceIds.badgeColor)));
    }

    /**
     * Static accessor the click listener uses to read this holder's listener.
     */
    public static ChoiceListener getListener(OptionViewHolder holder) {
        return holder.listener;
    }

    public void bind(final Article article) {

        // Any theme mode other than "DARK", matched without case, gets the light icon.
        if ("DARK".equalsIgnoreCase(ThemeUtils.getThemeMode(iconView.getContext()))) {
            iconView.setImageDrawable(iconView.getContext().getResources().getDrawable(DrawableIds.articleIconDark));
        } else {

            iconView.setImageDrawable(iconView.getContext().getResources().getDrawable(DrawableIds.articleIconLight));
        }
        titleView.setText(ChatUtils.decodeText(article.getMessage()));
        String subTitle = "";

        // Only counts above 1 use the plural string, so 0 and 1 both get the singular one; for
        // example, 5 views fill the plural format with 5.
        if (article.getVisitorsViewed() > 1) {
            subTitle = String.format(subtitleView.getContext().getString(StringRes.viewsPlural), article.getVisitorsViewed());
        } else {
            subTitle = String.format(subtitleView.getContext().getString(StringRes.viewsSingular), article.getVisitorsViewed());
        }


        subtitleView.setText(subTitle);

        // Divider, count and badge show and hide together, so a recycled row with no likes drops
        // the previous count.
        if (article.getLikes() > 0) {
            divider.setVisibility(View.VISIBLE);
            countView.setVisibility(View.VISIBLE);
            badgeView.setVisibility(View.VISIBLE);
            countView.setText(String.valueOf(article.getLikes()));
        } else {
            divider.setVisibility(View.GONE);
            countView.setVisibility(View.GONE);
            badgeView.setVisibility(View.GONE);
        }

        // Each bind sets a new listener that captures this article; if no listener was given, a
        // tap does nothing.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getListener(OptionViewHolder.this) != null) {
                    getListener(OptionViewHolder.this).onArticleSelected(article);
                }
            }
        });
    }
}
