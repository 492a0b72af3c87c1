/*
 * Checks ResponseParser.getErrorCode: it returns the numeric error.code of a JSON body, and -1
 * when there is no error object, the code is not a number, or the body is empty.
 */
package app.callbacks;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResponseParserTest {

    @Test
    public void errorCodeOfABodyWithAndWithoutOne() throws Exception {
        assertEquals(1420, ResponseParser.getErrorCode("{\"error\":{\"code\":1420,\"message\":\"moved\"}}"));
        assertEquals(-1, ResponseParser.getErrorCode("{\"data\":{}}"));
        assertEquals(-1, ResponseParser.getErrorCode("{\"error\":{\"code\":\"x\"}}"));
        assertEquals(-1, ResponseParser.getErrorCode(""));
    }
}
