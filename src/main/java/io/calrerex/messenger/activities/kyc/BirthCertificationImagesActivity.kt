/*
 * Lets the user pick two images from the gallery, crop each to a square no larger than 600 by 600,
 * show it, and store it as Base64 text in the shared BirthCertificationImage_Segment singleton.
 * The picker tag "1" or "2" chooses the slot. That choice is kept in fromImage while the crop
 * screen is open and read back in onActivityResult. load() decodes both stored strings into the
 * two image views on every resume. When the launching intent carries a "json" extra, the buttons
 * are hidden, RetriveHelper fetches segment "A109", and load runs again if the fetch succeeds.
 */
package io.calrerex.messenger.activities.kyc

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import com.aghabalaee.siavash.rsa_string.util.Base64
import com.asksira.bsimagepicker.BSImagePicker
import com.bumptech.glide.Glide
import com.squareup.picasso.Picasso
import com.yalantis.ucrop.UCrop

import io.calrerex.messenger.R
import io.calrerex.messenger.helpers.kyc_holders.BirthCertificationImage_Segment
import io.calrerex.messenger.helpers.kyc_holders.RetriveHelper
import io.calrerex.messenger.helpers.kyc_holders.services.Checker
import io.calrerex.messenger.views.MyToast

import java.io.File

import kotlinx.android.synthetic.main.activity_birth_certification_images.*

import org.apache.log4j.lf5.util.StreamUtils

class BirthCertificationImagesActivity : AppCompatActivity() , BSImagePicker.OnSingleImageSelectedListener, BSImagePicker.OnMultiImageSelectedListener, BSImagePicker.ImageLoaderDelegate {

    /**
     * Holds 0 when no crop is pending, or 1 or 2 to name the slot the running crop will fill; it
     * is a plain field and is not written to saved instance state.
     */
    var fromImage:Int = 0
    private lateinit var retriveHelper: RetriveHelper
    var context: Context = this

    override fun onMultiImageSelected(uriList: MutableList<Uri>?, tag: String?) {

    }

    /**
     * Only tags "1" and "2" start a crop; any other tag is ignored. Each slot crops into its own
     * fixed file name in cacheDir.
     */
    override fun onSingleImageSelected(uri: Uri?, tag: String?) {
        when (tag) {
            "1" -> {
                fromImage = 1
                UCrop.of(uri!!, Uri.fromFile(File(cacheDir, "image1")))
                        .withAspectRatio(1f, 1f)
                        .withMaxResultSize(600, 600)
                        .start(this)
            }
            "2" -> {
                fromImage = 2
                UCrop.of(uri!!, Uri.fromFile(File(cacheDir, "image2")))
                        .withAspectRatio(1f, 1f)
                        .withMaxResultSize(600, 600)
                        .start(this)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The cropped image is read into Base64 by save1/save2 before its file is deleted, because
        // the read needs the file to still exist. fromImage returns to 0 after every successful
        // crop.
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            if (fromImage == 1) {
                val resultUri = UCrop.getOutput(data!!)
                Picasso.with(this).load(resultUri).placeholder(R.mipmap.ic_app_logo).into(iv_page1)
                save1(resultUri)
                val file = File(resultUri?.path)
                val fileSizeInBytes = file.length()
                Log.i("fileSize","size $fileSizeInBytes")
                file.delete()
            } else if (fromImage == 2) {
                val resultUri = UCrop.getOutput(data!!)
                Picasso.with(this).load(resultUri).placeholder(R.mipmap.ic_app_logo).into(iv_page2)
                save2(resultUri)

                val file = File(resultUri?.path)
                val fileSizeInBytes = file.length()
                Log.i("fileSize","size $fileSizeInBytes")
                file.delete()
            }
            fromImage = 0
        } else if (resultCode == UCrop.RESULT_ERROR) {
            fromImage = 0
            MyToast.showMessage(context, getString(R.string.appError))
        }
    }

    /**
     * Image loader delegate for the picker sheet, which asks the activity to draw each thumbnail,
     * here through Glide.
     */
    override fun loadImage(imageFile: File?, ivImage: ImageView?) {
        Glide.with(this).load(imageFile).into(ivImage!!)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_birth_certification_images)
        initUi()
        listeners()
        Log.i("sfsefsfes","onCreate")
    }

