package com.bradaria.hjcuser.bean;

/**
 * Three public fields with no accessors; the ints default to 0 and type to null.
 */
public class LastOrderBean {
    public int status;

    public int pay_status;
    public String type;
}
