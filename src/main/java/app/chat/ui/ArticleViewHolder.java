/*
 * Fills one category row in a RecyclerView. The constructor looks up the container, title, count
 * and icon views once, and styles the container and text. Each bind call then sets the theme icon,
 * the title and the count text for a summary. It also wires a row click that passes that same
 * summary to the listener.
 */
package app.chat.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.chat.CategorySummary;
import app.chat2.DrawableIds;
import app.chat2.ResourceIds;
import app.chat2.IdRes;
import app.chat2.StringRes;
import app.chat4.AppPrefs;
import app.helpers.ChatUtils;
import app.helpers.ThemeUtils;
import listeners.ArticleListener;
import app.views.LayoutUtils;

public class ArticleViewHolder extends RecyclerView.ViewHolder {

    public TextView titleText, countText;
    public RelativeLayout container;
    public ImageView icon;
    public ArticleListener listener;

    public ArticleViewHolder(View itemView, ArticleListener listener) {
        super(itemView);
        this.listener = listener;
        container = itemView.findViewById(IdRes.articleContainer);
        LayoutUtils.setBackgroundFromAttr(container, ResourceIds.articleContainerColor);

        titleText = itemView.findViewById(IdRes.articleTitle);
        titleText.setTypeface(AppPrefs.getRegularTypeface());

        countText = itemView.findViewById(IdRes.articleCount);
        countText.setTypeface(AppPrefs.getRegularTypeface());

        icon = itemView.findViewById(IdRes.articleIcon);
    }

    public void bind(final CategorySummary summary) {
        // The comparison ignores case, so any casing of "dark" picks the dark icon; every other
        // mode value, null included, gets the light icon.
        if ("DARK".equalsIgnoreCase(ThemeUtils.getThemeMode(icon.getContext()))) {
            icon.setImageDrawable(icon.getContext().getResources().getDrawable(DrawableIds.articleIconDark));
        } else {
            icon.setImageDrawable(icon.getContext().getResources().getDrawable(DrawableIds.articleIconLight));
        }

        titleText.setText(ChatUtils.decodeText(summary.getCategoryName()));
        String countTextFormatted;
        // Only counts above one use the plural pattern, so 0 and 1 both take the singular string;
        // a count of 3 formats the plural string with 3.
        if (summary.getCount() > 1) {
            countTextFormatted = String.format(countText.getContext().getString(StringRes.articleCountPlural), summary.getCount());
        } else {
            countTextFormatted = String.format(countText.getContext().getString(StringRes.articleCountSingular), summary.getCount());
        }
        countText.setText(countTextFormatted);

        // Each bind replaces the previous click listener, so a recycled row always reports the
        // summary it was last bound to.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCategoryClicked(summary);
                }
            }
        });
    }
}
