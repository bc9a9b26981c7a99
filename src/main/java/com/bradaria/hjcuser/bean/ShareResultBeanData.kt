/*
 * Holds the share title, description and image strings, all non-null and read-only.
 */
package com.bradaria.hjcuser.bean

import java.io.Serializable

data class ShareResultBeanData(
    val share_desc: String,
    val share_image: String,
    val share_title: String
) : Serializable
