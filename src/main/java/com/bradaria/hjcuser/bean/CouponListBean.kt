/*
 * Serializable coupon record whose amounts, dates, status and shop details are all held as
 * strings. usable is the only numeric field, and used_time is the only one that may be null.
 */
package com.bradaria.hjcuser.bean

import java.io.Serializable

/**
 * type_name is the only var, so it can be changed after construction. As a data class, its
 * equality, hashCode and copy cover all twenty properties.
 */
data class  CouponListBean(val adv : String,
                           val adv_money: String,
                           val coupon_id: String,
                           val create_time: String,
                           val used_time: String?,
                           val end_time: String,
                           val user_coupon_id: String,
                           val user_coupon_shop_id: String,
                           val indate: String,
                           val limit: String,
                           val money: String,
                           val name: String,
                           val status: String,
                           val type: String,
                           val user_id: String,
                           val phone: String,
                           var type_name: String,
                           val shop_addr: String,
                           val shop_name: String,
                           val usable: Int) : Serializable
