/*
 * Holds a url, an update message, a version code as text and an integer force value.
 */
package com.bradaria.hjcuser.bean

import java.io.Serializable

data class CheckVersionResultBean(
    val url: String,
    val updateMessage: String,
    val versionCode: String,
    val force: Int
) : Serializable
