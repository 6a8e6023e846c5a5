/*
 * RecyclerView adapter that shows one row per SegmentItem. Binding styles each row from the item's
 * id, code, message, isOptional and latestAuthenticated. It wires three tap targets: the whole row
 * goes to SegmentClickListener.onMoreDetailListener, the signer button to onAuthSignerClicked, and
 * the latest-authenticated button to onLatestAuthSignerClicked. The adapter keeps the list it was
 * given, so changing or replacing segmentList needs the usual RecyclerView notify call before rows
 * are rebound.
 */
package io.calrerex.messenger.uid.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import listeners.AuthSignersClickListener

import io.calrerex.messenger.R
import io.calrerex.messenger.helpers.DebugLog
import io.calrerex.messenger.models.SharedPreferencesHandler

import callbacks.SegmentClickListener

import segments.SegmentItem

import org.jetbrains.anko.textColorResource

class UidSegmentAdapter(var context: Context, var segmentList: List<SegmentItem>, var listener: SegmentClickListener, var onAuthSignersClickListener: AuthSignersClickListener) : RecyclerView.Adapter<UidSegmentAdapter.SegmentViewHolder>()
{
    /**
     * Built with null instead of the context parameter; the only read here is isFa, which picks
     * the arrow image.
     */
    val memory = SharedPreferencesHandler(null)
    var SEGMENT_TYPE: Int = 1

    /**
     * Views are looked up once per inflated row, so each bind only sets properties and listeners
     * on these fields.
     */
    class SegmentViewHolder(v: View) : RecyclerView.ViewHolder(v) {

        var tv_info_type = v.findViewById<TextView>(R.id.tv_info_type)
        var tv_status = v.findViewById<TextView>(R.id.tv_status)
        var tv_is_Optional = v.findViewById<TextView>(R.id.tv_is_Optional)
        var img_more_detail = v.findViewById<ImageView>(R.id.img_more_detail)
        var v_space = v.findViewById<View>(R.id.v_space)
        var btn_auth_signers = v.findViewById<Button>(R.id.btn_auth_signers)
        var btn_latest_authenticated_layer = v.findViewById<Button>(R.id.btn_latest_authenticated_layer)
    }


        /**
         * No header or footer rows exist, so an adapter position is also a direct index into
         * segmentList.
         */
        override fun getItemCount(): Int
    {
        return segmentList.size
    }

