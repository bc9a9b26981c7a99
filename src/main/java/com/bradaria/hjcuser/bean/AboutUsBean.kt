/*
 * Immutable Serializable record of three non-null strings, with equals, hashCode and copy
 * generated by the data class.
 */
package com.bradaria.hjcuser.bean

import java.io.Serializable

data class AboutUsBean(
    val weixin: String,
    val phone: String,
    val introduce: String
) : Serializable
