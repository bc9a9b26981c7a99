/*
 * Serializable data class of six strings; equality and hashing use all six.
 */
package com.bradaria.hjcuser.bean

import java.io.Serializable

data class PopCouponBean(
    val adv :String,
    val indate :String,
    val limit :String,
    val money :String,
    val name :String,
    val type :String
) :Serializable{
}
