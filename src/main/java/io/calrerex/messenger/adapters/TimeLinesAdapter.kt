/*
 * Binds timeline entries to rows of a RecyclerView, using one layout for every entry. Each bind
 * fills the row at that position from items: the creation time is cut down to its date, the title
 * and summary are set, and the image is either loaded through Picasso or cleared. Binding the
 * second-to-last row calls endListener. A click on the row's box reports the position to
 * myItemClickListener.
 */
package io.calrerex.messenger.adapters

import android.content.Context
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.makeramen.roundedimageview.RoundedImageView
import com.squareup.picasso.Picasso

import listeners.EndListener
import listeners.ItemClickListener

import io.calrerex.messenger.R
import io.calrerex.messenger.models.GetTimeLineRequest.GetTimeLineData

import java.text.SimpleDateFormat
import java.util.ArrayList

class TimeLinesAdapter(
    var context: Context,
    var items: ArrayList<GetTimeLineData>,
    private var myItemClickListener: ItemClickListener,
    private var endListener: EndListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * This is the only view type. getItemViewType returns it for every position, so the check in
     * onBindViewHolder always matches.
     */
    val ITEM_TYPE = 1

    override fun getItemCount(): Int {
        return (items.size)
    }

    override fun getItemViewType(position: Int): Int {
        return (ITEM_TYPE)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        if (holder.getItemViewType() == ITEM_TYPE) {
            val viewHolder = holder as ItemViewHolder
            var timeLine = items[i]
            // The parse pattern uses hh, the 12-hour field, but the display keeps only year, month
            // and day joined by dashes, so the time of day never reaches the screen. A new
            // formatter is built on each bind.
            val myFormat = "yyyy-MM-dd hh:mm:ss"
            val sdf = SimpleDateFormat(myFormat)
            // If createdAt does not match the pattern, tv_date is cleared.
            try {
                val d = sdf.parse(timeLine.createdAt)
                viewHolder.tv_date.text = "${DateFormat.format("yyyy", d) as String}-${DateFormat.format("MM", d) as String}-${
                    DateFormat.format(
                        "dd",
                        d
                    ) as String
                }"

            } catch (ex: Exception) {
                viewHolder.tv_date.text = ""
            }
            viewHolder.tv_title.text = timeLine.title
            viewHolder.tv_description.text = timeLine.succinct
            val image_url = timeLine.image
            // With a null or empty URL no load is started and the image view is cleared.
            if (image_url != null && image_url.length > 0) {
                Picasso.with(context).load(image_url).into(viewHolder.imageView);
            } else {
                // Cancelling is needed because rows are recycled. A load started in this view for
                // an earlier entry could otherwise finish and overwrite the cleared image.
                Picasso.with(context).cancelRequest(viewHolder.imageView)
                viewHolder.imageView.setImageDrawable(null)
            }
            // ask for the next page shortly before the end of the list is reached
            if (i == items.size - 2) {
                endListener.endList()
            }
            viewHolder.ll_box.setOnClickListener {
                // i is the position at bind time, captured by the lambda.
                myItemClickListener.onClicked(i)
            }

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v =
            LayoutInflater.from(parent.getContext()).inflate(R.layout.item_timeline, parent, false)
        return ItemViewHolder(v)
    }

    class ItemViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var ll_box = v.findViewById<LinearLayout>(R.id.ll_box)
        var tv_title = v.findViewById<TextView>(R.id.tv_title)
        var imageView = v.findViewById<RoundedImageView>(R.id.imageView)
        var tv_description = v.findViewById<TextView>(R.id.tv_description)
        var tv_date = v.findViewById<TextView>(R.id.tv_date)
    }


}
