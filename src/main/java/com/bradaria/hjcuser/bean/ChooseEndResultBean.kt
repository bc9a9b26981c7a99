/*
 * Bundles start, end, route info, seat counts, time bounds and a list of time options.
 */
package com.bradaria.hjcuser.bean

import java.io.Serializable

data class ChooseEndResultBean(
    val car_seat: String,
    val end: End,
    val late_time: String,
    val limit_end_time: String,
    val limit_start_time: String,
    val time_set: ArrayList<String>,
    var rest_seat: Int,
    val time_type: Int, 
    val route_info:RouteInfo,
    val start: Start
) : Serializable
