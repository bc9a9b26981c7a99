/*
 * Immutable Serializable holder for a single non-null string field named temp.
 */
package com.bradaria.hjcuser.bean

import java.io.Serializable

data class AResultBean(
    val temp: String
) : Serializable
