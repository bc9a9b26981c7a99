/*
 * Serializable wrapper holding a single force_login value stored as a String.
 */
package com.bradaria.hjcuser.bean

import java.io.Serializable

data class ForceLogin(
    val force_login: String
) : Serializable {
}
