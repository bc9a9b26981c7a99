/*
 * Holds a LoginResultBean fixed at construction; only a getter is offered, so receivers cannot
 * replace the reference.
 */
package com.bradaria.hjcuser.event;

import com.bradaria.hjcuser.bean.LoginResultBean;

import java.io.Serializable;

public class ThirdLoginEvent implements Serializable {
    private LoginResultBean loginResult;

    public ThirdLoginEvent(LoginResultBean loginResult) {
        this.loginResult = loginResult;
    }

    public LoginResultBean getLoginResult() {
        return loginResult;
    }
}
