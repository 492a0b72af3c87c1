/*
 * Checks GeoUtils.getDestinationPoint on a sphere of radius 6371009 m. One degree of arc travelled
 * north from (0, 0), and east along the equator from longitude 10, must each land within 1e-9
 * degrees of the expected point.
 */
package app.helpers;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;

public class GeoUtilsTest {

    @Test
    public void destinationPointFollowsTheGreatCircle() {
        // One degree of arc on this sphere is 6371009 * PI / 180 meters.
        double oneDegree = 6371009 * Math.PI / 180;
        LatLng north = GeoUtils.getDestinationPoint(new LatLng(0, 0), oneDegree, 0);
        assertEquals(1.0, north.latitude, 1e-9);
        assertEquals(0.0, north.longitude, 1e-9);

        // Bearing 90 on the equator keeps latitude 0 and adds one degree of longitude, taking 10
        // to 11.
        LatLng east = GeoUtils.getDestinationPoint(new LatLng(0, 10), oneDegree, 90);
        assertEquals(0.0, east.latitude, 1e-9);
        assertEquals(11.0, east.longitude, 1e-9);
    }
}
