/*
 * Wraps a booked order: the outer bean holds only data, whose OrderDetailDataBean has the order's
 * state, route, times, price and driver fields plus a list of UserInfoBean passengers. None of the
 * classes is Serializable, and none has logic; each field has a plain getter and setter. The flags
 * that gate actions (status, kefu_id, change_fee, and each passenger's refund and change_status)
 * are ints, so an unset value reads as 0.
 */
package com.bradaria.hjcuser.bean;

import java.util.List;

/**
 * A booked order (/myorder/order_info).
 */
public class OrderDetailInfoBean {
    /**
     * This is null until set, and every read of the order goes through it, so check it first.
     */
    private OrderDetailDataBean data;

    public OrderDetailDataBean getData() {
        return data;
    }

    public void setData(OrderDetailDataBean data) {
        this.data = data;
    }


    /**
     * The order. status: 0 booked, 11 driver assigned, 1 driver on the way, 2 passengers aboard,
     * 3 arrived, 4 evaluated, 8 timed out, 9 cancelled. type "1" is a normal run. A kefu_id other
     * than 0 blocks refunds. long_time is the trip length in minutes; change_fee is above 0 while
     * the order is being changed; driver_score is a number as text.
     */
    public static class OrderDetailDataBean {
        private String user_order_id;
        private String orderno;
        /**
         * An unset value reads as 0, the same code as booked. The codes are not contiguous, so a
         * range test like status >= 1 && status <= 3 leaves out 11, the driver-assigned state.
         */
        private int status;
        /**
         * Because type is text, compare it with "1".equals(type), which is null-safe.
         */
        private String type;
        /**
         * A missing value reads as 0, which is the value that allows refunds.
         */
        private int kefu_id;
        /**
         * 0, which is also the default, means no change is under way; any positive value means one
         * is.
         */
        private int change_fee;
        private String start;
        private String end;
        /**
         * Adding long_time to start_time gives the arrival time. For example, a start at 08:30
         * with long_time 90 ends at 10:00.
         */
        private String start_time;
        private int long_time;
        private String remark;
        private String hangban;
        /**
         * This is held as text. Double.parseDouble throws NumberFormatException on empty text, so
         * check it before parsing.
         */
        private String one_price;
        private String phone;
        private String driver_id;
        private String driver_name;
        private String driver_phone;
        private String driver_head;
        private String chepai;
        /**
         * This is text here, though ImmediateOrderDetailBean holds its driver_score as a float, so
         * it must be parsed before any arithmetic; for example, Float.parseFloat turns "4.5" into
         * 4.5f.
         */
        private String driver_score;
        /**
         * This is null until set. The getter returns the stored list itself, so changes made
         * through it change this order's list.
         */
        private List<UserInfoBean> user_info;

        public String getUser_order_id() {
            return user_order_id;
        }

        public void setUser_order_id(String user_order_id) {
            this.user_order_id = user_order_id;
        }

        public String getOrderno() {
            return orderno;
        }

        public void setOrderno(String orderno) {
            this.orderno = orderno;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public int getKefu_id() {
            return kefu_id;
        }

        public void setKefu_id(int kefu_id) {
            this.kefu_id = kefu_id;
        }

        public int getChange_fee() {
            return change_fee;
        }

        public void setChange_fee(int change_fee) {
            this.change_fee = change_fee;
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

        public String getStart_time() {
            return start_time;
        }

        public void setStart_time(String start_time) {
            this.start_time = start_time;
        }

        public int getLong_time() {
            return long_time;
        }

        public void setLong_time(int long_time) {
            this.long_time = long_time;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public String getHangban() {
            return hangban;
        }

        public void setHangban(String hangban) {
            this.hangban = hangban;
        }

        public String getOne_price() {
            return one_price;
        }

        public void setOne_price(String one_price) {
            this.one_price = one_price;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getDriver_id() {
            return driver_id;
        }

        public void setDriver_id(String driver_id) {
            this.driver_id = driver_id;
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

        public String getChepai() {
            return chepai;
        }

        public void setChepai(String chepai) {
            this.chepai = chepai;
        }

        public String getDriver_score() {
            return driver_score;
        }

        public void setDriver_score(String driver_score) {
            this.driver_score = driver_score;
        }

        public List<UserInfoBean> getUser_info() {
            return user_info;
        }

        public void setUser_info(List<UserInfoBean> user_info) {
            this.user_info = user_info;
        }

    }

    /**
     * One passenger. refund 0 means the ticket can be refunded, 1 that it is refunded;
     * change_status 1 means it is changed.
     */
    public static class UserInfoBean {
        private String id;
        private String name;
        /**
         * An unset value reads as 0, the refundable state, so a passenger with no refund value
         * counts as refundable.
         */
        private int refund;
        /**
         * An unset value reads as 0; only 1 marks the ticket as changed.
         */
        private int change_status;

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

        public int getRefund() {
            return refund;
        }

        public void setRefund(int refund) {
            this.refund = refund;
        }

        public int getChange_status() {
            return change_status;
        }

        public void setChange_status(int change_status) {
            this.change_status = change_status;
        }

    }
}
