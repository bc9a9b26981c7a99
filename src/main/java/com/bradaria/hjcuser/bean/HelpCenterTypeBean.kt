/*
 * Serializable help-center category entry holding an id, a title and a creation time as strings.
 */
package com.bradaria.hjcuser.bean

import java.io.Serializable

data class HelpCenterTypeBean(
    val help_id: String,
    val title: String,
    val create_time: String
): Serializable
