/*
 * Holds one string that stays null until setOrderExtraStr is called, as no constructor sets it.
 */
package com.bradaria.hjcuser.event;

public class CancelImmediateFeeEvent {
    private String orderExtraStr;

    public String getOrderExtraStr() {
        return orderExtraStr;
    }

    public void setOrderExtraStr(String orderExtraStr) {
        this.orderExtraStr = orderExtraStr;
    }
}
