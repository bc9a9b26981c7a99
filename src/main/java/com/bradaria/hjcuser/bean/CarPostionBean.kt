/*
 * Holds a car's longitude, latitude and direction, each kept as text.
 */
package com.bradaria.hjcuser.bean

import java.io.Serializable

data class CarPostionBean(
    val lon: String,
    val lat: String,
    val direction: String
) : Serializable
