/*
 * Serializable record pairing a string id and an Int people_num with a price kept as a string.
 */
package com.bradaria.hjcuser.bean

data class AirPortEndChooseBean(
    val id: String,
    val people_num: Int,
    val price: String
):java.io.Serializable
