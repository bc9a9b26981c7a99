/*
 * Serializable envelope pairing an Int code and a msg string with a ShareResultBeanData payload.
 */
package com.bradaria.hjcuser.bean

import java.io.Serializable

data class ShareResultBean(
    val code: Int,
    val `data`: ShareResultBeanData,
    val msg: String
): Serializable
