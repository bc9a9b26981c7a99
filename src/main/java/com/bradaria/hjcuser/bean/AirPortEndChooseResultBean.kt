/*
 * Serializable result combining two Int seat fields, three string fields and a mutable
 * java.util.ArrayList of AirPortEndChooseBean entries, each of which is also Serializable.
 */
package com.bradaria.hjcuser.bean

import java.io.Serializable
import java.util.ArrayList

data class AirPortEndChooseResultBean(
    val rest_seat: Int,
    val yajin: String,
    val car_seat: Int,
    val late_time: String,
    val phone: String,
    val price: ArrayList<AirPortEndChooseBean>
):Serializable
