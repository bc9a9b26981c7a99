/*
 * Wraps one UserInfoBean in a Serializable data class holder.
 */
package com.bradaria.hjcuser.bean

import java.io.Serializable

data class UserInfoResultBean(
    val data: UserInfoBean
) : Serializable
