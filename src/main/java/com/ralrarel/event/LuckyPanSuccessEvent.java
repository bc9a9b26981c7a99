/*
 * Event object carrying a user order id through a plain getter and setter.
 */
package com.ralrarel.event;

public class LuckyPanSuccessEvent {
    private String user_order_id;

    public String getUser_order_id() {
        return user_order_id;
    }

    public void setUser_order_id(String user_order_id) {
        this.user_order_id = user_order_id;
    }
}
