/*
 * Carries no data; a receiver can react only to the event's type.
 */
package com.bradaria.hjcuser.event;

import java.io.Serializable;

public class PaySuccessEvent implements Serializable {
    public PaySuccessEvent() {
        super();
    }

}
