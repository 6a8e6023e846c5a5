/*
 * Base for popup screens. onCreate sets the shared popup layout, hides the title, inflates the
 * subclass layout returned by setContent into coordinatorLayout, and makes the close button finish
 * with a slide-down animation. Subclass views can be looked up only after this onCreate returns.
 */
package io.calrerex.messenger.activities

import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageButton

import app.resources4.ViewIds
import io.calrerex.messenger.R

/**
 * Base for popup activities; the subclass layout is inflated into the popup's coordinator layout.
 */
abstract class BasePopupActivity : BaseActivity() {

    abstract fun setContent(): Int


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base_popup)
        // dark status bar icons on android >= 23
        if (Build.VERSION.SDK_INT >= 23)
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR


        supportActionBar?.setDisplayShowTitleEnabled(false)

        // setContent is called during super.onCreate, so it must not depend on state that the
        // subclass sets up later.
        View.inflate(this, setContent(), findViewById(ViewIds.coordinatorLayout))

        findViewById<ImageButton>(ViewIds.closeButton).setOnClickListener(View.OnClickListener {
            finish()
            overridePendingTransition(R.anim.stay, R.anim.slide_out_down)
        })

    }

    override fun onResume() {
        super.onResume()
    }
}
