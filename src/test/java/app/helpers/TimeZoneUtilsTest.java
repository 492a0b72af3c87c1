/*
 * Checks the time-zone helper on four points: the default zone's id and display name, keyword
 * search with position lookup inside a result, ascending offset order of the full list, and a map
 * comparator that ranks maps lacking the key after maps that have it. The default-zone test
 * changes the process-wide JVM zone, so it restores the saved zone in a finally block and later
 * tests see the original.
 */
package app.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Map;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimeZoneUtilsTest {

    @Test
    public void defaultZoneIsNamedByItsLastSegment() {
        TimeZone saved = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
            Map<String, Object> zone = TimeZoneUtils.getDefaultTimeZone();
            assertEquals("America/New_York", zone.get("id"));
            // The name is expected to be the id's part after the last slash with the underscore
            // read as a space: America/New_York gives New York.
            assertEquals("New York", zone.get("name"));
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void searchKeepsMatchingZonesSortedByOffset() {
        // Exactly one zone matches kolkata. London sits at index 0 of its own search result, and
        // the kolkata result does not hold it, so the lookup answers -1 there.
        ArrayList<Map<String, Object>> zones = TimeZoneUtils.getTimeZones("kolkata");
        assertEquals(1, zones.size());
        assertEquals(0, TimeZoneUtils.indexOfTimeZone(TimeZoneUtils.getTimeZones("london"), "Europe/London"));
        assertEquals(-1, TimeZoneUtils.indexOfTimeZone(zones, "Europe/London"));

        // A null query returns the whole list, and each neighbouring pair is compared so that
        // offsets never decrease along it.
        ArrayList<Map<String, Object>> all = TimeZoneUtils.getTimeZones(null);
        for (int i = 1; i < all.size(); i++) {
            assertTrue((Integer) all.get(i - 1).get("offset") <= (Integer) all.get(i).get("offset"));
        }
    }

    @Test
    public void comparatorPutsMissingValuesLast() {
        TimeZoneUtils.MapKeyComparator comparator = new TimeZoneUtils.MapKeyComparator("offset");
        Map<String, Object> missing = new java.util.HashMap<>();
        Map<String, Object> one = new java.util.HashMap<>();
        one.put("offset", 1);
        // compare follows the usual sign rule: a map missing the key ranks after one holding 1,
        // the reverse order gives -1, and two missing maps tie at 0.
        assertEquals(1, comparator.compare(missing, one));
        assertEquals(-1, comparator.compare(one, missing));
        assertEquals(0, comparator.compare(missing, missing));
    }
}
