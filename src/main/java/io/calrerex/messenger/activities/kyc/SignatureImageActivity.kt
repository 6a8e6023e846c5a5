/*
 * Lets the user pick an image with a bottom-sheet picker, crop it to a square of at most 600×600
 * with UCrop, and keep it Base64-encoded in the shared SignatureImage_Segment singleton. The
 * picker calls onSingleImageSelected, which starts the crop. The crop result arrives in
 * onActivityResult, which shows the image, stores it through save1 and deletes the cache file.
 * Every onResume runs load, which decodes the stored text back into the image view. With a "json"
 * intent extra the screen is read-only: both buttons are hidden and RetriveHelper fetches segment
 * "A111" before the image is reloaded or the screen closes.
 */
package io.calrerex.messenger.activities.kyc

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.aghabalaee.siavash.rsa_string.util.Base64
import com.asksira.bsimagepicker.BSImagePicker
import com.bumptech.glide.Glide
import com.squareup.picasso.Picasso
import com.yalantis.ucrop.UCrop

import io.calrerex.messenger.R
import io.calrerex.messenger.helpers.kyc_holders.RetriveHelper
import io.calrerex.messenger.helpers.kyc_holders.SignatureImage_Segment
import io.calrerex.messenger.helpers.kyc_holders.services.Checker
import io.calrerex.messenger.views.MyToast

import java.io.File

import org.apache.log4j.lf5.util.StreamUtils

class SignatureImageActivity : AppCompatActivity(),
    BSImagePicker.OnSingleImageSelectedListener, BSImagePicker.OnMultiImageSelectedListener,
    BSImagePicker.ImageLoaderDelegate {

    /**
     * Set to the activity itself in init, so the helper and the toast receive this activity.
     */
    var context: Context
    /**
     * Created only when the intent carries the "json" extra, and null otherwise.
     */
    private var retriveHelper: RetriveHelper? = null

    init {
        this.context = this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signature_image)
        initUi()
        listeners()
    }

    override fun onResume() {
        super.onResume()
        // onActivityResult runs before onResume, so after a crop this redraws the image from the
        // segment text that save1 has just written.
        load()
    }

    private fun listeners() {
        findViewById<Button>(R.id.btn_save).setOnClickListener {
            // Save only leaves the screen, because the image was already stored when the crop
            // finished.
            this.onBackPressed()
        }
        findViewById<Button>(R.id.btn_signature).setOnClickListener {
            // Tag "1" and the hidden camera tile limit the sheet to existing images; only
            // onSingleImageSelected acts on the choice.
            BSImagePicker.Builder("com.asksira.imagepickersheetdemo.fileprovider")
                .hideCameraTile().setTag("1").build().show(supportFragmentManager, "picker")
        }
    }

    private fun initUi() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar_sig))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        if (intent.hasExtra("json")) {
            disable()
            retriveHelper = RetriveHelper.getInstance(
                context,
                findViewById<LinearLayout>(R.id.ll_box),
                findViewById<ProgressBar>(R.id.loader)
            )
            // If the segment loads, the image is redrawn; if it does not, the screen closes, and
            // any exception from onBackPressed is swallowed.
            retriveHelper!!.loadAndSaveSaveSegment("A111", object : Checker {
                override fun check(isTrue: Boolean) {
                    if (isTrue)
                        load()
                    else
                        try {
                            onBackPressed()
                        } catch (e: Exception) {
                        }
                }
            })
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onSingleImageSelected(uri: Uri?, tag: String?) {
        // Every crop writes to the same cache file "imageSign", so a new crop replaces the last
        // one; a null uri throws at uri!!.
        val destinationUri = Uri.fromFile(File(cacheDir, "imageSign"))
        UCrop.of(uri!!, destinationUri)
            .withAspectRatio(1.0F, 1.0F)
            .withMaxResultSize(600, 600)
            .start(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful crop is handled and a crop error shows a toast, so a cancelled crop
        // leaves the stored image unchanged.
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            val resultUri: Uri = UCrop.getOutput(data!!)!!
            val file = File(resultUri.path)
            Picasso.with(this).load(resultUri).placeholder(R.mipmap.ic_app_logo)
                .into(findViewById<ImageView>(R.id.iv_signature))
            // This must run before file.delete(), because save1 reads the cropped file through the
            // content resolver.
            save1(resultUri)
            Log.i("fileSize", "size " + file.length())
            file.delete()
        } else if (resultCode == UCrop.RESULT_ERROR) {
            MyToast.showMessage(context, getString(R.string.appError))
        }
    }

    override fun loadImage(imageFile: File?, ivImage: ImageView?) {
        Glide.with(this).load(imageFile).into(ivImage!!)
    }

    /**
     * Reads the whole file into memory and encodes it, giving 4 characters for every 3 bytes, so a
     * 30,000-byte image becomes 40,000 characters.
     */
    private fun save1(uri: Uri) {
        val bytes: ByteArray = contentResolver.openInputStream(
            uri
        ).use { StreamUtils.getBytes(it) }
        val sign = Base64.encodeBase64(bytes)
        SignatureImage_Segment.getInstance().signature_photo = String(sign)
    }

    private fun load() {
        // Reverses save1. If the stored text does not decode to an image, BitmapFactory returns
        // null and the view is cleared.
        val decodedBytes = SignatureImage_Segment.getInstance().signature_photo.toByteArray().run {
            Base64.decodeBase64(this)
        }
        val image = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.size)
        findViewById<ImageView>(R.id.iv_signature).setImageBitmap(image)
    }

    override fun onMultiImageSelected(uriList: MutableList<Uri>?, tag: String?) {
    }

    /**
     * Hides both the picker and save buttons, so a loaded signature can be viewed but not
     * replaced.
     */
    fun disable() {
        findViewById<Button>(R.id.btn_signature)?.visibility = View.GONE
        findViewById<Button>(R.id.btn_save)?.visibility = View.GONE
    }
}
