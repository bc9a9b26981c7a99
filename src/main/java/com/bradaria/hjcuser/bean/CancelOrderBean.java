/*
 * Holds two string values, charge and user_order_id, behind plain getters and setters; both start
 * null, and the package-private fields can also be read directly within the package.
 */
package com.bradaria.hjcuser.bean;

public class CancelOrderBean {
    String charge;
    String user_order_id;

    public String getUser_order_id() {
        return user_order_id;
    }

    public void setUser_order_id(String user_order_id) {
        this.user_order_id = user_order_id;
    }

    public String getCharge() {
        return charge;
    }

    public void setCharge(String charge) {
        this.charge = charge;
    }
}
