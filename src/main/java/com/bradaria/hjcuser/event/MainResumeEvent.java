/*
 * Carries no data; the explicit super call does nothing beyond the default constructor.
 */
package com.bradaria.hjcuser.event;

import java.io.Serializable;

public class MainResumeEvent implements Serializable {

    public MainResumeEvent() {
        super();
    }
}
