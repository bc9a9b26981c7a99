/*
 * Carries one entry's worth of text and numbers: start and end names and cities, coordinates,
 * station, route and time values, a price and a phone string. There is no logic; each getter
 * returns its field and each setter stores its argument as given, with no validation, so nulls and
 * malformed text pass through unchanged. Most values are strings, and only long_time and
 * time_status are ints.
 */
package com.bradaria.hjcuser.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java computes one from the class shape, and adding or
 * removing fields changes it and stops older serialized copies from reading back.
 */
public class FrequencyListBean implements Serializable {
    private String admin_name;
    private String start;
    private String end;
    private String price;
    private String late_time;
    /**
     * As an int this defaults to 0 rather than null, so an unset value cannot be told apart from
     * an explicit zero.
     */
    private int long_time;
    private String kefu_phone;
    private String information;

    /**
     * These accessors appear above the start_city and end_city declarations further down, which
     * Java allows because field order does not matter to method bodies.
     */
    public String getStart_city() {
        return start_city;
    }

    public void setStart_city(String start_city) {
        this.start_city = start_city;
    }

    public String getEnd_city() {
        return end_city;
    }

    public void setEnd_city(String end_city) {
        this.end_city = end_city;
    }

    /**
     * Stored separately from start and end, so setting a city never changes the start or end text,
     * or the reverse.
     */
    private String  start_city;
    private String  end_city;

    public String getInformation() {
        return information;
    }

    public void setInformation(String information) {
        this.information = information;
    }

    public String getKefu_phone() {
        return kefu_phone;
    }

    public void setKefu_phone(String kefu_phone) {
        this.kefu_phone = kefu_phone;
    }

    public String getBan_order_time() {
        return ban_order_time;
    }

    public void setBan_order_time(String ban_order_time) {
        this.ban_order_time = ban_order_time;
    }

    /**
     * Defaults to 0 when unset; any int is accepted, since nothing here limits its range.
     */
    private int time_status;
    private String ban_order_time;
    /**
     * Coordinates are kept as strings, so any caller that needs numbers must parse them and handle
     * a null or unparsable value itself.
     */
    private String start_lng;
    private String start_lat;

    public int getTime_status() {
        return time_status;
    }

    public void setTime_status(int time_status) {
        this.time_status = time_status;
    }

    private String start_desc;
    private String start_station_id;
    private String end_station_id;
    private String end_lng;
    private String end_lat;
    private String end_desc;
    private String route_id;
    private String towards;

    public String getTowards() {
        return towards;
    }

    public void setTowards(String towards) {
        this.towards = towards;
    }

    public String getStart_lng() {
        return start_lng;
    }

    public void setStart_lng(String start_lng) {
        this.start_lng = start_lng;
    }

    public String getStart_lat() {
        return start_lat;
    }

    public void setStart_lat(String start_lat) {
        this.start_lat = start_lat;
    }

    public String getStart_desc() {
        return start_desc;
    }

    public void setStart_desc(String start_desc) {
        this.start_desc = start_desc;
    }

    public String getStart_station_id() {
        return start_station_id;
    }

    public void setStart_station_id(String start_station_id) {
        this.start_station_id = start_station_id;
    }

    public String getEnd_station_id() {
        return end_station_id;
    }

    public void setEnd_station_id(String end_station_id) {
        this.end_station_id = end_station_id;
    }

    public String getEnd_lng() {
        return end_lng;
    }

    public void setEnd_lng(String end_lng) {
        this.end_lng = end_lng;
    }

    public String getEnd_lat() {
        return end_lat;
    }

    public void setEnd_lat(String end_lat) {
        this.end_lat = end_lat;
    }

    public String getEnd_desc() {
        return end_desc;
    }

    public void setEnd_desc(String end_desc) {
        this.end_desc = end_desc;
    }

    public String getRoute_id() {
        return route_id;
    }

    public void setRoute_id(String route_id) {
        this.route_id = route_id;
    }

    public String getDiaodu_id() {
        return diaodu_id;
    }

    public void setDiaodu_id(String diaodu_id) {
        this.diaodu_id = diaodu_id;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getSeat_num() {
        return seat_num;
    }

    public void setSeat_num(String seat_num) {
        this.seat_num = seat_num;
    }

    /**
     * Declared after their accessors, like several other fields here. seat_num and real_seat are
     * independent strings, and nothing keeps them consistent with each other.
     */
    private String diaodu_id;
    private String start_time;
    private String seat_num;

    public String getReal_seat() {
        return real_seat;
    }

    public void setReal_seat(String real_seat) {
        this.real_seat = real_seat;
    }

    private String real_seat;

    public String getAdmin_name() {
        return admin_name;
    }

    public void setAdmin_name(String admin_name) {
        this.admin_name = admin_name;
    }

    public int getLong_time() {
        return long_time;
    }

    public void setLong_time(int long_time) {
        this.long_time = long_time;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getLate_time() {
        return late_time;
    }

    public void setLate_time(String late_time) {
        this.late_time = late_time;
    }
}
