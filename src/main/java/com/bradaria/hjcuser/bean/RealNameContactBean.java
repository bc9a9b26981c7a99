package com.bradaria.hjcuser.bean;

import java.io.Serializable;

/**
 * One passenger of an order in the refund list: passenger_id is sent with user_order_id when the
 * ticket is refunded.
 */
public class RealNameContactBean implements Serializable {
    private String user_order_id;
    private String passenger_id;
    private String name;
    private String idcard;

    public String getUser_order_id() {
        return user_order_id;
    }

    public void setUser_order_id(String user_order_id) {
        this.user_order_id = user_order_id;
    }

    public String getPassenger_id() {
        return passenger_id;
    }

    public void setPassenger_id(String passenger_id) {
        this.passenger_id = passenger_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdcard() {
        return idcard;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }

}
