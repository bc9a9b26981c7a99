package com.bradaria.hjcuser.bean;

/**
 * Blacklist check (/index/user_status). status 2 lets the user book; any other value shows the
 * blacklist tip with kefu_phone.
 */
public class UserStatusBean {
    private int status;
    private String kefu_phone;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getKefu_phone() {
        return kefu_phone;
    }

    public void setKefu_phone(String kefu_phone) {
        this.kefu_phone = kefu_phone;
    }

}
