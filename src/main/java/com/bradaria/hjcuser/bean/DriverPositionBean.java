package com.bradaria.hjcuser.bean;

/**
 * Driver position of an immediate order (/shortroute/upgrade_driver_position). Both values are
 * decimal degrees as text and may be empty while the driver has no fix.
 */
public class DriverPositionBean {
    private String lat;
    private String lon;

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

}
