/*
 * Serializable wrapper holding exactly one non-null MenuInfoBean under the field data.
 */
package com.bradaria.hjcuser.bean

import java.io.Serializable

data class MenuInfoResultBean(
    val data: MenuInfoBean
):Serializable
