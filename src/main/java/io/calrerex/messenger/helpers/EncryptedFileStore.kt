/*
 * Writes a PIN-encrypted text such as a mnemonic to shared storage and reads such files back. On
 * Android R and later, writes go through MediaStore into Downloads/Wallet. Older versions write
 * into a folder under the external storage root, and that folder is created first if it is
 * missing. Plain files are keyed by the PIN plus a fixed suffix, while account files are Base64
 * JSON whose "account" field is keyed by the PIN's MD5 hex. The read methods catch every
 * exception, log it and return the literal "error".
 */
package io.calrerex.messenger.helpers

import androidx.documentfile.provider.DocumentFile
import org.json.JSONObject
import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import eb.AesCipher
import io.calrerex.messenger.R
import io.calrerex.messenger.WalletApplication
import io.calrerex.messenger.views.ToastUtils
import java.io.File
import java.io.FileWriter
import java.math.BigInteger
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

class EncryptedFileStore(private var activity: Activity) {

    /**
     * Used only on the pre-R paths; R and later write to Downloads/Wallet instead.
     */
    private val folderName = "wallet"
    /**
     * Computed once at construction from the account store's hash; saveMnemonicForId replaces it,
     * and the replacement stays for every later write on this instance.
     */
    private var filePrefix = WalletApplication.accountStore().hash(AppUtils.ca()) + "_"

    /**
     * Returns true when the folder already exists or mkdirs creates it; false makes the save
     * methods give up.
     */
    private fun ensureFolderExists(): Boolean {
        val folder = File(Environment.getExternalStorageDirectory().toString() + File.separator + folderName)
        var result = true
        if (!folder.exists()) {
            result = folder.mkdirs()
        }
        return result
    }

    /**
     * Returns the MD5 digest of the string as exactly 32 lowercase hex digits.
     */
    private fun md5Hex(encTarget: String): String {
        var md: MessageDigest? = null
        try {
            md = MessageDigest.getInstance("MD5")
        } catch (e: NoSuchAlgorithmException) {
            println("Exception while encrypting to md5")
            e.printStackTrace()
        }
        md!!.update(encTarget.toByteArray(), 0, encTarget.length)
        // BigInteger drops leading zeros, so the loop pads back to 32 digits; for example, a
        // digest whose first byte is 0x0a gives 31 digits, and one '0' is prepended.
        var md5 = BigInteger(1, md.digest()).toString(16)
        while (md5.length < 32) {
            md5 = "0$md5"
        }
        return md5
    }

    private fun folderExists(): Boolean {
        return File(Environment.getExternalStorageDirectory().toString() + File.separator + folderName).isDirectory
    }

