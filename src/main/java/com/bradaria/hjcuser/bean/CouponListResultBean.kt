/*
 * Holds coupon entries in two nullable lists, data and list, each defaulting to null.
 */
package com.bradaria.hjcuser.bean

import java.io.Serializable
import java.util.ArrayList

data class CouponListResultBean(
    val data: ArrayList<CouponListBean>? = null,
    val list: ArrayList<CouponListBean>? = null
) :
    Serializable {
}
