/*
 * Serializable wrapper around one AboutUsBean, which is also Serializable, so the pair can be
 * serialized together.
 */
package com.bradaria.hjcuser.bean

import java.io.Serializable

data class AboutUsResultBean(
    val data: AboutUsBean
) : Serializable
