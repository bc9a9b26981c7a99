/*
 * Serializable help-center entry pairing a string id with a name.
 */
package com.bradaria.hjcuser.bean

import java.io.Serializable

data class HelpCenterIndexBean(
    val id: String,
    val name: String
) : Serializable{
}
