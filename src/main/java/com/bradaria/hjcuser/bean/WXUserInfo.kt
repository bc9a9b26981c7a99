/*
 * Serializable value of seven non-null strings plus sex as an Int, compared by content.
 */
package com.bradaria.hjcuser.bean

import java.io.Serializable

data class WXUserInfo(
    val city: String,
    val country: String,
    val headimgurl: String,
    val nickname: String,
    val openid: String,
    val province: String,
    val sex: Int,
    val unionid: String
): Serializable
