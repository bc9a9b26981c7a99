/*
 * Stand-in for AMap location SDK com.amap.api.location.AMapLocation: one fix of the device's
 * position (an android.location.Location) with AMap's error code (0 = success) and, when the
 * option asks for it, the address of the position. Made by AMapLocationClient.
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    int errorCode;
    String errorInfo = "success";
    String locationDetail = "";
    int locationType = 1; // AMap's type of a fix from satellites
    String province = "";
    String city = "";
    String district = "";
    String street = "";
    String streetNum = "";
    String adCode = "";
    String address = "";
    String description = "";

    public AMapLocation(String provider) {
        super(provider);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public String getLocationDetail() {
        return locationDetail;
    }

    public int getLocationType() {
        return locationType;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }

    public String getStreetNum() {
        return streetNum;
    }

    public String getAdCode() {
        return adCode;
    }

    public String getAddress() {
        return address;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "AMapLocation{" + getLatitude() + "," + getLongitude() + ", errorCode=" + errorCode + ", " + errorInfo
                + ", address=" + address + ", adCode=" + adCode + "}";
    }
}
