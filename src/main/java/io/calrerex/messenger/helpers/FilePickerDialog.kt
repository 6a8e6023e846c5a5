/*
 * Shows a single shared dialog that lists DocumentFile entries and passes each selection to a
 * FileSelectionCallback through FilePickerAdapter. getOrCreate and getInstance both return the one
 * lazily created instance, so its dialog field carries over between calls. show does nothing while
 * that dialog is still showing. Otherwise it inflates the layout, shows it on a transparent window
 * and fills the list. The close button and dismiss both close the dialog, and any failure in
 * either is swallowed.
 */
package io.calrerex.messenger.helpers

import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import callbacks.FileSelectionCallback
import androidx.documentfile.provider.DocumentFile
import io.calrerex.messenger.R
import io.calrerex.messenger.adapters.FilePickerAdapter
import app.resources4.ViewIds

class FilePickerDialog private constructor() {
    private var dialog: AlertDialog? = null
    private var adapter: FilePickerAdapter? = null
    fun dismiss() {
        try {
            dialog!!.dismiss()
        } catch (e: Exception) {
        }
    }

    /**
     * A null array throws inside the try, so no dialog appears. An empty array still shows the
     * dialog, with the empty-state text visible.
     */
    fun show(context: Context, documentFiles: Array<DocumentFile>?, listener: FileSelectionCallback) {
        if (dialog != null && dialog!!.isShowing) {
            return
        }
        try {
            val items: ArrayList<DocumentFile> = ArrayList()
            // The entries are copied into a new list, so the adapter holds its own list rather
            // than the caller's array.
            items.addAll(documentFiles!!)
            val builder = AlertDialog.Builder(context)
            val themeInflater = context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val dialogView = themeInflater.inflate(R.layout.my_file_picker_dialog, null)
            builder.setView(dialogView)
            builder.create()
            dialog = builder.show()
            // The window is made transparent so that only the inflated layout's own background is
            // drawn.
            dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val mLayoutManager: RecyclerView.LayoutManager = LinearLayoutManager(context)
            adapter = FilePickerAdapter(context, items, listener)
            dialogView.findViewById<RecyclerView>(ViewIds.fileList)?.setLayoutManager(mLayoutManager)
            dialogView.findViewById<RecyclerView>(ViewIds.fileList)?.setAdapter(adapter)
            if (items.isEmpty()) {
                dialogView.findViewById<TextView>(ViewIds.emptyText)?.setVisibility(View.VISIBLE)
            } else {
                dialogView.findViewById<TextView>(ViewIds.emptyText)?.setVisibility(View.GONE)
            }
            dialogView.findViewById<Button>(ViewIds.closeButton)?.setOnClickListener(View.OnClickListener { dismiss() })
        } catch (e: Exception) {
        }
    }

    companion object {
        private var instance: FilePickerDialog? = null

        /**
         * The instance is created on the first call and reused after that, so it never returns
         * null.
         */
        fun getOrCreate(): FilePickerDialog? {
            if (instance == null) {
                instance = FilePickerDialog()
            }
            return instance
        }

        fun getInstance(): FilePickerDialog? = getOrCreate()
    }
}
