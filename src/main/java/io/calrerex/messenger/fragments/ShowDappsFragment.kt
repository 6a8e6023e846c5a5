/*
 * Shows a list of dapps fetched from the wallet API and runs a QR-driven PDF register-and-sign
 * flow. The fetched categories are flattened by convertDapps into header, VIP and normal rows held
 * in dappsList, which backs the adapter, and tapping a row opens DAppsActivity. Scanned QR content
 * is hex-decoded and parsed as JSON, and content that fails to decode or parse is opened in
 * DAppsActivity as a QR URL instead. A sign request goes in order through signData, the
 * confirmation dialog, a PIN activity started for result, MessageSigner and finally
 * PdfSigner.signPdf. signData and dialogSign carry the pending request and its dialog across these
 * asynchronous steps.
 */
package io.calrerex.messenger.fragments

import scanner.QrScanner
import encoding.HexEncoder
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.network.WalletApiClient
import app.resources4.PdfSigner
import app.webbridge.MessageSigner
import json.JsonRequestBody
import listeners.DappsClickListener
import callbacks.DappsListCallback
import io.calrerex.messenger.R
import io.calrerex.messenger.activities.WalletManagerActivity
import io.calrerex.messenger.activities.dapps.DAppsActivity
import io.calrerex.messenger.adapters.DappsAdapter
import io.calrerex.messenger.helpers.AppUtils
import io.calrerex.messenger.models.RegisterSabteManResponse
import io.calrerex.messenger.models.dapps.DappsCategoryModel
import io.calrerex.messenger.models.dapps.DappsForAdapter
import io.calrerex.messenger.models.socket.dappsList.DappsModel
import io.calrerex.messenger.views.ToastUtils

class ShowDappsFragment : Fragment(), DappsClickListener {

    /**
     * Assigned in onCreateView before setupUI and the list request run, and every helper looks its
     * views up through it, so no helper may run before that point.
     */
    lateinit var fragmentView: View
    /**
     * Created in setupUI; convertDapps reads its row-type constants, so list loading must happen
     * after setupUI.
     */
    lateinit var adapter: DappsAdapter
    /**
     * The adapter receives this instance in setupUI, and loadAppsList only clears and refills it
     * before notifying the adapter, so the reference must not be reassigned.
     */
    private var dappsList = arrayListOf<DappsForAdapter>()
    /**
     * Evaluated once when the fragment is constructed and passed as the environment to
     * getDappsList.
     */
    var network: String = if (AppUtils.isLive()) "live" else "test"
    /**
     * The pending sign request, set either straight from a scanned sign QR or from the registerPdf
     * result. It must stay set through the PIN round trip, because sabteManSend reads pdf_id,
     * user_id and uuid from it with non-null assertions.
     */
    var signData: RegisterSabteManResponse? = null
    /**
     * Tells the PIN result apart in onActivityResult; every other request code is handed to
     * QrScanner.parseResult.
     */
    private var REQUEST_PIN_SIGN_DATA = 3853
    /**
     * Kept so that the allow and deny buttons and both signPdf callbacks can dismiss the same
     * dialog.
     */
    var dialogSign: AlertDialog? = null

    companion object {
        fun newInstance() = ShowDappsFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        activity?.window?.statusBarColor = resources.getColor(R.color.colorPrimaryDark)
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity?.window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        // setupUI must run before getDappsListRequest, because a response handled by loadAppsList
        // needs the adapter to exist.
        fragmentView = inflater.inflate(R.layout.fragment_show_dapps, container, false)
        setupUI()
        getDappsListRequest()
        return fragmentView
    }

    /**
     * Copies the tapped row into a DappsModel, replacing null fields with "", false or 0.
     * project_id is always null.
     */
    override fun onDappsClicked(position: Int) {
        val dapps = DappsModel(
            project_id = null,
            title = dappsList[position].title ?: "",
            logo = dappsList[position].logo ?: "",
            url = dappsList[position].url ?: "",
            is_vip = dappsList[position].is_vip ?: false,
            image = dappsList[position].image ?: "",
            index = dappsList[position].index ?: 0
        )
        // Skips navigation when the fragment is no longer attached to a context.
        context?.let {
            startActivity(
                DAppsActivity.newIntent(
                    requireContext(),
                    dapps
                )
            )
        }
    }

