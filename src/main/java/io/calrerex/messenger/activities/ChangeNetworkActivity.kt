/*
 * Lets the user switch the app between a live and a test network, then ends the process so the
 * choice takes effect. onCreate binds the views, then setupUI draws the screen from the stored
 * network, and only then does listeners attach the handlers. The switch and both labels save the
 * new network to memory and call setupUI, and a flip of the switch opens the restart dialog. That
 * dialog either exits the app after a short wait, or saves the previous network back, using
 * isCancel so the undo flip does not open the dialog again.
 */
package io.calrerex.messenger.activities

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.suke.widget.SwitchButton
import io.calrerex.messenger.R
import io.calrerex.messenger.WalletApplication
import io.calrerex.messenger.helpers.AppUtils
import io.calrerex.messenger.helpers.AssetRegistry
import io.calrerex.messenger.models.SharedPreferencesHandler
import app.ui.AccountKeys
import mnemonic.MnemonicGenerator
import security.crypto.KeyStoreHelper

class ChangeNetworkActivity : BaseActivity() {

    private lateinit var switchButton: SwitchButton
    private lateinit var tv_status: TextView
    private lateinit var tv_test: TextView
    private lateinit var tv_live: TextView
    /**
     * Stored-network handler; each network change is written through it before the screen is
     * redrawn, so getNetwork in setupUI and AppUtils.isLiveNetwork in the dialog see the new
     * value.
     */
    private var memory: SharedPreferencesHandler = SharedPreferencesHandler(this)
    /**
     * One-shot flag set by the dialog's cancel button; it tells the next switch callback to skip
     * the dialog, and that callback clears it.
     */
    private var isCancel: Boolean = false


    private fun listeners() {

        // The new network is saved before the dialog opens, so the dialog title is read from the
        // already-changed value.
        switchButton.setOnCheckedChangeListener(SwitchButton.OnCheckedChangeListener { view, isChecked ->
            if (isChecked) {
                memory.changeNetwork(memory.LIVE)
                setupUI()


            } else {
                memory.changeNetwork(memory.TEST)
                setupUI()

            }
            // Both branches leave isCancel false; only a flip caused by cancelling skips the
            // dialog.
            if (!isCancel) {
                isCancel = false
                showDialogRestart()
            } else {
                isCancel = false
            }

        })

        tv_test.setOnClickListener {
            // Nothing to change when the test network is already active.
            if (!switchButton.isChecked) return@setOnClickListener
            memory.changeNetwork(memory.TEST)
            // setupUI flips the switch, whose listener shows the restart dialog.
            setupUI()
        }

        tv_live.setOnClickListener {
            // Nothing to change when the live network is already active.
            if (switchButton.isChecked) return@setOnClickListener
            memory.changeNetwork(memory.LIVE)
            // setupUI flips the switch, whose listener shows the restart dialog.
            setupUI()
        }


    }

    private fun references() {
        switchButton = findViewById(io.calrerex.messenger.R.id.switchButton)
        tv_live = findViewById(io.calrerex.messenger.R.id.tv_live)
        tv_status = findViewById(io.calrerex.messenger.R.id.tv_status)
        tv_test = findViewById(io.calrerex.messenger.R.id.tv_test)

    }

    // sets up user interface
    private fun setupUI() {

        // With no account id in the session, the switch is hidden; it is shown again only after an
        // account is imported for a stored wallet.
        if ((WalletApplication.getUserSession().getAccountId()).isNullOrEmpty()) {


            if (WalletManagerActivity.hasStoredWallet(this)) {
                switchButton.visibility = View.INVISIBLE
                // Runs on the main thread and takes the first key-store alias, so it needs at
                // least one alias when a stored wallet exists.
                AccountKeys.importAccount(this, MnemonicGenerator.generate().toString(), null, KeyStoreHelper(this).listAliases().first())
                switchButton.visibility = View.VISIBLE

            } else {
                switchButton.visibility = View.INVISIBLE

            }

        }



        // Green marks the live side and gray the inactive one; in test mode the test label is red.
        // Setting isChecked here keeps the switch in step with the stored value.
        if (memory.getNetwork() == (memory.LIVE)) {
            tv_status.text = getString(io.calrerex.messenger.R.string.liveNetwork)
            tv_status.setTextColor(resources.getColor(R.color.green))
            tv_test.setTextColor(resources.getColor(R.color.windowsGray))
            switchButton.isChecked = true
            tv_live.setTextColor(resources.getColor(R.color.green))

            findViewById<TextView>(io.calrerex.messenger.R.id.tv_horizon_url).text = "https://horizon.calrerex.org"
        } else {
            tv_test.setTextColor(resources.getColor(R.color.red))
            tv_status.setTextColor(resources.getColor(R.color.windowsGray))
            tv_status.text = getString(io.calrerex.messenger.R.string.testNetwork)
            tv_live.setTextColor(resources.getColor(R.color.windowsGray))

            switchButton.isChecked = false

            findViewById<TextView>(io.calrerex.messenger.R.id.tv_horizon_url).text = "https://hz1-test.calrerex.org"


        }


    }

