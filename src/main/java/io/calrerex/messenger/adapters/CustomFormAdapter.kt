/*
 * Shows a form as a RecyclerView list with one row per ItemForm and a final row for adding new
 * fields. getItemViewType turns each item's type into a row kind, onCreateViewHolder inflates the
 * matching layout and wires its buttons to the listeners passed to the constructor, and
 * onBindViewHolder copies the item's title, content, description, optional flag and editable flag
 * into the row. User input leaves only through listener callbacks that carry a row position, an
 * option index, a selected title or a text with its tag; the adapter never writes into list. The
 * radio button id counter is shared by every radio row and grows on each bind.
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
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jaredrummler.materialspinner.MaterialSpinner
import listeners.AddItemListener
import listeners.BrowserListener
import listeners.DatePickerListener
import listeners.FormActionListener
import listeners.FormChangeListener
import listeners.FormSpinnerListener
import listeners.NavigationListener
import io.calrerex.messenger.R
import io.calrerex.messenger.helpers.DebugLog
import io.calrerex.messenger.helpers.closeKeyboard
import io.calrerex.messenger.models.ItemForm
import io.calrerex.messenger.views.MyEditText
import io.calrerex.messenger.views.MyImageView

/**
 * Each listener reaches certain row kinds only: browserListener goes to image and file rows,
 * spinnerListener to spinner rows, textListener to text rows, datePickerListener to date rows,
 * radioButtonListener to radio rows, addItemListener to the add row and viewListener to file rows.
 */
