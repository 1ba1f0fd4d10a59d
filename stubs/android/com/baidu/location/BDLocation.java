package com.baidu.location;

import java.util.Locale;

/**
 * Stand-in for the Baidu location SDK's BDLocation (no registry serves the SDK): one fix of the
 * device's position, as LocationClient hands it on.
 */
public class BDLocation {

    public static final int TypeGpsLocation = 61;
    public static final int TypeNetWorkLocation = 161;

    private final int locType;
    private final double latitude;
    private final double longitude;
    private final float radius;
    private final float direction;

    public BDLocation(int locType, double latitude, double longitude, float radius, float direction) {
        this.locType = locType;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.direction = direction;
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public float getDirection() {
        return direction;
    }

    /** No geocoding here: the place is described by its coordinates. */
    public String getLocationDescribe() {
        return String.format(Locale.US, "%.5f, %.5f", latitude, longitude);
    }
}
