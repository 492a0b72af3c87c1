/*
 * Computes the point reached by travelling a distance in meters from a start point along an
 * initial bearing in degrees, using great-circle formulas on a spherical Earth.
 */
package app.helpers;

import com.google.android.gms.maps.model.LatLng;

public class GeoUtils {

    public static LatLng getDestinationPoint(LatLng startPoint, double distance, double bearing) {
        double radius = 6371009; // Earth's radius (meters)
        double brng = Math.toRadians(bearing);
        double lat1 = Math.toRadians(startPoint.latitude);
        double lon1 = Math.toRadians(startPoint.longitude);

        // distance / radius is the angular distance in radians; for example, 6371009 meters gives
        // exactly one radian.
        double sinLat2 = Math.cos(distance / radius) * Math.sin(lat1) +
                Math.cos(brng) * (Math.sin(distance / radius) * Math.cos(lat1));
        double lat2 = Math.asin(sinLat2);

        // atan2 keeps the change in longitude in the right quadrant for any bearing.
        double lon2 = lon1 + Math.atan2(Math.sin(distance / radius) * Math.cos(lat1) * Math.sin(brng),
                Math.cos(distance / radius) - Math.sin(lat1) * sinLat2);

        lat2 = Math.toDegrees(lat2);
        lon2 = Math.toDegrees(lon2);

        return new LatLng(lat2, lon2);
    }
}
