/*
 * Forwards a platform dialog dismissal to onDiss on whatever BlacklistedUserTipDialog the shared
 * Ref holds at that moment. The dismissed dialog argument is ignored, and an empty Ref makes the
 * call a no-op.
 */
package com.bradaria.hjcuser.newversion

import android.content.DialogInterface
import com.bigkoo.pickerview.listener.OnDismissListener
import com.bradaria.hjcuser.dialogs.BlacklistedUserTipDialog
import kotlin.jvm.internal.Ref

internal class CheckUserStatusDismissListener(private val tipDialog: Ref.ObjectRef<BlacklistedUserTipDialog>) : DialogInterface.OnDismissListener {
    override fun onDismiss(p0: DialogInterface?) {
        object:OnDismissListener{
            override fun onDismiss(p0: Any?) {
                tipDialog.element?.onDiss()
            }
        }.onDismiss(p0)

    }
}
