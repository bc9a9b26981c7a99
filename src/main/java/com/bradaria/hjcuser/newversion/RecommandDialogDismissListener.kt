/*
 * Routes dismissal of a dialog to onDiss on the RecommendTrainNumberDialog stored in the Ref. The
 * inner pickerview listener is built and called at once, and a null element means nothing runs.
 */
package com.bradaria.hjcuser.newversion

import android.content.DialogInterface
import com.bigkoo.pickerview.listener.OnDismissListener
import com.bradaria.hjcuser.dialogs.RecommendTrainNumberDialog
import kotlin.jvm.internal.Ref

internal class RecommandDialogDismissListener(private val recommendTrainNumberDialog: Ref.ObjectRef<RecommendTrainNumberDialog>) : DialogInterface.OnDismissListener {
    override fun onDismiss(p0: DialogInterface?) {
        object:OnDismissListener{
            override fun onDismiss(p0: Any?) {
                recommendTrainNumberDialog.element?.onDiss()
            }
        }.onDismiss(p0)

    }
}
