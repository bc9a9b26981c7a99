/*
 * Carries a single phone string as a Serializable value.
 */
package com.bradaria.hjcuser.bean

import java.io.Serializable

data class ChangePhoneGetPhoneResultBean(
    val phone: String
) : Serializable
