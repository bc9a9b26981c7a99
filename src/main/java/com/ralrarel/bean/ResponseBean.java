/*
 * Generic server reply: status code, message, typed data and a phone string.
 */
package com.ralrarel.bean;

import java.io.Serializable;

public class ResponseBean<T> implements Serializable {
    public int code;
    public String msg;
    public T data;
    public String kefu_phone;
}
