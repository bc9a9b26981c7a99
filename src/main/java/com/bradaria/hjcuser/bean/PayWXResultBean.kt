/*
 * Seven immutable string fields in a Serializable class; `package` is backticked because it is a
 * Kotlin keyword.
 */
package com.bradaria.hjcuser.bean

import java.io.Serializable

data class PayWXResultBean(
    val appid :String,
    val noncestr :String,
    val `package` : String,
    val partnerid :String,
    val prepayid: String,
    val sign :String,
    val timestamp :String
):Serializable{
}
