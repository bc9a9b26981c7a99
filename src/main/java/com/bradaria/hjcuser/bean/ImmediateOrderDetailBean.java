/*
 * Holds one immediate order as plain fields, each with a getter and setter and no logic, and the
 * setters store values as given, without checks or conversion. status, pay_status, the start
 * coordinates and driver_score are primitives, while money, times and ids stay text, so callers
 * parse those themselves.
 */
package com.bradaria.hjcuser.bean;

/**
 * An immediate (call-car) order (/shortroute/user_order_info, /shortroute/new_order_info).
 * status: 0 waiting for a driver, 1 accepted, 2 driver arrived, 3 trip over (pay_status 1 paid),
 * 4 to evaluate, 5 evaluated, 8 cancelled, 9 closed by the service. Times are
 * "yyyy-MM-dd HH:mm:ss"; price and pay_true are amounts in yuan as text.
 */
public class ImmediateOrderDetailBean {
    private String user_order_id;
    /**
     * This is a primitive int, so an order whose status was never set reads as 0, the same code as
     * waiting for a driver. The codes here differ from the booked-order bean: 4 means to evaluate
     * here but evaluated in OrderDetailInfoBean, so the two cannot share status constants.
     */
    private int status;
    /**
     * An unset value reads as 0, which is unpaid. Only 1 means paid, and it matters once status is
     * 3.
     */
    private int pay_status;
    /**
     * Amounts are text such as "12.50". Double.parseDouble or new BigDecimal throws
     * NumberFormatException on an empty or non-numeric value, so check the value before parsing
     * it.
     */
    private String pay_true;
    private String price;
    /**
     * create_time and now_time share a fixed-width, zero-padded format, so with equal dates,
     * comparing them as strings orders them in time. For example, "09:05:00" sorts before
     * "10:00:00" because '0' is less than '1' at the first differing character.
     */
    private String create_time;
    private String now_time;
    private String start_city;
    private String end_city;
    private String start;
    private String end;
    /**
     * Unset coordinates read as 0.0, which is itself a valid latitude and longitude, so 0.0 cannot
     * be told apart from a value that never arrived.
     */
    private double start_lat;
    private double start_lon;
    private String cancel_rule_txt;
    private String kefu_phone;
    private String chepai;
    private String driver_name;
    private String driver_phone;
    private String driver_head;
    /**
     * This is a float here, unlike driver_score in OrderDetailInfoBean, which is held as text.
     */
    private float driver_score;
    private String pingjia;

    public String getUser_order_id() {
        return user_order_id;
    }

    public void setUser_order_id(String user_order_id) {
        this.user_order_id = user_order_id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getPay_status() {
        return pay_status;
    }

    public void setPay_status(int pay_status) {
        this.pay_status = pay_status;
    }

    public String getPay_true() {
        return pay_true;
    }

    public void setPay_true(String pay_true) {
        this.pay_true = pay_true;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getNow_time() {
        return now_time;
    }

    public void setNow_time(String now_time) {
        this.now_time = now_time;
    }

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

    public double getStart_lat() {
        return start_lat;
    }

    public void setStart_lat(double start_lat) {
        this.start_lat = start_lat;
    }

    public double getStart_lon() {
        return start_lon;
    }

    public void setStart_lon(double start_lon) {
        this.start_lon = start_lon;
    }

    public String getCancel_rule_txt() {
        return cancel_rule_txt;
    }

    public void setCancel_rule_txt(String cancel_rule_txt) {
        this.cancel_rule_txt = cancel_rule_txt;
    }

    public String getKefu_phone() {
        return kefu_phone;
    }

    public void setKefu_phone(String kefu_phone) {
        this.kefu_phone = kefu_phone;
    }

    public String getChepai() {
        return chepai;
    }

    public void setChepai(String chepai) {
        this.chepai = chepai;
    }

    public String getDriver_name() {
        return driver_name;
    }

    public void setDriver_name(String driver_name) {
        this.driver_name = driver_name;
    }

    public String getDriver_phone() {
        return driver_phone;
    }

    public void setDriver_phone(String driver_phone) {
        this.driver_phone = driver_phone;
    }

    public String getDriver_head() {
        return driver_head;
    }

    public void setDriver_head(String driver_head) {
        this.driver_head = driver_head;
    }

    public float getDriver_score() {
        return driver_score;
    }

    public void setDriver_score(float driver_score) {
        this.driver_score = driver_score;
    }

    public String getPingjia() {
        return pingjia;
    }

    public void setPingjia(String pingjia) {
        this.pingjia = pingjia;
    }

}
