/*
 * Two public string fields, code and num, with no accessors or logic.
 */
package com.bradaria.hjcuser.bean;

public class VerificationBean {
    public String code;
    public String num;
}
