/*
 * Serializable route entry pairing a route id with its name, both kept as strings.
 */
package com.bradaria.hjcuser.bean

import java.io.Serializable

data class LineResultBean(
    val route_id: String,
    val name: String
): Serializable
