/*
 * Lists the signers of a contract, showing each signer's public key and whether they have signed.
 * A signer counts as signed when signedHash is neither null nor empty, and that one test sets both
 * the status text and whether the verify button shows. Tapping the button sends the signer's hash
 * and key to the VerifyListener, which onVerifyChecked can replace after construction.
 */
package io.calrerex.messenger.uid.pki.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.calrerex.messenger.R
import pki.contract.ContractDetailResponseData.Signer

class PkiContractDetailsAdapter(private var activity: Activity, private var list: List<Signer>?,
                                private var verifyListener: VerifyListener) :
    RecyclerView.Adapter<PkiContractDetailsAdapter.PkiContractDetailViewHolder>() {

    /**
     * Both arguments come straight from the Signer and may be null.
     */
    interface VerifyListener {
        fun onVerifyListen(signedHash: String?, signerPublic: String?)
    }

    override fun getItemCount(): Int {
        // A null list gives zero rows, so onBindViewHolder is then never called.
        return list?.size ?: 0
    }

    fun onVerifyChecked(verifyListener: VerifyListener) {
        this.verifyListener = verifyListener
    }

    override fun onBindViewHolder(holder: PkiContractDetailViewHolder, position: Int) {

        // Safe to assert only because rows exist solely when the list is non-null.
        val item = list?.get(position)!!

        holder.txt_public.text = item.signerPublic
        holder.txt_sign_status.text = if (item.signedHash.isNullOrEmpty()) {
            activity.resources.getString(R.string.pki_verify_waiting)
        } else {
            activity.resources.getString(R.string.pki_verify_signed)
        }

        // For example, a signedHash of "" shows the waiting text and hides the button. GONE also
        // removes the space the button took up.
        if (item.signedHash.isNullOrEmpty()) {
            holder.img_verify_status.visibility = View.GONE
        } else {
            holder.img_verify_status.visibility = View.VISIBLE
        }

        // The lambda reads the verifyListener field when clicked, so a listener set later through
        // onVerifyChecked also applies to rows that are already bound.
        holder.img_verify_status.setOnClickListener {
            verifyListener.onVerifyListen(item.signedHash, item.signerPublic)
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PkiContractDetailViewHolder {

        return PkiContractDetailViewHolder(
            LayoutInflater
                .from(parent.context)
                .inflate(R.layout.pki_contract_detail_item, parent, false)
        )
    }

    class PkiContractDetailViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var txt_public = view.findViewById<TextView>(R.id.tv_public)
        var txt_sign_status = view.findViewById<TextView>(R.id.tv_sign_status)
        var img_verify_status = view.findViewById<Button>(R.id.img_verify_status)
    }


}
