package com.bradaria.hjcuser.bean

import java.io.Serializable

/**
 * 弹窗优惠券
 */
data class PopCouponResultBean(
    val code:Int,
    val data :PopCouponResultDataBean
):Serializable{
}
