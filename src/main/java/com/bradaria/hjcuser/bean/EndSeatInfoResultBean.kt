/*
 * Serializable seat record with seat counts, time strings, a phone and a nullable time_set list;
 * only price can be reassigned after construction.
 */
package com.bradaria.hjcuser.bean

import java.io.Serializable
import java.util.ArrayList

data class EndSeatInfoResultBean(
    val rest_seat: Int,
    var price: String,
    val car_seat: Int,
    val late_time: String,
    val time_set: ArrayList<EndSeatInfoTimeSet>?,
    val limit_start_time: String,
    val limit_end_time: String,
    val phone:String
): Serializable {
}
