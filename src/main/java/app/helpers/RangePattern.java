package app.helpers;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a length-range input format: "number(5)" or "number(3-5)" for digits only
 * (NUMBER_RANGE), "length(5)" or "length(3-5)" for any text (LENGTH_RANGE). Group 1 is the range,
 * "5" or "3-5".
 */
public class RangePattern {
    public static final int NUMBER_RANGE = 1;
    public static final int LENGTH_RANGE = 2;

    /**
     * Spaces are allowed inside the brackets and around the dash, e.g. "( 3 - 5 )"; group 1 keeps
     * the inner ones.
     */
    private static final String RANGE = "\\(\\s*(\\d+(?:\\s*-\\s*\\d+)?)\\s*\\)";

    private final Pattern pattern;
    private Matcher matcher;

    public RangePattern(int kind) {
        // Any kind other than NUMBER_RANGE reads as a length range.
        pattern = Pattern.compile((kind == NUMBER_RANGE ? "number" : "length") + "\\s*" + RANGE,
                Pattern.CASE_INSENSITIVE);
    }

    /**
     * Whether the whole format is a range of this kind; group() then reads its parts.
     */
    public boolean matches(String format) {
        // The matcher is kept for group(), so matches() must be called first; group() reads the
        // last format matched.
        matcher = pattern.matcher(format.trim());
        return matcher.matches();
    }

    public String group(int group) {
        return matcher.group(group);
    }
}
