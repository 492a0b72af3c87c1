package listeners;

import app.chat.CategorySummary;

/**
 * Told when a help-centre category row is tapped.
 */
public interface ArticleListener {
    /**
     * Gets the summary of the tapped category row.
     */
    void onCategoryClicked(CategorySummary category);
}
