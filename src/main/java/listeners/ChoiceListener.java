package listeners;

import app.chat.Article;

/**
 * Told when an article row (a category's list, the recently viewed list) is tapped.
 */
public interface ChoiceListener {
    /**
     * One callback serves every article list, whichever list the row is in.
     */
    void onArticleSelected(Article article);
}
