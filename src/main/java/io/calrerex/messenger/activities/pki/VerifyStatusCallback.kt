/*
 * Writes a PDF verification status into the caller's shared ObjectRef, then asks the activity to
 * update the status UI for view v.
 */
package io.calrerex.messenger.activities.pki

import android.view.View
import kotlin.jvm.internal.Ref.ObjectRef

class VerifyStatusCallback(
    private val result: ObjectRef<String>,
    private val activity: PkiContractDetailActivity,
    private val v: View,
) : PkiContractDetailActivity.PdfVerifyListener {
    override fun onVerifyResult(status: String) {
        result.element = status ?: "false"
        activity.updateVerifyStatusUi(status ?: "false", v)
    }

}
