/*
 * Serializable pair of integer like and unlike values that go with a help-center question.
 */
package com.bradaria.hjcuser.bean

import java.io.Serializable

data class HelpCenterQuestionBeanUser(
    val like: Int,
    val unlike: Int
) : Serializable
