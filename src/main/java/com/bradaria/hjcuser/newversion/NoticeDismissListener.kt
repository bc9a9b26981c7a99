/*
 * Turns a dismiss callback into onDiss on the SystemNoticeDialog currently in the shared Ref. The
 * Ref is read on each dismissal, and a null element is skipped.
 */
package com.bradaria.hjcuser.newversion

import android.content.DialogInterface
import com.bigkoo.pickerview.listener.OnDismissListener
import com.bradaria.hjcuser.dialogs.SystemNoticeDialog
import kotlin.jvm.internal.Ref

internal class NoticeDismissListener(private val systemDialog: Ref.ObjectRef<SystemNoticeDialog>) : DialogInterface.OnDismissListener {

    override fun onDismiss(p0: DialogInterface?) {
        object:OnDismissListener{
            override fun onDismiss(p0: Any?) {
                systemDialog.element?.onDiss()
            }
        }.onDismiss(p0)

    }
}
