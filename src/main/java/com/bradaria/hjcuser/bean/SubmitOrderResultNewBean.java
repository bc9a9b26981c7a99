/*
 * Holds four strings, orderno, user_order_id, pay_type and pay_true, behind plain accessors.
 */
package com.bradaria.hjcuser.bean;

public class SubmitOrderResultNewBean {
    private String orderno;
    private String user_order_id;

    private String pay_type;

    public String getPay_type() {
        return pay_type;
    }

    public void setPay_type(String pay_type) {
        this.pay_type = pay_type;
    }

    /**
     * Kept as a string, not a boolean, so callers must compare its text themselves to decide any
     * yes or no meaning.
     */
    private String pay_true;

    public String getPay_true() {
        return pay_true;
    }

    public void setPay_true(String pay_true) {
        this.pay_true = pay_true;
    }

    public String getOrderno() {
        return orderno;
    }

    public void setOrderno(String orderno) {
        this.orderno = orderno;
    }

    public String getUser_order_id() {
        return user_order_id;
    }

    public void setUser_order_id(String user_order_id) {
        this.user_order_id = user_order_id;
    }

}
