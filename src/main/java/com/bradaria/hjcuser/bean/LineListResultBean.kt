package com.bradaria.hjcuser.bean

import java.io.Serializable
import java.util.ArrayList

/**
 * 所有班次路线
 */
data class LineListResultBean(
    val data: ArrayList<LineResultBean>
):Serializable
