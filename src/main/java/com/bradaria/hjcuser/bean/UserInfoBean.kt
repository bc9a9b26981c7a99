package com.bradaria.hjcuser.bean

import java.io.Serializable

/**
 * 个人信息
 */
data class UserInfoBean(
    val nick: String,
    val head: String,
    val phone: String
):Serializable
