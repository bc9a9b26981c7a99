/*
 * Carries only code and msg; toResponseBean copies both into a new ResponseBean<Void> and sets
 * nothing else.
 */
package com.ralrarel.bean;

import java.io.Serializable;

/**
 * A reply without data, read for ResponseBean&lt;Void&gt;.
 */
public class SimpleResponse implements Serializable {
    public int code;
    public String msg;

    public ResponseBean<Void> toResponseBean() {
        ResponseBean<Void> responseBean = new ResponseBean<>();
        responseBean.code = code;
        responseBean.msg = msg;
        return responseBean;
    }
}
