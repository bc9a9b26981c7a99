/*
 * Wraps one MessageDetailBean under a data field and marks the wrapper Serializable.
 */
package com.bradaria.hjcuser.bean

import java.io.Serializable

data class MessageDetailResultBean(
    val data: MessageDetailBean
) : Serializable
