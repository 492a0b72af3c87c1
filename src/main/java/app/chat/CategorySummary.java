/*
 * Pairs a category id and name with a count, read either from a database row with CATEGORY_ID,
 * CATEGORY_NAME and COUNT columns or from a JSON map. All three fields are final and set once in
 * either constructor.
 */
package app.chat;

import android.database.Cursor;

import java.util.Hashtable;

import static app.helpers.ChatUtils.asInt;
import static app.helpers.ChatUtils.asString;

public class CategorySummary {
    public final String categoryId;
    public final String categoryName;
    public final int count;

    public CategorySummary(final Cursor cursor) {
        this.categoryId = cursor.getString(cursor.getColumnIndex("CATEGORY_ID"));
        this.count = cursor.getInt(cursor.getColumnIndex("COUNT"));
        this.categoryName = cursor.getString(cursor.getColumnIndex("CATEGORY_NAME"));
    }

    /**
     * The JSON keys are lower-case with no separator ("categoryid", "categoryname"), unlike the
     * snake_case keys Article reads. Values pass through the ChatUtils converters rather than
     * direct casts.
     */
    public CategorySummary(Hashtable jsonObject) {
        this.categoryId = asString(jsonObject.get("categoryid"));
        this.count = asInt(jsonObject.get("count"));
        this.categoryName = asString(jsonObject.get("categoryname"));
    }

    public String getCategoryId() {
        return this.categoryId;
    }

    public String getCategoryName() {
        return this.categoryName;
    }

    public int getCount() {
        return this.count;
    }
}
