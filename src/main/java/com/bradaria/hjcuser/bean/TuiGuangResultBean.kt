package com.bradaria.hjcuser.bean

import java.io.Serializable

/**
 * 推广背景
 */
data class TuiGuangResultBean(
    val background:TuiGuangBean
):Serializable
