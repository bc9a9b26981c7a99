/*
 * list holds one PopCouponBean, not a collection, and serializes along with it.
 */
package com.bradaria.hjcuser.bean

import java.io.Serializable

data class PopCouponResultDataBean(
    val list :PopCouponBean
):Serializable{
}
