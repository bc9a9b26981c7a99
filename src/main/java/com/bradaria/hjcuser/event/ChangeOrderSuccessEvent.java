/*
 * Holds a user order id that the only constructor requires, so every instance starts with an id,
 * which the setter can later replace.
 */
package com.bradaria.hjcuser.event;

public class ChangeOrderSuccessEvent {
    private String user_order_id;

    public String getUser_order_id() {
        return user_order_id;
    }

    public void setUser_order_id(String user_order_id) {
        this.user_order_id = user_order_id;
    }


    public ChangeOrderSuccessEvent(String user_order_id) {
        this.user_order_id = user_order_id;
    }
}
