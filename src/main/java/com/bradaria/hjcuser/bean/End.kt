/*
 * Serializable immutable record of a name, description, price string, route_id and xuhao.
 */
package com.bradaria.hjcuser.bean

import java.io.Serializable

data class End(
    val desc: String,
    val name: String,
    val price: String,
    val route_id: Int,
    val xuhao: Int
) : Serializable {
}
