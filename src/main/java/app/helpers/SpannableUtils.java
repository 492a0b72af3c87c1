/*
 * Adds character styles to message text in place and returns the same builder. applyLinkStyle
 * marks each web address that Patterns.WEB_URL finds, and replacePlaceholder turns text between
 * paired marks into bold italic and drops the marks.
 */
package app.helpers;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.Patterns;

import java.util.regex.Matcher;

/**
 * Styling of message text.
 */
public final class SpannableUtils {

    private SpannableUtils() {
    }

    /**
     * Colours each web link of the text: linkColor, a Typeface style (0 for none), a background
     * colour (0 for none) and an underline.
     */
    public static SpannableStringBuilder applyLinkStyle(Context context, SpannableStringBuilder text, int linkColor, int textStyle,
                                                        int backgroundColor, boolean underline) {
        Matcher matcher = Patterns.WEB_URL.matcher(text);
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            // Exclusive-exclusive spans do not grow over text later inserted at a link's edges.
            text.setSpan(new ForegroundColorSpan(linkColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Typeface.NORMAL is 0, so the documented 0 adds no style span.
            if (textStyle != Typeface.NORMAL) {
                text.setSpan(new StyleSpan(textStyle), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (backgroundColor != 0) {
                text.setSpan(new BackgroundColorSpan(backgroundColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (underline) {
                text.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return text;
    }

    /**
     * Text between two marks ("___like this___") becomes bold italic; the marks are removed.
     */
    public static SpannableStringBuilder replacePlaceholder(SpannableStringBuilder text, String mark) {
        int start;
        // Each pass searches the whole text again. Marks removed by the last pass cannot be found
        // twice, and an unpaired last mark ends the loop and stays in the text.
        while ((start = text.toString().indexOf(mark)) >= 0) {
            int end = text.toString().indexOf(mark, start + mark.length());
            if (end < 0) {
                break;
            }
            // The closing mark goes first so start stays valid. For "a___b___c" with "___", start
            // 1 and end 5 give "a___bc", then "abc", and the span covers 1 to 5-3=2, the "b".
            text.delete(end, end + mark.length());
            text.delete(start, start + mark.length());
            text.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), start, end - mark.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }
}
