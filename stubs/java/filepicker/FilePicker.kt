// Stand-in for the file-picker library (its builder), which no registry here serves.
package filepicker

import android.app.Activity
import android.content.Intent

/**
 * Opens FilePickerActivity from an activity: the picked file's absolute path comes back to that
 * activity's onActivityResult under the request code, in the "result_file_path" extra. The screens
 * call the same setters under several names.
 */
class FilePicker {
    private var activity: Activity? = null
    private var requestCode = 0
    private var showHidden = false
    private var showFiles = true
    private var showFolders = true
    private var closeMenu = false
    private var rootPath: String? = null

    fun withActivity(activity: Activity): FilePicker {
        this.activity = activity
        return this
    }

    fun setActivity(activity: Activity): FilePicker = withActivity(activity)

    fun from(activity: Activity): FilePicker = withActivity(activity)

    fun withContext(activity: Activity): FilePicker = withActivity(activity)

    fun withRequestCode(requestCode: Int): FilePicker {
        this.requestCode = requestCode
        return this
    }

    fun setRequestCode(requestCode: Int): FilePicker = withRequestCode(requestCode)

    fun requestCode(requestCode: Int): FilePicker = withRequestCode(requestCode)

    /** Lists hidden files and folders too. */
    fun withHiddenFiles(show: Boolean): FilePicker {
        showHidden = show
        return this
    }

    fun setShowHidden(show: Boolean): FilePicker = withHiddenFiles(show)

    /** Lists the files (on by default). */
    fun setShowFiles(show: Boolean): FilePicker {
        showFiles = show
        return this
    }

    fun showFiles(show: Boolean): FilePicker = setShowFiles(show)

    fun setAllowFiles(show: Boolean): FilePicker = setShowFiles(show)

    /** Lists the folders to open (on by default). */
    fun setShowFolders(show: Boolean): FilePicker {
        showFolders = show
        return this
    }

    fun showFolders(show: Boolean): FilePicker = setShowFolders(show)

    fun setAllowFolders(show: Boolean): FilePicker = setShowFolders(show)

    /** A close button on the picker, which ends it without a file. */
    fun withCloseMenu(show: Boolean): FilePicker {
        closeMenu = show
        return this
    }

    /** The folder the picker opens at and can't go above; external storage when none is given. */
    fun withRootPath(path: String): FilePicker {
        rootPath = path
        return this
    }

    fun setRootPath(path: String): FilePicker = withRootPath(path)

    fun setRoot(path: String): FilePicker = withRootPath(path)

    fun start() {
        val from = activity ?: throw IllegalStateException("FilePicker needs an activity to start from")
        val intent = Intent(from, FilePickerActivity::class.java)
            .putExtra(FilePickerActivity.ARG_ROOT, rootPath)
            .putExtra(FilePickerActivity.ARG_HIDDEN, showHidden)
            .putExtra(FilePickerActivity.ARG_FILES, showFiles)
            .putExtra(FilePickerActivity.ARG_FOLDERS, showFolders)
            .putExtra(FilePickerActivity.ARG_CLOSE_MENU, closeMenu)
        from.startActivityForResult(intent, requestCode)
    }
}
