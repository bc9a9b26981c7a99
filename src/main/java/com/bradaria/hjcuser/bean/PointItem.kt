/*
 * Immutable Serializable pair of time and information strings, compared by value.
 */
package com.bradaria.hjcuser.bean

import java.io.Serializable

data class PointItem(val time :String,val information :String) :Serializable{
}