    /**
     * The spinner shown here is hidden by loadAppsList on success or by the failure branch. Both
     * branches switch to the UI thread and do nothing once the context is gone. On failure the
     * toast shows lastError, or the server_error string when lastError is null.
     */
    private fun getDappsListRequest() {
        fragmentView.findViewById<ProgressBar>(R.id.loadingDappsList).visibility = View.VISIBLE
        WalletApiClient.getInstance(requireContext()).getDappsList(network, object: DappsListCallback {
            override fun onResult(isSuccess: Boolean, dappsList: ArrayList<DappsCategoryModel>?, lastError: String?) {
                if (isSuccess)
                    activity?.runOnUiThread {
                        if (context != null) {
                            loadAppsList(dappsList)
                        }
                    }
                else
                    activity?.runOnUiThread {
                        if (context != null){
                            fragmentView.findViewById<ProgressBar>(R.id.loadingDappsList).visibility = View.GONE
                            ToastUtils.showToast(context!!,
                                lastError ?: context?.resources?.getString(R.string.server_error))
                        }
                    }
            }
        })
    }

    /**
     * A null category list gives an empty dappsList, so the empty-list text is shown and the
     * adapter is still notified.
     */
    private fun loadAppsList(dappsList: ArrayList<DappsCategoryModel>?) {
        fragmentView.findViewById<ProgressBar>(R.id.loadingDappsList).visibility = View.GONE
        this.dappsList.clear()
        dappsList?.let { this.dappsList.addAll(convertDapps(it)) }

        if (this.dappsList.isEmpty())
            fragmentView.findViewById<TextView>(R.id.txtEmptyList).visibility = View.VISIBLE
        else
            fragmentView.findViewById<TextView>(R.id.txtEmptyList).visibility = View.GONE

        adapter.notifyDataSetChanged()
    }

    /**
     * Sorts the categories, and the dapps inside each one, in place by index using Kotlin's
     * sortBy, which orders null indexes first. Each category then emits its header row, when the
     * header is non-null, followed by its dapp rows. Example: category index 2 {header B, dapps [1
     * vip]} and category index 1 {header A, dapps [3, 0]} give rows A, 0, 3, B, 1(vip).
     */
    private fun convertDapps(dappsList: ArrayList<DappsCategoryModel>): ArrayList<DappsForAdapter> {
        val resultList = arrayListOf<DappsForAdapter>()
        //sort category index
        dappsList.sortBy { it.index }
        for (category in dappsList) {
            category.header?.let {
                resultList.add(
                    DappsForAdapter(null, null, null, null, null, null, type = adapter.type_header, header = it)
                )
            }
            //sort dapps inside category
            category.dapps?.sortBy { it.index }
            category.dapps?.forEach {
                // is_vip is nullable, so both null and false produce a normal row.
                if (it.is_vip == true)
                    resultList.add(
                        DappsForAdapter(
                            it.index,
                            it.title,
                            it.logo,
                            it.url,
                            it.is_vip,
                            it.image,
                            type = adapter.type_vip, header = null
                        )
                    )
                else
                    resultList.add(
                        DappsForAdapter(
                            it.index,
                            it.title,
                            it.logo,
                            it.url,
                            it.is_vip,
                            it.image,
                            type = adapter.type_normal, header = null
                        )
                    )
            }
        }
        return resultList
    }

    private fun setupUI() {

        activity?.window?.statusBarColor = resources.getColor(R.color.colorPrimaryDark)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity?.window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        // The adapter shares dappsList, and the layout manager is a default vertical
        // LinearLayoutManager.
        adapter = DappsAdapter(requireContext(), dappsList, this)
        fragmentView.findViewById<RecyclerView>(R.id.dappsList).layoutManager =
            LinearLayoutManager(activity)
        fragmentView.findViewById<RecyclerView>(R.id.dappsList).adapter = adapter
        listeners()
    }

