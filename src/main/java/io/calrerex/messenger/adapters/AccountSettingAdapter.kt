/*
 * Displays account settings rows and uses each `AccountInfo.accountIndex` directly as the
 * RecyclerView view type, from 1 to 7. Type 1 uses a header layout titled with `publicKey`. Type 2
 * uses a signer layout with two key and value pairs. Types 3 to 7 share one data layout.
 * `onCreateViewHolder` builds the holder for a type and `onBindViewHolder` branches on the same
 * type, so each cast matches the holder created.
 */
package io.calrerex.messenger.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import io.calrerex.messenger.R
import io.calrerex.messenger.helpers.AccountInfo

import java.util.ArrayList

class AccountSettingAdapter(var context : Context ,var items: ArrayList<AccountInfo>) : RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        // The view type is the item's `accountIndex`. For example, an item with index 2 gets a
        // `SignViewHolder` and the signer layout.
        return items[position].accountIndex
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val mItem = items[position]

        // The branch uses the holder's own view type, which RecyclerView set from
        // `getItemViewType`, so each cast below matches the holder built for that type.
        val vh = holder.itemViewType

        if (vh == Companion.headerType()){
            val m  = holder as HeaderViewHolder
            m.tv_title.text = mItem.publicKey
        }
        else if (vh == Companion.signType()){
            val m = holder as SignViewHolder
            // Signer rows reuse `name` and `address` as the two labels and show `publicKey` and
            // `secret` as their values.
            m.tv_key1.text = mItem.name
            m.tv_key2.text = mItem.address
            m.tv_value1.text = mItem.publicKey
            m.tv_value2.text = mItem.secret
        }
        else if (vh == Companion.dataType()){

            val m = holder as DataViewHolder
            m.tv_key1.text = mItem.name
            m.tv_value1.text = mItem.publicKey

        }
        else if (vh == Companion.flagType()){

            val m = holder as DataViewHolder
            m.tv_key1.text = mItem.name
            m.tv_value1.text = mItem.publicKey

        }
        else if (vh == Companion.thresholderType()){

            val m = holder as DataViewHolder
            m.tv_key1.text = mItem.name
            m.tv_value1.text = mItem.publicKey

        }
        else if (vh == Companion.domainType()){

            val m = holder as DataViewHolder
            // Domain rows hide the label. RecyclerView reuses holders only within one view type,
            // so this hidden label never carries over to data, flag or threshold rows.
            m.tv_key1.visibility = View.GONE
            m.tv_value1.text = mItem.publicKey

        }
        else if (vh == Companion.idType()){

            val m = holder as DataViewHolder
            // Id rows show only the value, exactly as domain rows do.
            m.tv_key1.visibility = View.GONE
            m.tv_value1.text = mItem.publicKey

        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        if (viewType == Companion.headerType()){

            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_header_setting,parent,false)
            return HeaderViewHolder(v)

        }else if (viewType == Companion.signType()){

            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_signer_setting,parent,false)
            return SignViewHolder(v)

        }else if (viewType == Companion.dataType()){

            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_data_setting,parent,false)
            return DataViewHolder(v)

        }
        else if (viewType == Companion.flagType()){

            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_data_setting,parent,false)
            return DataViewHolder(v)

        }
        else if (viewType == Companion.thresholderType()){

            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_data_setting,parent,false)
            return DataViewHolder(v)

        }
        else if (viewType == Companion.domainType()){

            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_data_setting,parent,false)
            return DataViewHolder(v)

        }
        else if (viewType == Companion.idType()){

            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_data_setting,parent,false)
            return DataViewHolder(v)

        }

        // An index outside 1 to 7 still gets a header holder, but no branch in `onBindViewHolder`
        // matches it, so its title is never set.
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_header_setting,parent,false)
        return HeaderViewHolder(v)
    }


    class HeaderViewHolder(v : View) : RecyclerView.ViewHolder(v){

        var tv_title = v.findViewById<TextView>(R.id.tv_title)

    }

    class SignViewHolder(v : View) : RecyclerView.ViewHolder(v){

        var tv_value1 = v.findViewById<TextView>(R.id.tv_value1)
        var tv_value2 = v.findViewById<TextView>(R.id.tv_value2)
        var tv_key1 = v.findViewById<TextView>(R.id.tv_key1)
        var tv_key2 = v.findViewById<TextView>(R.id.tv_key2)

    }

    /**
     * Shared by types 3 to 7. Each type still keeps its own recycled pool because the view types
     * differ.
     */
    class DataViewHolder(v : View) : RecyclerView.ViewHolder(v){

        var tv_value1 = v.findViewById<TextView>(R.id.tv_value1)
        var tv_key1 = v.findViewById<TextView>(R.id.tv_key1)

    }


    /**
     * These constants must equal the `accountIndex` values that callers put in `items`. Each
     * accessor returns its constant, and nothing in this class reassigns them.
     */
    companion object {

        private var TYPE_HEADER = 1
        private var TYPE_SIGN = 2
        private var TYPE_DATA = 3
        private var TYPE_FLAG = 4
        private var TYPE_THRESHOLDER = 5
        private var TYPE_DOMAIN = 6
        private var TYPE_ID = 7

        fun headerType():Int {
            return TYPE_HEADER
        }
        fun signType() :Int {
            return TYPE_SIGN
        }
        fun dataType() : Int {
            return TYPE_DATA
        }
        fun flagType(): Int {
            return TYPE_FLAG
        }
        fun thresholderType(): Int {
            return TYPE_THRESHOLDER
        }
        fun domainType(): Int {
            return TYPE_DOMAIN
        }
        fun idType(): Int {
            return TYPE_ID
        }
    }
}
