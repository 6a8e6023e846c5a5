package repository

import android.Manifest
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.net.Uri
import android.provider.ContactsContract

import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import common.SaveResult

import io.calrerex.messenger.models.Contact
import io.calrerex.messenger.models.ContactsResult

/**
 * The address book: the phone's contacts (when READ_CONTACTS is granted) and the contacts the user
 * gave addresses to, which are kept in an app-private table. A contact's addresses are one JSON
 * array string, the form Contact.stellarAddress holds.
 */
class ContactsRepository private constructor(private val context: Context) {

    companion object {
        private const val DB_NAME = "contacts.db"
        private const val TABLE = "stellar_contacts"

        @Volatile
        private var instance: ContactsRepository? = null

        @JvmStatic
        fun getInstance(context: Context): ContactsRepository =
            instance ?: synchronized(this) {
                instance ?: ContactsRepository(context.applicationContext).also { instance = it }
            }
    }

    private val helper = object : SQLiteOpenHelper(context, DB_NAME, null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL(
                "CREATE TABLE $TABLE (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, " +
                        "phone TEXT, stellar_address TEXT NOT NULL)"
            )
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
    }

    private val contacts = MutableLiveData<ContactsResult>()
    private var loaded = false

    /**
     * Drops the loaded lists, so the next getContacts reads the phone and the table again.
     */
    @Synchronized
    fun refresh() {
        loaded = false
    }

    /**
     * Loads on a worker thread and posts the result; a loaded result is kept until forceRefresh or
     * refresh().
     */
    @Synchronized
    fun getContacts(forceRefresh: Boolean): LiveData<ContactsResult> {
        if (forceRefresh || !loaded) {
            loaded = true
            Thread { contacts.postValue(load()) }.start()
        }
        return contacts
    }

    /**
     * A contact made in the app. Returns the new row id, or -1 when nothing was inserted.
     */
    fun insertContact(name: String, stellarAddress: String): Long {
        val values = ContentValues()
        values.put("name", name)
        // The phone "000" that StellarAddressActivity hands the new contact on with, so that its
        // next address updates this row (ShowAddressesActivity saves by name and phone).
        values.put("phone", "000")
        values.put("stellar_address", stellarAddress)
        val id = try {
            helper.writableDatabase.insert(TABLE, null, values)
        } catch (e: Exception) {
            -1L
        }
        // The next getContacts reads the table again.
        if (id != -1L) refresh()
        return id
    }

    /**
     * Stores the addresses of the contact with this name and phone: its row is updated, or a row
     * is inserted when it has none.
     */
    fun saveContact(name: String?, stellarAddress: String, phone: String?): SaveResult {
        if (name == null) return SaveResult.FAILED
        return try {
            val db = helper.writableDatabase
            val values = ContentValues()
            values.put("name", name)
            values.put("phone", phone)
            values.put("stellar_address", stellarAddress)
            val updated = if (phone == null)
                db.update(TABLE, values, "name = ? AND phone IS NULL", arrayOf(name))
            else
                db.update(TABLE, values, "name = ? AND phone = ?", arrayOf(name, phone))
            val result = if (updated > 0) {
                SaveResult.UPDATED
            } else if (db.insert(TABLE, null, values) != -1L) {
                SaveResult.INSERTED
            } else {
                SaveResult.FAILED
            }
            if (result != SaveResult.FAILED) refresh()
            result
        } catch (e: Exception) {
            SaveResult.FAILED
        }
    }

    /**
     * stellarContacts are the stored contacts (with the phone's picture when the phone has them);
     * contacts are the phone's other contacts.
     */
    private fun load(): ContactsResult {
        val phoneContacts = readPhoneContacts()
        val stellarContacts = ArrayList<Contact>()
        val stored = HashSet<String>()
        try {
            helper.readableDatabase.query(
                TABLE, arrayOf("_id", "name", "phone", "stellar_address"),
                null, null, null, null, "name"
            ).use { cursor ->
                while (cursor.moveToNext()) {
                    val name = cursor.getString(1)
                    val phone = if (cursor.isNull(2)) null else cursor.getString(2)
                    val onPhone = phoneContacts.firstOrNull { it.name == name && it.phone == phone }
                    val contact = Contact(
                        0, phone, onPhone?.contactId ?: cursor.getLong(0), name, onPhone?.profilePic
                    )
                    contact.stellarAddress = cursor.getString(3)
                    stellarContacts.add(contact)
                    stored.add(name + "\u0000" + phone)
                }
            }
        } catch (e: Exception) {
        }
        val others = phoneContacts.filter { !stored.contains(it.name + "\u0000" + it.phone) }
        return ContactsResult(stellarContacts, others)
    }

    private fun readPhoneContacts(): List<Contact> {
        val list = ArrayList<Contact>()
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS)
            != PackageManager.PERMISSION_GRANTED
        ) return list
        try {
            context.contentResolver.query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                arrayOf(
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.CommonDataKinds.Phone.PHOTO_URI
                ),
                null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
            )?.use { cursor ->
                while (cursor.moveToNext()) {
                    val photo = cursor.getString(3)
                    list.add(
                        Contact(
                            0, cursor.getString(2), cursor.getLong(0), cursor.getString(1),
                            if (photo != null) Uri.parse(photo) else null
                        )
                    )
                }
            }
        } catch (e: Exception) {
        }
        return list
    }
}
