/*
 * Holds the visitor's coordinates and address parts as one immutable value; each getter returns
 * its field exactly as given.
 */
package app.chat2;

/**
 * The visitor's location as the host app gives it; sent with a new chat.
 */
public class LocationInfo {
    /**
     * Stored as passed, because the constructor checks no range, so any double, including NaN, is
     * kept.
     */
    private final double latitude;
    private final double longitude;
    /**
     * The address parts may be null; nothing here fills them in or checks them.
     */
    private final String country;
    private final String city;
    private final String state;
    private final String countryCode;
    private final String zip;

    /**
     * Coordinates come first, then country, city, state, country code and zip; swapping two
     * adjacent strings still compiles.
     */
    public LocationInfo(double latitude, double longitude, String country, String city, String state, String countryCode, String zip) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.country = country;
        this.city = city;
        this.state = state;
        this.countryCode = countryCode;
        this.zip = zip;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCountry() {
        return country;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getZip() {
        return zip;
    }
}
