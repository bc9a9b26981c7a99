/*
 * Immutable Serializable holder for a single non-null string field named agreement.
 */
package com.bradaria.hjcuser.bean

import java.io.Serializable

data class ArgeeMent_KEYUNBean(
    val agreement: String
):Serializable
