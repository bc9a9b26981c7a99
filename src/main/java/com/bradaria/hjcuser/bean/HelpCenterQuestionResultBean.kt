/*
 * Serializable wrapper that pairs one question record with its integer like and unlike values.
 */
package com.bradaria.hjcuser.bean

import java.io.Serializable

data class HelpCenterQuestionResultBean(
    val data: HelpCenterQuestionBean,
    val user: HelpCenterQuestionBeanUser
): Serializable
