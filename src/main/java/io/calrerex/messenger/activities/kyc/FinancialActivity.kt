/*
 * Shows three bank detail fields backed by the BankInformation_Segment singleton. onResume copies
 * the singleton into the fields and onPause copies the fields back, so edits are kept whenever the
 * screen is left; the save button only leaves. When the intent carries a "json" extra, the fields
 * become unfocusable, the save button is hidden, and RetriveHelper loads segment "A104"; success
 * refills the fields and failure leaves the screen.
 */
package io.calrerex.messenger.activities.kyc

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import io.calrerex.messenger.R
import io.calrerex.messenger.helpers.kyc_holders.BankInformation_Segment
import io.calrerex.messenger.helpers.kyc_holders.RetriveHelper
import io.calrerex.messenger.helpers.kyc_holders.services.Checker

import kotlinx.android.synthetic.main.activity_financial.*

class FinancialActivity : AppCompatActivity() {
    private lateinit var retriveHelper: RetriveHelper
    private var context : Context = this
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_financial)
        initUi()
        listeners()
    }

    override fun onResume() {
        super.onResume()
        // Also runs right after onCreate, so the fields show the singleton's current values before
        // any retrieve finishes.
        loadData()
    }
    override fun onPause() {
        super.onPause()
        // Runs on every exit, including Back, the up arrow and the save button.
        saveData()

    }

    private fun listeners() {
        btn_save.setOnClickListener {
            // Nothing is saved here; saveData runs from onPause as the screen goes away.
            onBackPressed()
        }
    }

    private fun initUi() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        setSupportActionBar(toolbar_bank)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        if(intent.hasExtra("json")){
            disable()
            retriveHelper = RetriveHelper.getInstance(context, ll_box, loader)
            // Asynchronous; on success loadData overwrites whatever onResume already put in the
            // fields.
            retriveHelper.loadAndSaveSaveSegment("A104",object :Checker{
                override fun check(success: Boolean) {
                    if(success){
                        loadData()
                    }else{
                        // An exception from onBackPressed is caught and ignored, leaving the
                        // screen open.
                        try {
                            onBackPressed()
                        }catch (ex:Exception){

                        }
                    }
                }

            })

        }


    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    private fun saveData() {
        // A missing view or text stores null in the singleton through the safe calls.
        BankInformation_Segment.getInstance().bank_account_number = etv_Bank_Account_Number?.text?.toString()
        BankInformation_Segment.getInstance().bank_id = etv_Bank_Id?.text?.toString()
        BankInformation_Segment.getInstance().bank_card_number = etv_Bank_Card_Number?.text?.toString()
    }

    private fun loadData() {
        etv_Bank_Account_Number.setText(BankInformation_Segment.getInstance().bank_account_number)
        etv_Bank_Id.setText(BankInformation_Segment.getInstance().bank_id)
        etv_Bank_Card_Number.setText(BankInformation_Segment.getInstance().bank_card_number)
    }
    fun disable(){
        // Only stops editing; onPause still writes the shown values back to the singleton.
        etv_Bank_Account_Number?.isFocusable = false
        etv_Bank_Id?.isFocusable = false
        etv_Bank_Card_Number?.isFocusable = false
        btn_save?.visibility = View.GONE
    }


}
