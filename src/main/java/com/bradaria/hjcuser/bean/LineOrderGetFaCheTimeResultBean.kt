/*
 * Serializable holder for a single start time, kept as a String.
 */
package com.bradaria.hjcuser.bean

import java.io.Serializable

data class LineOrderGetFaCheTimeResultBean(
    val start_time: String
):Serializable
