/*
 * Serializable contact record. The companion exposes the two itemMultiType values through getters:
 * 0 for a data row, 1 for a section row.
 */
package com.bradaria.hjcuser.bean

import java.io.Serializable

/**
 * Only select has a default (false), so callers may omit it; every other property must be passed.
 */
data class ContactListBean(val id: String?,
                           val user_id: String?,
                           val name: String?,
                           val idcard: String?,
                           var letters: String?,
                           var itemMultiType: Int,
                           var passenger_type: Int,
                           var select : Boolean = false) : Serializable {
    companion object {
        private val ITEM_TYPE_DATA = 0
        /**
         * Private and assigned nowhere here, so its getter returns 1.
         */
        private var ITEM_TYPE_SETION = 1
        fun getITEM_TYPE_SETION(): Int {
            return ITEM_TYPE_SETION
        }

        fun getITEM_TYPE_DATA(): Int {
            return ITEM_TYPE_DATA
        }
    }



}
