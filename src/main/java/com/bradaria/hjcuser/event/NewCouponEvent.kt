/*
 * Carries one coupon_id string, and data class equality compares by that id alone.
 */
package com.bradaria.hjcuser.event

import java.io.Serializable

data class NewCouponEvent(
    val coupon_id:String
) :Serializable
