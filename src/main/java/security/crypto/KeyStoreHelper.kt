/*
 * Manages RSA key pairs held in the Android keystore and also opens a separate file-backed
 * keystore, pin_keystore, in the app files directory. The constructor loads both stores.
 * generateKeyPair chooses a generator spec by API level, and getKeyPair rebuilds a pair from a
 * stored private key and certificate. listAliases and deleteAllEntries touch only the Android
 * keystore. On older devices, generation changes the process default locale and the app resource
 * locale as a side effect.
 */
package security.crypto

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.security.KeyPairGeneratorSpec
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import java.io.File
import java.io.FileInputStream
import java.math.BigInteger
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.PrivateKey
import java.util.Calendar
import java.util.Collections
import java.util.Locale
import javax.security.auth.x500.X500Principal

class KeyStoreHelper(private val context: Context) {
    companion object {
    }

    private val androidKeyStore: KeyStore
    private val keystoreFile: File
    private val fileKeyStore: KeyStore

    init {
        androidKeyStore = this.loadAndroidKeyStore()
        keystoreFile = File(context.filesDir, "pin_keystore")
        // Must come after the keystoreFile assignment, because loadFileKeyStore reads that field.
        fileKeyStore = this.loadFileKeyStore()
    }


    private fun loadAndroidKeyStore():KeyStore {
        var androidKeyStore  = KeyStore.getInstance("AndroidKeyStore")
        androidKeyStore.load(null)
        return androidKeyStore
    }

    private fun loadFileKeyStore():KeyStore {
        var fileKeyStore:KeyStore = KeyStore.getInstance(KeyStore.getDefaultType())
        // A missing file yields an empty in-memory store; an existing file is read with no
        // password.
        if (!keystoreFile.exists()) {
            // If keystore file does not exist yet, initialize it
            fileKeyStore.load(null)
        } else {
            FileInputStream(keystoreFile).use { fileKeyStore.load(it, null) }
        }
        return fileKeyStore
    }

    @TargetApi(23)
    private fun initKeyGenParameterSpec(keyPairGen:KeyPairGenerator, alias:String):Unit {
        // Grants encrypt and decrypt purposes with ECB and PKCS1 padding, so the key fits an
        // RSA/ECB/PKCS1Padding cipher.
        val builder = KeyGenParameterSpec.Builder(
            alias,
            KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
        )
            .setBlockModes(KeyProperties.BLOCK_MODE_ECB)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
            .build()
        keyPairGen.initialize(builder)
    }

    @TargetApi(22)
    private fun initKeyPairGeneratorSpec(keyPairGen:KeyPairGenerator, alias:String):Unit {
        var locale = Locale.ENGLISH
        forceLocale(locale)
        val start: Calendar = Calendar.getInstance(locale)
        val end: Calendar = Calendar.getInstance(locale)
        // The self-signed certificate is valid from now for 20 years, with dates taken from
        // calendars in the English locale.
        end.add(Calendar.YEAR, 20)

        val builder = KeyPairGeneratorSpec.Builder(context)
        builder.setAlias(alias)
            .setSerialNumber(BigInteger.ONE)
            .setSubject(X500Principal("CN=" + alias + " CA Certificate"))
            .setStartDate(start.time)
            .setEndDate(end.time)
        keyPairGen.initialize(builder.build())
    }

    /**
     * Changes the JVM default locale and this context's resource configuration, and nothing here
     * reverts the change.
     */
    private fun forceLocale(locale:Locale) {
        // Set default locale
        Locale.setDefault(locale)
        // Get resources
        val config = context.resources.configuration
        val dm = context.resources.displayMetrics
        // Update configuration
        config.locale = locale
        context.resources.updateConfiguration(config, dm)
    }

    fun deleteAllEntries() {
        val aliasesEnumeration = androidKeyStore.aliases()
        // Each iterator() call wraps the same enumeration, so the loop still advances and stops
        // once every alias has been read and deleted.
        while (aliasesEnumeration.iterator().hasNext()) {
            val alias = aliasesEnumeration.iterator().next()
            androidKeyStore.deleteEntry(alias)
        }
    }

    fun generateKeyPair(alias:String):KeyPair {
        val keyPairGen = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
        // API 23 and above use KeyGenParameterSpec; earlier levels use the older
        // KeyPairGeneratorSpec path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            initKeyGenParameterSpec(keyPairGen, alias)
        } else {
            initKeyPairGeneratorSpec(keyPairGen, alias)
        }
        return keyPairGen.generateKeyPair()
    }

    fun listAliases():List<String> {
        return Collections.list(androidKeyStore.aliases())
    }

    fun getKeyPair(alias:String):KeyPair? {
        // For an unknown alias, getKey and getCertificate give null, so a pair is returned only
        // when both the private key and the public key exist.
        var privateKey = androidKeyStore.getKey(alias, null) as PrivateKey?
        var publicKey = androidKeyStore.getCertificate(alias)?.publicKey
        return if (privateKey != null && publicKey != null) KeyPair(publicKey, privateKey) else null
    }
}
