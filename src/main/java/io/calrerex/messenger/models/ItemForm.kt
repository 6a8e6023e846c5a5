/*
 * Describes one form entry: an id, key, type and title, optional content and input hints, spinner
 * choices, a depends_on key, and an image path, DocumentFile or uploaded id.
 */
package io.calrerex.messenger.models

import androidx.documentfile.provider.DocumentFile
import io.calrerex.messenger.models.spinner_request.SpinnerData
import java.util.ArrayList

data class ItemForm(
    var id: String,
    var key: String,
    var type: String,
    var title: String,
    var content: String?,
    var is_optional: Boolean?,
    var description: String?,
    var editable: Boolean = true,
    var input_type: String?,
    var digits: String?,
    var spinner_code: String?,
    var spinnerList: ArrayList<SpinnerData>?,
    var depends_on:String?,
    var imagePath:String?,
    var dFile:DocumentFile?,
    var imageUplodedID:String?
)
