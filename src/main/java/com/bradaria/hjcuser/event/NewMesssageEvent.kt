/*
 * Carries one message_id string, and two events are equal when their ids match.
 */
package com.bradaria.hjcuser.event

import java.io.Serializable

data class NewMesssageEvent(val message_id:String) :Serializable
