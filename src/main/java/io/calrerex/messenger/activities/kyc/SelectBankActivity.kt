/*
 * Lets the user pick a bank and branch and enter a count, then sends their collected KYC data to
 * that branch encrypted and signed. Bank names load on start; selecting a bank fetches its
 * branches and fills the second spinner in Farsi or English per the stored preference. Send runs
 * only after a PIN check comes back with RESULT_OK; then `Con` sets up two `CurveEncryption`
 * objects, one from the user's keys and one from the branch public key. Each reports through its
 * `Checker`. Once both succeed, `sendRequest` chains `requestKYC`, `requestNonce` and
 * `addTracking`, and on success restarts `WalletActivity`.
 */
package io.calrerex.messenger.activities.kyc

import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.jaredrummler.materialspinner.MaterialSpinner

import io.calrerex.messenger.R
import io.calrerex.messenger.WalletApplication
import io.calrerex.messenger.activities.WalletActivity
import io.calrerex.messenger.activities.WalletManagerActivity
import io.calrerex.messenger.helpers.curve.CurveEncryption
import io.calrerex.messenger.helpers.curve.StellarSigner
import io.calrerex.messenger.helpers.kyc_holders.Address_Segment
import io.calrerex.messenger.helpers.kyc_holders.BankInformation_Segment
import io.calrerex.messenger.helpers.kyc_holders.BirthCertificate_Segment
import io.calrerex.messenger.helpers.kyc_holders.BirthCertificationImage_Segment
import io.calrerex.messenger.helpers.kyc_holders.Datum
import io.calrerex.messenger.helpers.kyc_holders.FederationInfo_Segment
import io.calrerex.messenger.helpers.kyc_holders.IdentityCardImage_Segment
import io.calrerex.messenger.helpers.kyc_holders.Passport_Image_Segment
import io.calrerex.messenger.helpers.kyc_holders.Passport_Segment
import io.calrerex.messenger.helpers.kyc_holders.SignatureImage_Segment
import io.calrerex.messenger.helpers.kyc_holders.Stock_Segment
import io.calrerex.messenger.helpers.kyc_holders.Tax_Segment
import io.calrerex.messenger.helpers.kyc_holders.services.Checker
import io.calrerex.messenger.models.SharedPreferencesHandler
import io.calrerex.messenger.remote.CalrerexInterfaces.AddTrackingCallback
import io.calrerex.messenger.remote.CalrerexInterfaces.BankCallback
import io.calrerex.messenger.remote.CalrerexInterfaces.BranchCallback
import io.calrerex.messenger.remote.CalrerexInterfaces.RequestKycCallback
import io.calrerex.messenger.remote.CalrerexInterfaces.RequestNonceCallback
import io.calrerex.messenger.remote.CalrerexRequestHandler
import io.calrerex.messenger.utils.AccountUtils
import io.calrerex.messenger.views.MyToast

import ir.bamboosoft.stellarsdk.sdk.StrKey

import kotlinx.android.synthetic.main.activity_select_bank.*

import org.json.JSONObject

class SelectBankActivity : AppCompatActivity() {

    /**
     * Set only by `checker` and `checkerBank` once key setup succeeds, and cleared by
     * `createData`; `sendRequest` needs both true.
     */
    var isMyKeyOk: Boolean = false
    var isbankKeyOk: Boolean = false

    /**
     * These are companion (static) fields so the nested `Con` class, which holds no reference to
     * the activity, can reach them; `initUi` assigns both before any other use.
     */
    companion object {
        lateinit var curveEncryption: CurveEncryption
        lateinit var curveEncryptionBank: CurveEncryption
    }

