/*
 * Wraps a ticket-change order: the outer bean holds only data, and DataBean carries the route,
 * both ends (city, name and coordinates), the start time, the route lists and the passengers, with
 * OrderCity and TicketUserInfo as its parts. Only the nested classes are Serializable, so DataBean
 * can be serialized while the wrapper cannot. Getters return the stored objects and lists
 * themselves, so within one process a change made through them, such as ticking hasChecked, shows
 * in every holder of the same DataBean.
 */
package com.bradaria.hjcuser.bean;

import java.io.Serializable;
import java.util.List;

/**
 * An order as loaded for a ticket change (/myorder/user_order_info).
 */
public class OderInfoDetailBean {
    /**
     * This is null until set, and every order field is reached through it.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }


    /**
     * The order. airport "0" is a normal run, "1" an airport run. start_time is
     * "yyyy-MM-dd HH:mm:ss". able is the order's reachable-route list as JSON text; able_end is
     * the same kind of list for the drop-off side (route ids per row). order_realname lists the
     * passengers; hasChecked marks those the change applies to.
     */
    public static class DataBean implements Serializable {
        private String route_id;
        /**
         * The flag is text, so test it with "1".equals(airport). That returns false on null
         * instead of throwing, whereas == would compare references rather than content.
         */
        private String airport;
        private OrderCity start_city;
        private OrderCity end_city;
        private String start;
        /**
         * Coordinates arrive as text. Double.parseDouble throws NumberFormatException on empty
         * text and NullPointerException on null, so parse them only after a check.
         */
        private String start_lat;
        private String start_lon;
        private String end;
        private String end_lat;
        private String end_lon;
        private String start_time;
        /**
         * Unlike able_end, this list stays a single JSON string, so it must be parsed separately
         * before its route ids can be read. setAble stores the text unchanged.
         */
        private String able;
        /**
         * Each inner list is one row of route ids as strings; for example, [["3","7"],["9"]] gives
         * two rows. The setter keeps the given list object without copying it.
         */
        private List<List<String>> able_end;
        /**
         * DataBean serializes only if this list is a Serializable implementation such as
         * ArrayList. Its TicketUserInfo items are Serializable themselves.
         */
        private List<TicketUserInfo> order_realname;

        public String getRoute_id() {
            return route_id;
        }

        public void setRoute_id(String route_id) {
            this.route_id = route_id;
        }

        public String getAirport() {
            return airport;
        }

        public void setAirport(String airport) {
            this.airport = airport;
        }

        public OrderCity getStart_city() {
            return start_city;
        }

        public void setStart_city(OrderCity start_city) {
            this.start_city = start_city;
        }

        public OrderCity getEnd_city() {
            return end_city;
        }

        public void setEnd_city(OrderCity end_city) {
            this.end_city = end_city;
        }

        public String getStart() {
            return start;
        }

        public void setStart(String start) {
            this.start = start;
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

        public String getEnd() {
            return end;
        }

        public void setEnd(String end) {
            this.end = end;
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

        public String getStart_time() {
            return start_time;
        }

        public void setStart_time(String start_time) {
            this.start_time = start_time;
        }

        public String getAble() {
            return able;
        }

        public void setAble(String able) {
            this.able = able;
        }

        public List<List<String>> getAble_end() {
            return able_end;
        }

        public void setAble_end(List<List<String>> able_end) {
            this.able_end = able_end;
        }

        public List<TicketUserInfo> getOrder_realname() {
            return order_realname;
        }

        public void setOrder_realname(List<TicketUserInfo> order_realname) {
            this.order_realname = order_realname;
        }

    }

    /**
     * Start or end city of the order.
     */
    public static class OrderCity implements Serializable {
        private String id;
        private String city_name;
        private String area_code;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getCity_name() {
            return city_name;
        }

        public void setCity_name(String city_name) {
            this.city_name = city_name;
        }

        public String getArea_code() {
            return area_code;
        }

        public void setArea_code(String area_code) {
            this.area_code = area_code;
        }

    }

    /**
     * One passenger of the order.
     */
    public static class TicketUserInfo implements Serializable {
        private String id;
        private String name;
        /**
         * This defaults to false for each passenger, so nothing is marked until a caller sets it.
         * Because the field is not transient, it is carried along when the bean is serialized.
         */
        private boolean hasChecked;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean isHasChecked() {
            return hasChecked;
        }

        public void setHasChecked(boolean hasChecked) {
            this.hasChecked = hasChecked;
        }

    }
}