    @Throws(Exception::class)
    private fun writeEncryptedFile(data: String, pin: String): Boolean {
        // On R and later the file is created as a MediaStore entry rather than through a direct
        // path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val aes = AesCipher(pin + "FILE_ENCRYPTION_SALT_PLACEHOLDER")
            val encData = aes.encrypt(data)
            val fileName = "$filePrefix${System.currentTimeMillis()}.kns"
            val resolver = activity.contentResolver
            val contentValues = ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                put(MediaStore.MediaColumns.MIME_TYPE, "application/kns")
                put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/Wallet")
            }
            // insert can return null, and the !! turns that into an exception that propagates to
            // the caller, as @Throws declares.
            val uri = resolver.insert(MediaStore.Files.getContentUri("external"), contentValues)!!
            // The entry receives the bytes of the encrypted string, and use closes the stream.
            resolver.openOutputStream(uri)?.use { it.write(encData.toByteArray()); it.flush() }
            return true
        } else {
            // The name is the prefix plus the current millis; for example, prefix "abc_" at 12345
            // gives abc_12345.kns, so each save makes a new file rather than overwriting one.
            val path = Environment.getExternalStorageDirectory().path + "/" + folderName + "/" + filePrefix + System.currentTimeMillis() + ".kns"
            val file = File(path)
            val aes = AesCipher(pin + "FILE_ENCRYPTION_SALT_PLACEHOLDER")
            val encData = aes.encrypt(data)
            val writer = FileWriter(file)
            writer.append(encData)
            writer.flush()
            writer.close()
            file.createNewFile()
            // Success is judged only by whether the file exists after writing.
            return file.exists()
        }
    }

    /**
     * Reads the document character by character as UTF-8, then returns AesCipher.decrypt of the
     * whole text, with the PIN-plus-suffix key.
     */
    fun readEncryptedFile(file: DocumentFile, pin: String, context: Context): String {
        return try {
            val `is` = context.contentResolver.openInputStream(file.uri)
            val content = StringBuilder()
            // A null stream from the resolver fails here and ends in the "error" result.
            `is`.bufferedReader(Charset.forName(StandardCharsets.UTF_8.name())).use{ reader ->
                var char = reader.read()
                while (char != -1) {
                    content.append(char.toChar())
                    char = reader.read()
                }
            }
            val str = content.toString()
            val aes = AesCipher(pin + "FILE_ENCRYPTION_SALT_PLACEHOLDER")
            aes.decrypt(str)
        } catch (e: Exception) {
            // Every failure yields the literal "error", so callers must compare the result with
            // that string, since nothing is thrown.
            AnalyticsLogger.logTryCatch("readFile", e.message, activity)
            "error"
        }
    }

    /**
     * Same key and decryption as readEncryptedFile, but reads a plain File in one call.
     */
    fun decryptFile(file: File, pin:String): String {
        return try {
            val str = file.readText(Charsets.UTF_8)
            val aes = AesCipher(pin + "FILE_ENCRYPTION_SALT_PLACEHOLDER")
             aes.decrypt(str)
        } catch (e: Exception) {
            AnalyticsLogger.logTryCatch("readFile", e.message, activity)
            "error"
        }
    }

    // Account files hold Base64-encoded JSON whose "account" field is encrypted with the MD5 of the PIN
    fun readAccountFile(file: DocumentFile, pin: String, context: Context): String {
        return try {
            val `is` = context.contentResolver.openInputStream(file.uri)
            val content = StringBuilder()
            `is`.bufferedReader(Charset.forName(StandardCharsets.UTF_8.name())).use { reader ->
                var char = reader.read()
                while (char != -1) {
                    content.append(char.toChar())
                    char = reader.read()
                }
            }
            val str = content.toString()
            // The whole file text is Base64-decoded before being parsed as JSON; a missing
            // "account" key makes getString throw, which yields "error".
            val content64: String = String(encoding.Base64Utils.decodeBase64(str.toByteArray()))
            val acc = JSONObject(content64).getString("account")
            // The key is the 32-digit MD5 hex of the PIN alone, unlike the suffix-based key used
            // for plain encrypted files.
            val fixed = md5Hex(pin)
            val aes = AesCipher(fixed)
             aes.decrypt(acc)
        } catch (e: Exception) {
            AnalyticsLogger.logTryCatch("readFile", e.message, activity)
            "error"
        }
    }


    /**
     * File-based twin of readAccountFile, with the same decoding and key.
     */
    fun decryptAccountFile(file: File, pin:String): String {
        return try {
            val encryptedStringBase64 = file.readText(Charsets.UTF_8).toByteArray()
            val content :String = String(encoding.Base64Utils.decodeBase64(encryptedStringBase64))
            val acc = JSONObject(content).getString("account")
            val fixed = md5Hex(pin)
            val aes = AesCipher(fixed)
            aes.decrypt(acc)
        } catch (e: Exception) {
            AnalyticsLogger.logTryCatch("readFile", e.message, activity)
            "error"
        }
    }


    /**
     * Before R, the folder is created if missing; if that fails, a server_error toast is shown and
     * false is returned. Exceptions from the write itself propagate.
     */
    @Throws(Exception::class)
    fun saveMnemonic(mnemonic: String, pin: String): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return writeEncryptedFile(mnemonic, pin)
        } else {
            if (this.folderExists()) {
                return writeEncryptedFile(mnemonic, pin)
            } else {
                if (ensureFolderExists()) {
                    return writeEncryptedFile(mnemonic, pin)
                } else {
                    ToastUtils.show(activity, activity.getString(R.string.server_error))
                    return false
                }
            }
        }
    }


    @Throws(Exception::class)
    fun saveMnemonicForId(mnemonic: String, pin: String, calrerexId: String): Boolean {
        // Overwrites filePrefix on this instance, so later saveMnemonic calls also use this id's
        // prefix.
        filePrefix = "${calrerexId}_"
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return writeEncryptedFile(mnemonic, pin)
        } else {
            if (this.folderExists()) {
                return writeEncryptedFile(mnemonic, pin)
            } else {
                if (ensureFolderExists()) {
                    return writeEncryptedFile(mnemonic, pin)
                } else {
                    ToastUtils.show(activity, activity.getString(R.string.server_error))
                    return false
                }
            }
        }
    }


}
