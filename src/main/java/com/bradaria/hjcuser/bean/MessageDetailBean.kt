/*
 * Serializable record of one message whose data-class equality compares every field, is_read
 * included; user_id is an Int here but a String in LoginResultBean.
 */
package com.bradaria.hjcuser.bean

import java.io.Serializable

data class MessageDetailBean (
    val content: String,
    val create_time: String,
    val end: String,
    val id: Int,
    val is_read: Int,
    val people_num: String,
    val remark: String,
    val start: String,
    val start_time: String,
    val title: String,
    val type: String,
    val user_id: Int,
    val index: Int,
    val user_order_id: Int
):Serializable
