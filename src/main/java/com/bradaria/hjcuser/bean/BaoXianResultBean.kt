/*
 * Serializable holder whose single nullable string field, data, is null unless a value is passed
 * at construction.
 */
package com.bradaria.hjcuser.bean

import java.io.Serializable

data class BaoXianResultBean(
    val data:String?=null
):Serializable
