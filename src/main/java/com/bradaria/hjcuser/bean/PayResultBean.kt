/*
 * Holds a single non-null String named temp, serializable by Java serialization.
 */
package com.bradaria.hjcuser.bean

import java.io.Serializable

data class PayResultBean
    (
    val temp: String
) : Serializable
