/*
 * Wraps a list of recommended trips: the outer bean carries only data, and each
 * RecommandTicketDetailBean is one trip. A trip holds its line, direction, times, both ends with
 * station ids and coordinates, seats left and price. Only the detail class is Serializable, so a
 * single trip can be serialized on its own while the wrapper cannot. Every field has a plain
 * getter and setter with no checks.
 */
package com.bradaria.hjcuser.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Trips recommended for a date (/index/recommend_route).
 */
public class RecommandTicketBean {
    /**
     * When never set this is null rather than empty, so check it before iterating. The getter
     * returns the stored list itself.
     */
    private List<RecommandTicketDetailBean> data;

    public List<RecommandTicketDetailBean> getData() {
        return data;
    }

    public void setData(List<RecommandTicketDetailBean> data) {
        this.data = data;
    }


    /**
     * One recommended trip. towards "1" runs toward the line's far end. seat_num is the number of
     * seats left; pay_remark is the price of one seat. selected is only the choice in the
     * recommendation dialog and is not sent by the server.
     */
    public static class RecommandTicketDetailBean implements Serializable {
        private String id;
        private String route_id;
        /**
         * This is text, so test it with "1".equals(towards). Any other value, including null, then
         * counts as not running toward the far end.
         */
        private String towards;
        private String start_time;
        /**
         * start_time, late_time and long_time are all text, so callers parse them before doing any
         * arithmetic with them.
         */
        private String late_time;
        private String long_time;
        private String start;
        private String start_addr;
        /**
         * Coordinates are text. Double.parseDouble throws NumberFormatException on empty text and
         * NullPointerException on null.
         */
        private String start_lat;
        private String start_lon;
        private String start_station_id;
        private String end;
        private String end_addr;
        private String end_lat;
        private String end_lon;
        private String end_station_id;
        /**
         * This is an int that defaults to 0 when unset, which reads the same as a trip with no
         * seats left.
         */
        private int seat_num;
        /**
         * The price of one seat is held as text, so a total is computed by parsing it first. For
         * example, with "30" and 2 seats, Double.parseDouble gives 30.0 and the total is 60.0.
         */
        private String pay_remark;
        /**
         * This defaults to false. It is not marked transient, so it is serialized along with the
         * server fields: a passed copy keeps the choice, but changes to the copy do not reach the
         * original.
         */
        private boolean selected;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getRoute_id() {
            return route_id;
        }

        public void setRoute_id(String route_id) {
            this.route_id = route_id;
        }

        public String getTowards() {
            return towards;
        }

        public void setTowards(String towards) {
            this.towards = towards;
        }

        public String getStart_time() {
            return start_time;
        }

        public void setStart_time(String start_time) {
            this.start_time = start_time;
        }

        public String getLate_time() {
            return late_time;
        }

        public void setLate_time(String late_time) {
            this.late_time = late_time;
        }

        public String getLong_time() {
            return long_time;
        }

        public void setLong_time(String long_time) {
            this.long_time = long_time;
        }

        public String getStart() {
            return start;
        }

        public void setStart(String start) {
            this.start = start;
        }

        public String getStart_addr() {
            return start_addr;
        }

        public void setStart_addr(String start_addr) {
            this.start_addr = start_addr;
        }

        public String getStart_lat() {
            return start_lat;
        }

        public void setStart_lat(String start_lat) {
            this.start_lat = start_lat;
        }

        public String getStart_lon() {
            return start_lon;
        }

        public void setStart_lon(String start_lon) {
            this.start_lon = start_lon;
        }

        public String getStart_station_id() {
            return start_station_id;
        }

        public void setStart_station_id(String start_station_id) {
            this.start_station_id = start_station_id;
        }

        public String getEnd() {
            return end;
        }

        public void setEnd(String end) {
            this.end = end;
        }

        public String getEnd_addr() {
            return end_addr;
        }

        public void setEnd_addr(String end_addr) {
            this.end_addr = end_addr;
        }

        public String getEnd_lat() {
            return end_lat;
        }

        public void setEnd_lat(String end_lat) {
            this.end_lat = end_lat;
        }

        public String getEnd_lon() {
            return end_lon;
        }

        public void setEnd_lon(String end_lon) {
            this.end_lon = end_lon;
        }

        public String getEnd_station_id() {
            return end_station_id;
        }

        public void setEnd_station_id(String end_station_id) {
            this.end_station_id = end_station_id;
        }

        public int getSeat_num() {
            return seat_num;
        }

        public void setSeat_num(int seat_num) {
            this.seat_num = seat_num;
        }

        public String getPay_remark() {
            return pay_remark;
        }

        public void setPay_remark(String pay_remark) {
            this.pay_remark = pay_remark;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

    }
}
