/*
 * Serializable wrapper holding a mutable java.util.ArrayList of help-center category entries.
 */
package com.bradaria.hjcuser.bean

import java.io.Serializable
import java.util.ArrayList

data class HelpCenterTypeResultBean(
    val data: ArrayList<HelpCenterTypeBean>
): Serializable
