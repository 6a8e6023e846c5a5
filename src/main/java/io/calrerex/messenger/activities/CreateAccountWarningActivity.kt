/*
 * Shows a warning screen where a confirmation checkbox gates a next button that opens the phrases
 * screen, and the back image closes the screen. It keeps the info screen's checkbox logic, but on
 * the main layout instead of inside a bottom sheet.
 */
package io.calrerex.messenger.activities

import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import androidx.appcompat.app.ActionBar
import app.resources4.ViewIds
import styling.ButtonStyler
import io.calrerex.messenger.R

class CreateAccountWarningActivity : BaseActivity() {

    private fun listeners() {

        val submit: Button = findViewById(ViewIds.btn_next_step)

        // Starts in step with the checkbox, and the change listener below keeps the enabled state
        // and text colour matching afterwards.
        submit.isEnabled = findViewById<CheckBox>(ViewIds.cb_confirm).isChecked

        findViewById<CheckBox>(ViewIds.cb_confirm).setOnCheckedChangeListener { buttonView, isChecked ->
            findViewById<Button>(ViewIds.btn_next_step).isEnabled =
                findViewById<CheckBox>(ViewIds.cb_confirm).isChecked
            if (isChecked) {
                findViewById<Button>(ViewIds.btn_next_step).setTextColor(resources.getColor(R.color.white))

            } else {
                findViewById<Button>(ViewIds.btn_next_step).setTextColor(resources.getColor(R.color.grey_text))

            }
        }

        // Sets the first colour, because the change listener does not run for the starting state.
        if (!submit.isEnabled) {
            ButtonStyler.applyTextColor(submit, resources.getColor(R.color.grey_text))
        } else {
            ButtonStyler.applyTextColor(submit, resources.getColor(R.color.white))
        }

        submit.setOnClickListener {
            // This screen is not finished and its box stays ticked, so pressing back on the
            // phrases screen returns here already confirmed.
            startActivity(CreateAccountPhrasesActivity.createIntent(this))
        }

        findViewById<ImageView>(ViewIds.img_back_warning).setOnClickListener {
            finish()
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_account_warning)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        setSupportActionBar(findViewById(ViewIds.toolbar_warning))
        val actionbar: ActionBar? = supportActionBar
        actionbar?.setDisplayHomeAsUpEnabled(false)
        actionbar?.setDisplayShowHomeEnabled(false)
        actionbar?.setDisplayShowTitleEnabled(false)

        listeners()

    }

}
