/*
 * Lets the user switch between a live and a test network, stored in SharedPreferencesHandler, and
 * asks for an app restart after each change. setupUI is the one place that paints the labels and
 * the switch from the stored value. The tap handlers store a new value and call setupUI, so the
 * switch's own listener becomes the single path that opens the restart dialog. That dialog either
 * ends the process after a short wait or stores the opposite value back, and isCancel keeps the
 * switch flip that follows from asking again.
 */
package io.calrerex.messenger.fragments

import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.suke.widget.SwitchButton

import io.calrerex.messenger.R
import io.calrerex.messenger.helpers.PublicMethods
import io.calrerex.messenger.models.SharedPreferencesHandler

import kotlinx.android.synthetic.main.dialog_restart.view.*

class NetworkFragment : Fragment() {

    private lateinit var switchButton: SwitchButton
    private lateinit var tv_live: TextView
    private lateinit var tv_test: TextView
    private lateinit var tv_status: TextView
    private var memory = SharedPreferencesHandler(context)
    // Set only by the dialog's cancel button. The switch listener reads it once and resets it to
    // false, so it suppresses exactly one dialog.
    private var isCancel = false

    companion object {
        fun newInstance(): NetworkFragment {
            return NetworkFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_network, container, false)
        // Views must be bound before setupUI touches them. setupUI also runs before listeners(),
        // so painting the stored state on open does not reach the switch listener and show the
        // dialog.
        references(view)

        setupUI()
        listeners()
        return view
    }

    private fun references(view: View?) {
        switchButton = view!!.findViewById(R.id.switchButton)
        tv_live = view.findViewById(R.id.tv_live)
        tv_status = view.findViewById(R.id.tv_status)
        tv_test = view.findViewById(R.id.tv_test)
    }

    private fun listeners() {
        // Checked means live and unchecked means test. The preference is written first so that
        // setupUI repaints from the new value.
        switchButton.setOnCheckedChangeListener(object : SwitchButton.OnCheckedChangeListener {
            override fun onCheckedChanged(view: SwitchButton?, isChecked: Boolean) {
                if (isChecked) {
                    memory.changeNetwork(memory.LIVE)
                    setupUI()
                } else {
                    memory.changeNetwork(memory.TEST)
                    setupUI()
                }
                // After a cancel, the flip that undoes the change also lands here. It skips the
                // dialog and clears the flag, so the next real change asks again.
                if (!isCancel)
                    showDialogRestart()
                else
                    isCancel = false
            }
        })

        tv_test.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Nothing to change when the test network is already active.
                if (!memory.network.equals(memory.LIVE))
                    return
                memory.changeNetwork(memory.TEST)
                // setupUI flips the switch, whose listener shows the restart dialog.
                setupUI()
            }

        })

        tv_live.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Nothing to change when the live network is already active.
                if (memory.network.equals(memory.LIVE))
                    return
                memory.changeNetwork(memory.LIVE)
                // setupUI flips the switch, whose listener shows the restart dialog.
                setupUI()
            }

        })

    }

    // Every colour and the switch position come from memory.network alone. Any value other than
    // memory.LIVE is painted as the test network.
    private fun setupUI() {
        if (memory.network.equals(memory.LIVE)) {
            tv_status.text = getString(R.string.liveNetwork)
            tv_status.setTextColor(resources.getColor(R.color.green))
            switchButton.setChecked(true)
            tv_live.setTextColor(resources.getColor(R.color.green))
            tv_test.setTextColor(resources.getColor(R.color.windowsGray))
        } else {
            tv_status.text = getString(R.string.testNetwork)
            tv_status.setTextColor(resources.getColor(R.color.windowsGray))
            switchButton.setChecked(false)
            tv_test.setTextColor(resources.getColor(R.color.red))
            tv_live.setTextColor(resources.getColor(R.color.windowsGray))

        }
    }
    // setCancelable(false) keeps back presses and outside taps from closing the dialog, so the
    // user has to choose one of its two buttons.
    fun showDialogRestart() {
        //Popup Design Part Here
        //Popup Declaration:
        val builder = AlertDialog.Builder(
            context
        )
        val layoutInflater =
            context?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        //Inflating the Popup using xml file:
        val rootView: View = layoutInflater.inflate(R.layout.dialog_restart, null)
        builder.setView(rootView)
        builder.create()
        val show = builder.show()
        show.setCancelable(false)
        show.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        //Popup Functional Part Here:
        if (PublicMethods.isLive())
            rootView.tv_title.text = getString(R.string.SWITCH_FROM_TEST_LIVE)
        else
            rootView.tv_title.text = getString(R.string.SWITCH_FROM_LIVE_TEST)
        rootView.btn_switch.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Hiding the buttons and showing the loader means the choice cannot be made twice
                // while the restart is pending.
                rootView.iv_warning.visibility = View.INVISIBLE
                rootView.loader.visibility = View.VISIBLE
                rootView.tv_title.text = getString(R.string.WAIT_RESTART)
                rootView.ll_buttons.visibility = View.GONE

                // The 2000 ms sleep runs on a background thread so the UI thread keeps drawing the
                // loader. The dismiss and exit are posted back to the UI thread.
                Thread(object : Runnable {
                    override fun run() {
                        Thread.sleep(2000)
                        // Skipped if the fragment is detached during the wait.
                        activity?.runOnUiThread(object : Runnable {
                            override fun run() {
                                show.dismiss() //remove the popup
                                // System.exit(0) ends the whole process. If it throws, the
                                // activity handles a back press instead.
                                try {
                                    System.exit(0)
                                }catch (e:Exception){
                                    activity!!.onBackPressed()
                                }
                            }
                        })
                    }
                }).start()
            }
        })
        rootView.btn_cancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Set before setupUI so that the switch change it triggers is not treated as a new
                // choice.
                isCancel = true
                show.dismiss() //remove the popup
                // Stores test when PublicMethods.isLive() reports live and live otherwise, so the
                // value the switch listener just wrote is reversed.
                if (PublicMethods.isLive())
                    memory.changeNetwork(memory.TEST)
                else
                    memory.changeNetwork(memory.LIVE)
                // Repaints from the reversed value, which moves the switch back to its earlier
                // position.
                setupUI()
            }
        })
    }
}
