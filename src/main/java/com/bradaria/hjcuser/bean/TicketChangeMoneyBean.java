/*
 * Wraps a single DataBean of money and endpoint strings behind one getter and setter, and data
 * stays null until set. DataBean keeps old and new start and end text, several amount strings, a
 * text string and an int coupon_id. No arithmetic happens here, so whatever relation holds between
 * old_money, new_money, change_fee, real_money, coupon_money and different_money is only what the
 * values were set to.
 */
package com.bradaria.hjcuser.bean;

import java.io.Serializable;

public class TicketChangeMoneyBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * A non-static inner class, so a DataBean can only be created from an enclosing instance, as
     * in outer.new DataBean(), and each one keeps a reference to that outer object.
     */
    public class DataBean implements Serializable {

        private String old_start;
        private String old_end;
        private String new_Start;
        /**
         * The capital S in new_Start carries into its accessors, getNew_Start and setNew_Start,
         * unlike the other fields.
         */
        private String new_end;
        /**
         * Amounts are strings; any sum or difference needs parsing by the caller, which must also
         * handle null or non-numeric text.
         */
        private String old_money;
        private String new_money;
        private String change_fee;
        private String real_money;
        private String real_money_one;
        private String coupon_money;
        private String different_money;
        private String text;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public int getCoupon_id() {
            return coupon_id;
        }

        public void setCoupon_id(int coupon_id) {
            this.coupon_id = coupon_id;
        }

        /**
         * An int defaulting to 0, unlike coupon_money, which stays null until set, so a missing
         * coupon id reads as 0.
         */
        private int coupon_id;


        public String getCoupon_money() {
            return coupon_money;
        }

        public void setCoupon_money(String coupon_money) {
            this.coupon_money = coupon_money;
        }

        public String getDifferent_money() {
            return different_money;
        }

        public void setDifferent_money(String different_money) {
            this.different_money = different_money;
        }

        public String getOld_start() {
            return old_start;
        }

        public void setOld_start(String old_start) {
            this.old_start = old_start;
        }

        public String getOld_end() {
            return old_end;
        }

        public void setOld_end(String old_end) {
            this.old_end = old_end;
        }

        public String getNew_Start() {
            return new_Start;
        }

        public void setNew_Start(String new_Start) {
            this.new_Start = new_Start;
        }

        public String getNew_end() {
            return new_end;
        }

        public void setNew_end(String new_end) {
            this.new_end = new_end;
        }

        public String getOld_money() {
            return old_money;
        }

        public void setOld_money(String old_money) {
            this.old_money = old_money;
        }

        public String getNew_money() {
            return new_money;
        }

        public void setNew_money(String new_money) {
            this.new_money = new_money;
        }

        public String getChange_fee() {
            return change_fee;
        }

        public void setChange_fee(String change_fee) {
            this.change_fee = change_fee;
        }

        public String getReal_money() {
            return real_money;
        }

        public void setReal_money(String real_money) {
            this.real_money = real_money;
        }

        public String getReal_money_one() {
            return real_money_one;
        }

        public void setReal_money_one(String real_money_one) {
            this.real_money_one = real_money_one;
        }
    }
}
