/*
 * Saves a certificate string as a .crt file on shared storage. saveCertificate branches on the
 * platform level. From Android R it writes through MediaStore into Downloads/Lumora and needs no
 * folder of its own. Below R it makes sure the lumora folder on external storage exists, then
 * writes the file there with FileWriter. The file name is fixed per instance, so repeated saves
 * from one instance use the same name.
 */
package certificate

import android.app.Activity
import android.content.ContentValues
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import io.calrerex.messenger.R
import io.calrerex.messenger.WalletApplication
import io.calrerex.messenger.helpers.AppUtils
import io.calrerex.messenger.views.ToastUtils
import java.io.File
import java.io.FileWriter
import java.io.OutputStream

class CertificateSaver(private var activity: Activity) {

    private val folderName = "lumora"
    /**
     * This is built once at construction from the account store value and the current time in
     * milliseconds, giving a name such as cert_<value>_<millis>.
     */
    private val certName =
        "cert_" + WalletApplication.accountStore().valueFor(AppUtils.ca()) + "_" + System.currentTimeMillis()

    private fun ensureFolder(): Boolean {
        val directory = File(
            Environment.getExternalStorageDirectory().toString() +
                    File.separator + folderName
        )

        // mkdirs returns false when it cannot create the folder, and saveCertificate turns that
        // into an error toast. A folder that already exists counts as success.
        return if (!directory.exists()) {
            directory.mkdirs()
        } else true
    }

    private fun folderExists(): Boolean {
        val baseDir = File(
            Environment.getExternalStorageDirectory().toString() +
                    File.separator + folderName
        )

        return baseDir.isDirectory
    }

    private fun writeCertificate(data: String): Boolean {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            val name = "$certName.crt"
            var fos: OutputStream? = null
            var result = false;
            activity.contentResolver.also { resolver ->
                val contentValues = ContentValues().apply {
                    put(MediaStore.MediaColumns.DISPLAY_NAME, name)
                    put(MediaStore.MediaColumns.MIME_TYPE, "application/x-x509-ca-cert")   // the .crt type MediaStore knows; an unknown one is refused
                    put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/Lumora")
                }

                // The !! throws if the insert returns null, so a refused row ends in an exception
                // rather than a false result.
                val imageUri: Uri = resolver.insert(MediaStore.Files.getContentUri("external"), contentValues)!!
                fos = resolver.openOutputStream(imageUri)
                // use closes the stream after the write and flush, even if the write throws.
                fos?.use { it.write(data.toByteArray()); it.flush() }
                result =  true;
            }
            return result;
        }else {
            // FileWriter throws if the lumora folder is missing, which is why saveCertificate
            // checks or creates it first.
            val myFile = File("${Environment.getExternalStorageDirectory().path}/$folderName/$certName.crt")
            val writer = FileWriter(myFile)
            writer.append(data)
            writer.flush()
            writer.close()
            // The writer has already created the file, so the result rests on exists() afterwards.
            myFile.createNewFile()
            val exists = myFile.exists()

            return exists;
        }
    }

    /**
     * Returns whatever writeCertificate reports. Below R, if the folder can neither be found nor
     * created, it shows the server error toast and returns false without writing.
     */
    fun saveCertificate(pemCertificate: String): Boolean {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
           return writeCertificate(pemCertificate)
        }else {
            if (folderExists()) {
               return writeCertificate(pemCertificate);
            } else {
                if (ensureFolder()) {
                    return writeCertificate(pemCertificate);
                } else {
                    ToastUtils.show(activity, activity.getString(R.string.server_error))
                    return false;
                }
            }
        }
    }
}
