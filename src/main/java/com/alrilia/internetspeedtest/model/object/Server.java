/*
 * An immutable value for one test server, built by ParseData from the attributes of a server
 * element. The fragments show its sponsor, name and country, and FragmentMap places it on the map
 * by its coordinates.
 */
package com.alrilia.internetspeedtest.model.object;

/**
 * One speed-test server of the shipped list. The host keeps its ":8080" suffix, as GetHostIP
 * expects.
 */
public class Server {
    private String host;

    private String sponsor;

    private String name;

    private String country;

    /**
     * Latitude and longitude are in degrees, read from the lat and lon attributes and passed
     * straight to LatLng.
     */
    private double latitude;

    private double longitude;

    public Server(String host, String sponsor, String name, String country, double latitude, double longitude) {
        this.host = host;
        this.sponsor = sponsor;
        this.name = name;
        this.country = country;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getHost() {
        return host;
    }

    public String getSponsor() {
        return sponsor;
    }

    public String getName() {
        return name;
    }

    public String getCountry() {
        return country;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
