/*
 * Serializable holder of a PointItem list plus rest_seat; the list contents stay mutable despite
 * val.
 */
package com.bradaria.hjcuser.bean

import java.io.Serializable

data class MainGetTimeHourResultBean (
    val time_point: ArrayList<PointItem>,
    val rest_seat:String):Serializable
