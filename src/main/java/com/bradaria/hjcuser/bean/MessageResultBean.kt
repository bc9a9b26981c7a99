/*
 * Carries one message's summary fields, all non-null Strings, including create_time and
 * user_order_id.
 */
package com.bradaria.hjcuser.bean

import java.io.Serializable

data class MessageResultBean(
    val id: String,
    val title: String,
    val type: String,
    val create_time: String,
    val user_order_id: String
) : Serializable
