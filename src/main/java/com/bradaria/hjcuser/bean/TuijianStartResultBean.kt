package com.bradaria.hjcuser.bean

import java.io.Serializable
import java.util.ArrayList

/**
 * 推荐
 */
data class TuijianStartResultBean(
    val data: ArrayList<TuijianStartBean>
) : Serializable
