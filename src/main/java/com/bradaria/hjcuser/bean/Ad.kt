/*
 * Immutable Serializable record of three non-null strings and an Int field named type.
 */
package com.bradaria.hjcuser.bean

import java.io.Serializable

data class Ad(
    val content: String,
    val image: String,
    val type: Int,
    val url: String
) : Serializable
