/*
 * Lists layer signers in a RecyclerView, where each row shows a signature, its formatted time and
 * a signer name, with a copy button and an expand toggle. onCreateViewHolder inflates a row, and
 * LayerViewHolder looks up its views once; onBindViewHolder fills the text and wires the click
 * handlers. Expanding a row decodes that row's signature as a Base64 CMS structure and writes the
 * subject fields of the signer certificate into the detail views. Collapsing only swaps visibility
 * back. Parsing runs on each expand, not at bind time, so rows that are never opened never decode
 * their signature.
 */
package io.calrerex.messenger.adapters

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.bouncycastle.cert.X509CertificateHolder
import org.bouncycastle.cms.CMSSignedData
import encoding.Base64Utils
import io.calrerex.messenger.R
import io.calrerex.messenger.helpers.AppUtils
import io.calrerex.messenger.models.SharedPreferencesHandler
import io.calrerex.messenger.models.layersSigners.GetLayersSignersRequestModel
import io.calrerex.messenger.views.ToastUtils
import org.bouncycastle.asn1.x509.X509Name
import org.bouncycastle.jce.PrincipalUtil
import org.bouncycastle.jce.provider.X509CertificateObject
import org.bouncycastle.util.Selector

/**
 * list may be null, which getItemCount treats as empty; context is used for inflation, resources,
 * the clipboard service and toasts.
 */
