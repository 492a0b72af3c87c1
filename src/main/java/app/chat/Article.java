/*
 * Article record that moves between two forms: a database row, read through a Cursor and written
 * through ContentValues under upper-case column names, and a parsed JSON map whose nested
 * "category" and "stats" maps are flattened into plain fields. The author is stored as JSON text
 * in latestAuthor so it fits one column, and getAuthor parses it back into an Author when asked.
 * ratedType is read only from the row: the JSON constructor does not set it and toContentValues
 * does not write it.
 */
package app.chat;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Hashtable;

import app.json.JsonParser;

import static app.helpers.ChatUtils.asInt;
import static app.helpers.ChatUtils.asLong;
import static app.helpers.ChatUtils.asString;

public class Article {
    public String articleId;
    public String categoryId;
    public String categoryName;
    public int visitorsViewed;
    public int likes;
    public int dislikes;
    public String deptId;
    public long createdTime;
    public long modifiedTime;
    public String message;
    /**
     * Stays 0 unless the Cursor constructor reads a RATED_TYPE value.
     */
    public int ratedType = 0;
    public String content;
    public String latestAuthor;

    /**
     * Reads the row the cursor currently points at, so the cursor must already be positioned on a
     * row. Column names match the keys toContentValues writes, plus RATED_TYPE.
     */
    public Article(final Cursor cursor) {
        this.articleId = cursor.getString(cursor.getColumnIndex("ARTICLE_ID"));
        this.categoryId = cursor.getString(cursor.getColumnIndex("CATEGORY_ID"));
        this.categoryName = cursor.getString(cursor.getColumnIndex("CATEGORY_NAME"));
        this.visitorsViewed = cursor.getInt(cursor.getColumnIndex("VISITORS_VIEWED"));
        this.likes = cursor.getInt(cursor.getColumnIndex("LIKES"));
        this.dislikes = cursor.getInt(cursor.getColumnIndex("DISLIKES"));
        this.deptId = cursor.getString(cursor.getColumnIndex("DEPT_ID"));
        this.createdTime = cursor.getLong(cursor.getColumnIndex("CTIME"));
        this.modifiedTime = cursor.getLong(cursor.getColumnIndex("MTIME"));
        this.message = cursor.getString(cursor.getColumnIndex("ARTICLE_MESSAGE"));
        this.ratedType = cursor.getInt(cursor.getColumnIndex("RATED_TYPE"));
        this.content = cursor.getString(cursor.getColumnIndex("ARTICLE_INFO"));
        this.latestAuthor = cursor.getString(cursor.getColumnIndex("LATEST_AUTHOR"));
    }

    /**
     * Every key is optional, and a missing key leaves its field at the Java default, null or 0.
     * When "category" or "stats" is present it must hold a Hashtable, or the cast throws
     * ClassCastException.
     */
    public Article(Hashtable jSONObject) {
        if (jSONObject.containsKey("id")) {
            this.articleId = asString(jSONObject.get("id"));
        }
        if (jSONObject.containsKey("category")) {
            Hashtable jSONObject1 = (Hashtable) jSONObject.get("category");

            if (jSONObject1.containsKey("id")) {
                this.categoryId = asString(jSONObject1.get("id"));
            }
            if (jSONObject1.containsKey("name")) {
                this.categoryName = asString(jSONObject1.get("name"));
            }
        }
        if (jSONObject.containsKey("stats")) {
            Hashtable jSONObject1 = (Hashtable) jSONObject.get("stats");

            if (jSONObject1.containsKey("viewed")) {
                this.visitorsViewed = asInt(jSONObject1.get("viewed"));
            }
            if (jSONObject1.containsKey("liked")) {
                this.likes = asInt(jSONObject1.get("liked"));
            }
            if (jSONObject1.containsKey("disliked")) {
                this.dislikes = asInt(jSONObject1.get("disliked"));
            }
        }
        if (jSONObject.containsKey("department_id")) {
            this.deptId = asString(jSONObject.get("department_id"));
        }
        if (jSONObject.containsKey("created_time")) {
            this.createdTime = asLong(jSONObject.get("created_time"));
        }
        if (jSONObject.containsKey("modified_time")) {
            this.modifiedTime = asLong(jSONObject.get("modified_time"));
        }
        if (jSONObject.containsKey("title")) {
            this.message = asString(jSONObject.get("title"));
        }
        if (jSONObject.containsKey("content")) {
            this.content = asString(jSONObject.get("content"));
        }
        // The modifier is preferred over the creator, so latestAuthor describes whoever last
        // changed the article. The chosen object is turned back into JSON text so it can be kept
        // in the single LATEST_AUTHOR column.
        if (jSONObject.containsKey("modifier")) {
            this.latestAuthor = JsonParser.toJson(jSONObject.get("modifier"));
        } else if (jSONObject.containsKey("creator")) {
            this.latestAuthor = JsonParser.toJson(jSONObject.get("creator"));
        }
    }

