/*
 * Fills a RecyclerView row for one article suggestion with an optional label and the decoded
 * title, and reports taps on the row to a ChoiceListener given at construction.
 */
package app.chat.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.chat.Article;
import app.chat2.IdRes;
import app.chat2.ResourceIds;
import app.chat2.StringRes;
import app.chat4.AppPrefs;
import app.helpers.ChatUtils;
import app.views.LayoutUtils;
import listeners.ChoiceListener;

/**
 * Holder for one article suggestion row. It is a plain RecyclerView holder and is filled by
 * bind(Article, boolean, boolean), not by a MessageViewHolder.bind override.
 */
public class SuggestionHolder extends RecyclerView.ViewHolder {
    public TextView labelText, titleText;
    public LinearLayout actionButton;
    public ChoiceListener listener;

    public SuggestionHolder(View view, ChoiceListener listener) {
        super(view);
        this.listener = listener;
        labelText = view.findViewById(IdRes.suggestionLabel);
        labelText.setTypeface(AppPrefs.getRegularTypeface());
        titleText = view.findViewById(IdRes.suggestionText);
        titleText.setTypeface(AppPrefs.getMediumTypeface());
        actionButton = view.findViewById(IdRes.suggestionLayout);
        // The action row's background comes from a theme attribute rather than a fixed drawable.
        LayoutUtils.setBackgroundFromAttr(actionButton, ResourceIds.suggestionBackground);
    }

    /**
     * Binds the given article suggestion to this {@link SuggestionHolder}'s layout
     */
    public void bind(final Article articleSuggestion, boolean secondarylabel, boolean isFound) {
        // The label shows when either flag is set, and secondarylabel wins: with both true, the
        // secondary label text is used.
        if (secondarylabel || isFound) {
            labelText.setVisibility(View.VISIBLE);
            if (secondarylabel) {
                labelText.setText(StringRes.suggestionSecondaryLabel);
            } else {
                labelText.setText(StringRes.suggestionFoundLabel);
            }

        } else {
            labelText.setVisibility(View.GONE);
        }
        titleText.setText(ChatUtils.decodeText(articleSuggestion.getMessage()));

        // The click listener captures this bind's article, so it is replaced on each bind; with a
        // null listener no click listener is set here.
        if (listener != null) {
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onArticleSelected(articleSuggestion);
                }
            });
        }
    }
}
