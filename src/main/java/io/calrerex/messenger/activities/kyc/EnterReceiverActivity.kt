/*
 * Lets the user pick a bank and one of its branches from lists loaded from the server, then
 * encrypts the intent's "data" extra and sends it to that branch. onCreate runs initUi, which gets
 * the SendKycHelper and requests banks; a successful bank load selects the first bank and requests
 * its branches, and choosing another bank reloads branches. Send runs a chain of callbacks:
 * createCurveReceiver with the branch public key, then encForRec, then file2Memo. Full success
 * opens WalletActivity in a cleared task, and each failure hides the loader, re-enables the button
 * and shows a toast.
 */
package io.calrerex.messenger.activities.kyc

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import io.calrerex.messenger.R
import io.calrerex.messenger.activities.WalletActivity
import io.calrerex.messenger.helpers.kyc_holders.Datum
import io.calrerex.messenger.helpers.kyc_holders.SendKycHelper
import io.calrerex.messenger.helpers.kyc_holders.services.Checker
import io.calrerex.messenger.models.SharedPreferencesHandler
import io.calrerex.messenger.remote.CalrerexInterfaces.BankCallback
import io.calrerex.messenger.remote.CalrerexInterfaces.BranchCallback
import io.calrerex.messenger.remote.CalrerexRequestHandler
import io.calrerex.messenger.views.MyToast

import kotlinx.android.synthetic.main.activity_enter_receiver.*

