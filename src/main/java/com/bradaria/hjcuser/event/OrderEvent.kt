/*
 * Carries one user_order_id string, and equality and hashCode depend only on it.
 */
package com.bradaria.hjcuser.event

import java.io.Serializable

data class OrderEvent(val user_order_id:String) :Serializable
