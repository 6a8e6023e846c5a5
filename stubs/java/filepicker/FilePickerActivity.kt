// Stand-in for the file-picker library (its folder-browsing screen), which no registry here serves.
package filepicker

import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import io.calrerex.messenger.R
import java.io.File

/**
 * The file picker's screen: the open folder's path (with a close button when asked for) over the
 * folder's entries, folders first. A folder opens, a file ends the screen with its absolute path in
 * RESULT_FILE_PATH; back goes up to the root folder, then ends the screen without a result.
 */
class FilePickerActivity : AppCompatActivity() {

    companion object {
        const val RESULT_FILE_PATH = "result_file_path"
        const val ARG_ROOT = "file_picker_root"
        const val ARG_HIDDEN = "file_picker_hidden"
        const val ARG_FILES = "file_picker_files"
        const val ARG_FOLDERS = "file_picker_folders"
        const val ARG_CLOSE_MENU = "file_picker_close_menu"
    }

    private lateinit var root: File
    private lateinit var current: File
    private lateinit var path: TextView
    private lateinit var list: ListView
    private val entries = ArrayList<File>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        root = File(intent.getStringExtra(ARG_ROOT) ?: Environment.getExternalStorageDirectory().absolutePath)
        val screen = LinearLayout(this)
        screen.orientation = LinearLayout.VERTICAL
        val header = LinearLayout(this)
        path = TextView(this)
        header.addView(path, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        if (intent.getBooleanExtra(ARG_CLOSE_MENU, false)) {
            val close = Button(this)
            close.setText(R.string.close)
            close.setOnClickListener { finish() }
            header.addView(close)
        }
        screen.addView(header)
        list = ListView(this)
        screen.addView(list, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        setContentView(screen)
        list.setOnItemClickListener { _, _, position, _ ->
            val file = entries[position]
            if (file.isDirectory) {
                show(file)
            } else {
                setResult(RESULT_OK, Intent().putExtra(RESULT_FILE_PATH, file.absolutePath))
                finish()
            }
        }
        show(root)
    }

    private fun show(folder: File) {
        current = folder
        path.text = folder.absolutePath
        val showHidden = intent.getBooleanExtra(ARG_HIDDEN, false)
        val showFiles = intent.getBooleanExtra(ARG_FILES, true)
        val showFolders = intent.getBooleanExtra(ARG_FOLDERS, true)
        entries.clear()
        folder.listFiles()
            ?.filter { (showHidden || !it.isHidden) && (if (it.isDirectory) showFolders else showFiles) }
            ?.sortedWith(compareBy<File>({ !it.isDirectory }, { it.name.lowercase() }))
            ?.let { entries.addAll(it) }
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1,
            entries.map { if (it.isDirectory) it.name + "/" else it.name })
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        val parent = current.parentFile
        if (current != root && parent != null) show(parent) else super.onBackPressed()
    }
}
