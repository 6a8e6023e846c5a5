/*
 * Uploads the attachments of a list of ItemForm rows one at a time. uploadAll starts a scan that
 * finds the first row still pending and hands it to a FileUploader. That row's ItemUploadCallback
 * records the returned URL on the row and rescans, so uploads run strictly in sequence until no
 * row is pending and onAllUploaded fires. When a PIN is given, the bytes go through
 * AesCipher.encryptBytes before upload. Failures are reported through onUploaded with a message,
 * and no further row is started.
 */
package io.calrerex.messenger.helpers

import android.app.Activity
import android.os.Build
import eb.AesCipher
import app.upload.FileUploader
import io.calrerex.messenger.R
import io.calrerex.messenger.models.ItemForm
import java.io.File

object ImageUploader {

    interface UploadListener {
        fun onUploaded(url: String)
        fun onAllUploaded()
    }

    /**
     * Bound to one row index. On success it sets that row's imageUplodedID and clears imagePath
     * and dFile, which is what makes the next scan skip the row.
     */
    class ItemUploadCallback(
        private val list: ArrayList<ItemForm>,
        private val index: Int,
        private val listener: UploadListener,
        private val activity: Activity,
        private val pin: String?
    ) : FileUploader.UploadCallback {

        override fun onFailed() {
            listener.onUploaded(activity.getString(R.string.server_error))
        }

        override fun onSuccess(url: String) {
            DebugLog.log("uploaded $url")
            list[index]?.apply {
                imageUplodedID = url
                imagePath = ""
                dFile = null
            }
            ImageUploader.uploadNext(list, listener, activity, pin)
        }

        override fun onError(errMsg: String?) {
            listener.onUploaded(errMsg ?: activity.getString(R.string.server_error))
        }

        override fun onProgress(percent: Int, total: Int, part: String) {}
    }

    /**
     * True if any row has type "3" or "6", whether or not it still has something to upload.
     */
    fun hasUploadableItems(list: ArrayList<ItemForm>): Boolean {
        return list.any {
            it?.type.equals("3") || it?.type.equals("6")
        }
    }

    fun uploadAll(
        list: ArrayList<ItemForm>,
        activity: Activity,
        listener: UploadListener,
        pin: String?
    ) {
        uploadNext(list, listener, activity, pin)
    }

    // Starts the upload of the first pending item; its callback resumes the scan
    private fun uploadNext(
        list: ArrayList<ItemForm>,
        listener: UploadListener,
        activity: Activity,
        pin: String?
    ) {
        // Once an upload has started, hasPending ends the scan at the next row, so only one upload
        // runs at a time.
        var hasPending = false
        for ((index, row) in list.withIndex()) {
            if (hasPending) break

            // A type "3" row is pending when it has a local imagePath and no uploaded id yet.
            if (row?.type.equals("3") &&
                !row?.imagePath.isNullOrEmpty() &&
                row?.imageUplodedID.isNullOrEmpty()
            ) {
                hasPending = true
                uploadItem(list, index, listener, activity, row?.type, pin)
                continue
            }

            // A type "6" row is pending when it has either a dFile or an imagePath and no uploaded
            // id yet.
            if (row?.type.equals("6") &&
                (row?.dFile != null || !row?.imagePath.isNullOrEmpty()) &&
                row?.imageUplodedID.isNullOrEmpty()
            ) {
                DebugLog.log("upload file")
                hasPending = true
                uploadItem(list, index, listener, activity, row?.type, pin)
                continue
            }

            // Fires only when the scan reaches the last row with nothing started. For example,
            // rows [done, done] fire it at index 1, while an empty list never enters the loop and
            // fires nothing.
            if (index == list.size - 1 && !hasPending) {
                listener.onAllUploaded()
            }
        }
    }

    private fun uploadItem(
        list: ArrayList<ItemForm>,
        index: Int,
        listener: UploadListener,
        activity: Activity,
        type: String?,
        pin: String?
    ) {
        // The dFile branch applies only on R and later; on older versions, type "6" rows go
        // through imagePath like type "3".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && type.equals("6")) {
            if (pin.isNullOrEmpty()) {
                FileUploader(list[index]?.dFile, activity).setCallback(
                    ItemUploadCallback(list, index, listener, activity, pin)
                )
            } else {
                try {
                    val inputStream = activity.contentResolver
                        .openInputStream(list[index]?.dFile?.uri!!)
                    // The whole document is read into memory so that it can be encrypted before
                    // upload.
                    val dBytes = inputStream!!.use { it.readBytes() }
                    DebugLog.log("dfile size : ${dBytes.size}")
                    // The encrypted bytes are uploaded, with an empty second argument, in place of
                    // the source document.
                    val encryptedBytes = AesCipher(pin).encryptBytes(dBytes)
                    FileUploader(encryptedBytes, "", activity).setCallback(
                        ItemUploadCallback(list, index, listener, activity, pin)
                    )
                } catch (e: Exception) {
                    // Any read or encryption failure, including a null URI or stream, is reported
                    // as server_error, and the chain stops.
                    DebugLog.log("upload error : ${e.message}")
                    listener.onUploaded(activity.getString(R.string.server_error))
                }
            }
        } else {
            if (pin.isNullOrEmpty()) {
                // imagePath!! throws on null, and this call is outside any try, so that exception
                // reaches the caller of uploadNext.
                FileUploader(File(list[index]?.imagePath!!), activity).setCallback(
                    ItemUploadCallback(list, index, listener, activity, pin)
                )
            } else {
                try {
                    val bytes = AppUtils.readFileBytes(File(list[index]?.imagePath!!))
                    val encryptedBytes = AesCipher(pin).encryptBytes(bytes)
                    FileUploader(encryptedBytes, "", activity).setCallback(
                        ItemUploadCallback(list, index, listener, activity, pin)
                    )
                } catch (e: Exception) {
                    DebugLog.log("Upload Error : ${e.message}")
                    listener.onUploaded(activity.getString(R.string.server_error))
                }
            }
        }
    }
}
