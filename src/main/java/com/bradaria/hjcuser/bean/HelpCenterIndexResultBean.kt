/*
 * Serializable wrapper for a non-null list of HelpCenterIndexBean entries under data.
 */
package com.bradaria.hjcuser.bean

import java.io.Serializable
import java.util.ArrayList

data class HelpCenterIndexResultBean(
    val data: ArrayList<HelpCenterIndexBean>
) : Serializable {
}
