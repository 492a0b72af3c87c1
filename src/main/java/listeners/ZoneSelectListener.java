package listeners;

import java.util.Map;

/**
 * Receives the time zone picked in the time-zone list (keys id, name, gmt, offset, tz_name).
 */
public interface ZoneSelectListener {
    /**
     * The values are plain Objects, so callers cast each key's value themselves.
     */
    void onZoneSelected(Map<String, Object> zone);
}
