/*
 * Shows an info screen whose bottom sheet holds a confirmation checkbox and a next button that
 * opens the phrases screen. onCreate binds the sheet's behavior and starts the sheet hidden. It
 * also adds a callback that shows the overlay view when the sheet expands and hides the overlay
 * when the sheet is hidden. listeners() then wires the buttons. The toggle button, the overlay and
 * the next button change the sheet only through the shared sheetBehavior field.
 */
package io.calrerex.messenger.activities

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.ActionBar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import app.resources4.ViewIds
import styling.ButtonStyler
import io.calrerex.messenger.R

class CreateAccountInfoActivity : BaseActivity() {

    /**
     * Both factories return the same explicit intent with no extras, and newIntent only delegates
     * to createIntent.
     */
    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(context, CreateAccountInfoActivity::class.java)
        }

        fun newIntent(context: Context): Intent = createIntent(context)
    }

    /**
     * Stays null until onCreate binds it. Every use goes through a safe call, so a click before
     * binding leaves the sheet unchanged.
     */
    private var sheetBehavior: BottomSheetBehavior<LinearLayout>? = null


    private fun listeners() {

        findViewById<Button>(ViewIds.btn_toggle_sheet).setOnClickListener(View.OnClickListener {
            // Any state other than expanded, including collapsed, leads to expanded, so the button
            // switches between expanded and hidden.
            sheetBehavior?.state = if (sheetBehavior?.state == BottomSheetBehavior.STATE_EXPANDED) {
                BottomSheetBehavior.STATE_HIDDEN
            } else {
                BottomSheetBehavior.STATE_EXPANDED
            }
        })

        findViewById<View>(ViewIds.sheet_overlay)?.setOnClickListener(View.OnClickListener {
            // The overlay is hidden here directly as well as by the state callback, which fires
            // only when the sheet's state actually changes.
            sheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
            findViewById<View>(ViewIds.sheet_overlay)?.visibility = View.GONE
        })

        // The sheet's own views are looked up inside ll_sheet, the same view that onCreate
        // attached the behavior to.
        val llSheet = findViewById<CoordinatorLayout>(ViewIds.coordinator_layout).findViewById<LinearLayout>(ViewIds.ll_sheet)

        val submit: Button = llSheet.findViewById(ViewIds.btn_next_step)
        // Matches the button to the checkbox's starting state, and the listener below keeps the
        // two in step afterwards.
        submit.isEnabled = llSheet.findViewById<CheckBox>(ViewIds.cb_confirm).isChecked

        llSheet.findViewById<CheckBox>(ViewIds.cb_confirm).setOnCheckedChangeListener { buttonView, isChecked ->
            llSheet.findViewById<Button>(ViewIds.btn_next_step).isEnabled =
                llSheet.findViewById<CheckBox>(ViewIds.cb_confirm).isChecked
            // Text colour follows the check state: white when ticked, grey when not.
            if (isChecked) {
                llSheet.findViewById<Button>(ViewIds.btn_next_step).setTextColor(resources.getColor(R.color.white))

            } else {
                llSheet.findViewById<Button>(ViewIds.btn_next_step).setTextColor(resources.getColor(R.color.grey_text))

            }
        }

        // Sets the first text colour, because the change listener only runs on later changes.
        if (!llSheet.findViewById<Button>(ViewIds.btn_next_step).isEnabled) {
            ButtonStyler.applyTextColor(llSheet.findViewById<Button>(ViewIds.btn_next_step), resources.getColor(R.color.grey_text))
        } else {
            ButtonStyler.applyTextColor(llSheet.findViewById<Button>(ViewIds.btn_next_step), resources.getColor(R.color.white))
        }

        llSheet.findViewById<Button>(ViewIds.btn_next_step).setOnClickListener {
            startActivity(CreateAccountPhrasesActivity.createIntent(this))
            // Unticking the box fires the listener above, which disables the button and greys its
            // text, so the sheet reopens unconfirmed. The block runs at once because a click
            // listener already runs on the UI thread.
            runOnUiThread {
                if (llSheet.findViewById<CheckBox>(ViewIds.cb_confirm).isChecked)
                    llSheet.findViewById<CheckBox>(ViewIds.cb_confirm).isChecked = false
                sheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
            }

        }

        findViewById<Button>(ViewIds.btn_recover_account).setOnClickListener {
            startActivity(RecoverAccountActivity.createIntent(this))
        }

        findViewById<ImageView>(ViewIds.img_back_info).setOnClickListener {
            //back click
            finish()
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_account_info)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Replaces the whole visibility flag set with the light status bar flag, which asks
            // for dark status bar icons. That flag exists only from API 23.
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        setSupportActionBar(findViewById(ViewIds.toolbar_info))
        val actionbar: ActionBar? = supportActionBar
        actionbar?.setDisplayHomeAsUpEnabled(false)
        actionbar?.setDisplayShowHomeEnabled(false)
        actionbar?.setDisplayShowTitleEnabled(false)

        // BottomSheetBehavior.from needs ll_sheet to be a direct child of the CoordinatorLayout
        // with a BottomSheetBehavior in its layout params; otherwise it throws
        // IllegalArgumentException.
        sheetBehavior =
            BottomSheetBehavior.from(
                findViewById<CoordinatorLayout>(ViewIds.coordinator_layout).findViewById<LinearLayout>(
                    ViewIds.ll_sheet
                )
            )

        sheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
        // getDimension returns pixels as a float and toInt truncates it, so 300.7 px becomes 300.
        sheetBehavior?.peekHeight = resources.getDimension(R.dimen._300sdp).toInt()
        sheetBehavior?.maxHeight = resources.getDimension(R.dimen._500sdp).toInt()

        sheetBehavior?.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // Only the hidden and expanded states change the overlay; collapsed, dragging and
                // settling leave it as it was.
                when (newState) {
                    BottomSheetBehavior.STATE_HIDDEN -> {
                        findViewById<View>(ViewIds.sheet_overlay)?.visibility = View.GONE
                    }
                    BottomSheetBehavior.STATE_EXPANDED -> {
                        findViewById<View>(ViewIds.sheet_overlay)?.visibility = View.VISIBLE

                    }
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
            }

        })
        // Runs after setContentView, because the listeners look up views in the inflated layout.
        listeners()
    }

}
