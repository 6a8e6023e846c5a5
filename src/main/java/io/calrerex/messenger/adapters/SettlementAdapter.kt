/*
 * Lists settlement entries, one row per model, showing the asset code, the raw amount, a converted
 * value and a checkbox. The converted value is amount times unitPrice, formatted to two decimals
 * through AppUtils.formatDecimal with the AssetRegistry instance. The checkbox writes its state
 * straight back to the model in settleList.
 */
package io.calrerex.messenger.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.calrerex.messenger.R
import io.calrerex.messenger.helpers.AppUtils
import io.calrerex.messenger.helpers.AssetRegistry
import io.calrerex.messenger.models.MySettleModel
import java.math.BigDecimal

class SettlementAdapter(private val context: Context, private var settleList: ArrayList<MySettleModel>) :
    RecyclerView.Adapter<SettlementAdapter.SettlementViewHolder>() {

    override fun getItemCount(): Int {
        return settleList.size
    }

    override fun onBindViewHolder(holder: SettlementViewHolder, i: Int) {
        holder.tv_assetCode1.text = settleList[i].assetCode
        holder.tv_settle.text = settleList[i].amount
        // The value is shown only when unitPrice is non-empty. For example, amount "2.5" and
        // unitPrice "40000" give 100000.0 before formatting. Both strings must parse as numbers,
        // because the BigDecimal calls sit outside the try.
        if (settleList[i].unitPrice != null && !settleList[i].unitPrice.isNullOrEmpty()) {
            val amount = (BigDecimal(settleList[i].amount).multiply(BigDecimal(settleList[i].unitPrice)))
            try {
                val pAmount = AppUtils.formatDecimal(amount.toDouble(), 2, AssetRegistry.getInstance())
                holder.tv_settle_irr.text = pAmount
            } catch (e: Exception) {
                // If formatting throws, the exact product is shown without exponent notation.
                holder.tv_settle_irr.text = amount.toPlainString()
            }
        } else {
            // Blanking the text keeps a recycled row from showing the previous entry's converted
            // value.
            holder.tv_settle_irr.text = ""
        }


        // The selection is stored on the model at the position this row was bound to. A recycled
        // row first drops the listener of its earlier position, then shows this model's selection.
        holder.chk_select.setOnCheckedChangeListener(null)
        holder.chk_select.isChecked = settleList[i].isSelected
        holder.chk_select.setOnCheckedChangeListener { buttonView, isChecked ->
            settleList[i].setSelected(isChecked)
        }
    }


    /**
     * The second argument is the view type. It goes unused because every row uses one layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, pos: Int): SettlementViewHolder {
        val layoutView = LayoutInflater.from(parent.context).inflate(R.layout.item_settle, parent, false)
        return SettlementViewHolder(layoutView)
    }


    class SettlementViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var tv_settle_irr: TextView = v.findViewById(R.id.tv_settle_irr)
        var tv_settle: TextView = v.findViewById(R.id.tv_settle)
        var tv_assetCode1: TextView = v.findViewById(R.id.tv_assetCode1)
        var chk_select: CheckBox = v.findViewById(R.id.chk_select)
    }

}