    private fun listeners() {
        fragmentView.findViewById<ImageButton>(R.id.btnDappsQrCode).setOnClickListener {
            initiateScan()
        }
    }

    /**
     * Scans QR codes only, with the beep off. The result comes back to the else branch of
     * onActivityResult.
     */
    private fun initiateScan() {
        QrScanner.from(this)
            .setBeepEnabled(false)
            .setFormat("QR_CODE")
            .start()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The PIN activity returning RESULT_OK authorises signing. The hex hash in signData is
        // decoded to bytes, signed with MessageSigner, and the resulting string is sent via
        // sabteManSend. A cancelled PIN or a null hash does nothing.
        if (requestCode == REQUEST_PIN_SIGN_DATA) {
            if (resultCode == Activity.RESULT_OK) {
                signData?.hash?.let {
                    context?.let { ctx ->
                        val payload = MessageSigner.signBytes(
                            ctx,
                            HexEncoder.decode(it)
                        )
                        sabteManSend(payload)
                    }
                }
            }
        } else {
            // A null result means the request code did not belong to the scanner, and null
            // contents mean the user cancelled the scan.
            val result = QrScanner.parseResult(requestCode, resultCode, data)
            if (result != null) {
                if (result.contents == null)
                    ToastUtils.showToast(context, context?.resources?.getString(R.string.scan_canceled))
                else {

                    val url = result.contents
                    if (context != null) {
                        // The content is hex-decoded, read as UTF-8 and parsed as JSON. If any of
                        // these steps throws, the catch opens the raw content as a QR URL in
                        // DAppsActivity. Valid JSON with no type field, or with a type matching
                        // neither action, is ignored.
                        try {
                            val bytes = HexEncoder.decode(url)
                            val isJson = String(bytes, Charsets.UTF_8)
                            val jsonObject = JsonRequestBody(isJson)
                            if (jsonObject.has("type")) {
                                val type = jsonObject.getString("type")
                                // A register request still needs a server round trip through
                                // sabteManRegister before any signing dialog appears.
                                if (type == PdfSigner.getRegisterAction()) {
                                    val userId =
                                        jsonObject.getString("user_id")
                                    val pdfId =
                                        jsonObject.getString("pdf_id")
                                    val registerUrl =
                                        jsonObject.getString("url")
                                    sabteManRegister(userId, pdfId, registerUrl)
                                } else if (type == PdfSigner.getSignAction()) {
                                    val userId =
                                        jsonObject.getString("user_id")
                                    val pdfId =
                                        jsonObject.getString("pdf_id")
                                    val hash =
                                        jsonObject.getString("hash")
                                    val uuid =
                                        jsonObject.getString("uuid")
                                    val signUrl =
                                        jsonObject.getString("url")
                                    signData = RegisterSabteManResponse(hash, pdfId, userId, uuid, signUrl)
                                    showDialogSignHash(signData)
                                }
                            }
                        } catch (e: Exception) {
                            startActivity(DAppsActivity.newQrIntent(requireContext(), url))
                        }
                    }
                }
            }
        }
    }

    /**
     * On success the server's result becomes signData, and its url is overwritten with the URL
     * from the QR so that the dialog shows where the request came from. On failure the server's
     * error is toasted.
     */
    private fun sabteManRegister(userId: String, pdfId: String, registerUrl: String) {
        fragmentView.findViewById<ProgressBar>(R.id.loadingDappsList).visibility =
            View.VISIBLE
        activity?.let {
            PdfSigner.registerPdf(it, pdfId, userId, callback = { isSuccess, result, lastError ->
                if (isSuccess) {
                    activity?.runOnUiThread {
                        // Re-checked after the thread switch so that a detached fragment does not
                        // touch its views.
                        if (activity != null) {
                            fragmentView.findViewById<ProgressBar>(R.id.loadingDappsList).visibility =
                                View.GONE
                            signData = result
                            signData?.url = registerUrl
                            showDialogSignHash(signData)
                        }
                    }
                } else {
                    activity?.runOnUiThread {
                        if (activity != null) {
                            fragmentView.findViewById<ProgressBar>(R.id.loadingDappsList).visibility =
                                View.GONE
                            ToastUtils.showToast(activity, lastError)
                        }
                    }
                }
            })
        }
    }

