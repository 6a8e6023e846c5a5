/*
 * Shows the KYC sections as an eleven-row checklist and sends each tap to that section's screen,
 * in one of two modes chosen by whether the launching intent carries the "tracking_KYC" extra.
 * Without the extra, each row's completion flag comes from its singleton segment holder and every
 * row opens its form. The send button then checks the identity section and the documents its
 * id_type string requires before opening SelectBankActivity. With the extra, the send button is
 * hidden and a RetriveHelper is built over the list and loader and asked for server data. Rows
 * then open only when that helper reports data for their code. onCreate sets up the helper,
 * adapter and click handler in that order, and both onResume and the helper's callback rebuild the
 * shared row list and notify the adapter.
 */
package io.calrerex.messenger.activities.kyc

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager

import io.calrerex.messenger.R
import io.calrerex.messenger.adapters.SegmentAdapter
import io.calrerex.messenger.helpers.SegmentOptions
import io.calrerex.messenger.helpers.kyc_holders.Address_Segment
import io.calrerex.messenger.helpers.kyc_holders.BankInformation_Segment
import io.calrerex.messenger.helpers.kyc_holders.BirthCertificate_Segment
import io.calrerex.messenger.helpers.kyc_holders.BirthCertificationImage_Segment
import io.calrerex.messenger.helpers.kyc_holders.FederationInfo_Segment
import io.calrerex.messenger.helpers.kyc_holders.IdentityCardImage_Segment
import io.calrerex.messenger.helpers.kyc_holders.Passport_Image_Segment
import io.calrerex.messenger.helpers.kyc_holders.Passport_Segment
import io.calrerex.messenger.helpers.kyc_holders.RetriveHelper
import io.calrerex.messenger.helpers.kyc_holders.SignatureImage_Segment
import io.calrerex.messenger.helpers.kyc_holders.Stock_Segment
import io.calrerex.messenger.helpers.kyc_holders.Tax_Segment
import io.calrerex.messenger.helpers.kyc_holders.services.Checker
import listeners.ItemClickListener
import io.calrerex.messenger.views.MyToast

import kotlinx.android.synthetic.main.activity_segment_list.*

class SegmentListActivity : AppCompatActivity(), ItemClickListener {

    // Rows handed to the adapter in manageAdapter; initList empties and refills this same instance
    // with eleven rows in a fixed order, and onClicked relies on that order for positions 0 to 10.
    var list: ArrayList<SegmentOptions> = ArrayList()
    // Assigned once in manageAdapter during onCreate; initList calls notifyDataSetChanged on it,
    // so initList must not run before manageAdapter has set it.
    lateinit var adapter: SegmentAdapter
    // The activity itself, typed as nullable; it serves as the Context for toasts, intents, the
    // helper and the adapter, and manageAdapter unwraps it with !!.
    val context: Context? = this
    // Initialised only in initUi when the intent has the "tracking_KYC" extra; initList(true) and
    // the tracking branch of onClicked read it, and both run only under that same extra, so in the
    // other mode it stays unset.
    private lateinit var retriveHelper: RetriveHelper

    // Order matters: initUi may create retriveHelper, manageAdapter then creates the adapter, and
    // listeners wires the send button; the rows are first filled in onResume, which follows
    // onCreate.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_segment_list)

        initUi()

