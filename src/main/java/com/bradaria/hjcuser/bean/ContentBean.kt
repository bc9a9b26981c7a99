/*
 * Serializable wrapper holding one non-null content string.
 */
package com.bradaria.hjcuser.bean

import java.io.Serializable

data class ContentBean(val content: String) : Serializable
