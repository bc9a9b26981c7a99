/*
 * Callback that receives the tel: link text a WebView client intercepts.
 */
package com.bradaria.hjcuser.utils

interface OnOverrideTelListener {
    fun onOverrideTel(tel: String)
}
