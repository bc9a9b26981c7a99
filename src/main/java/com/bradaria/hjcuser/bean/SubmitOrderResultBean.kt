/*
 * Immutable serializable record holding the orderno, user_order_id and pay_true strings.
 */
package com.bradaria.hjcuser.bean

import java.io.Serializable

data class SubmitOrderResultBean(
    val orderno: String,
    val user_order_id: String,
    val pay_true: String
) : Serializable
