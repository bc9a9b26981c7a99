/*
 * Serializable wrapper exposing a mutable java.util.ArrayList of strings through its data field.
 */
package com.bradaria.hjcuser.bean

import java.io.Serializable
import java.util.ArrayList

data class BaoCheListResultBean(
    val data: ArrayList<String>
):Serializable
