/*
 * Immutable record with only content text; unlike the others here, it isn't Serializable.
 */
package com.bradaria.hjcuser.bean

data class SystemNoticeBean(
    val content: String
)
