/*
 * Renders a list of ItemForm entries as form rows of six kinds (text, dropdown, image, date, radio
 * choice and file), picked by each item's numeric type. getItemViewType maps an item to a type
 * number, onCreateViewHolder builds the matching holder, and onBindViewHolder fills it from the
 * item. Holders send clicks to the injected listeners using the row's adapter position at click
 * time, while text and radio changes report the position captured at bind time. The activity is
 * used to hide the keyboard and to inflate radio buttons, whose ids come from the adapter-wide
 * counter in index.
 */
package io.calrerex.messenger.adapters

import android.app.Activity
import android.content.Context
import android.graphics.BitmapFactory
import android.text.InputType
import android.text.method.DigitsKeyListener
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.jaredrummler.materialspinner.MaterialSpinner

import listeners.BrowserListener
import listeners.DatePickerListener
import listeners.FormActionListener
import listeners.FormChangeListener
import listeners.FormSpinnerListener
import listeners.NavigationListener

import io.calrerex.messenger.R
import io.calrerex.messenger.helpers.AppUtils
import io.calrerex.messenger.helpers.DebugLog
import io.calrerex.messenger.models.ItemForm
import io.calrerex.messenger.models.SharedPreferencesHandler
import io.calrerex.messenger.models.spinner_request.SpinnerData
import io.calrerex.messenger.views.MyEditText
import io.calrerex.messenger.views.MyImageView

