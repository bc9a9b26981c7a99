/*
 * Holds a mutable ArrayList of MessageResultBean entries under data, marked Serializable.
 */
package com.bradaria.hjcuser.bean

import java.io.Serializable

data class MessageListResultBean(
    val data: ArrayList<MessageResultBean>
) : Serializable