    public String getCategoryId() {
        return this.categoryId;
    }

    public String getCategoryName() {
        return this.categoryName;
    }

    public String getContent() {
        return this.content;
    }

    public String getDeptId() {
        return this.deptId;
    }

    public int getDislikes() {
        return this.dislikes;
    }

    public String getArticleId() {
        return this.articleId;
    }

    /**
     * Parses latestAuthor on every call, so each call builds a new Author. Null or empty text
     * yields null. The parsed value is cast to Hashtable, so the stored text must be a JSON
     * object.
     */
    public Author getAuthor() {
        Hashtable jSONObject = null;

        if (this.latestAuthor != null && !this.latestAuthor.isEmpty()) jSONObject = (Hashtable) JsonParser.parse(this.latestAuthor);

        return (jSONObject != null ? new Author(jSONObject) : null);
    }

    public int getLikes() {
        return this.likes;
    }

    public long getModifiedTime() {
        return this.modifiedTime;
    }

    public int getRatedType() {
        return this.ratedType;
    }

    public String getMessage() {
        return this.message;
    }

    public int getVisitorsViewed() {
        return this.visitorsViewed;
    }

    /**
     * ARTICLE_INFO is added only when content is non-null, so an update made with these values
     * leaves a stored body unchanged for an article parsed without content. Every other column is
     * written even when its value is null.
     */
    public ContentValues toContentValues() {
        final ContentValues localContentValues = new ContentValues();

        localContentValues.put("ARTICLE_ID", this.articleId);
        if (this.content != null) {
            localContentValues.put("ARTICLE_INFO", this.content);
        }
        localContentValues.put("CATEGORY_ID", this.categoryId);
        localContentValues.put("CATEGORY_NAME", this.categoryName);
        localContentValues.put("LIKES", this.likes);
        localContentValues.put("DISLIKES", this.dislikes);
        localContentValues.put("VISITORS_VIEWED", this.visitorsViewed);
        localContentValues.put("DEPT_ID", this.deptId);
        localContentValues.put("CTIME", this.createdTime);
        localContentValues.put("MTIME", this.modifiedTime);
        localContentValues.put("ARTICLE_MESSAGE", this.message);
        localContentValues.put("LATEST_AUTHOR", this.latestAuthor);

        return localContentValues;
    }

    /**
     * Author details taken from the modifier or creator object. display_name and name are trimmed,
     * the other values are kept as given, and any absent key leaves its field null.
     */
    public static class Author {
        public String id;
        public String email;
        public String displayName;
        public String name;
        public String imageUrl;

        public Author(Hashtable jSONObject) {
            if (jSONObject.containsKey("display_name")) {
                this.displayName = asString(jSONObject.get("display_name")).trim();
            }
            if (jSONObject.containsKey("email")) {
                this.email = asString(jSONObject.get("email"));
            }
            if (jSONObject.containsKey("name")) {
                this.name = asString(jSONObject.get("name")).trim();
            }
            if (jSONObject.containsKey("id")) {
                this.id = asString(jSONObject.get("id"));
            }
            if (jSONObject.containsKey("image_url")) {
                this.imageUrl = asString(jSONObject.get("image_url"));
            }
        }

        public String getDisplayName() {
            return this.displayName;
        }

        public String getImageUrl() {
            return this.imageUrl;
        }
    }
}
