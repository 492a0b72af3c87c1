/*
 * Checks ByteArrayMediaDataSource over a 10-byte array: a read that runs past the end is cut
 * short, and reads at or beyond the end return -1.
 */
package app.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ByteArrayMediaDataSourceTest {

    @Test
    public void readsUpToTheEndThenSignalsIt() {
        ByteArrayMediaDataSource source = new ByteArrayMediaDataSource(new byte[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9});
        byte[] buffer = new byte[8];
        assertEquals(10, source.getSize());
        // From position 7 only bytes 7, 8 and 9 remain, so asking for 8 yields 3.
        assertEquals(3, source.readAt(7, buffer, 0, 8));
        assertArrayEquals(new byte[] {7, 8, 9}, java.util.Arrays.copyOf(buffer, 3));
        assertEquals(-1, source.readAt(10, buffer, 0, 8));
        assertEquals(-1, source.readAt(12, buffer, 0, 8));
    }
}