class CustomFormAdapter(var activity: Activity, var list: ArrayList<ItemForm>, var browserListener: BrowserListener, var spinnerListener: FormSpinnerListener, var textListener: FormChangeListener, var datePickerListener: DatePickerListener, var radioButtonListener: NavigationListener, var addItemListener: AddItemListener, var viewListener: FormActionListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Row kind codes, compared against each item's type after toInt(); ADD_TYPE is also what a
     * null type maps to.
     */
    val ADD_TYPE = 0
    val TEXT_TYPE = 1
    val SPINNER_TYPE = 2
    val IMAGE_TYPE = 3
    val DATE_TYPE = 4
    val RADIOBUTTON_TYPE = 5
    val FILE_TYPE = 6

    // id handed to the next radio button created by this adapter
    var index = 0

    /**
     * Inflates with no parent, so the root's layout params from the XML are not applied until the
     * group adds the button. It takes its id from index and then increments it: a first bind of a
     * three-option row gets ids 0, 1 and 2, and rebinding it gets 3, 4 and 5.
     */
    private fun getRadioButton(activity: Activity): RadioButton {
        val r = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val root = r.inflate(R.layout.radiobutton, null) as RadioButton
        root.id = index;
        index++
        return root
    }

    // one extra row at the end for the "add" item
    override fun getItemCount(): Int {
        return list.size + 1
    }

    /**
     * An item whose type is null gets 0 and so is shown with the add row layout. onBindViewHolder
     * then matches no branch for it and leaves that row unbound.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position < list.size) list[position].type?.toInt() ?: 0 else ADD_TYPE
    }

    /**
     * The position captured here is the one at bind time and goes into the text and radio
     * callbacks. Holder click handlers use adapterPosition instead. Rows not matched below,
     * including the add row at list.size, are left as inflated.
     */
    override fun onBindViewHolder(h: RecyclerView.ViewHolder, position: Int) {
        if (position < list.size) {
            val item = list[position]
            DebugLog.log("type ${item.type}")

            when (item.type?.toInt()) {
                TEXT_TYPE -> {
                    val holder = h as ItemTextViewHolder
                    // myTag carries the item id, so the text watcher can report which field
                    // changed along with the position.
                    holder.etv_form.isEnabled = item.editable
                    holder.etv_form.myTag = item.id
                    // The text is set before this bind's watcher is attached at the end of the
                    // branch, so loading stored content is not reported by the watcher added here.
                    holder.etv_form.setText(item.content ?: "")
                    holder.tv_form_title.text = item.title
                    // A null is_optional counts as required, so the star is shown.
                    if (item.is_optional == true) {
                        holder.tv_star.visibility = View.INVISIBLE
                    } else {
                        holder.tv_star.visibility = View.VISIBLE
                    }
                    // An input_type other than these three leaves whatever inputType the layout or
                    // an earlier bind of this recycled holder set.
                    when (item.input_type) {
                        "number" -> {
                            holder.etv_form.inputType = InputType.TYPE_CLASS_NUMBER
                        }
                        "text" -> {
                            holder.etv_form.inputType = InputType.TYPE_CLASS_TEXT
                        }
                        "phone" -> {
                            holder.etv_form.inputType = InputType.TYPE_CLASS_PHONE
                        }
                    }

                    // This comes after inputType because assigning a key listener also replaces
                    // the input type with the listener's. It limits typing to the given
                    // characters. When digits is empty, a key listener set by an earlier bind of
                    // this holder stays.
                    if (!item.digits.isNullOrEmpty()) {
                        val remChar = DigitsKeyListener.getInstance(item.digits!!)
                        holder.etv_form.keyListener = remChar
                    }

                    // Text rows hide an empty description. Spinner, date and radio rows only ever
                    // show it, so their visibility stays as the layout or an earlier bind left it.
                    if (!item.description.isNullOrEmpty()) {
                        holder.tv_form_description.visibility = View.VISIBLE
                        holder.tv_form_description.text = item.description
                    } else {
                        holder.tv_form_description.visibility = View.GONE
                    }

                    holder.etv_form.addMyTextWatcherWithTag { t, tag -> textListener.changedText(position, t, tag) }
                }
                SPINNER_TYPE -> {
                    val holder = h as ItemSpinnerViewHolder
                    holder.tv_form_title.text = item.title
                    holder.form_spinner.isEnabled = item.editable
                    // This step runs only for an empty string, not for null content. For example,
                    // with content "" and options A and B, the bind itself reports index 0 to
                    // spinnerListener, so the first option becomes the value.
                    if (!item.spinnerList.isNullOrEmpty()) {
                        if (item.content != null && item.content!!.isEmpty()) {
                            DebugLog.log("1")
                            spinnerListener.clickSpinner(position, 0)
                        }

                        // A null entry or title becomes "", so the spinner index stays aligned
                        // with spinnerList.
                        val temp = ArrayList<String>()
                        item.spinnerList?.forEach {
                            temp.add(it?.title ?: "")
                        }

                        holder.form_spinner.setItems(temp)
                        // This is a substring match, and each match selects in turn, so the last
                        // match wins. With content "1" and codes "1" and "10", index 1 ends up
                        // selected.
                        item.content?.let { code ->
                            item.spinnerList?.forEachIndexed { i, k ->
                                if (k?.code!!.contains(code)) holder.form_spinner.setSelectedIndex(i)
                            }
                        }
                    }

                    if (item.is_optional == true) {
                        holder.tv_star.visibility = View.INVISIBLE
                    } else {
                        holder.tv_star.visibility = View.VISIBLE
                    }

                    if (!item.description.isNullOrEmpty()) {
                        holder.tv_form_description.visibility = View.VISIBLE
                        holder.tv_form_description.text = item.description
                    }

                    // Set on every bind, after the items and the selection.
                    holder.form_spinner.setBackgroundResource(R.color.fragmentBg)
                }
                IMAGE_TYPE -> {
                    val holder = h as ItemImageViewHolder
                    holder.tv_form_title.text = item.title
                    holder.tv_form_description.text = item.description
                    holder.btn_select.isEnabled = item.editable

                    // A non-empty imagePath takes precedence over content and is decoded
                    // synchronously at full size. If BitmapFactory cannot decode it, it returns
                    // null and the image is cleared. When both imagePath and content are empty, a
                    // recycled holder keeps its previous image.
                    if (!item.imagePath.isNullOrEmpty()) {
                        val photoPath = item.imagePath
                        val bitmap = BitmapFactory.decodeFile(photoPath)
                        holder.iv_form.setImageBitmap(bitmap)
                    } else if (!item.content.isNullOrEmpty()) {
                        DebugLog.log(item.content)
                        holder.iv_form.load(item.content, activity)
                    }

                    if (item.is_optional == true) {
                        holder.tv_star.visibility = View.INVISIBLE
                    } else {
                        holder.tv_star.visibility = View.VISIBLE
                    }

                }
                // Date rows share the text row layout. The holder has already made the field
                // non-focusable so that taps open the date picker. inputType is handled the same
                // way as in text rows.
                DATE_TYPE -> {
                    val holder = h as ItemDateViewHolder
                    holder.etv_form.isEnabled = item.editable
                    holder.etv_form.setText(item.content ?: "")
                    holder.tv_form_title.text = item.title
                    if (item.is_optional == true) {
                        holder.tv_star.visibility = View.INVISIBLE
                    } else {
                        holder.tv_star.visibility = View.VISIBLE
                    }
                    when (item.input_type) {
                        "number" -> {
                            holder.etv_form.inputType = InputType.TYPE_CLASS_NUMBER
                        }
                        "text" -> {
                            holder.etv_form.inputType = InputType.TYPE_CLASS_TEXT
                        }
                        "phone" -> {
                            holder.etv_form.inputType = InputType.TYPE_CLASS_PHONE
                        }
                    }

                    if (!item.description.isNullOrEmpty()) {
                        holder.tv_form_description.visibility = View.VISIBLE
                        holder.tv_form_description.text = item.description
                    }
                }
                RADIOBUTTON_TYPE -> {
                    val holder = h as ItemRadioButtonViewHolder
                    holder.tv_form_title.text = item.title
                    // The listener is removed before clearing and rebuilding. Otherwise clearCheck
                    // and the isChecked calls below would be reported to radioButtonListener as
                    // user choices, carrying a stale position.
                    holder.rg_form.setOnCheckedChangeListener(null)
                    holder.rg_form.clearCheck()
                    holder.rg_form.removeAllViews()
                    if (!item.spinnerList.isNullOrEmpty()) {
                        // Buttons from an earlier bind are removed above, and this item's buttons
                        // are created on every bind.
                            item.spinnerList?.forEach {
                                val radioButton = getRadioButton(activity)
                                radioButton?.text = it?.title ?: ""
                                holder.rg_form.addView(radioButton)
                                // This is a substring match. Because a RadioGroup keeps one button
                                // checked, each later match unchecks the earlier one. For example,
                                // content "A,B" with codes "A" and "B" leaves B checked.
                                if (!item.content.isNullOrEmpty()) {
                                    if (item.content!!.contains(it?.code!!))
                                        radioButton.isChecked = true
                                }
                                radioButton.isEnabled = item.editable
                            }

                        // The listener is attached only after all buttons are added and checked,
                        // so the preselection made above is not reported. It reports the chosen
                        // button's title, not its code, together with the bind-time position.
                        holder.rg_form.setOnCheckedChangeListener { group, checkedId ->
                            try {
                                // radio button ids come from the adapter-wide counter, not the child position
                                var view = group.findViewById<View>(checkedId)
                                // If checkedId matches no child, as with -1 after a clear, the
                                // cast throws. The catch then logs the message instead of calling
                                // the listener.
                                var selectedItem = (view as RadioButton).text.toString()
                                radioButtonListener.changed(selectedItem, position)
                            } catch (e: Exception) {
                                DebugLog.log(e.message)
                            }
                        }
                    }

                    if (!item.description.isNullOrEmpty()) {
                        holder.tv_form_description.visibility = View.VISIBLE
                        holder.tv_form_description.text = item.description
                    }
                    if (item.is_optional == true) {
                        holder.tv_star.visibility = View.INVISIBLE
                    } else {
                        holder.tv_star.visibility = View.VISIBLE
                    }
                }
                // The field is always disabled and only displays a value. The precedence is
                // imagePath, then dFile, then content. btn_show is visible only when the value
                // comes from content alone.
                FILE_TYPE -> {
                    val holder = h as ItemFileViewHolder
                    holder.etv_form.isEnabled = false
                    holder.tv_form_title.text = item.title
                    holder.tv_form_description.text = item.description
                    holder.btn_select.isEnabled = item.editable
                    DebugLog.log("2 ${item.imagePath}")
                    if (!item.imagePath.isNullOrEmpty()) {
                        holder.etv_form.setText(item.imagePath)
                        holder.btn_show.visibility = View.GONE
                        DebugLog.log("1")
                    } else if (item.dFile != null) {
                        // The text shown is dFile's name, or "" if that is null.
                        holder.etv_form.setText(item.dFile?.name ?: "")
                        holder.btn_show.visibility = View.GONE
                        DebugLog.log("2")
                    } else {
                        if (!item.content.isNullOrEmpty()) {
                            DebugLog.log("3")
                            holder.btn_show.visibility = View.VISIBLE
                            holder.etv_form.setText(item.content)
                        } else {
                            DebugLog.log("4")
                            holder.btn_show.visibility = View.GONE
                            holder.etv_form.setText("")
                        }
                    }

                    if (item.is_optional == true) {
                        holder.tv_star.visibility = View.INVISIBLE
                    } else {
                        holder.tv_star.visibility = View.VISIBLE
                    }

                }
            }
        }
    }

    /**
     * Each holder receives its listeners once, here, and keeps them across rebinds. Date rows
     * reuse the text row layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, type: Int): RecyclerView.ViewHolder {
        when (type) {
            TEXT_TYPE -> {
                val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_form_text, parent, false)
                return ItemTextViewHolder(view, textListener)
            }
            ADD_TYPE -> {
                val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_add_custom_form, parent, false)
                return ItemAddViewHolder(view, addItemListener)
            }
            SPINNER_TYPE -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_form_spinner, parent, false)
                return ItemSpinnerViewHolder(view, spinnerListener, activity)
            }
            IMAGE_TYPE -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_form_image, parent, false)
                return ItemImageViewHolder(view, browserListener, activity)
            }
            DATE_TYPE -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_form_text, parent, false)
                return ItemDateViewHolder(view, datePickerListener, activity)
            }
            RADIOBUTTON_TYPE -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_form_radio_button, parent, false)
                return ItemRadioButtonViewHolder(view, radioButtonListener)
            }
            FILE_TYPE -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_form_file, parent, false)
                return ItemFileViewHolder(view, browserListener, activity, viewListener)
            }
        }

        return ItemImageViewHolder(null, browserListener, activity)
    }

    /**
     * Views are looked up once with !!, so a layout missing any of these ids fails when the holder
     * is created. The select button reports adapterPosition, which RecyclerView gives as
     * NO_POSITION (-1) while the holder is not bound to a current position.
     */
    class ItemImageViewHolder(v: View?, browserListener: BrowserListener, activity: Activity) : RecyclerView.ViewHolder(v!!) {

        var tv_form_title = itemView.findViewById<TextView>(R.id.tv_form_title)!!
        var tv_form_description = itemView.findViewById<TextView>(R.id.tv_form_description)!!
        var btn_select = itemView.findViewById<Button>(R.id.btn_select)!!
        var iv_form = itemView.findViewById<MyImageView>(R.id.iv_form)!!
        var tv_star = itemView.findViewById<TextView>(R.id.tv_star)!!

        init {
            btn_select.setOnClickListener {
                activity.closeKeyboard()
                browserListener.click(adapterPosition)
            }

        }
    }

    class ItemSpinnerViewHolder(v: View?, spinnerListener: FormSpinnerListener, activity: Activity) : RecyclerView.ViewHolder(v!!) {
        var tv_form_title = itemView.findViewById<TextView>(R.id.tv_form_title)!!
        var form_spinner = itemView.findViewById<MaterialSpinner>(R.id.form_spinner)!!
        var tv_star = itemView.findViewById<TextView>(R.id.tv_star)!!
        var tv_form_description = itemView.findViewById<TextView>(R.id.tv_form_description)!!

        init {
            // The index passed on is the option's index in the spinner, which matches spinnerList
            // order because the titles were built in that order. The empty-content default in
            // onBindViewHolder goes through this same listener.
            form_spinner.setOnItemSelectedListener { _: MaterialSpinner?, position: Int, _: Long, _: Any? ->
                DebugLog.log("2")
                spinnerListener.clickSpinner(adapterPosition, position)
            }
            form_spinner.setOnClickListener {
                activity.closeKeyboard()
            }
        }

    }

    class ItemDateViewHolder(v: View?, dateListener: DatePickerListener, activity: Activity) : RecyclerView.ViewHolder(v!!) {
        var tv_form_title = itemView.findViewById<TextView>(R.id.tv_form_title)!!
        var etv_form = itemView.findViewById<MyEditText>(R.id.etv_form)!!
        var tv_form_description = itemView.findViewById<TextView>(R.id.tv_form_description)!!
        var tv_star = itemView.findViewById<TextView>(R.id.tv_star)!!

        init {
            // Making the field non-focusable and non-long-clickable keeps the keyboard and text
            // selection away. The tap goes to the click handler, which opens the date picker for
            // this row.
            etv_form.isFocusable = false
            etv_form.isLongClickable = false
            etv_form.setHint(R.string.date)
            etv_form.setOnClickListener {
                activity.closeKeyboard()
                dateListener.clickDatePicker(adapterPosition)
            }
        }

    }

    /**
     * Text changes are wired in onBindViewHolder through addMyTextWatcherWithTag, not here.
     */
    class ItemTextViewHolder(v: View?, textListener: FormChangeListener) : RecyclerView.ViewHolder(v!!) {
        var tv_form_title = itemView.findViewById<TextView>(R.id.tv_form_title)!!
        var etv_form = itemView.findViewById<MyEditText>(R.id.etv_form)!!
        var tv_form_description = itemView.findViewById<TextView>(R.id.tv_form_description)!!
        var tv_star = itemView.findViewById<TextView>(R.id.tv_star)!!

    }

    /**
     * The checked-change listener is set, and its buttons are rebuilt, on every bind in
     * onBindViewHolder.
     */
    class ItemRadioButtonViewHolder(v: View?, radioButtonListener: NavigationListener) : RecyclerView.ViewHolder(v!!) {
        var tv_form_title = itemView.findViewById<TextView>(R.id.tv_form_title)!!
        var rg_form = itemView.findViewById<RadioGroup>(R.id.rg_form)!!
        var tv_form_description = itemView.findViewById<TextView>(R.id.tv_form_description)!!
        var tv_star = itemView.findViewById<TextView>(R.id.tv_star)!!
    }

    /**
     * Select goes to browserListener like image rows do. Show asks viewListener to open the row's
     * file. Both close the keyboard first and pass adapterPosition.
     */
    class ItemFileViewHolder(v: View?, browserListener: BrowserListener, activity: Activity, viewListener: FormActionListener) : RecyclerView.ViewHolder(v!!) {

        var tv_form_title = itemView.findViewById<TextView>(R.id.tv_form_title)!!
        var tv_form_description = itemView.findViewById<TextView>(R.id.tv_form_description)!!
        var btn_select = itemView.findViewById<Button>(R.id.btn_select)!!
        var btn_show = itemView.findViewById<Button>(R.id.btn_show)!!
        var tv_star = itemView.findViewById<TextView>(R.id.tv_star)!!
        var etv_form = itemView.findViewById<MyEditText>(R.id.etv_form)!!

        init {
            btn_select.setOnClickListener {
                activity.closeKeyboard()
                browserListener.click(adapterPosition)
            }
            btn_show.setOnClickListener {
                activity.closeKeyboard()
                viewListener.clickViewFile(adapterPosition)
            }
        }
    }

    /**
     * The add row passes no position. Each of its two areas asks for a new field of one kind, file
     * or text.
     */
    class ItemAddViewHolder(v: View?, addItemListener: AddItemListener) : RecyclerView.ViewHolder(v!!) {

        var ll_add_file_form = itemView.findViewById<LinearLayout>(R.id.ll_add_file_form)!!
        var ll_add_text_form = itemView.findViewById<LinearLayout>(R.id.ll_add_text_form)!!
        init {
            ll_add_file_form.setOnClickListener {
                addItemListener.addFileForm()
            }
            ll_add_text_form.setOnClickListener {
                addItemListener.addTextForm()
            }
        }
    }

}
