package com.bradaria.hjcuser.bean

/**
 * id and start_time are kept as raw Strings, with no parsing.
 */
data class EndSeatInfoTimeSet(
    val id: String,
    val start_time: String
) {
}
