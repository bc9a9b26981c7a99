/*
 * Pairs an openid string with a WXUserInfo bean, both public fields that the constructor assigns.
 */
package com.bradaria.hjcuser.event;

import com.bradaria.hjcuser.bean.WXUserInfo;

import java.io.Serializable;

public class WechatLoginEvent implements Serializable {
    public String openid;
    public WXUserInfo userinfo;

    public WechatLoginEvent(String openid, WXUserInfo userinfo) {
        this.openid = openid;
        this.userinfo = userinfo;
    }
}