class LayerSignersAdapter(
    var context: Context,
    var list: List<GetLayersSignersRequestModel.Layer.AuthSignData>?
) : RecyclerView.Adapter<LayerSignersAdapter.LayerViewHolder>() {
    /**
     * Puts hash on the system clipboard as plain text with kind as the clip label, then shows a
     * toast with the copied string and a success icon.
     */
    private fun copyAddressToClipBoard(hash: String, kind:String){
        val clipboard =
            context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText(kind, hash)
        clipboard.setPrimaryClip(clip)
        ToastUtils.showWithIcon(
            context,
            context.resources.getString(R.string.copied),
            R.drawable.copy_success
        )
    }

    // Shows the subject fields of each signer's certificate found in the Base64 CMS signature
    @SuppressLint("SetTextI18n")
    private fun extractCertificate(data:String, holder:LayerViewHolder){
        // The signature text is turned into UTF-8 bytes and Base64-decoded to get the bytes
        // CMSSignedData parses; a bad encoding or structure throws here, and the catch in the
        // view_top click handler receives it.
        val bb = data.toByteArray(Charsets.UTF_8)
        val bytes = Base64Utils.decode(bb)
        val cms = CMSSignedData(bytes)
        val certStore = cms.certificates
        val signerStore = cms.signerInfos
        // Every signer writes into the same seven views, so with several signers the values left
        // showing are those of the last one; with no signers the views keep whatever text they
        // already had.
        signerStore.signers.forEach { signer ->
            val x509 =
                certStore.getMatches(signer.sid as Selector<X509CertificateHolder>)
                    .first() as X509CertificateHolder
            // The holder is converted to a JCE certificate only to read its subject as an
            // X509Name, whose getValues returns every value of one attribute.
            val x500name = PrincipalUtil.getSubjectX509Principal(X509CertificateObject(x509.toASN1Structure()))
            // Each field is read in its own try so one missing attribute does not skip the rest; a
            // field that fails is cleared.
            try {
                val me = x500name.getValues(X509Name.CN)
                // Only the first value is shown; an absent attribute gives an empty result, so [0]
                // throws and the catch clears that view.
                holder.tv_cert_name.text = me[0].toString()
            }catch (e:Exception){ holder.tv_cert_name.text = "" }
            try {
                val org = x500name.getValues(X509Name.O)
                holder.tv_cert_org.text = org[0].toString()
            }catch (e:Exception){ holder.tv_cert_org.text = "" }
            try {
                val orgu = x500name.getValues(X509Name.OU)
                holder.tv_cert_unit.text = orgu[0].toString()
            }catch (e:Exception){ holder.tv_cert_unit.text = "" }
            try {
                val c = x500name.getValues(X509Name.C)//country
                holder.tv_cert_country.text = c[0].toString()
            }catch (e:Exception){ holder.tv_cert_country.text = "" }
            try {
                val l = x500name.getValues(X509Name.L)//local
                holder.tv_cert_local.text = l[0].toString()
            }catch (e:Exception){ holder.tv_cert_local.text = "" }
            try {
                val s = x500name.getValues(X509Name.ST)
                holder.tv_cert_city.text = s[0].toString()
            }catch (e:Exception){ holder.tv_cert_city.text = "" }
            try {
                val e = x500name.getValues(X509Name.EmailAddress)//Email
                holder.tv_cert_email.text = e[0].toString()
            }catch (e:Exception){ holder.tv_cert_email.text = "" }
        }
    }

    override fun getItemCount(): Int {
        // A null list gives zero rows, so no position is bound.
        return if(list == null) 0 else list!!.size
    }

    /**
     * view_top and view_down are the expand and collapse controls, and ll_parent is the detail
     * panel they toggle.
     */
    class LayerViewHolder(view:View) : RecyclerView.ViewHolder(view) {
        var tv_name = view.findViewById<TextView>(R.id.tv_name_auuth)
        var tv_signature = view.findViewById<TextView>(R.id.tv_signature)
        var tv_date = view.findViewById<TextView>(R.id.tv_datetime)
        var img_copy = view.findViewById<ImageView>(R.id.img_copy)
        var view_top = view.findViewById<ImageView>(R.id.view_c_top)
        var view_down = view.findViewById<ImageView>(R.id.view_c_down)
        var tv_cert_name = view.findViewById<TextView>(R.id.tv_c_name)
        var tv_cert_country = view.findViewById<TextView>(R.id.tv_c_country)
        var tv_cert_city = view.findViewById<TextView>(R.id.tv_c_city)
        var tv_cert_local = view.findViewById<TextView>(R.id.tv_c_local)
        var tv_cert_email = view.findViewById<TextView>(R.id.tv_c_email)
        var tv_cert_org = view.findViewById<TextView>(R.id.tv_c_org)
        var tv_cert_unit = view.findViewById<TextView>(R.id.tv_c_org_unit)
        var ll_parent = view.findViewById<LinearLayout>(R.id.ll_parent)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: LayerViewHolder, position: Int) {
        // A missing signature or name shows as empty text, but a missing datetime leaves tv_date
        // as it was, so a recycled row can keep an earlier date.
        val item = list?.get(position)

        holder.tv_signature.text = item?.signature?: ""
        item?.datetime?.let {
            holder.tv_date.text = AppUtils.formatDate(it, SharedPreferencesHandler(null).isFa())
        }
        holder.tv_name.text = item?.name?: ""

        // The listeners capture this bind's item, and each rebind replaces them, so a recycled row
        // acts on its current item.
        holder.img_copy.setOnClickListener {
            copyAddressToClipBoard(item?.signature!!, "امضا")
        }
        // Expanding hides the expand control, shows the panel and collapse control, then parses
        // the certificate; any parsing failure clears all seven fields so a previous row's values
        // are not left showing.
        holder.view_top.setOnClickListener {
            holder.view_top.visibility = View.GONE
            holder.ll_parent.visibility = View.VISIBLE
            holder.view_down.visibility = View.VISIBLE
            try { extractCertificate(item?.signature!!,holder) } catch (e: Exception) {
                listOf(holder.tv_cert_name, holder.tv_cert_org, holder.tv_cert_unit, holder.tv_cert_country,
                        holder.tv_cert_local, holder.tv_cert_city, holder.tv_cert_email).forEach { it.text = "" }
            }
        }
        // Collapsing only restores visibility; the parsed fields stay set until the next expand
        // overwrites them.
        holder.view_down.setOnClickListener {
            holder.view_down.visibility = View.GONE
            holder.ll_parent.visibility = View.GONE
            holder.view_top.visibility = View.VISIBLE
        }
    }

    /**
     * attachToRoot is false because RecyclerView adds the row to the parent itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LayerViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_layers_signers, parent,
            false)
        return LayerViewHolder(itemView)
    }


}