    /**
     * The parameter int is the adapter position. It serves as the list index, and the click
     * listeners capture it at bind time, so it stays accurate only while rows are rebound after
     * the list changes.
     */
    override fun onBindViewHolder(holder: SegmentViewHolder, int: Int) {
        val segment = segmentList[int]


        // Rows whose id is "custom" hide the status and signer button and show an add icon
        // instead of the arrow.
        if(segment.id.equals("custom"))
        {
            // The when on code below still runs for custom rows and sets the signer button's
            // visibility again for every listed code, while tv_status stays GONE because no branch
            // makes it visible.
            holder.tv_status.visibility = View.GONE
            holder.btn_auth_signers.visibility = View.GONE
            holder.img_more_detail.setImageResource(R.mipmap.icon_add_asset)
        }
        else
        {
            holder.tv_status.visibility = View.VISIBLE
            // The arrow image depends on the stored isFa flag: ic_more_detail when true,
            // ic_more_detail_left otherwise.
            if(memory.isFa())
                holder.img_more_detail.setImageResource(R.drawable.ic_more_detail)
            else
                holder.img_more_detail.setImageResource(R.drawable.ic_more_detail_left)
        }
        holder.tv_info_type.text = segment.title

        // isOptional must not be null, because !! throws NullPointerException during binding.
        val isOptional = segment.isOptional !!

        // INVISIBLE keeps the marker's space, so required and optional rows line up the same way.
        if (isOptional) {
            holder.tv_is_Optional.visibility = View.INVISIBLE
        } else {
            holder.tv_is_Optional.visibility = View.VISIBLE
        }

        // Holders are recycled, so each branch resets every property it touches. Only "0" shows
        // and enables the signer button. "-3" disables the whole row and greys its text. A code
        // value not listed here leaves the previous row's state on this holder.
        when (segment.code)
        {
            "0"  ->
            {
                // A null message becomes empty text here; the check after the when then hides
                // tv_status.
                holder.tv_status.text = segment.message ?: ""
                holder.tv_status.setBackgroundResource(R.drawable.bg_corner_green)
                holder.tv_status.textColorResource = R.color.green
                holder.btn_auth_signers.isEnabled = true
                holder.btn_auth_signers.visibility = View.VISIBLE
                holder.itemView.isEnabled=true
                holder.tv_info_type.textColorResource = R.color.colorAccent
                holder.tv_is_Optional.textColorResource = R.color.red
            }
            "-1" ->
            {
                // Codes "-1" and "2" get the same grey style, and "1" and "3" the same orange
                // style; "-3" uses the same grey status but also greys the title and marker.
                holder.tv_status.text = segment.message ?: ""
                holder.tv_status.setBackgroundResource(R.drawable.bg_border_corner_gray)
                holder.tv_status.textColorResource = R.color.textColor
                holder.btn_auth_signers.isEnabled = false
                holder.btn_auth_signers.visibility = View.GONE
                holder.itemView.isEnabled=true
                holder.tv_info_type.textColorResource = R.color.colorAccent
                holder.tv_is_Optional.textColorResource = R.color.red

            }
            "-2" ->
            {
                holder.tv_status.text = segment.message ?: ""
                holder.tv_status.setBackgroundResource(R.drawable.bg_corner_border_red)
                holder.tv_status.textColorResource = R.color.red
                holder.btn_auth_signers.isEnabled = false
                holder.btn_auth_signers.visibility = View.GONE
                holder.itemView.isEnabled=true
                holder.tv_info_type.textColorResource = R.color.colorAccent
                holder.tv_is_Optional.textColorResource = R.color.red

            }
            "-3" ->
            {
                holder.tv_status.text = segment.message ?: ""
                holder.tv_status.setBackgroundResource(R.drawable.bg_border_corner_gray)
                holder.tv_status.textColorResource = R.color.textColor
                holder.btn_auth_signers.isEnabled = false
                holder.btn_auth_signers.visibility = View.GONE
                // A disabled itemView takes touches without running its click listener, so taps on
                // a "-3" row never reach onMoreDetailListener.
                holder.itemView.isEnabled=false
                holder.tv_info_type.textColorResource = R.color.selectorHint
                holder.tv_is_Optional.textColorResource = R.color.selectorHint


            }
            "1"  ->
            {
                holder.tv_status.text = segment.message ?: ""
                holder.tv_status.setBackgroundResource(R.drawable.bg_corner_boarder_orang)
                holder.tv_status.textColorResource = R.color.orange
                holder.btn_auth_signers.isEnabled = false
                holder.btn_auth_signers.visibility = View.GONE
                holder.itemView.isEnabled=true
                holder.tv_info_type.textColorResource = R.color.colorAccent
                holder.tv_is_Optional.textColorResource = R.color.red

            }
            "3" ->
            {
                holder.tv_status.text = segment.message ?: ""
                holder.tv_status.setBackgroundResource(R.drawable.bg_corner_boarder_orang)
                holder.tv_status.textColorResource = R.color.orange
                holder.btn_auth_signers.isEnabled = false
                holder.btn_auth_signers.visibility = View.GONE
                holder.itemView.isEnabled=true
                holder.tv_info_type.textColorResource = R.color.colorAccent
                holder.tv_is_Optional.textColorResource = R.color.red

            }
            "2"  ->
            {
                holder.tv_status.text = segment.message ?: ""
                holder.tv_status.setBackgroundResource(R.drawable.bg_border_corner_gray)
                holder.tv_status.textColorResource = R.color.textColor
                holder.btn_auth_signers.isEnabled = false
                holder.btn_auth_signers.visibility = View.GONE
                holder.itemView.isEnabled=true
                holder.tv_info_type.textColorResource = R.color.colorAccent
                holder.tv_is_Optional.textColorResource = R.color.red

            }

        }
        // This runs after the when, so a null or empty message hides the status whatever code was.
        if (segment.message.isNullOrEmpty())
            holder.tv_status.visibility=View.GONE

        holder.itemView.setOnClickListener {

            // id is force-unwrapped on tap, so a null id throws when clicked, not when bound. A
            // null title is sent as "".
            listener?.onMoreDetailListener(segment.id!!, segment.title ?: "", int)

        }
        holder.btn_auth_signers.setOnClickListener {
            // Logs on every signer-button tap.
            DebugLog.logWithTag("hash","clickeddddd")
            // Unlike the row click, the id is passed as it stands, so a null id reaches the
            // listener.
            onAuthSignersClickListener?.onAuthSignerClicked(segment.id)
        }

        // When latestAuthenticated is null, the button keeps whatever visibility an earlier bind gave this holder.
        segmentList?.get(int)?.latestAuthenticated?.let {
            if(it)
                holder.btn_latest_authenticated_layer?.visibility=View.VISIBLE
            else
                holder.btn_latest_authenticated_layer?.visibility=View.GONE

        }

        // Only the position is passed, so the receiver has to look up the item in its own list,
        // which must match segmentList.
        holder.btn_latest_authenticated_layer.setOnClickListener {
            onAuthSignersClickListener?.onLatestAuthSignerClicked(int)
        }

        try{
            // Only the final position shows the v_space spacer; every other row hides it again,
            // because holders move between positions. With three items, only position 2 shows it.
            if(int==segmentList.size -1){
                holder.v_space.visibility=View.VISIBLE
            }
            else{
                holder.v_space.visibility=View.GONE
            }

        }catch (e:Exception){

        }
    }

    /**
     * The second parameter is the view type, not a position. This adapter doesn't override
     * getItemViewType, so every row inflates uid_segment_item, with attachToRoot false because
     * RecyclerView attaches the view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, position: Int): SegmentViewHolder {

        val v = LayoutInflater
                    .from(parent.context)
                    .inflate(R.layout.uid_segment_item, parent, false)


        return SegmentViewHolder(v)
    }
}
