package com.bradaria.hjcuser.utils;

/**
 * Formats route lengths and durations for the map screens: metres as "850米" or "12.3公里",
 * seconds as "45秒", "25分钟" or "1小时5分钟".
 */
public class AMapUtil {

    public static String getFriendlyLength(int metres) {
        if (metres < 1000) {
            return Math.max(0, metres) + "米";
        }
        // Tenths of a kilometre, rounded: 1234 m -> 12 -> "1.2公里", 10000 m -> "10公里".
        int tenths = Math.round(metres / 100f);
        return (tenths % 10 == 0 ? String.valueOf(tenths / 10) : (tenths / 10) + "." + (tenths % 10)) + "公里";
    }

    public static String getFriendlyTime(int seconds) {
        if (seconds < 60) {
            return Math.max(0, seconds) + "秒";
        }
        int minutes = seconds / 60;
        if (minutes < 60) {
            return minutes + "分钟";
        }
        int hours = minutes / 60;
        int restMinutes = minutes % 60;
        return restMinutes == 0 ? hours + "小时" : hours + "小时" + restMinutes + "分钟";
    }
}
