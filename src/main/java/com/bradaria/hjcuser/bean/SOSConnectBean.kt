/*
 * Serializable contact record in which only deleteFlage is var, so it alone can change after
 * construction.
 */
package com.bradaria.hjcuser.bean

import java.io.Serializable

data class SOSConnectBean(
    val id: String,
    val user_id: String,
    val relation: String,
    val phone: String,
    val create_time: String,
    var deleteFlage: String

): Serializable
