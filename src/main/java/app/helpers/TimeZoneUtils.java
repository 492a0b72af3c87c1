/*
 * Builds map descriptions of time zones for display and lookup. getTimeZones walks every available
 * zone id and keeps the ids that contain a slash. It labels each with a locale-formatted GMT
 * string from getGmtOffset, filters by search text and sorts by current offset with
 * MapKeyComparator. getDefaultTimeZone describes the device zone the same way, and indexOfTimeZone
 * finds an entry by id.
 */
package app.helpers;

import android.os.Build;
import android.text.BidiFormatter;
import android.text.TextDirectionHeuristics;
import android.text.TextUtils;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class TimeZoneUtils {

    /**
     * Keys are id, name, gmt, offset in milliseconds and tz_name, the zone's display name in the
     * default locale.
     */
    public static Map<String, Object> createTimeZoneMap(TimeZone result, String gmt, String name, int offset) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("id", result.getID());
        map.put("name", name);
        map.put("gmt", gmt);
        map.put("offset", offset);
        map.put("tz_name", result.getDisplayName());
        return map;
    }

    public static Map<String,Object> getDefaultTimeZone() {
        Locale locale = Locale.getDefault();
        Date date = new Date();
        TimeZone result = TimeZone.getDefault();
        String name = result.getID();
        // Keeps the text after the last slash and turns underscores into spaces, so
        // America/New_York becomes New York.
        name = name.replaceAll(".*/", "");
        name = name.replaceAll("_", " ");
        String longName = getGmtOffset(locale, result, date);
        // Offset at the current instant, so any daylight saving time in effect now is included.
        int rawOffset =  result.getOffset(date.getTime());
        return createTimeZoneMap(result, longName, name, rawOffset);
    }

    // Wraps the GMT label in the text direction of the locale.
    public static String getGmtOffset(Locale locale, TimeZone tz, Date date) {
        SimpleDateFormat format = new SimpleDateFormat("ZZZZ", locale);
        format.setTimeZone(tz);
        String longName = format.format(date);
        // BidiFormatter and the layout direction lookup need API 18; older devices get the
        // unwrapped label.
        if(Build.VERSION.SDK_INT >= 18) {
            boolean isRtl = TextUtils.getLayoutDirectionFromLocale(locale) == View.LAYOUT_DIRECTION_RTL;
            BidiFormatter bidiFormatter=BidiFormatter.getInstance();
            longName = bidiFormatter.unicodeWrap(longName,isRtl?TextDirectionHeuristics.RTL:TextDirectionHeuristics.LTR);
        }
        return longName;
    }

    /**
     * Linear scan that returns the first index whose id equals the given id, or -1 when none does;
     * id must not be null.
     */
    public static int indexOfTimeZone(ArrayList<Map<String, Object>> data, String id) {
        for (int i = 0, length = data.size(); i < length; i++) {
            if(id.equals((String)data.get(i).get("id"))){
                return i;
            }
        }
        return -1;
    }

    public static ArrayList<Map<String, Object>> getTimeZones(String search) {
        Locale loc = Locale.getDefault();
        Date d = new Date();
        String[] tz = TimeZone.getAvailableIDs();
        ArrayList<Map<String, Object>> data = new ArrayList<>();
        for (String id : tz) {
            TimeZone result = TimeZone.getTimeZone(id);
            // Ids without a slash, such as UTC, are left out.
            if (!id.matches(".*/.*")) {
                continue;
            }
            String name = id;
            name = name.replaceAll(".*/", "");
            name = name.replaceAll("_", " ");
            String longName = getGmtOffset(loc, result, d);
            if (search != null) {
                // search is used as given against the lower-cased name and label, so search text
                // containing upper-case letters matches nothing.
                if (!name.toLowerCase().contains(search) && !(longName.toLowerCase().contains(search))) {
                    continue;
                }
            }
            int rawOffset =  result.getOffset(d.getTime());
            data.add(createTimeZoneMap(result, longName, name, rawOffset));
        }
        if(data.size() > 0) {
            // Sorts by ascending offset. Collections.sort is stable, so zones with equal offsets
            // keep the order of getAvailableIDs.
            Collections.sort(data, new MapKeyComparator("offset"));
        }
        return data;
    }

    public static class MapKeyComparator implements Comparator<Map<?, ?>> {
        
        public String key;

        public MapKeyComparator(String key) {
            this.key = key;
        }

        @Override
        public int compare(Map<?, ?> first, Map<?, ?> second) {
            Object firstValue = first.get(key);
            Object secondValue = second.get(key);
            if (!isComparable(firstValue)) {
                return isComparable(secondValue) ? 1 : 0;
            }
            if (!isComparable(secondValue)) {
                return -1;
            }
            return ((Comparable) firstValue).compareTo(secondValue);
        }

        public final boolean isComparable(Object value) {
            return value != null && value instanceof Comparable; 
        }
    }
}
