/*
 * Holds a CouponListBean in a public field that the constructor sets; the class is declared
 * Serializable.
 */
package com.bradaria.hjcuser.event;

import com.bradaria.hjcuser.bean.CouponListBean;

import java.io.Serializable;

public class CouponChooseEvent implements Serializable {
    public CouponListBean couponListBean;

    public CouponChooseEvent(CouponListBean couponListBean) {
        this.couponListBean = couponListBean;
    }
}
