/*
 * Lists DocumentFile entries by name, each with an icon picked from the ending of its name. A
 * tapped file is handed, with its index, to a FileSelectionCallback. Every row uses the
 * item_choose_file layout and the same holder.
 */
package io.calrerex.messenger.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.documentfile.provider.DocumentFile
import io.calrerex.messenger.R
import callbacks.FileSelectionCallback

class FilePickerAdapter(
    val context: Context, val list: ArrayList<DocumentFile>?,
    val listener: FileSelectionCallback
) :
    RecyclerView.Adapter<FilePickerAdapter.FilePickerViewHolder>() {

    override fun getItemCount(): Int {
        return if (list != null) {
            list.size
        } else {
            0
        }
    }

    override fun onBindViewHolder(holder: FilePickerViewHolder, i: Int) {
        val name = list?.get(i)
        holder.tv_file_name.text = name?.name ?: ""
        // The icon is chosen from the file name's extension
        name?.takeIf { it.name != null }?.let {
            if (it.name?.lowercase()?.endsWith("pdf")!!) {
                holder.img_type.setImageResource(R.mipmap.pdf_img)
            } else if (it.name?.lowercase()?.endsWith("png")!!) {
                holder.img_type.setImageResource(R.mipmap.image_img)
            } else if (it.name?.lowercase()?.endsWith("jpg")!!) {
                holder.img_type.setImageResource(R.mipmap.image_img)
            } else if (it.name?.lowercase()?.endsWith("jpeg")!!) {
                holder.img_type.setImageResource(R.mipmap.image_img)
            } else if (it.name?.lowercase()?.endsWith("mp3")!!) {
                holder.img_type.setImageResource(R.mipmap.audio_img)
            } else if (it.name?.lowercase()?.endsWith("mp4")!!) {
                holder.img_type.setImageResource(R.mipmap.video_img)
            } else if (it.name?.lowercase()?.endsWith("avi")!!) {
                holder.img_type.setImageResource(R.mipmap.video_img)
            } else if (it.name?.lowercase()?.endsWith("mkv")!!) {
                holder.img_type.setImageResource(R.mipmap.video_img)
            } else {
                holder.img_type.setImageResource(R.mipmap.file_img)
            }
        }
        // The click hands over the DocumentFile bound here, together with the index i it had at
        // bind time.
        holder.itemView?.setOnClickListener {
            listener.onFileSelected(name!!, i)
        }
    }

    /**
     * Every row gets the same layout and holder, whatever the second argument is.
     */
    override fun onCreateViewHolder(parent: ViewGroup, pos: Int): FilePickerViewHolder {
        val view:View =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_choose_file, parent, false)
        return FilePickerViewHolder(view)
    }

    /**
     * Holds the name text and the type icon that onBindViewHolder fills.
     */
    class FilePickerViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var tv_file_name = v.findViewById<TextView>(R.id.tv_file_name)
        var img_type = v.findViewById<ImageView>(R.id.img_type)
    }
}