class EnterReceiverActivity : AppCompatActivity() {
    lateinit var sendKycHelper: SendKycHelper
    val context: Context? = this
    // Bank rows in server order; spinner positions index straight into this list, so it must be
    // refilled in the same order as the spinner items.
    var list: ArrayList<Datum> = arrayListOf()
    var memory: SharedPreferencesHandler = SharedPreferencesHandler(context)
    // -1 means nothing chosen; send refuses to run while either this or branchSelected is -1.
    var bankSelected : Int  = -1
    var branchSelected : Int = -1
    // Branch rows of the currently loaded bank, replaced on every successful getBranch;
    // branchSelected indexes into it.
    var listB : ArrayList<io.calrerex.messenger.helpers.kyc_holders.services.Datum> = arrayListOf()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_enter_receiver)
        initUi()
        listeners()
    }

    private fun listeners() {
        // Resetting branchSelected to -1 keeps an index from the previous bank's branches from
        // being sent before the new branch list arrives.
        spinner.setOnItemSelectedListener { view, position, id, item ->
            bankSelected = position
            branchSelected = -1
            var bank = list.get(position)
            getBranch(bank.bankCode)
        }
        spinner_branch.setOnItemSelectedListener { view, position, id, item ->
            branchSelected = position
        }
        btn_send.setOnClickListener {
            if(bankSelected !=-1&&branchSelected!=-1){
                loader_rec.visibility  = View.VISIBLE
                // Blocks repeated taps while the chain runs; every failure path below makes the
                // button clickable again.
                btn_send.isClickable = false
                var branch = listB.get(branchSelected)

                // Step one, keyed by the chosen branch's public key; the next steps run only
                // inside its success callback.
                sendKycHelper.createCurveReceiver(branch.branchPublic,object :Checker{
                    override fun check(success: Boolean) {
                        Log.i("SendToReception","0.7")
                        if(success){
                            // The !! throws if the activity was started without extras.
                            var str = intent.extras!!.getString("data")
                            Log.i("SendToReception","0.71")
                            var enc = sendKycHelper.encForRec(str)
                            Log.i("SendToReception","0.72")
                            // An empty result from encForRec is treated as an encryption failure.
                            if(enc.length>0){
                                Log.i("SendToReception","0.9")
                                // Final step: the button and loader are handed over too, and the
                                // branch public key and code go with the encrypted text.
                                sendKycHelper.file2Memo(enc,branch.branchPublic,branch.branchCode,btn_send,loader_rec,object :Checker{
                                    override fun check(success: Boolean) {
                                        if(success){
                                            loader_rec.visibility  = View.GONE
                                            btn_send.isClickable = true
                                            var intent = Intent(this@EnterReceiverActivity, WalletActivity::class.java)
                                            intent.putExtra("goKyc","goKyc")
                                            // NEW_TASK with CLEAR_TASK empties the back stack, so
                                            // Back from the wallet cannot return to this screen.
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                            startActivity(intent)
                                        }else{
                                            loader_rec.visibility  = View.GONE
                                            btn_send.isClickable = true
                                            MyToast.showMessage(context,getString(R.string.server_error))
                                            Log.i("SendToReception","else error")
                                        }
                                    }

                                })
                            }else{
                                loader_rec.visibility  = View.GONE
                                btn_send.isClickable = true
                                MyToast.showMessage(context,getString(R.string.appError))
                                Log.i("SendToReception","encForRec error")
                            }

                        }else{
                            loader_rec.visibility  = View.GONE
                            btn_send.isClickable = true
                            MyToast.showMessage(context,getString(R.string.appError))
                            Log.i("SendToReception","createCurveReceiver error")
                        }

                    }
                })
            }else{
                MyToast.showMessage(context,getString(R.string.EnterPublic))
                Log.i("SendToReception","0.8")
            }
        }
    }

    private fun initUi() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        // The helper gets this screen's button and loader views.
        sendKycHelper = SendKycHelper.getInstance(context, btn_send,loader_rec)
        // Called once at start with no arguments; the send path later calls the overload that
        // takes a key and a callback.
        sendKycHelper.createCurveReceiver();
        getBankList()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    private fun getBankList() {
        // Send stays unclickable until the branch list loads or a request fails, so the user
        // cannot send before any selection exists.
        btn_send.isClickable = false
        loader_rec.visibility = View.VISIBLE
        CalrerexRequestHandler.getInstance(context).getBanks(object : BankCallback {
            override fun banckCallback(success: Boolean, message: String?, list2: List<Datum>?) {
                loader_rec.visibility = View.GONE
                if (success) {
                    list.clear()
                    // The !! throws if the server reports success with a null list.
                    list.addAll(list2!!)

                    val listfa = ArrayList<String>()
                    val listen = ArrayList<String>()
                    for (bank in list) {
                        listfa.add(bank.bankNameFa)
                        listen.add(bank.bankNameEn)
                    }
                    // Both name lists are built in bank order, so the spinner position matches the
                    // list index whichever names are shown.
                    if (memory.isFa) {
                        spinner.setItems(listfa)
                    } else {
                        spinner.setItems(listen)
                    }
                    // Selects the first bank and loads its branches right away. A successful but
                    // empty list selects nothing.
                    if (list.isNotEmpty()) {
                        bankSelected = 0
                        var bank = list.get(bankSelected)
                        getBranch(bank.bankCode)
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

    private fun getBranch(bankCode : String) {
        // The button is not disabled here; after a bank change branchSelected is -1 until this
        // call succeeds, so send only shows the prompt toast.
        loader_rec.visibility = View.VISIBLE
        CalrerexRequestHandler.getInstance(context).getBranch(bankCode, object : BranchCallback {
            override fun branchCallback(success: Boolean, message: String?, list2: List<io.calrerex.messenger.helpers.kyc_holders.services.Datum>?) {
                loader_rec.visibility = View.GONE
                if (success) {
                    listB.clear()
                    listB.addAll(list2!!)

                    val listfa = ArrayList<String>()
                    val listen = ArrayList<String>()
                    for (branch in listB) {
                        listfa.add(branch.branchNameFa)
                        listen.add(branch.branchNameEn)
                    }
                    if (memory.isFa) {
                        spinner_branch.setItems(listfa)
                    } else {
                        spinner_branch.setItems(listen)
                    }
                    // Goes back to the first branch, which matches the fresh spinner items. Only
                    // after this are branch indexes valid for send. An empty list selects none.
                    branchSelected = if (listB.isEmpty()) -1 else 0
                    // Re-enables send after the first load as well as after each bank change.
                    btn_send.isClickable = true

                } else {
                    MyToast.showMessage(context, message)
                    btn_send.isClickable = true
                }
            }
        })
    }

}
