/*
 * Mutable serializable record whose fields all default to null, so it can be built empty and
 * filled in later.
 */
package com.bradaria.hjcuser.bean

import java.io.Serializable

data class TuijianStartBean(
    var desc: String? = null,
    var juli: String? = null,
    var lat: String? = null,
    var lng: String? = null,
    var name: String? = null,
    var route_id: String? = null,
    var xuhao: String? = null,
    var isTuiJian: Boolean?=null
) : Serializable
