/*
 * Wraps a read-only List of MyOrderResultBean entries under data, marked Serializable.
 */
package com.bradaria.hjcuser.bean

import java.io.Serializable

data class MyOrderListResultBean(
    val data: List<MyOrderResultBean>
) : Serializable