    /**
     * The dialog is not cancelable, so only allow or deny close it. The transparent window
     * background lets the layout's own background show. It displays the request URL and the hash
     * to be signed. Allow starts the PIN activity for REQUEST_PIN_SIGN_DATA and dismisses the
     * dialog, and signing continues in onActivityResult. Deny only dismisses the dialog and leaves
     * signData as it is.
     */
    private fun showDialogSignHash(result: RegisterSabteManResponse?) {
        activity?.let { fragmentActivity ->
            val dialogBuilder = AlertDialog.Builder(fragmentActivity)
            val inflater: LayoutInflater =
                fragmentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val dialogView: View =
                inflater.inflate(R.layout.dialog_dapps_request_not_transaction, null)
            dialogBuilder.setView(dialogView)
            dialogBuilder.create()
            dialogSign = dialogBuilder.show()
            dialogSign?.setCancelable(false)
            dialogSign?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            dialogView?.findViewById<TextView>(R.id.tv_dialog_request_url)?.text = result?.url ?: ""
            dialogView?.findViewById<TextView>(R.id.tv_dialog_request_data)
                ?.setMovementMethod(ScrollingMovementMethod())
            dialogView?.findViewById<TextView>(R.id.tv_dialog_request_title)
                ?.setText(getString(R.string.request_sign_data))
            dialogView?.findViewById<TextView>(R.id.tv_dialog_request_risk)
                ?.setText(getString(R.string.risk_medium))
            dialogView?.findViewById<TextView>(R.id.tv_dialog_request_desc)
                ?.setText(getString(R.string.request_sign_data_desc))
            dialogView?.findViewById<TextView>(R.id.tv_dialog_request_data)?.text =
                "${resources.getString(R.string.data_to_be_sign)}\n${result?.hash}"

            dialogView?.findViewById<Button>(R.id.btn_dialog_allow)?.setOnClickListener {
                val intent = WalletManagerActivity.newPinIntent(
                    fragmentActivity
                )
                startActivityForResult(
                    intent,
                    REQUEST_PIN_SIGN_DATA
                )
                dialogSign?.dismiss()
            }

            dialogView?.findViewById<Button>(R.id.btn_dialog_deny)?.setOnClickListener {
                dialogSign?.dismiss()
            }
        }
    }

    /**
     * The non-null assertions throw if signData or any of pdf_id, user_id or uuid is null. On
     * success the dialog is dismissed and onBackPressed leaves the screen. On failure the error is
     * toasted and the dialog dismissed while the screen stays open.
     */
    private fun sabteManSend(signedHash: String) {
        fragmentView.findViewById<ProgressBar>(R.id.loadingDappsList).visibility =
            View.VISIBLE
        activity?.let {
            PdfSigner.signPdf(
                it,
                pdf_id = signData?.pdf_id!!,
                user_id = signData?.user_id!!,
                uuid = signData?.uuid!!,
                signature = signedHash,
                callback = { isSuccess, result, lastError ->
                    if (isSuccess) {
                        activity?.runOnUiThread {

                            // Guards the view and toast updates against a fragment that detached
                            // while the request was in flight.
                            if (activity != null) {
                                fragmentView.findViewById<ProgressBar>(R.id.loadingDappsList).visibility =
                                    View.GONE
                                ToastUtils.showSuccess(
                                    activity as Activity, getString(
                                        R.string.pdf_signed
                                    )
                                )
                                dialogSign?.dismiss()
                                activity?.onBackPressed()
                            }
                        }
                    } else {
                        activity?.runOnUiThread {
                            if (activity != null) {
                                fragmentView.findViewById<ProgressBar>(R.id.loadingDappsList).visibility =
                                    View.GONE
                                ToastUtils.showToast(activity, lastError)
                                dialogSign?.dismiss()
                            }
                        }
                    }
                })
        }
    }

}
