/*
 * Serializable wrapper holding one Ad, which is also Serializable, so the whole object graph can
 * be serialized.
 */
package com.bradaria.hjcuser.bean

data class ADResultBean(
    val ad: Ad
):java.io.Serializable
