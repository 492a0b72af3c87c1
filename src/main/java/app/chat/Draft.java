/*
 * Saved article draft, built from plain values rather than parsed from a map. getParsedRevision
 * first runs the revision text through ChatUtils.decodeText, then through the shared EmojiParser
 * instance, and returns the result as a String. It redoes this on every call, with no caching.
 */
package app.chat;

import app.emoji.EmojiParser;

import static app.helpers.ChatUtils.decodeText;

public class Draft {
    public int articleId;
    public String revision;
    public String articleName;
    public long createdTime;
    public long modifiedTime;

    /**
     * Watch the parameter order: articleName comes last, after the two timestamps.
     */
    public Draft(int articleId, String revision, long createdTime, long modifiedTime, String articleName) {
        this.articleId = articleId;
        this.revision = revision;
        this.articleName = articleName;
        this.createdTime = createdTime;
        this.modifiedTime = modifiedTime;
    }

    public String getArticleName() {
        return articleName;
    }

    public int getArticleId() {
        return articleId;
    }

    public String getParsedRevision() {
        return EmojiParser.getInstance().parse(decodeText(revision)).toString();
    }

    public long getModifiedTime() {
        return modifiedTime;
    }

    public long getCreatedTime() {
        return createdTime;
    }
}
