/*
 * Pairs a user order id with an integer action status, both set by the constructor and changeable
 * through setters. This class gives the status no meaning, so the code that creates and reads the
 * event must agree on what each number stands for.
 */
package com.bradaria.hjcuser.event;

public class ImmediateOrderEvent {
    private String user_order_id;
    private int actionStatus;

    public ImmediateOrderEvent(String user_order_id, int actionStatus) {
        this.user_order_id = user_order_id;
        this.actionStatus = actionStatus;
    }

    public String getUser_order_id() {
        return user_order_id;
    }

    public void setUser_order_id(String user_order_id) {
        this.user_order_id = user_order_id;
    }

    public int getActionStatus() {
        return actionStatus;
    }

    public void setActionStatus(int actionStatus) {
        this.actionStatus = actionStatus;
    }
}
