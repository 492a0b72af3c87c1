/*
 * Converts JSON text to Java values by recursive descent, and back by recursive writing. A parser
 * object holds the text and a cursor, pos, that each read method advances past what it consumes.
 * readValue looks at the next character and hands off to the reader for an object, array, string,
 * literal or number; those readers call readValue again for nested values. Each parse call builds
 * its own parser, so the cursor is not shared between calls.
 */
package app.json;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * JSON text to and from the types the SDK casts it to: objects become Hashtable (a JSON null is
 * left out, since Hashtable holds no nulls), arrays ArrayList, strings String, whole numbers
 * Integer (Long when too large), other numbers Double, and true/false Boolean.
 */
public final class JsonParser {

    private final String text;
    /**
     * Index of the next unread character; every error message reports it.
     */
    private int pos;

    private JsonParser(String text) {
        this.text = text;
    }

    /**
     * Null, empty or blank text gives null; text that is not JSON throws IllegalArgumentException.
     */
    public static Object parse(String json) {
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        JsonParser parser = new JsonParser(json);
        Object value = parser.readValue();
        // Only whitespace may follow the value: "1 2" reads 1, then fails on "2" as trailing text.
        parser.skipSpace();
        if (parser.pos < json.length()) {
            throw parser.error("trailing text");
        }
        return value;
    }

    /**
     * Writes Map (Hashtable included), List, String, Number, Boolean and null as JSON; any other
     * object is written as the JSON string of its toString().
     */
    public static String toJson(Object value) {
        StringBuilder out = new StringBuilder();
        write(out, value);
        return out.toString();
    }

    private static void write(StringBuilder out, Object value) {
        if (value == null) {
            out.append("null");
        } else if (value instanceof Map) {
            out.append('{');
            boolean first = true;
            // Keys are written via String.valueOf, so a non-string key becomes its text, e.g. 5
            // becomes "5".
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                if (!first) {
                    out.append(',');
                }
                first = false;
                writeString(out, String.valueOf(entry.getKey()));
                out.append(':');
                write(out, entry.getValue());
            }
            out.append('}');
        } else if (value instanceof List) {
            out.append('[');
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                if (i > 0) {
                    out.append(',');
                }
                write(out, list.get(i));
            }
            out.append(']');
        } else if (value instanceof Number || value instanceof Boolean) {
            // Numbers and booleans are written by their toString, with no quotes.
            out.append(value);
        } else {
            writeString(out, value.toString());
        }
    }

    private static void writeString(StringBuilder out, String s) {
        out.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': out.append("\\\""); break;
                case '\\': out.append("\\\\"); break;
                case '\n': out.append("\\n"); break;
                case '\r': out.append("\\r"); break;
                case '\t': out.append("\\t"); break;
                case '\b': out.append("\\b"); break;
                case '\f': out.append("\\f"); break;
                default:
                    if (c < 0x20) {
                        out.append(String.format("\\u%04x", (int) c));
                    } else {
                        out.append(c);
                    }
            }
        }
        out.append('"');
    }

    private Object readValue() {
        skipSpace();
        if (pos >= text.length()) {
            throw error("unexpected end");
        }
        char c = text.charAt(pos);
        switch (c) {
            case '{': return readObject();
            case '[': return readArray();
            case '"': return readString();
            case 't': return readWord("true", Boolean.TRUE);
            case 'f': return readWord("false", Boolean.FALSE);
            case 'n': return readWord("null", null);
            // Anything else is taken as a number; a character that cannot start one makes
            // readNumber fail with "unexpected character".
            default: return readNumber();
        }
    }

    private Hashtable<String, Object> readObject() {
        Hashtable<String, Object> map = new Hashtable<>();
        // Steps over the opening brace, which readValue saw but did not consume.
        pos++;
        skipSpace();
        if (peek() == '}') {
            pos++;
            return map;
        }
        while (true) {
            skipSpace();
            if (peek() != '"') {
                throw error("expected a key");
            }
            String key = readString();
            skipSpace();
            expect(':');
            Object value = readValue();
            // A member whose value is null is dropped, and a repeated key keeps its last value.
            if (value != null) {
                map.put(key, value);
            }
            skipSpace();
            if (peek() == ',') {
                pos++;
            } else {
                expect('}');
                return map;
            }
        }
    }

    private ArrayList<Object> readArray() {
        ArrayList<Object> list = new ArrayList<>();
        pos++;
        skipSpace();
        if (peek() == ']') {
            pos++;
            return list;
        }
        while (true) {
            // Unlike objects, arrays keep null elements, since ArrayList holds nulls.
            list.add(readValue());
            skipSpace();
            if (peek() == ',') {
                pos++;
            } else {
                expect(']');
                return list;
            }
        }
    }

    private String readString() {
        StringBuilder sb = new StringBuilder();
        pos++;
        while (pos < text.length()) {
            char c = text.charAt(pos++);
            if (c == '"') {
                return sb.toString();
            }
            if (c != '\\') {
                sb.append(c);
                continue;
            }
            // A backslash as the last character leaves the loop and is reported as an unterminated
            // string.
            if (pos >= text.length()) {
                break;
            }
            char e = text.charAt(pos++);
            switch (e) {
                case 'n': sb.append('\n'); break;
                case 'r': sb.append('\r'); break;
                case 't': sb.append('\t'); break;
                case 'b': sb.append('\b'); break;
                case 'f': sb.append('\f'); break;
                case 'u':
                    if (pos + 4 > text.length()) {
                        throw error("bad escape");
                    }
                    // Four hex digits make one char, so a character beyond U+FFFF must come as two
                    // escapes, one per surrogate, appended in turn.
                    sb.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
                    pos += 4;
                    break;
                // Any other escaped character is kept as is, so "\/" reads as "/" and "\"" as a
                // quote.
                default: sb.append(e);
            }
        }
        throw error("unterminated string");
    }

    private Object readWord(String word, Object value) {
        // Matches the whole literal at the cursor, so "nul" or "tru" fails here.
        if (!text.startsWith(word, pos)) {
            throw error("unexpected character");
        }
        pos += word.length();
        return value;
    }

    private Number readNumber() {
        int start = pos;
        // Takes the longest run of characters that can occur in a number; the parse below decides
        // whether the run is valid.
        while (pos < text.length() && "+-0123456789.eE".indexOf(text.charAt(pos)) >= 0) {
            pos++;
        }
        String num = text.substring(start, pos);
        if (num.isEmpty()) {
            throw error("unexpected character");
        }
        try {
            // Without a point or exponent the run is a whole number. "42" gives Integer 42,
            // "3000000000" is past Integer.MAX_VALUE and gives Long, and "1.5" or "2e3" gives
            // Double. A run too large even for long throws and becomes "bad number".
            if (num.indexOf('.') < 0 && num.indexOf('e') < 0 && num.indexOf('E') < 0) {
                long l = Long.parseLong(num);
                if (l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE) {
                    return (int) l;
                }
                return l;
            }
            return Double.parseDouble(num);
        } catch (NumberFormatException e) {
            throw error("bad number");
        }
    }

    private char peek() {
        // Returns 0 at the end of the text, so every character comparison fails there and expect
        // reports the missing character.
        return pos < text.length() ? text.charAt(pos) : 0;
    }

    private void expect(char c) {
        if (peek() != c) {
            throw error("expected '" + c + "'");
        }
        pos++;
    }

    private void skipSpace() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
    }

    /**
     * Builds the exception without throwing it; callers throw it themselves, which ends each
     * failing branch.
     */
    private IllegalArgumentException error(String what) {
        return new IllegalArgumentException("JSON: " + what + " at " + pos);
    }
}
