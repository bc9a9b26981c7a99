package com.bradaria.hjcuser.bean;

import java.io.Serializable;

/**
 * QQ user info as QQ's getUserInfo JSON names it, plus qq_openid, which the login screen fills in
 * before passing the bean on to the binding screens.
 */
public class QQLoginUserDetail implements Serializable {
    private String nickname;
    private String figureurl_qq_2;
    private String qq_openid;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getFigureurl_qq_2() {
        return figureurl_qq_2;
    }

    public void setFigureurl_qq_2(String figureurl_qq_2) {
        this.figureurl_qq_2 = figureurl_qq_2;
    }

    public String getQq_openid() {
        return qq_openid;
    }

    public void setQq_openid(String qq_openid) {
        this.qq_openid = qq_openid;
    }

}