    /**
     * Bank entries in the order shown in `spinner`, so a spinner position indexes this list
     * directly; `listB` does the same for branches and `spinner_branch`.
     */
    var list: ArrayList<Datum> = ArrayList()
    var listB: ArrayList<io.calrerex.messenger.helpers.kyc_holders.services.Datum> = ArrayList()
    var context: Context = this
    var memory: SharedPreferencesHandler = SharedPreferencesHandler(context);
    /**
     * -1 means nothing chosen; the send handler refuses to go on while either index is -1.
     */
    var bankSelected = -1;
    var branchSelected = -1;
    /**
     * Holds the validated count between the tap on send and the PIN result, since
     * `onActivityResult` has no other access to the text field.
     */
    var kycNumber: String = "";

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_bank)
        initUi()
        listeners()
        getBankList()

    }

    /**
     * Only a `REQUEST_SKYC` result with `RESULT_OK` starts the send; a cancelled or failed PIN
     * check leaves everything as it was.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            RequestCode.REQUEST_SKYC.ordinal -> {
                when (resultCode) {
                    RESULT_OK -> {
                        createData(kycNumber)
                    }
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // The PIN screen from `btn_send` pauses this activity, so the branch key is dropped here
        // and rebuilt by `createData` when the result comes back.
        curveEncryptionBank.publicKeyCurve = null
    }

    private fun listeners() {
        spinner.setOnItemSelectedListener(object : MaterialSpinner.OnItemSelectedListener<Any> {
            override fun onItemSelected(view: MaterialSpinner?, position: Int, id: Long, item: Any?) {
                // Changing the bank reloads the branches. Until that reply arrives, no branch is
                // selected, so send is refused.
                bankSelected = position
                branchSelected = -1
                getBranch(list[position].bankCode)
            }
        })
        spinner_branch.setOnItemSelectedListener(object :
            MaterialSpinner.OnItemSelectedListener<Any> {
            override fun onItemSelected(view: MaterialSpinner?, position: Int, id: Long, item: Any?) {
                branchSelected = position
            }
        })

        btn_send.setOnClickListener {
            val value = etv_NumberOfKyc.text.toString()
            // Examples: an empty field shows `enter_all_data`; "abc" makes `toInt` throw and is
            // caught as `invalidData`; "0" or "-2" fails the check below; "3" is kept as
            // `kycNumber`.
            if (value.isNotEmpty() && bankSelected != -1 && branchSelected != -1) {
                try {
                    if (value.toInt() > 0) {
                        kycNumber = value;
                        // The PIN check comes first, and `createData` runs only from
                        // `onActivityResult`.
                        startActivityForResult(
                            WalletManagerActivity.verifyPin(it.context),
                            RequestCode.REQUEST_SKYC.ordinal
                        )
                    } else {
                        MyToast.showMessage(context, getString(R.string.invalidData))
                    }
                } catch (e: Exception) {
                    MyToast.showMessage(context, getString(R.string.invalidData))
                }
            } else {
                MyToast.showMessage(context, getString(R.string.enter_all_data))
            }
        }
    }

    /**
     * Starts key setup for one send, using the branch chosen at that moment.
     */
    private fun createData(value: String) {
        Log.i("covert", "1")
        loader.visibility = View.VISIBLE
        // Clearing both flags and the branch key means a leftover success from an earlier attempt
        // cannot satisfy `sendRequest`.
        curveEncryptionBank.publicKeyCurve = null;
        isMyKeyOk = false
        isbankKeyOk = false
        // `Con` is built here on the main thread, so its `Handler` is bound to the main looper.
        val con = Con(context, checker, checkerBank)
        // The branch public key is the one argument; `Con` reads it as `value[0]`.
        con.execute(listB[branchSelected].branchPublic)
    }

    private fun initUi() {
        // The light status bar flag needs API 23 or later.
        if (Build.VERSION.SDK_INT >= 23) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        setSupportActionBar(toolBar_bank)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        tv_title?.text = getString(R.string.pleasechooseYourTargetAuthenticator)
        // Both encryption objects are created fresh on each `onCreate` and replace any earlier
        // companion values.
        curveEncryption = CurveEncryption(context)
        curveEncryptionBank = CurveEncryption(context)
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    private fun getBankList() {
        // The send button stays unclickable until the first bank's branches have loaded, a load
        // fails or no bank comes back.
        btn_send.isClickable = false
        loader.visibility = View.VISIBLE
        // The reply is applied on the same callback that hides the loader, so the spinner items
        // and `list` change together.
        CalrerexRequestHandler.getInstance(context).getBanks(object : BankCallback {
            override fun banckCallback(status: Boolean, message: String?, data: MutableList<Datum>?) {
                loader.visibility = View.GONE
                if (status) {
                    list.clear()
                    // Relies on data being non-null whenever status is true. An empty list
                    // selects no bank.
                    list.addAll(data!!)
                    // Both name lists are built in one pass so either language keeps the same
                    // positions as `list`.
                    var listFa = mutableListOf<String>()
                    var listEn = mutableListOf<String>()

                    for (item in list) {
                        listFa.add(item.bankNameFa)
                        listEn.add(item.bankNameEn)
                    }

                    // Only the display language changes; the selection still maps through `list`.
                    if (memory.isFa()) {
                        spinner.setItems(listFa)
                    } else {
                        spinner.setItems(listEn)
                    }

                    // The first bank is chosen by default and its branches are requested at once,
                    // so the form starts filled in.
                    if (list.isNotEmpty()) {
                        bankSelected = 0
                        getBranch(list[bankSelected].bankCode)
                    } else {
                        btn_send.isClickable = true
                    }
                } else {
                    MyToast.showMessage(context, message)
                    btn_send.isClickable = true
                }
            }
        })
    }

    /**
     * Called both for the default first bank and on each bank change; the reply replaces `listB`
     * completely.
     */
    private fun getBranch(value: String) {
        loader.visibility = View.VISIBLE
        CalrerexRequestHandler.getInstance(context).getBranch(value, object :
            BranchCallback {
            override fun branchCallback(
                status: Boolean,
                message: String?,
                data: MutableList<io.calrerex.messenger.helpers.kyc_holders.services.Datum>?
            ) {
                loader.visibility = View.GONE
                if (status) {
                    listB.clear()
                    // Relies on `data` being non-null whenever `status` is true, the same as for
                    // banks.
                    listB.addAll(data!!)
                    var listFa = mutableListOf<String>()
                    var listEn = mutableListOf<String>()

                    for (item in listB) {
                        listFa.add(item.branchNameFa)
                        listEn.add(item.branchNameEn)
                    }

                    if (memory.isFa()) {
                        spinner_branch.setItems(listFa)
                    } else {
                        spinner_branch.setItems(listEn)
                    }
                    // Reset to the first branch of the freshly loaded list, so the index always
                    // refers to the current contents of listB. An empty list selects none.
                    branchSelected = if (listB.isEmpty()) -1 else 0
                    // Re-enabled on success and on failure, so one bad branch load does not block
                    // the button for good.
                    btn_send.isClickable = true
                } else {
                    MyToast.showMessage(context, message)
                    btn_send.isClickable = true
                }
            }
        })
    }

    // Decodes the user's and the branch's keys and sets up both curve encryptions on the main thread
    class Con(var context: Context, var checker: Checker, var checkerBank: Checker) :
        AsyncTask<String, Checker, String>() {
        /**
         * The no-argument `Handler` binds to the looper of the thread that constructs `Con`, here
         * the main thread.
         */
        private val handler: Handler = Handler()

        /**
         * Runs on the background thread but only posts work; the key decoding and setup run later
         * on the main thread, and this returns at once.
         */
        override fun doInBackground(vararg value: String?): String {
            Log.i("KYC_BUY", "do")
            try {
                handler.post(object : Runnable {
                    override fun run() {
                        // The branch key is decoded from its encoded account id; the user's own
                        // key pair comes from the stored seed and the wallet's account id.
                        val bankPk = StrKey.decodeStellarAccountId(value[0])
                        val mySeed = StrKey.decodeStellarSecretSeed(
                            AccountUtils.getSecretSeed(context)
                        )
                        val myAccount = WalletApplication.wallet.stellarAccountId!!
                        val publicKey = StrKey.decodeStellarAccountId(myAccount)
                        // The user's side gets both public key and seed; its result goes to
                        // `checker`.
                        curveEncryption.con(publicKey, mySeed, checker)
                        // The branch side gets only a public key (seed null); its result goes to
                        // `checkerBank`.
                        curveEncryptionBank.con(bankPk, null, checkerBank)
                    }
                })
            } catch (e: Exception) {
            }
            // The result is not used; `onPostExecute` only logs.
            return ""
        }

        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
            Log.i("KYC_BUY", "onPostExecute")
        }
    }

    /**
     * Either checker may report first; each sets its own flag and calls `sendRequest`, which goes
     * on only when the other flag is already set, so the second success sends. A false result only
     * hides the loader.
     */
    private var checker = object : Checker {
        override fun check(b: Boolean) {
            Log.i("KYC_BUY", "checker")
            if (b) {
                isMyKeyOk = b
                sendRequest()
            } else {
                loader.visibility = View.GONE
            }
        }
    }
    private var checkerBank = object : Checker {
        override fun check(b: Boolean) {
            Log.i("KYC_BUY", "checkerBank")
            if (b) {
                isbankKeyOk = b
                sendRequest()
            } else {
                loader.visibility = View.GONE
            }
        }
    }

    enum class RequestCode {
        REQUEST_SKYC
    }
    /**
     * Builds the KYC payload, encrypts it for the branch, signs it and runs the three-step server
     * chain; each failure point shows a message, hides the loader and re-enables send.
     */
    private fun sendRequest() {
        if (isMyKeyOk && isbankKeyOk) {
            // Blocks a second tap while the request chain runs.
            btn_send.isClickable = false
            Log.i("KYC_BUY", "send")
            try {
                val jsonObject = JSONObject()

                // Each segment singleton adds its file under its fixed key only when its `statusB`
                // is true, so the payload holds just the sections that were filled in.
                if (FederationInfo_Segment.getInstance().statusB) jsonObject.put(
                    "A101",
                    FederationInfo_Segment.getInstance().getKycFile(context)
                )

                if (BirthCertificate_Segment.getInstance().statusB) jsonObject.put(
                    "A102",
                    BirthCertificate_Segment.getInstance().getKycFile(context)
                )

                if (Address_Segment.getInstance().statusB) jsonObject.put(
                    "A103",
                    Address_Segment.getInstance().getKycFile(context)
                )

                if (BankInformation_Segment.getInstance().statusB) jsonObject.put(
                    "A104",
                    BankInformation_Segment.getInstance().getKycFile(context)
                )

                if (Tax_Segment.getInstance().statusB) jsonObject.put(
                    "A105",
                    Tax_Segment.getInstance().getKycFile(context)
                )

                if (Stock_Segment.getInstance().statusB) jsonObject.put(
                    "A106",
                    Stock_Segment.getInstance().getKycFile(context)
                )

                if (Passport_Segment.getInstance().statusB) jsonObject.put(
                    "A107",
                    Passport_Segment.getInstance().getKycFile(context)
                )

                if (IdentityCardImage_Segment.getInstance().statusB) jsonObject.put(
                    "A108",
                    IdentityCardImage_Segment.getInstance().getKycFile(context)
                )

                if (BirthCertificationImage_Segment.getInstance().statusB) jsonObject.put(
                    "A109",
                    BirthCertificationImage_Segment.getInstance().getKycFile(context)
                )

                if (Passport_Image_Segment.getInstance().statusB) jsonObject.put(
                    "A110",
                    Passport_Image_Segment.getInstance().getKycFile(context)
                )

                if (SignatureImage_Segment.getInstance().statusB) jsonObject.put(
                    "A111",
                    SignatureImage_Segment.getInstance().getKycFile(context)
                )

                Log.i("KYC_BUY", "size " + jsonObject.toString().length)
                // The whole section object is encrypted as one string with the branch key; `f` is
                // the ciphertext that is both sent and signed.
                val f = curveEncryptionBank.encryptNew(jsonObject.toString())

                val jo = JSONObject()
                // The outer object is sent in clear and carries who is asking, the encrypted file,
                // the user's signature over it, which branch and how many.
                jo.put("customer_id", memory.getkuknosID())
                jo.put("kyc_file", f)
                jo.put("customer_public", WalletApplication.wallet.stellarAccountId)
                // The signature covers the encrypted text `f`, not the plain JSON.
                jo.put("customer_sign", StellarSigner.sign(context, f))
                // Uses `branchSelected` as it is now, after the PIN check and key setup.
                jo.put("branch_code", listB[branchSelected].branchCode)
                jo.put("branch_public", listB[branchSelected].branchPublic)
                jo.put("kyc_amount", kycNumber)
                Log.i("KYC_BUY", jo.toString())
                Log.i("KYC_BUY", listB[branchSelected].branchPublic)

                // On success this returns `tr`, which is later passed to `addTracking` together
                // with a fresh nonce.
                CalrerexRequestHandler.getInstance(context).requestKYC(
                    jo,
                    object : RequestKycCallback {
                        override fun callBack(status: Boolean, message: String?, tr: String?) {
                            if (status) {
                                // A nonce is fetched only after the KYC request succeeds; the
                                // order is request, nonce, then tracking.
                                CalrerexRequestHandler.getInstance(context).requestNonce(object :
                                    RequestNonceCallback {
                                    override fun checkRequestNonceCallback(
                                        nonce: String?,
                                        nonceStatus: Boolean,
                                        nonceMessage: String?
                                    ) {
                                        if (nonceStatus) {
                                            // The tracking call pairs the nonce with the `tr`
                                            // value from `requestKYC`.
                                            CalrerexRequestHandler.getInstance(context).addTracking(
                                                nonce,
                                                tr,
                                                object :
                                                    AddTrackingCallback {
                                                    override fun callback(
                                                        trackStatus: Boolean,
                                                        trackMessage: String?
                                                    ) {
                                                        if (trackStatus) {
                                                            loader.visibility = View.GONE
                                                            btn_send.isClickable = true
                                                            val intent = Intent(this@SelectBankActivity, WalletActivity::class.java)
                                                            intent.putExtra("goKyc","goKyc")
                                                            // `CLEAR_TASK` with `NEW_TASK` removes this screen
                                                            // and the rest of the back stack, and the `goKyc`
                                                            // extra is passed to the new `WalletActivity`.
                                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                                                            startActivity(intent)
                                                            Log.i("KYC_BUY", "ok $tr")
                                                        } else {
                                                            MyToast.showMessage(context, trackMessage)
                                                            loader.visibility = View.GONE
                                                            btn_send.isClickable = true
                                                            Log.i("KYC_BUY", "else")
                                                        }
                                                    }
                                                })
                                        } else {
                                            MyToast.showMessage(context, nonceMessage)
                                            loader.visibility = View.GONE
                                            btn_send.isClickable = true
                                        }
                                    }
                                })
                            } else {
                                MyToast.showMessage(context, message)
                                loader.visibility = View.GONE
                                btn_send.isClickable = true
                            }
                        }
                    })
            } catch (e: Exception) {
                Log.i("KYC_BUY", e.message ?: e.toString())
                MyToast.showMessage(context, getString(R.string.appError))
                loader.visibility = View.GONE
                btn_send.isClickable = true
            }
        }
    }
}
