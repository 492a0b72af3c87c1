/*
 * Checks that Draft.getParsedRevision decodes HTML entities, turns <br> into a newline, and
 * replaces known shortcodes with emoji while leaving an unknown one such as :nope: as written.
 */
package app.chat;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DraftTest {

    @Test
    public void revisionIsDecodedAndItsShortcodesBecomeEmoji() {
        Draft draft = new Draft(1, "Fish &amp; chips<br>:thumbsup: :nope: :heart:", 1L, 2L, "Menu");
        assertEquals("Fish & chips\n\uD83D\uDC4D :nope: \u2764\uFE0F", draft.getParsedRevision());
    }
}