class FormAdapter(
    var activity: Activity,
    var list: ArrayList<ItemForm>,
    var browserListener: BrowserListener,
    var spinnerListener: FormSpinnerListener,
    var textListener: FormChangeListener,
    var datePickerListener: DatePickerListener,
    var radioButtonListener: NavigationListener,
    var viewListener: FormActionListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View type codes compared against item.type; getItemViewType, onCreateViewHolder and
     * onBindViewHolder must all use the same numbers for a holder to match its bind branch.
     */
    val TEXT_TYPE = 1
    val SPINNER_TYPE = 2
    val IMAGE_TYPE = 3
    val DATE_TYPE = 4
    val RADIOBUTTON_TYPE = 5
    val FILE_TYPE = 6

    // Button ids come from a counter shared by all radio groups of the adapter
    private fun getRadioButton(activity: Activity): RadioButton {
        val radioButton = (activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.radiobutton, null) as RadioButton
        // Each button gets an id no other adapter-built button has, so RadioGroup can track which
        // one is checked and findViewById(selectedId) in the checked listener finds the right
        // button.
        radioButton.id = index
        index++
        return radioButton
    }

    /**
     * Plain text input row; etv_form carries the item id as myTag so text callbacks can report
     * which field changed.
     */
    class ItemTextViewHolder(v: View?,textListener: FormChangeListener) : RecyclerView.ViewHolder(v!!) {
        var tv_form_title = itemView.findViewById<TextView>(R.id.tv_form_title)!!
        var etv_form = itemView.findViewById<MyEditText>(R.id.etv_form)!!
        var tv_form_description = itemView.findViewById<TextView>(R.id.tv_form_description)!!
        var tv_star = itemView.findViewById<TextView>(R.id.tv_star)!!
    }

    /**
     * Image row whose select button asks the browser listener to pick an image for the row's
     * current position.
     */
    class ItemImageViewHolder(v: View?, browserListener: BrowserListener, activity: Activity) : RecyclerView.ViewHolder(v!!) {
        var tv_form_title = itemView.findViewById<TextView>(R.id.tv_form_title)!!
        var tv_form_description = itemView.findViewById<TextView>(R.id.tv_form_description)!!
        var btn_select = itemView.findViewById<Button>(R.id.btn_select)!!
        var iv_form = itemView.findViewById<MyImageView>(R.id.iv_form)!!
        var tv_star = itemView.findViewById<TextView>(R.id.tv_star)!!

        init {
            btn_select.setOnClickListener {
                AppUtils.hideKeyboard(activity)
                browserListener.click(adapterPosition)
            }
        }
    }

    /**
     * Dropdown row; a selection reports both the row position and the chosen option index to the
     * spinner listener.
     */
    class ItemSpinnerViewHolder(v: View?,spinnerListener: FormSpinnerListener, activity: Activity) : RecyclerView.ViewHolder(v!!) {
        var tv_form_title = itemView.findViewById<TextView>(R.id.tv_form_title)!!
        var form_spinner = itemView.findViewById<MaterialSpinner>(R.id.form_spinner)!!
        var tv_star = itemView.findViewById<TextView>(R.id.tv_star)!!
        var tv_form_description = itemView.findViewById<TextView>(R.id.tv_form_description)!!

        init {
            form_spinner.setOnItemSelectedListener { view, position, id, item ->
                spinnerListener.clickSpinner(adapterPosition, position)
            }
            form_spinner.setOnClickListener {
                AppUtils.hideKeyboard(activity)
            }
        }
    }

    /**
     * Date row built on the text layout; the field is neither focusable nor long-clickable, so a
     * tap opens the date picker through the listener instead of the keyboard.
     */
    class ItemDateViewHolder(v: View?,dateListener: DatePickerListener,activity: Activity) : RecyclerView.ViewHolder(v!!) {
        var tv_form_title = itemView.findViewById<TextView>(R.id.tv_form_title)!!
        var etv_form = itemView.findViewById<MyEditText>(R.id.etv_form)!!
        var tv_form_description = itemView.findViewById<TextView>(R.id.tv_form_description)!!
        var tv_star = itemView.findViewById<TextView>(R.id.tv_star)!!
        init {
            etv_form.setFocusable(false)
            etv_form.setLongClickable(false)
            etv_form.setHint(R.string.date)
            etv_form.setOnClickListener {
                AppUtils.hideKeyboard(activity)
                dateListener.clickDatePicker(adapterPosition)
            }
        }


    }

    /**
     * Radio choice row; the buttons inside rg_form are created and wired in onBindViewHolder, not
     * here.
     */
    class ItemRadioButtonViewHolder(v: View?,radioButtonListener: NavigationListener) : RecyclerView.ViewHolder(v!!) {
        var tv_form_title = itemView.findViewById<TextView>(R.id.tv_form_title)!!
        var rg_form = itemView.findViewById<RadioGroup>(R.id.rg_form)!!
        var tv_form_description = itemView.findViewById<TextView>(R.id.tv_form_description)!!
        var tv_star = itemView.findViewById<TextView>(R.id.tv_star)!!

    }

    /**
     * File row with two buttons: select asks the browser listener for a file, show asks the action
     * listener to display the already stored file.
     */
    class ItemFileViewHolder(v: View?,browserListener: BrowserListener,
                             activity: Activity,viewListener: FormActionListener) : RecyclerView.ViewHolder(v!!) {
        var tv_form_title = itemView.findViewById<TextView>(R.id.tv_form_title)!!
        var tv_form_description = itemView.findViewById<TextView>(R.id.tv_form_description)!!
        var btn_select = itemView.findViewById<Button>(R.id.btn_select)!!
        var btn_show = itemView.findViewById<Button>(R.id.btn_show)!!
        var tv_star = itemView.findViewById<TextView>(R.id.tv_star)!!
        var etv_form = itemView.findViewById<MyEditText>(R.id.etv_form)!!

        init {
            btn_select.setOnClickListener {
                AppUtils.hideKeyboard(activity)
                browserListener.click(adapterPosition)
            }
            btn_show.setOnClickListener {
                AppUtils.hideKeyboard(activity)
                viewListener.clickViewFile(adapterPosition)
            }
        }
    }

    /**
     * Never reset, so it keeps rising as radio rows are bound again while scrolling.
     */
    var index = 0
    override fun getItemCount(): Int {
        return list.size
    }

    override fun getItemViewType(position: Int): Int {
        val item = list[position]
        // A null type gives 0, which matches no constant: onCreateViewHolder then makes an empty
        // holder and onBindViewHolder leaves it untouched.
        return item.type?.toInt() ?: 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = list[position]
        val type = item.type?.toInt()
        if (type == TEXT_TYPE) {
            val holderCa = holder as ItemTextViewHolder
            holderCa.etv_form.isEnabled = item.editable
            holderCa.etv_form.myTag = item.id
            // Null and empty content both clear the field, so a recycled holder never keeps the
            // previous row's text.
            holderCa.etv_form.setText( if(item.content?.isNotEmpty() == true)item.content else "")
            holderCa.tv_form_title.setText(item.title)
            // INVISIBLE keeps the star's space so titles stay aligned; a null or false is_optional
            // shows the star as required.
            if (item.is_optional == true) holderCa.tv_star.visibility = View.INVISIBLE else holderCa.tv_star.visibility = View.VISIBLE
            // Any input_type other than these three leaves whatever input type the holder already
            // had.
            when (item.input_type) {
                "number" -> {
                    holderCa.etv_form.setInputType(InputType.TYPE_CLASS_NUMBER)
                }
                "text" -> {
                    holderCa.etv_form.setInputType(InputType.TYPE_CLASS_TEXT)
                }
                "phone" -> {
                    holderCa.etv_form.setInputType(InputType.TYPE_CLASS_PHONE)
                }
            }
            if (!item.digits.isNullOrEmpty())
                // Set after the input type, because the key listener set last decides which
                // characters are accepted, for example digits "0123456789" blocks letters even on
                // a text field.
                holderCa.etv_form.setKeyListener(DigitsKeyListener.getInstance(item.digits!!))
            if (!item.description.isNullOrEmpty()) {
                holderCa.tv_form_description.visibility = View.VISIBLE
                holderCa.tv_form_description.setText(item?.description)
            } else {
                // Clearing text as well as hiding it stops a recycled holder from keeping a stale
                // description.
                holderCa.tv_form_description.visibility = View.GONE
                holderCa.tv_form_description.setText("")
            }
            // The callback uses the position captured at this bind, plus the tag, to say which
            // item the new text belongs to.
            holderCa.etv_form.addMyTextWatcherWithTag { text, tag ->
                textListener.changedText(position,text,tag)
            }
        } else if (type == SPINNER_TYPE) {
            val holderCa = holder as ItemSpinnerViewHolder
            holderCa.tv_form_title.setText(item.title)
            holderCa.form_spinner.isEnabled = item.editable
            holderCa.form_spinner.setFocusable(false)
            if (item.spinnerList != null && item.spinnerList!!.isNotEmpty()) {
                // Only an empty string triggers this, not null: the listener is told option 0 was
                // chosen, so the item gets a default value from the first option.
                if(item.content?.isEmpty() == true){
                    DebugLog.log("1")
                    spinnerListener.clickSpinner(position,0)
                }
                val list = ArrayList<String>()
                item.spinnerList?.forEach {
                    // Options with a null title show as an empty entry so indexes still line up
                    // with spinnerList.
                    list.add(if (it?.title != null) it.title!! else "")
                }
                holderCa.form_spinner.setItems(list)
                val content = item.content
                if (content != null) {
                    // Selection is matched on code, not title; with codes A and B and content "B",
                    // index 1 is selected, and if several codes match the last one wins.
                    item.spinnerList?.forEachIndexed { index, s ->
                        if (s?.code.equals(content)) {
                            holderCa.form_spinner.setSelectedIndex(index)
                        }
                    }
                }
            }
            if (item.is_optional == true) holderCa.tv_star.visibility = View.INVISIBLE else holderCa.tv_star.visibility = View.VISIBLE
            if (!item.description.isNullOrEmpty()) {
                holderCa.tv_form_description.visibility = View.VISIBLE
                holderCa.tv_form_description.setText(item.description)
            } else {
                holderCa.tv_form_description.visibility = View.GONE
                holderCa.tv_form_description.setText("")
            }
            holderCa.form_spinner.setBackgroundResource(R.color.fragmentBg)
        } else if (type == IMAGE_TYPE) {
            var holderC = holder as ItemImageViewHolder
            holderC.tv_form_title.setText(item.title)
            holderC.tv_form_description.setText(item.description)
            holderC.btn_select.isEnabled = item.editable
            holderC.iv_form.setFocusable(false)
            holderC.btn_select.setFocusable(false)
            // A local path takes priority over stored content; the file is decoded straight into
            // the image view.
            if (item.imagePath != null && item.imagePath!!.isNotEmpty()) {
                val bmp = BitmapFactory.decodeFile(item.imagePath)
                holderC.iv_form.setImageBitmap(bmp)
            } else if (item.content != null && item.content!!.isNotEmpty()) {
                val content = item.content
                DebugLog.log(content)
                // Content is treated as an identifier appended to a fixed service path, and the
                // saved token is passed along to load it.
                holderC.iv_form.load("https://esb.example/microservice/ipfs/${content}", SharedPreferencesHandler(null).loadTokenReal(),activity)
            } else
                holderC.iv_form.setImageResource(R.mipmap.calrerex_logo_transparent)
            if (item.is_optional == true)
                holderC.tv_star.visibility = View.INVISIBLE
            else
                holderC.tv_star.visibility = View.VISIBLE

        } else if (type == DATE_TYPE) {
            var holderD = holder as ItemDateViewHolder
            holderD.etv_form.isEnabled = item.editable
            // Null content becomes an empty field, and the hint set in the holder then shows
            // through.
            holderD.etv_form.setText(item.content ?: "")
            holderD.tv_form_title.setText(item.title)
            if (item.is_optional == true)
                holderD.tv_star.visibility = View.INVISIBLE
            else
                holderD.tv_star.visibility = View.VISIBLE
            // Same input type mapping as text rows, though the field cannot take focus for typing.
            when (item.input_type) {
                "number" -> {
                    holderD.etv_form.setInputType(InputType.TYPE_CLASS_NUMBER)
                }
                "text" -> {
                    holderD.etv_form.setInputType(InputType.TYPE_CLASS_TEXT)
                }
                "phone" -> {
                    holderD.etv_form.setInputType(InputType.TYPE_CLASS_PHONE)
                }
            }
            if (!item.description.isNullOrEmpty()) {
                holderD.tv_form_description.visibility = View.VISIBLE
                holderD.tv_form_description.setText(item.description)
            } else {
                holderD.tv_form_description.visibility = View.GONE
                holderD.tv_form_description.setText("")
            }
        } else if (type == RADIOBUTTON_TYPE) {
            val holderCz = holder as ItemRadioButtonViewHolder
            holderCz.tv_form_title.setText(item.title)

            // The listener is removed first so clearing, removing and preselecting buttons below
            // do not report changes for this row.
            holderCz.rg_form.setOnCheckedChangeListener(null)
            holderCz.rg_form.clearCheck()
            holderCz.rg_form.removeAllViews()
            if (item.spinnerList != null && item.spinnerList!!.isNotEmpty()) {
                val list = item.spinnerList
                // Buttons are rebuilt on every bind, since a rebound holder may have shown
                // another item.
                if (holderCz.rg_form.childCount == 0 && list != null) {
                    list.forEach {
                        val rb = getRadioButton(activity)
                        rb.setText(if (it?.title != null) it.title!! else "")
                        holderCz.rg_form.addView(rb)
                        // A button starts checked only when non-empty content equals its option
                        // code; with no match none is checked.
                        if (item.content != null && item.content!!.isNotEmpty() && item.content.equals(it?.code)) {
                            rb.isChecked = true
                        }
                        // Set after the check so a read-only row still shows the stored choice
                        // while blocking changes.
                        rb.isEnabled = item.editable
                    }
                }
                // Reports the checked button's visible text, not its code, along with the bound
                // position.
                holderCz.rg_form.setOnCheckedChangeListener { rgroup, selectedId ->
                    try {
                        val rb = rgroup.findViewById<View>(selectedId) as RadioButton
                        val text = rb.getText().toString()
                        radioButtonListener.changed(text,position)
                    } catch (e: Exception) {
                        DebugLog.log(e.message)
                    }
                }
            }
            if (!item.description.isNullOrEmpty()) {
                holderCz.tv_form_description.visibility = View.VISIBLE
                holderCz.tv_form_description.setText(item.description)
            } else {
                holderCz.tv_form_description.visibility = View.GONE
                holderCz.tv_form_description.setText("")
            }
            if (item.is_optional == true) holderCz.tv_star.visibility = View.INVISIBLE else holderCz.tv_star.visibility = View.VISIBLE
        } else if (type == FILE_TYPE) {
            val holderCz = holder as ItemFileViewHolder
            // The field only displays the chosen file; choosing goes through btn_select.
            holderCz.etv_form.isEnabled = false
            holderCz.tv_form_title.setText(item.title)
            holderCz.tv_form_description.setText(item.description)
            holderCz.btn_select.isEnabled = item.editable
            // Display priority: local image path, then picked file name, then stored content; only
            // stored content shows the view button, as there is nothing yet to view for a local
            // pick.
            if (item.imagePath != null && item.imagePath!!.isNotEmpty()) {
                holderCz.etv_form.setText(item.imagePath)
                holderCz.btn_show.visibility = View.GONE
            } else if (item.dFile != null) {
                holderCz.etv_form.setText(item.dFile?.name ?: "")
                holderCz.btn_show.visibility = View.GONE
            } else if (!item.content.isNullOrEmpty()) {
                holderCz.btn_show.visibility = View.VISIBLE
                holderCz.etv_form.setText(item.content)
            } else {
                // With no file at all the field is cleared and the view button hidden.
                holderCz.btn_show.visibility = View.GONE
                holderCz.etv_form.setText("")
            }
            if (item.is_optional == true)
                holderCz.tv_star.visibility = View.INVISIBLE
            else
                holderCz.tv_star.visibility = View.VISIBLE
        }

    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TEXT_TYPE) {
            return ItemTextViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_form_text, parent, false),textListener)
        } else if (viewType == SPINNER_TYPE) {
            ItemSpinnerViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_form_spinner, parent, false),spinnerListener,activity)
        } else if (viewType == IMAGE_TYPE) {
            ItemImageViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_form_image, parent, false),browserListener,activity)
        } else if (viewType == DATE_TYPE) {
            // Date rows reuse the text layout; their holder changes how the field behaves.
            ItemDateViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_form_text, parent, false),datePickerListener,activity)
        } else if (viewType == RADIOBUTTON_TYPE) {
            ItemRadioButtonViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_form_radio_button, parent, false),radioButtonListener)
        } else if (viewType == FILE_TYPE) {
            ItemFileViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_form_file, parent, false),browserListener,activity,viewListener)
        } else {
            // Unsupported view types get an empty holder
            object : RecyclerView.ViewHolder(View(parent.context)) {}
        }
    }
}
