/*
 * Immutable serializable record holding description, name, price as text, integer route_id and
 * xuhao.
 */
package com.bradaria.hjcuser.bean

import java.io.Serializable

data class Start(
    val desc: String,
    val name: String,
    val price: String,
    val route_id: Int,
    val xuhao: String
) : Serializable
