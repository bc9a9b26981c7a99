/*
 * Stand-in for AMap location SDK com.amap.api.location.AMapLocationClientOption: how an
 * AMapLocationClient locates. The stand-in device uses the interval (ms, at least 1000), whether to
 * locate once (onceLocation or onceLocationLatest) and whether to add the address (needAddress);
 * the other settings are kept but change nothing.
 */
package com.amap.api.location;

/**
 * Holds the location settings as plain fields, which the stub's client reads. The enums here have
 * one constant each, unlike AMap's: AMap also has the Battery_Saving and Device_Sensors modes, the
 * HTTPS protocol, the ZH and EN languages, and the SignIn and Sport purposes.
 */
public class AMapLocationClientOption {
    private static AMapLocationProtocol locationProtocol = AMapLocationProtocol.HTTP;

    private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
    private boolean gpsFirst;
    private long httpTimeOut = 30000;
    private long interval = 2000;
    private boolean needAddress = true;
    private boolean onceLocation;
    private boolean onceLocationLatest;
    private boolean sensorEnable;
    private boolean wifiScan = true;
    private boolean locationCacheEnable = true;
    private GeoLanguage geoLanguage = GeoLanguage.DEFAULT;
    private AMapLocationPurpose locationPurpose;

    public enum AMapLocationMode { Hight_Accuracy }

    public enum AMapLocationProtocol { HTTP }

    public enum GeoLanguage { DEFAULT }

    public enum AMapLocationPurpose { Transport }

    /** The protocol for every client of the process. */
    public static void setLocationProtocol(AMapLocationProtocol protocol) {
        locationProtocol = protocol;
    }

    public AMapLocationMode getLocationMode() {
        return locationMode;
    }

    public void setLocationMode(AMapLocationMode locationMode) {
        this.locationMode = locationMode;
    }

    public boolean isGpsFirst() {
        return gpsFirst;
    }

    public void setGpsFirst(boolean gpsFirst) {
        this.gpsFirst = gpsFirst;
    }

    public long getHttpTimeOut() {
        return httpTimeOut;
    }

    public void setHttpTimeOut(long httpTimeOut) {
        this.httpTimeOut = httpTimeOut;
    }

    public long getInterval() {
        return interval;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public boolean isNeedAddress() {
        return needAddress;
    }

    public void setNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public boolean isOnceLocation() {
        return onceLocation;
    }

    public void setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
    }

    public boolean isOnceLocationLatest() {
        return onceLocationLatest;
    }

    public void setOnceLocationLatest(boolean onceLocationLatest) {
        this.onceLocationLatest = onceLocationLatest;
    }

    public boolean isSensorEnable() {
        return sensorEnable;
    }

    public void setSensorEnable(boolean sensorEnable) {
        this.sensorEnable = sensorEnable;
    }

    public boolean isWifiScan() {
        return wifiScan;
    }

    public void setWifiScan(boolean wifiScan) {
        this.wifiScan = wifiScan;
    }

    public boolean isLocationCacheEnable() {
        return locationCacheEnable;
    }

    public void setLocationCacheEnable(boolean locationCacheEnable) {
        this.locationCacheEnable = locationCacheEnable;
    }

    public GeoLanguage getGeoLanguage() {
        return geoLanguage;
    }

    public void setGeoLanguage(GeoLanguage geoLanguage) {
        this.geoLanguage = geoLanguage;
    }

    public AMapLocationPurpose getLocationPurpose() {
        return locationPurpose;
    }

    public void setLocationPurpose(AMapLocationPurpose locationPurpose) {
        this.locationPurpose = locationPurpose;
    }

    @Override
    public String toString() {
        return "AMapLocationClientOption{mode=" + locationMode + ", interval=" + interval + ", once=" + onceLocation
                + "/" + onceLocationLatest + ", needAddress=" + needAddress + ", gpsFirst=" + gpsFirst + ", timeout="
                + httpTimeOut + ", sensor=" + sensorEnable + ", wifiScan=" + wifiScan + ", cache=" + locationCacheEnable
                + ", language=" + geoLanguage + ", purpose=" + locationPurpose + ", protocol=" + locationProtocol + "}";
    }
}
