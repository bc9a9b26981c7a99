/*
 * Wraps exactly one OrderInfoDataBean under a field named data.
 */
package com.bradaria.hjcuser.bean

import java.io.Serializable

data class OrderInfoDataResultBean
    (
    val data: OrderInfoDataBean
) : Serializable
