/*
 * Serializable profile record of four non-null strings; order_count is a String, not a number.
 */
package com.bradaria.hjcuser.bean

import java.io.Serializable

data class MenuInfoBean (
    val nick: String,
    val head: String,
    val phone: String,
    val order_count: String):Serializable