    /**
     * onActivityResult runs before onResume, so after a crop this load re-decodes the string
     * save1/save2 just stored, and after other screens it reflects the singleton's current
     * contents.
     */
    override fun onResume() {
        super.onResume()
        load()
    }

    private fun listeners() {
        /**
         * ذخیره و بازگشت به صفحه قبل
         * */
        btn_save.setOnClickListener {
            onBackPressed()
        }

        /**
         * بار گزاری عکس
         * صفحه اول
         * */
        btn_pageOne.setOnClickListener {
            // The value given to setTag is passed back as the tag argument of
            // onSingleImageSelected, which selects the slot.
            BSImagePicker.Builder("com.asksira.imagepickersheetdemo.fileprovider")
                    .hideCameraTile()
                    .setTag("1")
                    .build()
                    .show(supportFragmentManager, "picker")
        }
        /**
         * بار گزاری عکس
         * صفحه دوم
         * */
        btn_pageTwo.setOnClickListener {
            BSImagePicker.Builder("com.asksira.imagepickersheetdemo.fileprovider")
                    .hideCameraTile()
                    .setTag("2")
                    .build()
                    .show(supportFragmentManager, "picker")
        }
    }

    private fun initUi() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        setSupportActionBar(findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar_certImage))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        // A "json" extra puts the screen in view-only mode, with the picker and save buttons
        // hidden before the segment is fetched.
        if (intent.hasExtra("json")) {
            disable()
            retriveHelper = RetriveHelper.getInstance(context, ll_box, loader)
            retriveHelper.loadAndSaveSaveSegment("A109", object : Checker {
                // true means the fetch succeeded and the images can be shown; false leaves the
                // screen, and any exception thrown by onBackPressed is swallowed.
                override fun check(`is`: Boolean) {
                    if (`is`) {
                        load()
                    } else {
                        try {
                            onBackPressed()
                        } catch (_e: Exception) {
                        }

                    }
                }
            })
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * خواندن تصویر
     * و ذخیره بصورت
     * Base64
     * */
    private fun save1(uri: Uri?) {
        // Reads the whole stream into a byte array; use closes the stream even if the read throws.
        val bm = contentResolver.openInputStream(uri!!).use { StreamUtils.getBytes(it) }
        val enc = Base64.encodeBase64(bm)
        val retrieve_Segment: BirthCertificationImage_Segment = BirthCertificationImage_Segment.getInstance()
        // Page one goes to cert_photo_page1; save2 writes cert_photo_describe, which load shows in
        // iv_page2.
        retrieve_Segment.cert_photo_page1 = String(enc)
    }

    /**
     * خواندن تصویر
     * و ذخیره بصورت
     * Base64
     * */
    private fun save2(uri: Uri?) {
        val bm = contentResolver.openInputStream(uri!!).use { StreamUtils.getBytes(it) }
        val enc = Base64.encodeBase64(bm)
        val retrieve_Segment: BirthCertificationImage_Segment = BirthCertificationImage_Segment.getInstance()
        retrieve_Segment.cert_photo_describe = String(enc)
    }

    /**
     * بار گزاری عکس ها
     * */
    private fun load() {
        val retrieve_Segment = BirthCertificationImage_Segment.getInstance()
        // If the decoded bytes are not an image BitmapFactory can read, decodeByteArray returns
        // null and setImageBitmap(null) leaves the view blank.
        val decode1 = Base64.decodeBase64(retrieve_Segment.cert_photo_page1.toByteArray())
        val bitmap1 = BitmapFactory.decodeByteArray(decode1, 0, decode1.size)
        iv_page1.setImageBitmap(bitmap1)
        val decode2 = Base64.decodeBase64(retrieve_Segment.cert_photo_describe.toByteArray())
        val bitmap2 = BitmapFactory.decodeByteArray(decode2, 0, decode2.size)
        iv_page2.setImageBitmap(bitmap2)
    }

    /**
     * غیر فعال کردن دست زدن
     * */
    fun disable() {
        // Each button is looked up by id and hidden only if found, so a missing view is skipped
        // without error.
        var v: View? = findViewById(R.id.btn_pageOne)
        if (v != null) v.setVisibility(View.GONE)
        v = findViewById(R.id.btn_pageTwo)
        if (v != null) v.setVisibility(View.GONE)
        v = findViewById(R.id.btn_save)
        if (v != null) v.setVisibility(View.GONE)
    }

}
