/*
 * Exercises the JSON reader and writer. Parsing yields a Hashtable for each object, an ArrayList
 * for each array, and Integer, Long, Double, Boolean or String for each value. Writing a parsed
 * map and parsing the result again must give an equal map. Null or blank input parses to null, and
 * malformed text must raise IllegalArgumentException.
 */
package app.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class JsonParserTest {

    @Test
    public void readsTypesAndWritesThemBack() {
        // One document covers escaped quote, newline and unicode, a number too large for int, an
        // exponent, null both as a member and inside an array, and empty containers.
        String text = "{\"s\":\"a\\\"b\\n\\u00e9\",\"i\":42,\"big\":3000000000,\"d\":-1.5e2,\"t\":true,"
                + "\"gone\":null,\"list\":[1,\"x\",false,null,{\"k\":[]}],\"o\":{}}";
        Hashtable map = (Hashtable) JsonParser.parse(text);

        assertEquals("a\"b\n\u00e9", map.get("s"));
        assertEquals(Integer.valueOf(42), map.get("i"));
        // 3000000000 exceeds Integer.MAX_VALUE (2147483647), so it comes back as a Long, while 42
        // stays an Integer and -1.5e2 becomes the Double -150.0.
        assertEquals(Long.valueOf(3000000000L), map.get("big"));
        assertEquals(Double.valueOf(-150.0), map.get("d"));
        assertEquals(Boolean.TRUE, map.get("t"));
        // A member whose value is null is left out of the Hashtable, which cannot hold null
        // values, yet inside an array null is kept, as list.get(3) shows.
        assertFalse(map.containsKey("gone"));
        ArrayList list = (ArrayList) map.get("list");
        assertEquals(5, list.size());
        assertNull(list.get(3));
        assertEquals(new ArrayList<>(), ((Hashtable) list.get(4)).get("k"));
        assertEquals(new Hashtable<>(), map.get("o"));

        assertEquals(map, JsonParser.parse(JsonParser.toJson(map)));

        // A LinkedHashMap fixes the key order so the written text can be compared exactly: the
        // backslash and the tab come out escaped, and the null member is written as null.
        Map<String, Object> ordered = new LinkedHashMap<>();
        ordered.put("q", "x\\y\t");
        ordered.put("n", null);
        ordered.put("l", list);
        assertEquals("{\"q\":\"x\\\\y\\t\",\"n\":null,\"l\":[1,\"x\",false,null,{\"k\":[]}]}", JsonParser.toJson(ordered));
    }

    @Test
    public void blankTextIsNullAndBrokenTextIsRejected() {
        assertNull(JsonParser.parse(null));
        assertNull(JsonParser.parse("  "));
        assertEquals("plain", JsonParser.parse("\"plain\""));
        // Each case breaks one rule: an unclosed object, a trailing comma, an unquoted key, a
        // truncated literal, an unterminated string, and text left over after the first value.
        for (String bad : new String[]{"{\"a\":1", "[1,]", "{a:1}", "tru", "\"open", "1 2"}) {
            try {
                JsonParser.parse(bad);
                fail("accepted " + bad);
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
