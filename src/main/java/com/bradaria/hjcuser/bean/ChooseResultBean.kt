/*
 * Holds a nullable nested list of strings, so callers must handle null.
 */
package com.bradaria.hjcuser.bean

import java.io.Serializable

data class ChooseResultBean(
    val able: ArrayList<ArrayList<String>>?
) : Serializable
