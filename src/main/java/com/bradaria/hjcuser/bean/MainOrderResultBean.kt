/*
 * Immutable Serializable record of three non-null strings, with island_money held as text rather
 * than a number.
 */
package com.bradaria.hjcuser.bean

import java.io.Serializable

data class MainOrderResultBean (
    val change_time: String,
    val island_money: String,
    val change_desc: String
):Serializable
