/*
 * Lets the user pick one passport image, crop it with UCrop to a square of at most 600 by 600
 * pixels, and keep it as a Base64 string in the shared Passport_Image_Segment singleton. The
 * button opens a BSImagePicker sheet, and the chosen image goes straight to UCrop.
 * onActivityResult then previews the crop, saves it through save1 and deletes the cached file.
 * load redraws the preview from the singleton on each resume. With a "json" extra the screen is
 * read-only: the buttons are hidden and the segment is fetched through RetriveHelper first.
 */
package io.calrerex.messenger.activities.kyc

import android.app.Activity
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

import androidx.appcompat.widget.Toolbar
import androidx.appcompat.app.AppCompatActivity

import com.aghabalaee.siavash.rsa_string.util.Base64
import com.asksira.bsimagepicker.BSImagePicker
import com.bumptech.glide.Glide
import com.squareup.picasso.Picasso
import com.yalantis.ucrop.UCrop

import io.calrerex.messenger.R
import io.calrerex.messenger.helpers.kyc_holders.Passport_Image_Segment
import io.calrerex.messenger.helpers.kyc_holders.RetriveHelper
import io.calrerex.messenger.helpers.kyc_holders.services.Checker
import io.calrerex.messenger.views.MyToast

import java.io.File

import org.apache.log4j.lf5.util.StreamUtils

class PassportActivity : AppCompatActivity(),
    BSImagePicker.OnSingleImageSelectedListener, BSImagePicker.OnMultiImageSelectedListener, BSImagePicker.ImageLoaderDelegate {


    /**
     * With a single image slot the tag is ignored. Every pick is cropped into the same cache file,
     * so a new crop overwrites the previous one.
     */
    override fun onSingleImageSelected(uri: Uri?, tag: String?) {
        val dest =  Uri.fromFile( File(cacheDir, "imageSign") );
        UCrop.of(uri!!, dest)
            .withAspectRatio(1f, 1f)
            .withMaxResultSize(600, 600)
            .start(this)
    }

    override fun onMultiImageSelected(uriList: MutableList<Uri>?, tag: String?) {

    }
    /**
     * Set at construction to the activity itself, and passed to RetriveHelper and MyToast.
     */
    var context : Context= this
    private lateinit var retriveHelper: RetriveHelper
    /**
     * Any successful crop belongs to the passport, so no side tracking is needed. A cancelled crop
     * falls through both branches silently, and a failed one shows the app error toast.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {

                val resultUri: Uri = UCrop.getOutput(data!!)!!
                Picasso.with(this).load(resultUri).placeholder(R.mipmap.ic_app_logo).into(findViewById<ImageView>(R.id.iv_passport))
                // save1 reads the cropped file, so it must run before the delete below.
                save1(resultUri)
                val file = File(resultUri.path)
                Log.i("fileSize","size "+file.length())
                // The cache copy is dropped once its bytes live in the segment; the log shows its
                // length in bytes.
                file.delete()

        } else if (resultCode == UCrop.RESULT_ERROR) {
            MyToast.showMessage(context,getString(R.string.appError))
        }
    }


    /**
     * Used by the picker sheet to draw thumbnails through Glide.
     */
    override fun loadImage(imageFile: File?, ivImage: ImageView?) {
        Glide.with(this)
            .load(imageFile)
            .into(ivImage!!)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_paaport)
        initUi()
        listeners()

    }

    /**
     * Because onActivityResult runs before onResume, a fresh crop is redrawn here from the saved
     * segment.
     */
    override fun onResume() {
        super.onResume()
        load()
    }

    private fun listeners() {
        findViewById<Button>(R.id.btn_save).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })
        findViewById<Button>(R.id.btn_passport).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // Built without a tag, since onSingleImageSelected does not read it; the camera
                // tile is hidden.
                val pickerDialog = BSImagePicker.Builder("com.asksira.imagepickersheetdemo.fileprovider")
                    .hideCameraTile()
                    .build()
                pickerDialog.show(supportFragmentManager, "picker")
            }
        })
    }


    private fun initUi() {

        if (Build.VERSION.SDK_INT >= 23) {
            val decorView: View = window.getDecorView()
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        val toolbar: Toolbar = findViewById(R.id.toolbar_passport)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        // Read-only mode: the buttons are hidden, then the segment is fetched under code "A110".
        // Success redraws the preview, and failure closes the screen.
        if (intent.hasExtra("json")){
            disable()
            retriveHelper = RetriveHelper.getInstance(context,findViewById<LinearLayout>(R.id.ll_box),findViewById<ProgressBar>(R.id.loader))
            retriveHelper.loadAndSaveSaveSegment("A110",object :Checker{
                override fun check(isSuccess: Boolean) {
                    if (isSuccess){
                        load()
                    }else{
                        try{
                            onBackPressed()
                        }catch (ex:Exception){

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
     * Reads the cropped file in full, Base64-encodes it and replaces passport_photo. The text
     * takes four characters per three bytes, so a 6000-byte crop becomes about 8000 characters.
     */
    private fun save1(file: Uri) {
        val image_data      : ByteArray = this.contentResolver.openInputStream(file).use { StreamUtils.getBytes(it) }
        val base64_data     : ByteArray = Base64.encodeBase64(image_data)
        val s               : String    = String(base64_data)
        Passport_Image_Segment.getInstance().passport_photo = s
    }


    /**
     * Decodes the stored Base64 twice, once for the bytes and once for their length. BitmapFactory
     * yields null for undecodable bytes, leaving the preview empty.
     */
    private fun load() {
        findViewById<ImageView>(R.id.iv_passport).setImageBitmap(BitmapFactory.decodeByteArray(Base64.decodeBase64(Passport_Image_Segment.getInstance().passport_photo.toByteArray()),0,Base64.decodeBase64(Passport_Image_Segment.getInstance().passport_photo.toByteArray()).size))
    }

    /**
     * Hides both buttons while viewing. The ?. calls skip any button the layout lacks.
     */
    fun disable(){
        findViewById<Button>(R.id.btn_passport)?.visibility = View.GONE
        findViewById<Button>(R.id.btn_save)?.visibility = View.GONE
    }
}
