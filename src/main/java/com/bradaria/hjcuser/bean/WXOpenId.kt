/*
 * Serializable value of four non-null strings, including access_token and openid.
 */
package com.bradaria.hjcuser.bean

import java.io.Serializable

data class WXOpenId(
    val access_token: String,
    val openid: String,
    val scope: String,
    val unionid: String
): Serializable
