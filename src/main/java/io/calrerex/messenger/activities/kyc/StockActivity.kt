/*
 * Edits the one stock id held in the shared Stock_Segment singleton. The text field is filled from
 * the segment on every resume and written back on every pause, so the value is kept however the
 * user leaves: by Save, the up arrow or back. When started with a "json" extra, the field is
 * locked, Save is hidden, and RetriveHelper loads segment "A106". The field is then refilled, or
 * the screen closes if loading fails.
 */
package io.calrerex.messenger.activities.kyc

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.google.android.material.textfield.TextInputEditText

import io.calrerex.messenger.R
import io.calrerex.messenger.helpers.kyc_holders.RetriveHelper
import io.calrerex.messenger.helpers.kyc_holders.Stock_Segment
import io.calrerex.messenger.helpers.kyc_holders.services.Checker

class StockActivity : AppCompatActivity() {
    private var context: Context
    /**
     * Only set in read-only mode, when the intent has the "json" extra.
     */
    private var retriveHelper: RetriveHelper? = null

    init {
        this.context = this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stock)
        initUi()
        listeners()
    }

    override fun onResume() {
        super.onResume()
        loadData()
    }

    override fun onPause() {
        super.onPause()
        // This runs in read-only mode too, so it writes back whatever the locked field shows,
        // normally the value just loaded.
        saveData()
    }

    private fun listeners() {
        // Save only closes the screen; the write happens in onPause.
        findViewById<Button>(R.id.btn_save).setOnClickListener { onBackPressed() }
    }

    private fun initUi() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar_stock))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        if (intent.hasExtra("json")) {
            disable()
            retriveHelper = RetriveHelper.getInstance(
                context,
                findViewById<LinearLayout>(R.id.ll_box),
                findViewById<ProgressBar>(R.id.loader)
            )
            // Success copies the loaded id into the field; failure closes the screen, and any
            // exception from onBackPressed is ignored.
            retriveHelper!!.loadAndSaveSaveSegment("A106", object : Checker {
                override fun check(isTrue: Boolean) {
                    if (isTrue)
                        loadData()
                    else
                        try {
                            onBackPressed()
                        } catch (e: Exception) {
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
        Stock_Segment.getInstance().stock_id =
            findViewById<TextInputEditText>(R.id.etv_Stock_id)?.text?.toString()
    }

    private fun loadData() {
        with(findViewById<TextInputEditText>(R.id.etv_Stock_id)) {
            // TextView.setText treats null as empty, so an unset id shows a blank field.
            setText(Stock_Segment.getInstance().stock_id)
        }
    }

    fun disable() {
        // Turning off focus blocks keyboard editing while keeping the loaded id visible.
        findViewById<TextInputEditText>(R.id.etv_Stock_id)?.isFocusable = false
        findViewById<Button>(R.id.btn_save)?.visibility = View.GONE
    }
}