    /**
     * setupUI runs before listeners so that its initial isChecked value does not fire the switch
     * callback or open a restart dialog.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(io.calrerex.messenger.R.layout.activity_change_network)

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            val window = window
            // Asks for dark status-bar icons, which only exist from API 23 (M).
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        setSupportActionBar(findViewById<Toolbar>(io.calrerex.messenger.R.id.toolbar))
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        references()
        setupUI()
        listeners()

    }


    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * Shown after the network is saved, so the choice already on screen is what restarting keeps
     * and cancelling undoes.
     */
    fun showDialogRestart() {
        val builder = android.app.AlertDialog.Builder(this)
        val li = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val v = li.inflate(io.calrerex.messenger.R.layout.dialog_restart, null)


        builder.setView(v)
        builder.create()
        val dialog = builder.show()
        // Not cancelable, so the only way out is one of the two buttons.
        dialog.setCancelable(false)
        if (dialog.window != null) {
            val back = ColorDrawable(Color.TRANSPARENT)
            dialog.window!!.setBackgroundDrawable(back)
        }

        // The network is already switched, so live here means the move was from test to live.
        if (AppUtils.isLiveNetwork()) {

            v.findViewById<TextView>(io.calrerex.messenger.R.id.tv_title).text = getString(io.calrerex.messenger.R.string.SWITCH_FROM_TEST_LIVE)

        } else {
            v.findViewById<TextView>(io.calrerex.messenger.R.id.tv_title).text = getString(io.calrerex.messenger.R.string.SWITCH_FROM_LIVE_TEST)

        }


        v.findViewById<Button>(io.calrerex.messenger.R.id.btn_switch).setOnClickListener {

            v.findViewById<ImageView>(io.calrerex.messenger.R.id.iv_warning).visibility = View.INVISIBLE
            v.findViewById<ProgressBar>(io.calrerex.messenger.R.id.loader).visibility = View.VISIBLE
            v.findViewById<TextView>(io.calrerex.messenger.R.id.tv_title).text = getString(io.calrerex.messenger.R.string.WAIT_RESTART)
            v.findViewById<LinearLayout>(io.calrerex.messenger.R.id.ll_buttons).visibility = View.GONE
            // Clears the asset registry so that no data from the previous network is still held
            // when the process ends.
            AssetRegistry.getInstance().reset()

            // The 2000 ms sleep runs on a worker thread so the loader keeps spinning; the dismiss
            // and exit are posted back to the UI thread.
            Thread(Runnable {
                Thread.sleep(2000)
                runOnUiThread {
                    dialog.dismiss()
                    try {
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                            // finishAffinity closes every activity in this task before System.exit
                            // stops the process; any exception from the exit is ignored.
                            finishAffinity()
                            System.exit(0)
                        } else {
                            finish()
                            System.exit(0)
                        }
                    } catch (e: Exception) {
                    }
                }
            }).start()

        }

        // Undo: sets isCancel before setupUI flips the switch back, so that switch callback saves
        // nothing new and opens no dialog.
        v.findViewById<Button>(io.calrerex.messenger.R.id.btn_cancel).setOnClickListener {

            isCancel = true
            dialog.dismiss()
            // Saves the network opposite to the current one, which is the one in use before the
            // dialog opened.
            if (AppUtils.isLiveNetwork()) {
                memory.changeNetwork(memory.TEST)
            } else {
                memory.changeNetwork(memory.LIVE)
            }
            setupUI()
        }


    }
}
