/*
 * Serializable wrapper around a list of station entries, each held in the static nested
 * StationListBean. The getter hands back the same ArrayList that was set, so changes made through
 * it show up in this object. Each entry pairs name strings and string coordinates with int timing
 * fields and an optional LineResultBean.
 */
package com.bradaria.hjcuser.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class StationListResultBean implements Serializable {
    private ArrayList<StationListBean> data;

    public ArrayList<StationListBean> getData() {
        return data;
    }

    public void setData(ArrayList<StationListBean> data) {
        this.data = data;
    }

    /**
     * Static nested, so entries can be created without an outer StationListResultBean instance.
     */
    public static class StationListBean implements Serializable {
        private String lon;
        private String lat;
        private String name;
        private String start_station_id;
        private String showname;
        /**
         * start_time, minutes and hide are ints that default to 0 when unset, so a missing value
         * looks the same as zero.
         */
        private int start_time;
        /**
         * Java serialization writes this object too, so serializing an entry with a non-null
         * lineInfo throws NotSerializableException unless LineResultBean implements Serializable.
         */
        private LineResultBean lineInfo;
        private int minutes;
        private int hide;
        private String inputname;

        public String getInputname() {
            return inputname;
        }

        public void setInputname(String inputname) {
            this.inputname = inputname;
        }

        public int getHide() {
            return hide;
        }

        public void setHide(int hide) {
            this.hide = hide;
        }

        public int getMinutes() {
            return minutes;
        }

        public void setMinutes(int minutes) {
            this.minutes = minutes;
        }

        public int getStart_time() {
            return start_time;
        }

        public void setStart_time(int start_time) {
            this.start_time = start_time;
        }

        public LineResultBean getLineInfo() {
            return lineInfo;
        }

        public void setLineInfo(LineResultBean lineInfo) {
            this.lineInfo = lineInfo;
        }

        public String getShowname() {
            return showname;
        }

        public void setShowname(String showname) {
            this.showname = showname;
        }

        public String getStart_station_id() {
            return start_station_id;
        }

        public void setStart_station_id(String start_station_id) {
            this.start_station_id = start_station_id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        /**
         * lon and lat are strings; callers must parse them and cope with null or non-numeric text.
         */
        public String getLon() {
            return lon;
        }

        public void setLon(String lon) {
            this.lon = lon;
        }

        public String getLat() {
            return lat;
        }

        public void setLat(String lat) {
            this.lat = lat;
        }
    }
}
