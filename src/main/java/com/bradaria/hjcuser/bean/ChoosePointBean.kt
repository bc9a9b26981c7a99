/*
 * Pairs a title with an AMap LatLonPoint, and both fields can be reassigned.
 */
package com.bradaria.hjcuser.bean

import com.amap.api.services.core.LatLonPoint
import java.io.Serializable

data class ChoosePointBean(
    var title: String,
    var postion: LatLonPoint
) : Serializable
