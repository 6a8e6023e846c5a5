// Stand-in for the Anko-like styling helper the code calls (ButtonStyler), which no registry here serves.
package styling

import android.widget.Button
import android.widget.TextView

/**
 * Sets the text colour (a resolved colour, not a resource id) of a button or a segment label.
 */
object ButtonStyler {

    @JvmStatic
    fun applyTextColor(button: Button?, color: Int) {
        button?.setTextColor(color)
    }

    @JvmStatic
    fun setTextColor(view: TextView?, color: Int) {
        view?.setTextColor(color)
    }
}
