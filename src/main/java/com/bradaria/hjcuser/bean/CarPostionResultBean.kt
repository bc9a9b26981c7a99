/*
 * Wraps a single car position under a field named data.
 */
package com.bradaria.hjcuser.bean

import java.io.Serializable

data class CarPostionResultBean(
    val data: CarPostionBean
) : Serializable
