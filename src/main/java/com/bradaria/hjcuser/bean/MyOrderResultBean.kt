/*
 * Holds one order record as a serializable data class and reports its list row type through
 * MultiItemEntity, so an adapter built on that library can pick a layout for each order. The row
 * type comes from the mutable orderMultiType field, which callers may set to one of the companion
 * constants.
 */
package com.bradaria.hjcuser.bean

import com.chad.library.adapter.base.entity.MultiItemEntity
import java.io.Serializable

data class MyOrderResultBean(
        val chepai: String,
        val hangban: String,
        val create_time: String,
        val driver_id: String,
        val driver_head: String,
        val driver_name: String,
        val driver_phone: String,
        val driver_score: String,
        var pingjia: String,
        val end: String,
        val order_id: Int,
        val orderno: String,
        val pay_true: String,
        val total: String,
        val people_num: Int,
        val phone: String,
        val remark: String,
        val start: String,
        val start_addr: String,
        val end_addr: String,
        val change_status: String,
        val change_fee: Int,
        val old_change_status: Int,
        var luck_draw_status: String,
        val start_time: String,
        var status: Int,
        var pay_status: Int,
        val type: String,
        val user_order_id: Int,
        val kefu_id: Int,
        var orderMultiType: Int,
        var admin_name: String,
        var shouxufei: String,
        var isImmediateOrder: Int
): Serializable, MultiItemEntity {

        /**
         * The four type codes 1 to 4 can be read from anywhere but only assigned inside this
         * class, because their setters are private.
         */
        companion object {
                var JIEDAN = 1
                        private set
                var RUNING = 2
                        private set
                var FINISH = 3
                        private set
                var IMMEDIATE = 4
                        private set
        }

        /**
         * Returns orderMultiType unchanged, so an order whose field holds 3 uses whatever layout
         * is registered for FINISH; nothing checks that the value matches a constant.
         */
        override fun getItemType(): Int {
                return orderMultiType
        }
}