        manageAdapter()
        listeners()
    }

    // Rebuilds the rows each time the screen comes back to the front, so a flag changed on a
    // section screen shows on return; with the extra, each row also gets its server-data flag.
    override fun onResume() {
        super.onResume()

        if (intent.hasExtra("tracking_KYC")) {
            initList(true)
        } else {
            initList(false)
        }
    }

    private fun initUi() {

        // The light status bar flag exists from API 23 (M) on; older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }

        setSupportActionBar(toolBar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        // Tracking mode hides submission and shows what the server holds instead.
        if (intent.hasExtra("tracking_KYC")) {
            btn_send.visibility = View.GONE

            retriveHelper = RetriveHelper.getInstance(
                context,
                recyclerView,
                loader
            )


            // createCurve is called before getMemoHash; the callback refreshes the rows with
            // server flags when status is true and leaves the screen through onBackPressed when it
            // is false.
            retriveHelper.createCurve()
            retriveHelper.getMemoHash(object : Checker {
                override fun check(status: Boolean) {
                    if (status) {
                        initList(true)
                    } else {
                        try {
                            onBackPressed()
                        } catch (ex: Exception) {
                        }
                    }
                }
            })

        } else {
            btn_send.visibility = View.VISIBLE
        }

    }

    // The send button leads on only when identity information is complete and every document its
    // id_type requires is complete; otherwise a toast names the first missing piece.
    private fun listeners() {
        btn_send.setOnClickListener {

            val federationInfo = FederationInfo_Segment.getInstance()

            // Without a completed identity section no document check runs at all.
            if (federationInfo.statusB) {

                // id_type is read one character per document, index 0 for the identity card image,
                // 1 for the passport, 2 for the birth certificate, where "0" means that document
                // is not required; it must hold at least three characters for these reads.
                val idtype = federationInfo.id_type

                val id_type_0 = idtype[0].toString()
                val id_type_1 = idtype[1].toString()
                val id_type_2 = idtype[2].toString()

                // The && chain stops at the first failing check, so at most one toast appears per
                // tap. Example: with id_type "101", a complete card image and no passport info,
                // index 0 passes, index 1 shows the passport-info toast, and index 2 is never
                // checked.
                if (checkStatus(id_type_0, "0") && checkStatus(id_type_1, "1") && checkStatus(
                        id_type_2, "2"
                    )
                ) {
                    startActivity(Intent(context, SelectBankActivity::class.java))
                }

            } else {
                MyToast.showMessage(
                    context, getString(R.string.TheIdentityInformationSectionHasNotBeenCompleted)

                )
            }

        }
    }

    // Returns true at once when id_type is "0"; otherwise returns true only when every holder for
    // the chosen document reports statusB, and shows a toast and returns false for the first one
    // that does not. A segment value other than "0", "1" or "2" matches no branch and returns
    // false with no toast.
    private fun checkStatus(id_type: String, segment: String): Boolean {

        if (id_type != "0") {
            when (segment) {
                "0" -> {
                    val identityCardImageSegment = IdentityCardImage_Segment.getInstance()

                    if (identityCardImageSegment.statusB) {
                        return true
                    } else {
                        MyToast.showMessage(context, getString(R.string.FirstEenterTheNationalCard))
                    }
                }
                "1" -> {
                    // The passport needs both the info segment and the image segment; the info is
                    // checked first, so its toast wins when both are missing.
                    val passportSegment = Passport_Segment.getInstance()
                    if (passportSegment.statusB) {
                        val passportimageSegment = Passport_Image_Segment.getInstance()
                        if (passportimageSegment.statusB) {
                            return true
                        } else {
                            MyToast.showMessage(
                                context, getString(R.string.FirstEenterThePassportImage)

                            )
                        }
                    } else {
                        MyToast.showMessage(context, getString(R.string.FirstEenterThePassportInfo))
                    }
                }

                "2" -> {
                    // Same two-step rule as the passport: certificate details first, then the
                    // certificate image.
                    val certificateSegment = BirthCertificate_Segment.getInstance()
                    if (certificateSegment.statusB) {
                        val certificateImageSegment =
                            BirthCertificationImage_Segment.getInstance()
                        if (certificateImageSegment.statusB) {
                            return true
                        } else {
                            MyToast.showMessage(
                                context, getString(R.string.FirstEenterTheCertificateImage)

                            )
                        }
                    } else {
                        MyToast.showMessage(
                            context,
                            getString(R.string.FirstEenterTheBirthCertificate)
                        )
                    }
                }

            }

            return false
        } else
            return true
    }

    // Both branches attach the same adapter type with a vertical LinearLayoutManager and differ
    // only in the boolean and int passed: true and 1 with the extra, false and 0 without. The
    // activity is passed as the ItemClickListener, so row taps arrive in onClicked.
    private fun manageAdapter() {

        if (intent.hasExtra("tracking_KYC")) {
            adapter = SegmentAdapter(
                context!!,
                list,
                true,
                this@SegmentListActivity,
                1
            )

            recyclerView.layoutManager = LinearLayoutManager(context)
            recyclerView.adapter = adapter
        } else {
            adapter = SegmentAdapter(
                context!!,
                list,
                false,
                this@SegmentListActivity,
                0
            )

            recyclerView.layoutManager = LinearLayoutManager(context)
            recyclerView.adapter = adapter
        }

    }

    // Builds one SegmentOptions per section from its title string and its holder's statusB, then
    // replaces the list contents and notifies the adapter. With fromServer, each row's existData
    // is also set from retriveHelper for its code, so that path needs retriveHelper to be
    // initialised. The toolbar is set up again here, as in initUi.
    private fun initList(fromServer: Boolean) {

        setSupportActionBar(toolBar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        // Each status is read from the holder singleton at call time, so the rows reflect whatever
        // the holders report at that moment.
        val identiTitle = getString(R.string.IdentityInformation)
        val identiStatus =
            FederationInfo_Segment.getInstance().statusB

        val identitySegment = SegmentOptions(identiTitle, identiStatus)


        val birthInfoTitle = getString(R.string.BirthCertificationInformation)
        val birthInfoStatus =
            BirthCertificate_Segment.getInstance().statusB

        val birthInfoSegment = SegmentOptions(
            birthInfoTitle, birthInfoStatus
        )


        val addressTitle = getString(R.string.Address_new)
        val addressStatus =
            Address_Segment.getInstance().statusB

        val addressSegment = SegmentOptions(addressTitle, addressStatus)


        val financialTitle = getString(R.string.FinancialInformation)
        val financialStatus =
            BankInformation_Segment.getInstance().statusB

        val financialSegment = SegmentOptions(financialTitle, financialStatus)


        val taxTitle = getString(R.string.TaxIdentification)
        val taxStatus =
            Tax_Segment.getInstance().statusB

        val taxSegment = SegmentOptions(taxTitle, taxStatus)


        val stockTitle = getString(R.string.StockIdentification)
        val stockStatus =
            Stock_Segment.getInstance().statusB

        val stockSegment = SegmentOptions(stockTitle, stockStatus)


        val passportTitle = getString(R.string.PassportInformation)
        val passportStatus =
            Passport_Segment.getInstance().statusB

        val passportSegment = SegmentOptions(passportTitle, passportStatus)


        val nationalCardImageTitle = getString(R.string.IdentityCardImage)
        val nationalCardImageStatus =
            IdentityCardImage_Segment.getInstance().statusB

        val nationalCardImageSegment =
            SegmentOptions(nationalCardImageTitle, nationalCardImageStatus)


        val certificateImageTitle = getString(R.string.BirthCertificationImage)
        val certificateImageStatus =
            BirthCertificationImage_Segment.getInstance().statusB

        val certificateImageSegment =
            SegmentOptions(certificateImageTitle, certificateImageStatus)


        val passportImageTitle = getString(R.string.PassportImage)
        val passportImageStatus =
            Passport_Image_Segment.getInstance().statusB

        val passportImageSegment =
            SegmentOptions(passportImageTitle, passportImageStatus)


        val signatureImageTitlle = getString(R.string.SignatureImage)
        val signatureImageStatus =
            SignatureImage_Segment.getInstance().statusB

        val signatureImageSegment =
            SegmentOptions(signatureImageTitlle, signatureImageStatus)


        // Codes A101 through A111 pair with the rows in the order they are added below; onClicked
        // uses the same pairs, so changing one means changing both.
        if (fromServer) {
            identitySegment.existData =
                retriveHelper.isExistSegment("A101")

            birthInfoSegment.existData = retriveHelper.isExistSegment("A102")

            addressSegment.existData = retriveHelper.isExistSegment("A103")

            financialSegment.existData =
                retriveHelper.isExistSegment("A104")

            taxSegment.existData = retriveHelper.isExistSegment("A105")

            stockSegment.existData = retriveHelper.isExistSegment("A106")

            passportSegment.existData =
                retriveHelper.isExistSegment("A107")

            nationalCardImageSegment.existData =
                retriveHelper.isExistSegment("A108")

            certificateImageSegment.existData =
                retriveHelper.isExistSegment("A109")

            passportImageSegment.existData =
                retriveHelper.isExistSegment("A110")

            signatureImageSegment.existData =
                retriveHelper.isExistSegment("A111")

        }

        // Insertion order fixes the positions used by onClicked; for example, the tax row is added
        // fifth, so it is position 4 and opens TaxActivity with code A105.
        list.clear()
        list.add(identitySegment)
        list.add(birthInfoSegment)
        list.add(addressSegment)
        list.add(financialSegment)
        list.add(taxSegment)
        list.add(stockSegment)
        list.add(passportSegment)
        list.add(nationalCardImageSegment)
        list.add(certificateImageSegment)
        list.add(passportImageSegment)
        list.add(signatureImageSegment)

        // A full refresh, since any of the eleven rows may have changed.
        adapter.notifyDataSetChanged()

    }

    // The toolbar's up arrow behaves the same as the back button.
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    // Positions 0 to 10 map to the section screens in initList's order; any other position matches
    // no branch and nothing happens. With the extra, a screen opens only when retriveHelper
    // reports data for the row's code, else a "nothing to display" toast shows; without it, every
    // row opens its screen directly.
    override fun onClicked(position: Int) {

        if (intent.hasExtra("tracking_KYC")) {
            when (position) {
                0 -> {
                    if (retriveHelper.isExistSegment("A101")) {
                        val intent = Intent(context, IdentityInformationActivity::class.java)

                        if (getIntent().hasExtra("tracking_KYC")) {
                            // Section screens receive the mode under the "json" key, not under
                            // "tracking_KYC" itself.
                            intent.putExtra("json", "tracking_KYC")
                        }

                        startActivity(intent)
                    } else {
                        MyToast.showMessage(
                            context, getString(R.string.NoInformationToDisplay)
                        )
                    }
                }

                1 -> {
                    if (retriveHelper.isExistSegment("A102")) {
                        val intent = Intent(context, BirthCertificateActivity::class.java)

                        if (getIntent().hasExtra("tracking_KYC")) {
                            intent.putExtra("json", "tracking_KYC")
                        }

                        startActivity(intent)
                    } else {
                        MyToast.showMessage(
                            context, getString(R.string.NoInformationToDisplay)
                        )
                    }

                }
                2 -> {
                    if (retriveHelper.isExistSegment("A103")) {
                        val intent = Intent(context, AddressActivity::class.java)

                        if (getIntent().hasExtra("tracking_KYC")) {
                            intent.putExtra("json", "tracking_KYC")
                        }

                        startActivity(intent)
                    } else {
                        MyToast.showMessage(
                            context, getString(R.string.NoInformationToDisplay)
                        )
                    }

                }
                3 -> {
                    if (retriveHelper.isExistSegment("A104")) {
                        val intent = Intent(context, FinancialActivity::class.java)

                        if (getIntent().hasExtra("tracking_KYC")) {
                            intent.putExtra("json", "tracking_KYC")
                        }

                        startActivity(intent)
                    } else {
                        MyToast.showMessage(
                            context, getString(R.string.NoInformationToDisplay)
                        )
                    }

                }

                4 -> {
                    if (retriveHelper.isExistSegment("A105")) {
                        val intent = Intent(context, TaxActivity::class.java)

                        if (getIntent().hasExtra("tracking_KYC")) {
                            intent.putExtra("json", "tracking_KYC")
                        }

                        startActivity(intent)
                    } else {
                        MyToast.showMessage(
                            context, getString(R.string.NoInformationToDisplay)
                        )
                    }
                }

                5 -> {
                    if (retriveHelper.isExistSegment("A106")) {
                        val intent = Intent(context, StockActivity::class.java)

                        if (getIntent().hasExtra("tracking_KYC")) {
                            intent.putExtra("json", "tracking_KYC")
                        }

                        startActivity(intent)
                    } else {
                        MyToast.showMessage(
                            context, getString(R.string.NoInformationToDisplay)
                        )
                    }

                }

                6 -> {
                    if (retriveHelper.isExistSegment("A107")) {
                        val intent = Intent(context, PassportInformationActivity::class.java)

                        if (getIntent().hasExtra("tracking_KYC")) {
                            intent.putExtra("json", "tracking_KYC")
                        }

                        startActivity(intent)
                    } else {
                        MyToast.showMessage(
                            context, getString(R.string.NoInformationToDisplay)
                        )
                    }

                }

                7 -> {
                    if (retriveHelper.isExistSegment("A108")) {
                        val intent = Intent(context, IdentityCardImageActivity::class.java)

                        if (getIntent().hasExtra("tracking_KYC")) {
                            intent.putExtra("json", "tracking_KYC")
                        }

                        startActivity(intent)
                    } else {
                        MyToast.showMessage(
                            context, getString(R.string.NoInformationToDisplay)
                        )
                    }

                }
                8 -> {
                    if (retriveHelper.isExistSegment("A109")) {
                        val intent =
                            Intent(context, BirthCertificationImagesActivity::class.java)

                        if (getIntent().hasExtra("tracking_KYC")) {
                            intent.putExtra("json", "tracking_KYC")
                        }

                        startActivity(intent)
                    } else {
                        MyToast.showMessage(
                            context, getString(R.string.NoInformationToDisplay)
                        )
                    }

                }

                9 -> {
                    if (retriveHelper.isExistSegment("A110")) {
                        // Row 9 is the passport image row, so it opens PassportActivity, while the
                        // passport information row (6) opens PassportInformationActivity.
                        val intent = Intent(context, PassportActivity::class.java)

                        if (getIntent().hasExtra("tracking_KYC")) {
                            intent.putExtra("json", "tracking_KYC")
                        }

                        startActivity(intent)
                    } else {
                        MyToast.showMessage(
                            context, getString(R.string.NoInformationToDisplay)
                        )
                    }

                }

                10 -> {
                    if (retriveHelper.isExistSegment("A111")) {
                        val intent = Intent(context, SignatureImageActivity::class.java)

                        if (getIntent().hasExtra("tracking_KYC")) {
                            intent.putExtra("json", "tracking_KYC")
                        }

                        startActivity(intent)
                    } else {
                        MyToast.showMessage(
                            context, getString(R.string.NoInformationToDisplay)
                        )
                    }

                }
            }
        } else {
            // Without the extra there is no server check: each row opens its form whether or not
            // it is complete.
            when (position) {
                0 -> {
                    val intent = Intent(context, IdentityInformationActivity::class.java)

                    if (getIntent().hasExtra("tracking_KYC")) {
                        intent.putExtra("json", "tracking_KYC")
                    }

                    startActivity(intent)
                }

                1 -> {
                    val intent = Intent(context, BirthCertificateActivity::class.java)

                    if (getIntent().hasExtra("tracking_KYC")) {
                        intent.putExtra("json", "tracking_KYC")
                    }

                    startActivity(intent)

                }
                2 -> {
                    val intent = Intent(context, AddressActivity::class.java)

                    if (getIntent().hasExtra("tracking_KYC")) {
                        intent.putExtra("json", "tracking_KYC")
                    }

                    startActivity(intent)
                }
                3 -> {
                    val intent = Intent(context, FinancialActivity::class.java)

                    if (getIntent().hasExtra("tracking_KYC")) {
                        intent.putExtra("json", "tracking_KYC")
                    }

                    startActivity(intent)
                }
                4 -> {
                    val intent = Intent(context, TaxActivity::class.java)

                    if (getIntent().hasExtra("tracking_KYC")) {
                        intent.putExtra("json", "tracking_KYC")
                    }

                    startActivity(intent)
                }
                5 -> {
                    val intent = Intent(context, StockActivity::class.java)

                    if (getIntent().hasExtra("tracking_KYC")) {
                        intent.putExtra("json", "tracking_KYC")
                    }

                    startActivity(intent)
                }
                6 -> {
                    val intent = Intent(context, PassportInformationActivity::class.java)

                    if (getIntent().hasExtra("tracking_KYC")) {
                        intent.putExtra("json", "tracking_KYC")
                    }

                    startActivity(intent)
                }

                7 -> {
                    val intent = Intent(context, IdentityCardImageActivity::class.java)

                    if (getIntent().hasExtra("tracking_KYC")) {
                        intent.putExtra("json", "tracking_KYC")
                    }

                    startActivity(intent)
                }
                8 -> {
                    val intent = Intent(context, BirthCertificationImagesActivity::class.java)

                    if (getIntent().hasExtra("tracking_KYC")) {
                        intent.putExtra("json", "tracking_KYC")
                    }

                    startActivity(intent)
                }

                9 -> {
                    val intent = Intent(context, PassportActivity::class.java)

                    if (getIntent().hasExtra("tracking_KYC")) {
                        intent.putExtra("json", "tracking_KYC")
                    }

                    startActivity(intent)
                }

                10 -> {
                    val intent = Intent(context, SignatureImageActivity::class.java)

                    if (getIntent().hasExtra("tracking_KYC")) {
                        intent.putExtra("json", "tracking_KYC")
                    }

                    startActivity(intent)
                }
            }

        }
    }
}
