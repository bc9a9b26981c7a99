/*
 * Wraps an ArrayList of SOSConnectBean; both types are Serializable, so the whole wrapper
 * serializes.
 */
package com.bradaria.hjcuser.bean

import java.io.Serializable
import java.util.ArrayList

data class SOSConnectListResultBean(
    val data: ArrayList<SOSConnectBean>
): Serializable
