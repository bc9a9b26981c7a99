/*
 * Serializable help-center question record in which every field, the like and unlike counts
 * included, is a String.
 */
package com.bradaria.hjcuser.bean

import java.io.Serializable

data class HelpCenterQuestionBean(
    val content: String,
    val create_time: String,
    val id: String,
    val like_num: String,
    val title: String,
    val type: String,
    val unlike_num: String
): Serializable
