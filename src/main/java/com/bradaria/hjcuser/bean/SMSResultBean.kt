/*
 * Wraps one string value, temp, in a Serializable data class.
 */
package com.bradaria.hjcuser.bean

import java.io.Serializable

data class SMSResultBean(
    val temp: String
): Serializable
