/*
 * Lets the user pick the front and back images of an identity card, crop each to a square, and
 * keep them as Base64 strings in the shared IdentityCardImage_Segment singleton. A button opens a
 * BSImagePicker sheet tagged "1" or "2". onSingleImageSelected records that tag in fromImage and
 * starts UCrop, and onActivityResult uses fromImage to send the cropped file to the front or back
 * preview and to save1 or save2. load redraws both previews from the singleton on each resume.
 * When the intent carries a "json" extra, the screen becomes read-only: the buttons are hidden and
 * the segment is fetched through RetriveHelper before being shown.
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
import io.calrerex.messenger.helpers.kyc_holders.IdentityCardImage_Segment
import io.calrerex.messenger.helpers.kyc_holders.RetriveHelper
import io.calrerex.messenger.helpers.kyc_holders.services.Checker
import io.calrerex.messenger.views.MyToast

import java.io.File

import org.apache.log4j.lf5.util.StreamUtils

 class IdentityCardImageActivity : AppCompatActivity(),
    BSImagePicker.OnSingleImageSelectedListener, BSImagePicker.OnMultiImageSelectedListener, BSImagePicker.ImageLoaderDelegate {
    /**
     * Which card side the crop in progress belongs to: 1 is front, 2 is back, 0 is none. It is
     * needed because the crop result reaches onActivityResult without the picker tag.
     */
    var fromImage:Int = 0


    /**
     * Tags other than "1" and "2" are ignored, so no crop starts. Each side crops into its own
     * cache file at a 1:1 ratio capped at 600 by 600 pixels, so a 1200 by 800 pick ends as a
     * square no larger than 600 by 600.
     */
    override fun onSingleImageSelected(uri: Uri?, tag: String?) {
        when(tag){
            "1" -> {
                fromImage = 1
                val dest =  Uri.fromFile( File(cacheDir, "imageCard") );
                UCrop.of(uri!!, dest)
                    .withAspectRatio(1f, 1f)
                    .withMaxResultSize(600, 600)
                    .start(this)
            }
            "2" -> {
                fromImage = 2
                val dest =  Uri.fromFile( File(cacheDir, "imageCardBack") );
                UCrop.of(uri!!, dest)
                    .withAspectRatio(1f, 1f)
                    .withMaxResultSize(600, 600)
                    .start(this)
            }
        }
    }

    override fun onMultiImageSelected(uriList: MutableList<Uri>?, tag: String?) {

    }
    /**
     * Set at construction to the activity itself, and handed to RetriveHelper and MyToast.
     */
    var context : Context= this
    private lateinit var retriveHelper: RetriveHelper
    /**
     * Only a successful UCrop request is handled, and the preview is drawn from the cropped file
     * with the app logo as placeholder. A cancelled crop matches neither branch, so fromImage
     * keeps its value until the next pick overwrites it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            if (fromImage == 1){
                val resultUri: Uri = UCrop.getOutput(data!!)!!
                Picasso.with(this).load(resultUri).placeholder(R.mipmap.ic_app_logo).into(findViewById<ImageView>(R.id.iv_front))
                // save1 reads the cropped file, so it has to run before the delete below.
                save1(resultUri)
                val file = File(resultUri.path)
                Log.i("fileSize","size "+file.length())
                // The cached crop is removed once its contents are held in the segment as Base64.
                // The logged value is the file length in bytes just before deletion.
                file.delete()
            }else if (fromImage == 2){
                val resultUri: Uri = UCrop.getOutput(data!!)!!
                Picasso.with(this).load(resultUri).placeholder(R.mipmap.ic_app_logo).into(findViewById<ImageView>(R.id.iv_back))
                save2(resultUri)
                val file = File(resultUri.path)
                Log.i("fileSize","size "+file.length())
                file.delete()
            }
            // Cleared after either side so that a later result is not sent to a stale side.
            fromImage = 0

        } else if (resultCode == UCrop.RESULT_ERROR) {
            fromImage = 0
            MyToast.showMessage(context,getString(R.string.appError))
        }
    }


    /**
     * Called by the picker sheet to draw each thumbnail; Glide loads the file into the given view.
     */
    override fun loadImage(imageFile: File?, ivImage: ImageView?) {
        Glide.with(this)
            .load(imageFile)
            .into(ivImage!!)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_identity_card_image)
        initUi()
        listeners()

    }

    /**
     * onActivityResult runs before onResume, so after a crop the previews are redrawn here from
     * the freshly saved segment.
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
        findViewById<Button>(R.id.btn_front).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // The tag set here, "1" for front or "2" for back, comes back in
                // onSingleImageSelected and chooses the side. The camera tile is hidden from the
                // sheet.
                val pickerDialog = BSImagePicker.Builder("com.asksira.imagepickersheetdemo.fileprovider")
                    .hideCameraTile()
                    .setTag("1")
                    .build()
                pickerDialog.show(supportFragmentManager, "picker")
            }
        })
        findViewById<Button>(R.id.btn_back).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                val pickerDialog = BSImagePicker.Builder("com.asksira.imagepickersheetdemo.fileprovider")
                    .hideCameraTile()
                    .setTag("2")
                    .build()
                pickerDialog.show(supportFragmentManager, "picker")
            }
        })
    }


    private fun initUi() {

        // The light status bar flag exists only from API 23, hence the version check.
        if (Build.VERSION.SDK_INT >= 23) {
            val decorView: View = window.getDecorView()
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        val toolbar: Toolbar = findViewById(R.id.toolbar_cardImage)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        // The "json" extra switches to read-only viewing. The edit buttons are hidden first, then
        // the segment is fetched under code "A108". On success the previews are redrawn, and on
        // failure the screen closes.
        if (intent.hasExtra("json")){
            disable()
            retriveHelper = RetriveHelper.getInstance(context,findViewById<LinearLayout>(R.id.ll_box),findViewById<ProgressBar>(R.id.loader))
            retriveHelper.loadAndSaveSaveSegment("A108",object :Checker{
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
     * Reads the whole cropped file, Base64-encodes it and stores the text as the front photo,
     * replacing any earlier one. Base64 grows data by about a third, so a 30000-byte image becomes
     * about 40000 characters.
     */
    private fun save1(file: Uri) {
        val image_data      : ByteArray = this.contentResolver.openInputStream(file).use { StreamUtils.getBytes(it) }
        val base64_data     : ByteArray = Base64.encodeBase64(image_data)
        val s               : String    = String(base64_data)
        IdentityCardImage_Segment.getInstance().id_front_photo = s
    }

    private fun save2(file: Uri) {
        val image_data      : ByteArray = this.contentResolver.openInputStream(file).use { StreamUtils.getBytes(it) }
        val base64_data     : ByteArray = Base64.encodeBase64(image_data)
        val s               : String    = String(base64_data)
        IdentityCardImage_Segment.getInstance().id_back_photo = s
    }

    /**
     * Reverses save1 and save2. Each stored string is decoded from Base64, twice per side (once
     * for the bytes, once for their length), and turned into a bitmap. BitmapFactory returns null
     * for bytes it cannot decode, which leaves that preview empty.
     */
    private fun load() {
        findViewById<ImageView>(R.id.iv_front).setImageBitmap(BitmapFactory.decodeByteArray(Base64.decodeBase64(IdentityCardImage_Segment.getInstance().id_front_photo.toByteArray()),0,Base64.decodeBase64(IdentityCardImage_Segment.getInstance().id_front_photo.toByteArray()).size))
        findViewById<ImageView>(R.id.iv_back).setImageBitmap(BitmapFactory.decodeByteArray(Base64.decodeBase64(IdentityCardImage_Segment.getInstance().id_back_photo.toByteArray()),0,Base64.decodeBase64(IdentityCardImage_Segment.getInstance().id_back_photo.toByteArray()).size))
    }

    /**
     * Hides all three buttons so the viewed card cannot be changed. The ?. calls skip any button
     * the layout lacks.
     */
    fun disable(){
        findViewById<Button>(R.id.btn_front)?.visibility = View.GONE
        findViewById<Button>(R.id.btn_back)?.visibility = View.GONE
        findViewById<Button>(R.id.btn_save)?.visibility = View.GONE
    }
}
