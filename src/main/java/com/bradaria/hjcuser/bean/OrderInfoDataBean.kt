/*
 * Immutable, Serializable record of one order, covering driver, passenger, start and end stations,
 * status and type; every field is a non-null constructor parameter.
 */
package com.bradaria.hjcuser.bean

import java.io.Serializable

/**
 * Being a data class, equals and hashCode compare all fields, and copy can change single fields
 * without mutating the original.
 */
data class OrderInfoDataBean
    (
    val chepai: String,
    val create_time: String,
    val driver_head: String,
    val driver_id: Int,
    val driver_name: String,
    val driver_phone: String,
    val driver_score: String,
    val end: String,
    val end_lat: String,
    val end_lon: String,
    val end_station_id: Int,
    val order_id: Int,
    val orderno: String,
    val pay_true: String,
    val people_num: Int,
    val phone: String,
    val pingjia: String,
    val remark: String,
    val route_id: Int,
    val start: String,
    val start_lat: String,
    val start_lon: String,
    val start_station_id: Int,
    val start_time: String,
    val status: Int,
    val type: Int,
    val user_id: Int,
    val user_order_id: Int
) : Serializable
