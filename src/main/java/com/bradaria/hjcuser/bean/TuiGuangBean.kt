package com.bradaria.hjcuser.bean

import java.io.Serializable

/**
 * 推广背景
 */
data class TuiGuangBean(
    val nick: String,
    val head: String,
    val background: String
):Serializable
