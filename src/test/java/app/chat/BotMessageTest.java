/*
 * Checks BotMessage built from the server's parsed JSON: its fields, its round trip through
 * toString and back, how resolveCardType picks a card type, and the input formats of its inner
 * Validation class. resolveCardType takes a fallback type, which it returns when no card source
 * decides.
 */
package app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.json.JsonParser;

@RunWith(RobolectricTestRunner.class)
public class BotMessageTest {

    private static BotMessage bot(String json) {
        return new BotMessage((Hashtable) JsonParser.parse(json));
    }

    @Test
    public void botMessageIsReadFromServerJsonAndStoredBack() {
        // typing_delay and form_msg arrive as the strings "3" and "true" and still read as the int
        // 3 and true.
        BotMessage msg = bot("{\"input_card\":{\"type\":\"select\",\"options\":[\"Yes\",\"No\"],\"max_selection\":2,"
                + "\"multiple\":true},\"suggestions\":[\"Help\"],\"hand_off\":false,\"typing_delay\":\"3\","
                + "\"form_msg\":\"true\",\"skippable\":true,\"created_time\":1700000000123,"
                + "\"handoff_config\":{\"text\":\"Connecting\",\"ack\":\"ok\"},\"title\":null}");

        // This multi-select input card resolves to type 9.
        assertEquals(9, msg.resolveCardType(1));
        assertEquals(2, msg.getInputCard().getMaxSelection());
        assertTrue(msg.getInputCard().isMultiple());
        assertEquals(3, msg.getTypingDelay());
        assertTrue(msg.isFormMsg());
        assertTrue(msg.isSkippable());
        assertEquals(1700000000123L, msg.getCreatedTime());
        assertEquals("Connecting", msg.getHandoffConfig().getText());
        assertEquals(null, msg.getTitle());

        // Serialising with toString and parsing again must give an equal table, so a stored
        // message reads back the same.
        BotMessage again = bot(msg.toString());
        assertEquals(msg.toHashtable(), again.toHashtable());
        assertEquals(9, again.resolveCardType(1));
    }

    @Test
    public void cardTypeTakesTheFirstSourceThatIsPresent() {
        // An input card's type wins over the display card: STAR-RATING gives 15.
        assertEquals(15, bot("{\"input_card\":{\"type\":\"STAR-RATING\"},\"display_card\":{\"type\":\"links\"}}").resolveCardType(1));
        // An unknown input type gives 1 and does not fall through to the display card.
        assertEquals(1, bot("{\"input_card\":{\"type\":\"unknown\"},\"display_card\":{\"type\":\"links\"}}").resolveCardType(1));
        // An input card with options but no type gives 10, still ahead of the display card.
        assertEquals(10, bot("{\"input_card\":{\"options\":[]},\"display_card\":{\"type\":\"links\"}}").resolveCardType(1));
        assertEquals(8, bot("{\"display_card\":{\"image\":\"a.png\"}}").resolveCardType(1));
        // An empty display card decides nothing, so the fallback 2 comes back.
        assertEquals(2, bot("{\"display_card\":{}}").resolveCardType(2));
        // With resource_type article, card_data of type location gives 24, an unknown type gives
        // 1, and card_data that is not a map gives 37.
        assertEquals(24, bot("{\"card_data\":{\"type\":\"location\",\"value\":{}},\"resource_type\":\"article\"}").resolveCardType(1));
        assertEquals(1, bot("{\"card_data\":{\"type\":\"map\"},\"resource_type\":\"article\"}").resolveCardType(1));
        assertEquals(37, bot("{\"card_data\":\"not a map\",\"resource_type\":\"article\"}").resolveCardType(1));
        assertEquals(5, bot("{}").resolveCardType(5));
    }

    @Test
    public void validationFormatsCheckInput() {
        BotMessage msg = bot("{}");
        // email and number trim surrounding spaces before checking.
        assertTrue(msg.new Validation(table("email")).isValid(" ann@example.com "));
        assertFalse(msg.new Validation(table("email")).isValid("ann@"));
        assertTrue(msg.new Validation(table("number")).isValid(" 42 "));
        assertFalse(msg.new Validation(table("number")).isValid("4x"));

        // number(3-5) takes 3 to 5 digits and does not trim, so a leading space fails.
        BotMessage.Validation digits = msg.new Validation(table("number(3-5)"));
        assertTrue(digits.isValid("1234"));
        assertFalse(digits.isValid("12"));
        assertFalse(digits.isValid("123456"));
        assertFalse(digits.isValid(" 1234"));
        // A single figure sets no lower bound here: two digits pass number(4).
        assertTrue(msg.new Validation(table("number(4)")).isValid("12"));

        // length counts every character, the space included, so "a b" is 3.
        BotMessage.Validation length = msg.new Validation(table("length(2-3)"));
        assertTrue(length.isValid("a b"));
        assertFalse(length.isValid("abcd"));
        // An unknown format accepts anything, even empty text.
        assertTrue(msg.new Validation(table("anything else")).isValid(""));
    }

    private static Hashtable table(String format) {
        Hashtable t = new Hashtable();
        t.put("format", format);
        return t;
    }

    @Test
    public void cardsWithoutATypeResolveAndAreStoredBack() {
        // card_data with no type resolves to 1 under resource_type article.
        assertEquals(1, bot("{\"card_data\":{\"value\":{}},\"resource_type\":\"article\"}").resolveCardType(1));
        BotMessage msg = bot("{\"input_card\":{\"options\":[\"Yes\"]}}");
        assertEquals(msg.toHashtable(), bot(msg.toString()).toHashtable());
    }
}
