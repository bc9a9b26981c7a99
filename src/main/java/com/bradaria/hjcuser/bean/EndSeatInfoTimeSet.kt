/*
 * Serializable pair of an id and a start_time, both kept as strings.
 */
package com.bradaria.hjcuser.bean

import java.io.Serializable

data class EndSeatInfoTimeSet(
    val id: String,
    val start_time: String
) : Serializable {
}
