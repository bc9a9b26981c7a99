/*
 * Immutable Serializable login result; only is_new and phone may be null.
 */
package com.bradaria.hjcuser.bean

import java.io.Serializable

data class LoginResultBean (
    val user_id: String,
    val head: String,
    val is_new: String?,
    val phone: String?,
    val nick: String
):Serializable
