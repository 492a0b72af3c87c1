/*
 * Replaces colon-wrapped shortcodes in a message with the strings of a fixed lookup table,
 * scanning left to right with one shared instance.
 */
package app.emoji;

import android.text.Spannable;
import android.text.SpannableString;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns ':code:' shortcodes in message text into emoji; unknown codes stay as written.
 */
public class EmojiParser {

    private static final EmojiParser INSTANCE = new EmojiParser();
    /**
     * Matches only lowercase letters, digits, '_', '+' and '-' between colons, so ":+1:" matches
     * but ":Smile:" never does.
     */
    private static final Pattern SHORTCODE = Pattern.compile(":([a-z0-9_+\\-]+):");

    private final Map<String, String> emoji = new HashMap<>();

    private EmojiParser() {
        String[][] table = {
                {"thumbsup", "\uD83D\uDC4D"}, {"+1", "\uD83D\uDC4D"},
                {"thumbsdown", "\uD83D\uDC4E"}, {"-1", "\uD83D\uDC4E"},
                {"smile", "\uD83D\uDE04"}, {"smiley", "\uD83D\uDE03"}, {"grinning", "\uD83D\uDE00"},
                {"laughing", "\uD83D\uDE06"}, {"joy", "\uD83D\uDE02"}, {"wink", "\uD83D\uDE09"},
                {"blush", "\uD83D\uDE0A"}, {"heart_eyes", "\uD83D\uDE0D"}, {"neutral_face", "\uD83D\uDE10"},
                {"confused", "\uD83D\uDE15"}, {"disappointed", "\uD83D\uDE1E"}, {"cry", "\uD83D\uDE22"},
                {"angry", "\uD83D\uDE20"}, {"open_mouth", "\uD83D\uDE2E"}, {"heart", "\u2764\uFE0F"},
                {"clap", "\uD83D\uDC4F"}, {"pray", "\uD83D\uDE4F"}, {"ok_hand", "\uD83D\uDC4C"},
                {"wave", "\uD83D\uDC4B"}, {"tada", "\uD83C\uDF89"}, {"star", "\u2B50"},
                {"fire", "\uD83D\uDD25"}, {"white_check_mark", "\u2705"}, {"x", "\u274C"},
        };
        for (String[] row : table) {
            emoji.put(row[0], row[1]);
        }
    }

    public static EmojiParser getInstance() {
        return INSTANCE;
    }

    /**
     * The text with each known shortcode replaced; null gives empty text.
     */
    public Spannable parse(String text) {
        if (text == null) {
            return new SpannableString("");
        }
        Matcher m = SHORTCODE.matcher(text);
        StringBuffer sb = new StringBuffer();
        // Scanning resumes after each match's closing colon: in ":foo:smile:", ":foo:" is matched
        // and kept, and "smile:" then has no opening colon left.
        while (m.find()) {
            String code = emoji.get(m.group(1));
            // quoteReplacement stops any '$' or '\' in the text from being read as a group
            // reference; an unknown code puts back the whole match, colons included.
            m.appendReplacement(sb, Matcher.quoteReplacement(code != null ? code : m.group()));
        }
        m.appendTail(sb);
        return new SpannableString(sb);
    }
}
