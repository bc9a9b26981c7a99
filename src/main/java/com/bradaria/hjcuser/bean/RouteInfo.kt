/*
 * Immutable, Serializable record of one route with its times, endpoints and numeric codes; minutes
 * and price are typed Any, so readers must check their runtime type.
 */
package com.bradaria.hjcuser.bean

import java.io.Serializable

data class RouteInfo(
    val cont: String,
    val create_time: Int,
    val desc: String,
    val disabled: Int,
    val end: String,
    val end_time: String,
    val id: Int,
    val minutes: Any,
    val name: String,
    val price: Any,
    val sort: Int,
    val start: String,
    val start_time: String,
    val towards: Int,
    val time_type: Int,
    val type: Int
):Serializable
