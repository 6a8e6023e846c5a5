/*
 * Collects card details (card number, PIN2, CVV2, expiry) for one payment and drives a
 * MainPresenter through the PaymentContract.PaymentView methods. The integer type from the intent
 * extras picks the presenter constructor, the info panel shown and whether CVV2 and expiry can be
 * skipped. onCreate reads the extras, builds the presenter, wires every listener and then runs
 * device checks; presenter.requestSdkInit is called only when no check fails. The view methods
 * read shared state from the fields when they build requests: selectedCard, amount,
 * isAddCardChecked and the two SDK flags behind isDirectPayment. sessionTimer is created in a
 * runnable posted from onCreate, so it is null until that runnable has run.
 */
package ir.draritra.paymentmodule.Screen.Main;

import com.google.gson.Gson;
import com.google.gson.internal.Primitives;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import ir.draritra.paymentmodule.Helper.AppDetector;
import ir.draritra.paymentmodule.Helper.BillUtils;
import ir.draritra.paymentmodule.Helper.CardListAdapter;
import ir.draritra.paymentmodule.Helper.CardUtils;
import ir.draritra.paymentmodule.Helper.CardUtils2;
import ir.draritra.paymentmodule.Helper.EmulatorDetector;
import ir.draritra.paymentmodule.Helper.FontHelper;
import ir.draritra.paymentmodule.Helper.InstantAutoCompleteTextView;
import ir.draritra.paymentmodule.Helper.MaskingTransformationMethod;
import ir.draritra.paymentmodule.Helper.MobileOperatorInfo;
import ir.draritra.paymentmodule.Helper.PaymentRequester;
import ir.draritra.paymentmodule.Helper.RootDetector;
import ir.draritra.paymentmodule.Model.requests.OtpRequest;
import ir.draritra.paymentmodule.Model.request.PaymentRequest;
import ir.draritra.paymentmodule.Model.card.CardDetailsRequest;
import ir.draritra.paymentmodule.Model.card.CardRequest;
import ir.draritra.paymentmodule.Model.payment.PurchaseRequest;
import ir.draritra.paymentmodule.Model.responses.PaymentResponse;
import ir.draritra.paymentmodule.Model.responses.card.CardInfo;
import ir.draritra.paymentmodule.Model.responses.merchant.MerchantVerifyResponse;
import ir.draritra.paymentmodule.Model.responses.offline.EmptyResponse;
import ir.draritra.paymentmodule.Model.SdkConfigResponse;
import ir.draritra.paymentmodule.Multiplexing;
import ir.draritra.paymentmodule.R;
import ir.draritra.paymentmodule.Screen.base.BaseActivity2;
import ir.draritra.paymentmodule.dialog.Cvv2Dialog;
import ir.draritra.paymentmodule.dialog.ConfirmationDialog;
import ir.draritra.paymentmodule.dialog.ErrorSpanUtil;
import ir.draritra.paymentmodule.dialog.LoaderDialog;
import ir.draritra.paymentmodule.dialog.MessageDialog;
import ir.draritra.paymentmodule.dialog.PanTextWatcher;
import ir.draritra.paymentmodule.dialog.PinDialog;
import ir.draritra.paymentmodule.dialog.SuccessDialog;

import java.io.StringReader;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * The presenter field comes from BaseActivity2. onCreate assigns it only for type values 1, 2, 3,
 * 4, 5, 6 and 8; for any other value it is not assigned here.
 */
public class View_Main extends BaseActivity2<PaymentContract.Presenter> implements PaymentContract.PaymentView {

    //<editor-fold desc="Fields">
    private int type;
    /**
     * Read with getStringExtra, unlike the other extras, and passed to every presenter
     * constructor.
     */
    private String appId;
    /**
     * Used with CardUtils2.isRegisteredUser and presenter.isOtpRequired to decide whether the
     * add-card option and its description are shown.
     */
    String phoneNumber;
    String terminalId;
    String merchantId;
    private String buyToken;
    private String nationalCode;
    /**
     * Used together with receiptLogo: the receipt gets the custom logo and text only when
     * receiptLogo is non-zero and this string is non-empty.
     */
    String receiptDescription = "";
    int receiptLogo = 0;
    private String invoiceId;
    private String emptyString = "";
    private String payId;
    private String billId;
    private String providerId;
    /**
     * Bundle.getLong gives 0 when the extra is absent. For types 3 and 8 with no topupServiceCode,
     * this value becomes the payment amount.
     */
    private Long chargeAmount;
    private EmptyResponse travelTypes;
    /**
     * Stays null when the intent has no topupServiceCode extra. A missing extra is detected
     * through a -1 default, so -1 itself can never arrive as a code.
     */
    private Integer topupServiceCode = null;
    private int travelTypeCode;
    private String paymentToken;

    private String targetPhoneNumber;


    /**
     * Set by applySdkConfig when directFlag equals 2. isDirectPayment reads it only for type 3.
     */
    private boolean isCardDirect = false;

    /**
     * Set by applySdkConfig when preApprovedFlag equals 2. It is cleared again for bill amounts
     * above 2,000,000, and isDirectPayment reads it only for type 2.
     */
    private boolean isCardPreApproved = false;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity. It
     * is used once, to create the timers right after onCreate.
     */
    private Handler uiHandler = new Handler();

    // sent in place of the expiry date and CVV2 when paying without them
    public static String fallbackTerminalId = "9999";
    public static String fallbackOrderCode = "9912";

    /**
     * Boxed Long. It is set from the extras, then may be replaced by the charge amount, the bill
     * amount derived from payId, showChargeInfo or showTollInfo. The OTP request and
     * applySdkConfig unbox it.
     */
    Long amount;
    /**
     * Assigned only when the extras bundle is present. buildPurchaseRequest calls toString on it.
     */
    private Long orderId;


    /**
     * Created in onCreate before any listener that uses it is attached. PAN edits cancel its
     * pending request.
     */
    PaymentRequester paymentRequester;
    /**
     * When true, adding a card is tied to SMS registration. It controls whether the add-card
     * option and its description appear.
     */
    boolean saveCardWithSms;

    //</editor-fold>

    //<editor-fold desc="Dialogs">
    private LoaderDialog loadingDialog;
    private ConfirmationDialog pendingDialog;
    private MessageDialog messageDialog;
    /**
     * Built by showReceipt and dismissed in onDestroy when the activity is finishing.
     */
    private SuccessDialog receiptDialog;
    //</editor-fold>

    //<editor-fold desc="Timers">
    CountDownTimer resendCodeTimer;
    /**
     * A ten-minute countdown that shows the remaining time on the cancel button and cancels the
     * payment when it runs out. It stays null until the posted runnable in onCreate has run.
     */
    CountDownTimer sessionTimer;
    //</editor-fold>

    //<editor-fold desc="Views">
    private LinearLayout toolbarBackHolder;
    LinearLayout cvv2Holder;
    LinearLayout expireDateHolder;
    private LinearLayout addCardLayout;
    LinearLayout addCardDescHolder;
    LinearLayout resendHolder;
    private LinearLayout infoHolder;
    private LinearLayout toolbarInfoHolder;
    private LinearLayout billHolder;
    private LinearLayout chargeHolder;
    private LinearLayout tollHolder;
    LinearLayout addCardHolder;
    LinearLayout otpRequestLayout;

    private ImageView merchantLogoView;
    ImageView clearPanView;
    ImageView clearPin2View;
    ImageView clearCvv2View;
    ImageView addCardCheckBox;
    private ImageView billIconView;
    private ImageView chargeIconView;

    private TextView merchantTitleView;
    private TextView amountView;
    private TextView toolbarTitleView;
    private TextView toolbarSubtitleView;
    private TextView addCardTextView;
    TextView resendIconView;
    private TextView addCardDescView;

    TextView resendTextView;
    private TextView billTitleView;
    private TextView chargeTitleView;
    private TextView payIdView;
    private TextView payIdTitleView;
    private TextView billIdView;
    private TextView billIdTitleView;
    private TextView dynamicPassView;
    private TextView tollTitleView;

    /**
     * Autocomplete field whose dropdown lists saved cards once setCardSuggestions has supplied an
     * adapter. Its text has dashes removed before it is validated or sent.
     */
    InstantAutoCompleteTextView panField;
    /**
     * Masked, and on API 21+ it opens no soft keyboard on focus; its value comes from PinDialog.
     */
    EditText pin2Field;
    EditText cvv2Field;
    EditText expireMonthField;
    EditText expireYearField;

    Button payButton;
    Button cancelButton;
    //</editor-fold>

    Multiplexing multiplexing;
    Animation shakeAnimation;
    CardListAdapter suggestionAdapter;
    PanTextWatcher panTextWatcher;
    /**
     * Non-null while a saved card from the suggestions is chosen. In that state the card token is
     * sent, the PAN check is skipped and panTextWatcher is detached. Each path that clears it adds
     * the watcher back.
     */
    CardInfo selectedCard = null;
    /**
     * Toggled by the add-card row and sent to the presenter through isAddCardSelected. Choosing a
     * saved card forces it to false.
     */
    boolean isAddCardChecked = false;
    Activity activity;
    private boolean getTokenToAdvice;
    /**
     * Copied into every OTP request.
     */
    int requestType = 0;

    @Override
    public void onBackPressed() {
        // Back goes through the cancel button, so it reports CANCELED after the same 200 ms delay
        // instead of closing at once.
        cancelButton.performClick();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, otherwise the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // FLAG_SECURE is set before any content is shown, so screenshots and screen recording
        // never capture the card fields.
        disableScreenCapture();
        setContentView(R.layout.activity_sadadpay);

        paymentRequester = new PaymentRequester();

        activity = this;
        // getActionBar exists only from API 11, so the version check guards the call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && getActionBar() != null) {
            getActionBar().hide();
        }

        //<editor-fold desc="assigning required variables">
        appId = getIntent().getStringExtra("appId");
        // Every later extra is read from the same bundle. Missing numeric extras read as 0 and
        // missing booleans as false.
        terminalId = getIntent().getExtras().getString("terminalId");
        merchantId = getIntent().getExtras().getString("merchantId");
        payId = getIntent().getExtras().getString("payId");
        billId = getIntent().getExtras().getString("billId");
        providerId = getIntent().getExtras().getString("providerId");
        chargeAmount = getIntent().getExtras().getLong("chargeAmount");
        targetPhoneNumber = getIntent().getExtras().getString("targetPhoneNumber");
        // The -1 default tells an absent extra apart from a real code, leaving topupServiceCode
        // null when absent.
        if (getIntent().getExtras().getInt("topupServiceCode", -1) != -1)
            topupServiceCode = getIntent().getExtras().getInt("topupServiceCode");
        getTokenToAdvice = getIntent().getExtras().getBoolean("getTokenToAdvice");
        invoiceId = getIntent().getExtras().getString("invoiceId");
        Gson multiplexEncoder = new Gson();
        // The multiplex extra arrives as a JSON string and Gson decodes it into a Multiplexing
        // object; a missing extra leaves the result null.
        String multiplexJson = getIntent().getExtras().getString("multiplex");
        Object parsedMultiplex;
        if (multiplexJson == null) {
            parsedMultiplex = null;
        } else {
            parsedMultiplex = multiplexEncoder.fromJson(new StringReader(multiplexJson), Multiplexing.class);
        }
        // Primitives.wrap returns a non-primitive class unchanged, so this only types the parsed
        // object. Casting null gives null.
        multiplexing = Primitives.wrap(Multiplexing.class).cast(parsedMultiplex);
        phoneNumber = getIntent().getExtras().getString("phoneNumber");
        type = getIntent().getExtras().getInt("type");
        requestType = getIntent().getExtras().getInt("requestType");
        buyToken = getIntent().getExtras().getString("buyToken");
        nationalCode = getIntent().getExtras().getString("nationalCode");
        travelTypeCode = getIntent().getExtras().getInt("travelTypeCode");
        receiptLogo = getIntent().getExtras().getInt("receiptLogo");
        receiptDescription = getIntent().getExtras().getString("receiptDescription");
        paymentToken = getIntent().getExtras().getString("paymentToken");
        // Serializable extra. The cast fails if the intent carries a different type under this
        // key.
        travelTypes = (EmptyResponse) getIntent().getSerializableExtra("travelTypes");
        //</editor-fold>

        //<editor-fold desc="presenter creating based on transfer type">
        if (type == 1) {
            // Each branch passes the extras that type needs. Type 1 gets multiplexing and
            // invoiceId, 4 gets buyToken, 2 gets payId, billId and paymentToken, and 3 gets
            // providerId, chargeAmount, targetPhoneNumber and topupServiceCode. Type 5 gets
            // nationalCode and the travel data, 6 gets nationalCode, and 8 matches 3 without
            // chargeAmount.
            presenter = new MainPresenter(this, this, appId, terminalId, merchantId, phoneNumber, multiplexing, getTokenToAdvice, invoiceId);
        } else if (type == 4) {
            presenter = new MainPresenter(this, this, appId, terminalId, merchantId, buyToken, phoneNumber, getTokenToAdvice);
        } else if (type == 2) {
            presenter = new MainPresenter(this, this, appId, terminalId, merchantId, phoneNumber, getTokenToAdvice, payId, billId, paymentToken);
        } else if (type == 3) {
            presenter = new MainPresenter(this, this, appId, terminalId, merchantId, phoneNumber, getTokenToAdvice, providerId, chargeAmount, targetPhoneNumber, topupServiceCode, paymentToken);
        } else if (type == 5) {
            presenter = new MainPresenter(this, this, appId, terminalId, merchantId, phoneNumber, getTokenToAdvice, nationalCode, travelTypeCode, travelTypes);
        } else if (type == 6) {
            presenter = new MainPresenter(this, this, appId, terminalId, merchantId, phoneNumber, getTokenToAdvice, nationalCode, paymentToken);
        } else if (type == 8) {
            presenter = new MainPresenter(this, this, appId, terminalId, merchantId, phoneNumber, getTokenToAdvice, providerId, targetPhoneNumber, topupServiceCode, paymentToken);
        }

        //</editor-fold>

        //<editor-fold desc="finding views">
        toolbarBackHolder = (LinearLayout) findViewById(R.id.ll_toolbar_back);
        infoHolder = (LinearLayout) findViewById(R.id.llInfo);
        toolbarInfoHolder = (LinearLayout) findViewById(R.id.ll_toolbar_info);
        toolbarTitleView = (TextView) findViewById(R.id.amt_toolbar_title_Tv);
        toolbarSubtitleView = (TextView) findViewById(R.id.amt_toolbar_subtitle_Tv);
        addCardDescView = (TextView) findViewById(R.id.am_addCardDesc_Tv);
        toolbarTitleView.setTypeface(FontHelper.getRegularFont(this));
        toolbarSubtitleView.setTypeface(FontHelper.getRegularFont(this));
        merchantLogoView = (ImageView) findViewById(R.id.iv_merchantLogo);
        merchantTitleView = (TextView) findViewById(R.id.am_merchantTitle_Tv);
        chargeIconView = (ImageView) findViewById(R.id.iv_charge);
        chargeTitleView = (TextView) findViewById(R.id.tv_charge_title);
        chargeTitleView.setTypeface(FontHelper.getRegularFont(this));
        billIconView = (ImageView) findViewById(R.id.iv_bill);
        billTitleView = (TextView) findViewById(R.id.tv_bill_title);
        billTitleView.setTypeface(FontHelper.getRegularFont(this));
        payIdView = (TextView) findViewById(R.id.tv_payid);
        payIdView.setTypeface(FontHelper.getRegularFont(this));
        payIdTitleView = (TextView) findViewById(R.id.tv_title_payid);
        payIdTitleView.setTypeface(FontHelper.getRegularFont(this));
        billIdView = (TextView) findViewById(R.id.tv_billid);
        billIdView.setTypeface(FontHelper.getRegularFont(this));
        billIdTitleView = (TextView) findViewById(R.id.tv_title_billid);
        billIdTitleView.setTypeface(FontHelper.getRegularFont(this));
        amountView = (TextView) findViewById(R.id.am_amount_Tv);
        panField = (InstantAutoCompleteTextView) findViewById(R.id.am_pan_Et);
        clearPanView = (ImageView) findViewById(R.id.iv_activity_sadadpay_clear_pan);
        pin2Field = (EditText) findViewById(R.id.am_pin2_Et);
        // The PIN is masked on screen while the field keeps the real characters, which
        // buildPaymentRequest reads.
        pin2Field.setTransformationMethod(new MaskingTransformationMethod());
        clearPin2View = (ImageView) findViewById(R.id.iv_activity_sadadpay_clear_pin2);
        cvv2Field = (EditText) findViewById(R.id.am_cvv2_Et);
        cvv2Field.setTransformationMethod(new MaskingTransformationMethod());
        cvv2Holder = (LinearLayout) findViewById(R.id.am_cvv2_Ll);
        clearCvv2View = (ImageView) findViewById(R.id.iv_activity_sadadpay_clear_cvv2);
        expireMonthField = (EditText) findViewById(R.id.am_expireDateMonth_Et);
        expireYearField = (EditText) findViewById(R.id.am_expireDateYear_Et);
        expireDateHolder = (LinearLayout) findViewById(R.id.am_expireDate_Ll);
        payButton = (Button) findViewById(R.id.am_pay_Bt);
        cancelButton = (Button) findViewById(R.id.am_cancel_Bt);
        billHolder = (LinearLayout) findViewById(R.id.holder_bill);
        chargeHolder = (LinearLayout) findViewById(R.id.holder_charge);
        addCardHolder = (LinearLayout) findViewById(R.id.holder_addcard);
        addCardLayout = (LinearLayout) findViewById(R.id.am_addCard_Ll);
        otpRequestLayout = (LinearLayout) findViewById(R.id.ll_otp_request);
        dynamicPassView = (TextView) findViewById(R.id.tvDynamicPass);
        addCardDescHolder = (LinearLayout) findViewById(R.id.am_addCardDesc_Ll);
        addCardCheckBox = (ImageView) findViewById(R.id.iv_addCard_checkbox);
        addCardTextView = (TextView) findViewById(R.id.am_addCard_Tv);
        tollTitleView = (TextView) findViewById(R.id.tv_toll_title);
        tollTitleView.setTypeface(FontHelper.getRegularFont(this));
        tollHolder = (LinearLayout) findViewById(R.id.holder_toll);
        addCardTextView.setTypeface(FontHelper.getRegularFont(activity));

        merchantTitleView.setTypeface(FontHelper.getRegularFont(this));
        amountView.setTypeface(FontHelper.getRegularFont(this));
        panField.setTypeface(FontHelper.getRegularFont(this));
        pin2Field.setTypeface(FontHelper.getRegularFont(this));
        cvv2Field.setTypeface(FontHelper.getRegularFont(this));
        dynamicPassView.setTypeface(FontHelper.getRegularFont(this));
        expireMonthField.setTypeface(FontHelper.getRegularFont(this));
        expireYearField.setTypeface(FontHelper.getRegularFont(this));
        payButton.setTypeface(FontHelper.getRegularFont(this));
        cancelButton.setTypeface(FontHelper.getRegularFont(this));
        addCardDescView.setTypeface(FontHelper.getRegularFont(this));

        // INVISIBLE rather than GONE keeps the description's space in the layout, so showing it
        // later does not shift the fields.
        addCardDescHolder.setVisibility(View.INVISIBLE);
        // The selected state lets a TextView set to marquee ellipsizing scroll its text.
        dynamicPassView.setSelected(true);

        // Replayed on the add-card description each time it is revealed.
        shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);

        ((TextView) findViewById(R.id.am_amountTitle_Tv)).setTypeface(FontHelper.getRegularFont(this));
        ((TextView) findViewById(R.id.am_panTitle_Tv)).setTypeface(FontHelper.getRegularFont(this));
        ((TextView) findViewById(R.id.am_cvv2Title_Tv)).setTypeface(FontHelper.getRegularFont(this));
        ((TextView) findViewById(R.id.am_expireDateTitle_Tv)).setTypeface(FontHelper.getRegularFont(this));
        //</editor-fold>

        //tap to close
        panField.requestFocus();
        // The toolbar back area uses the cancel path too, so every exit reports CANCELED the same
        // way.
        toolbarBackHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelButton.performClick();
            }
        });

        //<editor-fold desc="set background colors to match the primary color">
        int color = getResources().getColor(R.color.colorPrimary_SadadPay);
        // SRC_IN recolors the field underline drawable to the primary color.
        panField.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        // Attached to panField a few steps later. This same instance is removed when a saved card
        // is chosen and re-added when it is cleared, so it must stay a single object.
        panTextWatcher = new PanTextWatcher(panField);

        pin2Field.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        if (Build.VERSION.SDK_INT >= 21){
            // PIN2 and CVV2 are entered through dialogs, so focusing these fields must not open
            // the system keyboard.
            pin2Field.setShowSoftInputOnFocus(false);
            cvv2Field.setShowSoftInputOnFocus(false);
        }
        cvv2Field.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        expireMonthField.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        expireYearField.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        //</editor-fold>

        //<editor-fold desc="creating loader dialog">
        loadingDialog = new LoaderDialog(this);
        //</editor-fold>

        //<editor-fold desc="initializing required timers">
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Counts down 59 s in 1 s ticks. For example, 8,400 ms left gives 8400 / 1000 = 8,
                // which is padded to "(08)"; at the end the resend control is enabled again.
                resendCodeTimer = new CountDownTimer(59000, 1000) {
                    public void onTick(long millisUntilFinished) {
                        resendTextView.setTypeface(FontHelper.getRegularFont(View_Main.this));
                        // Boxed so the same value can be concatenated after "0" or shown as is; it
                        // is cast back to long for the two-digit test.
                        Object secondsForm = millisUntilFinished / 1000;
                        resendTextView.setText("(" + ((long) secondsForm <= 9 ? "0" + secondsForm : secondsForm) + ")");
                    }

                    public void onFinish() {
                        resendTextView.setTypeface(FontHelper.getBoldFont(View_Main.this));
                        resendTextView.setText("b");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                            resendIconView.setAlpha(1);
                        resendHolder.setEnabled(true);
                    }
                };

                // 600,000 ms is ten minutes. At 125,000 ms left the tick computes 125 s, so
                // minutes 2 and seconds 5, which are padded to 02:05 inside the cancel button
                // text.
                sessionTimer = new CountDownTimer(600000, 1000) {
                    public void onTick(long millisUntilFinished) {
                        millisUntilFinished /= 1000;
                        int minutes = (int) (millisUntilFinished / 60);
                        int seconds = (int) (millisUntilFinished % 60);
                        cancelButton.setText("انصراف (" + (minutes > 9 ? minutes : "0" + minutes) + ":" + (seconds > 9 ? seconds : "0" + seconds) + ")");
                    }

                    public void onFinish() {
                        // When time runs out, the payment is cancelled through the cancel button,
                        // which reports CANCELED and finishes.
                        cancelButton.performClick();
                    }
                };

            }
        }, 0);
        //</editor-fold>

        otpRequestLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dashes are display formatting only, so they are removed before the length and
                // checksum tests.
                String panString = panField.getText().toString().replaceAll("-", "");
                // A saved card is sent by token, so the typed number is validated only when no
                // card is selected. An empty field gets its own message before the 16-digit and
                // CardUtils.isValidCardNumber checks.
                if (selectedCard == null) {
                    if (TextUtils.isEmpty(panString)) {
                        panField.setError(ErrorSpanUtil.createErrorText("شماره کارت جهت درخواست رمز پویا را وارد کنید", View_Main.this));
                        panField.requestFocus();
                        return;
                    }
                    if (TextUtils.getTrimmedLength(panString) != 16 || !TextUtils.isDigitsOnly(panString) || !CardUtils.isValidCardNumber(panString)) {
                        panField.setError(ErrorSpanUtil.createErrorText("شماره کارت صحیح نیست", View_Main.this));
                        panField.requestFocus();
                        return;
                    }
                    panField.setError(null);
                }
                OtpRequest otpRequest = new OtpRequest(View_Main.this);
                // amount must be set by now; longValue unboxes it.
                otpRequest.amount = amount.longValue();
                otpRequest.merchantId = merchantId;
                otpRequest.terminalId = terminalId;
                otpRequest.requestType = requestType;
                // Either the raw card number or the saved card's token is sent, never both.
                if (selectedCard == null) {
                    otpRequest.setCardNumber(panString);
                } else {
                    otpRequest.cardToken = selectedCard.token;
                }
                // The layout is passed along with the request, so the requester can act on the
                // button while the request runs.
                paymentRequester.requestOtp(View_Main.this, otpRequest, otpRequestLayout);
            }
        });
        infoHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PaymentRequester.showInfo(View_Main.this);
            }
        });

        Bundle extras = getIntent().getExtras();
        // The else branch reports FAILED_INIT; every extra above was already read through
        // getExtras.
        if (extras != null) {
            //<editor-fold desc="handle empty fields according to transaction type">
            amount = extras.getLong("amount");
            orderId = extras.getLong("orderId");
            this.saveCardWithSms = extras.getBoolean("saveCardWithSms");
            // Placeholder label; showMerchantInfo later replaces it with the store name or hides
            // it.
            merchantTitleView.setText("پذیرنده: ");
            // The pattern groups thousands: 1500000 becomes 1,500,000, with the default locale's
            // separator.
            DecimalFormat format = new DecimalFormat("#,###");
            amountView.setText(format.format(amount) + " ریال");
            // With SMS saving on, OTP required and the phone number not registered, the add-card
            // option is removed entirely.
            if (saveCardWithSms && presenter.isOtpRequired(this, phoneNumber) && !CardUtils2.isRegisteredUser(this, phoneNumber)) {
                addCardLayout.setVisibility(View.GONE);
                addCardDescHolder.setVisibility(View.GONE);
            }
            // The handler is bound to the main looper, not to this activity, so returnTask still
            // runs after finish() and reports CANCELED.
            final Handler handler = new Handler(Looper.getMainLooper());
            final Runnable returnTask = new Runnable() {
                @Override
                public void run() {
                    presenter.setStatus(MainPresenter.PaymentStatus.CANCELED, Bundle.EMPTY);
                    finish();
                }
            };

            // The checks are tested in order: blocked app, emulator, root, then USB debugging. The
            // first match shows its message, and all but the USB debugging case close the screen
            // after 2 s; requestSdkInit runs only when none matches.
            String target = AppDetector.getBlockedAppName(this);
            if (target != null) {
                Toast.makeText(this, "لطفا ابزار " + target + " را از دستگاه حذف نمایید", Toast.LENGTH_LONG).show();
                handler.postDelayed(returnTask, 2000);

            } else if (EmulatorDetector.isEmulator(this)) {
                Toast.makeText(this, "به دلایل امنیتی، این برنامه روی دستگاه‌های روت‌شده اجرا نمی‌شود", Toast.LENGTH_LONG).show();
                handler.postDelayed(returnTask, 2000);

            } else if (RootDetector.isRooted()) {
                Toast.makeText(this, "به دلایل امنیتی، این برنامه روی دستگاه‌های شبیه‌ساز اجرا نمی‌شود", Toast.LENGTH_LONG).show();
                handler.postDelayed(returnTask, 2000);
            } else if (Settings.Secure.getInt(getContentResolver(), Settings.Global.ADB_ENABLED, 0) == 1) {
                // Dismissing the dialog opens developer settings so the user can turn debugging
                // off, then finishes the screen. returnTask still reports CANCELED 2 s later.
                new MessageDialog(this, getResources().getString(R.string.initFailed_usbDebugging), "تنظیمات", true, new MessageDialog.DismissCallback() {
                    @Override
                    public void onDismissed() {
                        try {
                            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            handler.postDelayed(returnTask, 2000);
                            finish();
                        } catch (Exception ex) {
                            Toast.makeText(activity, getResources().getString(R.string.initFailed_usbDebugging_manual), Toast.LENGTH_LONG).show();
                            handler.postDelayed(returnTask, 2000);
                            finish();
                        }
                    }
                }).show();
            } else {
                presenter.requestSdkInit();
            }
        } else {
            // Without extras nothing can be paid, so the failure is reported with a null bundle
            // and the screen closes.
            presenter.setStatus(MainPresenter.PaymentStatus.FAILED_INIT, null);
            finish();
        }

        // Charge types show the operator panel. Only without a service code does chargeAmount
        // become the amount; otherwise the amount from the extras stays until showChargeInfo
        // replaces it.
        if (type == 3 || type == 8) {
            chargeHolder.setVisibility(View.VISIBLE);
            Bundle providerBundle = MobileOperatorInfo.getOperatorBundle(providerId);
            if (topupServiceCode == null) {
                DecimalFormat format = new DecimalFormat("#,###");
                chargeTitleView.setText("شارژ " + format.format(chargeAmount) + " ریالی " + providerBundle.getString("name"));
                chargeTitleView.setSelected(true);
                amount = chargeAmount;
                amountView.setText(format.format(chargeAmount) + " ریال");
            }
            chargeIconView.setImageResource(providerBundle.getInt("logo"));
            // The generic mobile icon is tinted gray to match the other icons.
            if (providerBundle.getInt("logo") == R.drawable.mobile)
                chargeIconView.setColorFilter(getResources().getColor(R.color.gray_dolphin_SadadPay), PorterDuff.Mode.SRC_IN);
        } else if (type == 2) {
            billHolder.setVisibility(View.VISIBLE);
            // The twelfth character of billId is read as a single-digit bill type. For example,
            // "1234567890123" gives substring(11, 12) = "2", so typeId is 2. A shorter or
            // non-numeric billId throws here.
            int typeId = Integer.parseInt(billId.substring(11, 12));
            // BillUtils returns resource ids boxed in a map, so they are cast to int before use.
            String billReqTitle = String.format("%1$s %2$s", getResources().getString(R.string.bill), getResources().getString(((int) (BillUtils.getBillTypeInfo(typeId).get("title")))));
            billTitleView.setText(billReqTitle);
            billIconView.setImageResource((int) (BillUtils.getBillTypeInfo(typeId).get("icon1")));
            billIdView.setText(billId);
            payIdView.setText(payId);
            // For bills the amount comes from payId through BillUtils.parseBillIdPrefix,
            // overriding the amount extra. The same call is repeated for the display.
            amount = BillUtils.parseBillIdPrefix(payId);
            DecimalFormat format = new DecimalFormat("#,###");
            amountView.setText(format.format(BillUtils.parseBillIdPrefix(payId)) + " ریال");
            chargeHolder.setVisibility(View.GONE);
        } else if (type == 1) {
            billHolder.setVisibility(View.GONE);
            chargeHolder.setVisibility(View.GONE);
        } else if (type == 5) {
            billHolder.setVisibility(View.GONE);
            chargeHolder.setVisibility(View.GONE);
            tollHolder.setVisibility(View.VISIBLE);
        } else if (type == 6) {
            billHolder.setVisibility(View.GONE);
            chargeHolder.setVisibility(View.GONE);
            tollHolder.setVisibility(View.VISIBLE);
            // Type 6 builds its title at once from nationalCode and the current amount. Type 5
            // shows the toll panel but sets no title here.
            showTollInfo("عوارض خروج از کشور برای کد ملی " + nationalCode, amount);
        }
        //</editor-fold>

        //<editor-fold desc="PAN field: onClick, onTextChanged, onFocus">
        clearPanView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                panField.setText(null);
                // The item-click path removed panTextWatcher, so it is re-added only when a card
                // was selected; the guard stops the same watcher from being added twice.
                if (selectedCard != null)
                    panField.addTextChangedListener(panTextWatcher);
                selectedCard = null;
                panField.requestFocus();
                pin2Field.setText(null);
                addCardHolder.setVisibility(View.VISIBLE);
                // In direct mode CVV2 and expiry stay hidden, so only non-direct payments reset
                // and show them.
                if (!isDirectPayment()) {
                    cvv2Holder.setVisibility(View.VISIBLE);
                    cvv2Field.setText("");
                    cvv2Field.setError(null);
                    expireDateHolder.setVisibility(View.VISIBLE);
                    expireMonthField.setText("");
                    expireYearField.setText("");
                    expireMonthField.setError(null);
                    expireYearField.setError(null);
                    // Re-checking registration decides whether the add-card description comes
                    // back, with the shake, when the box is still ticked.
                    if (isAddCardChecked) {
                        if (!CardUtils2.isRegisteredUser(View_Main.this, phoneNumber)) {
                            addCardDescHolder.setVisibility(View.VISIBLE);
                            addCardDescHolder.startAnimation(shakeAnimation);
                        } else {
                            addCardDescHolder.setAnimation(null);
                            addCardDescHolder.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
        // The formatting watcher is added before the second watcher, so it runs first on each
        // change.
        panField.addTextChangedListener(panTextWatcher);
        panField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit to the card number cancels a request still pending for the earlier
                // number.
                if (paymentRequester != null)
                    paymentRequester.cancelPendingRequest();
                ((ImageView) findViewById(R.id.iv_activity_sadadpay_panbank)).setImageResource(CardUtils.getBankInfo(s.toString().replaceAll("-", ""), activity).icon);
                if (s.length() == 0)
                    clearPanView.setVisibility(View.INVISIBLE);
                else
                    clearPanView.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        pin2Field.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is shown only while the field has text.
                if (s.length() == 0)
                    clearPin2View.setVisibility(View.INVISIBLE);
                else
                    clearPin2View.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        cvv2Field.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0)
                    clearCvv2View.setVisibility(View.INVISIBLE);
                else
                    clearCvv2View.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        panField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping a saved card's text drops the selection and empties the field for
                // typing. It performs the same reset as the focus listener and the clear button.
                if (selectedCard != null) {
                    selectedCard = null;
                    panField.setText("");
                    panField.addTextChangedListener(panTextWatcher);
                    if (!isDirectPayment()) {
                        cvv2Holder.setVisibility(View.VISIBLE);
                        cvv2Field.setText("");
                        cvv2Field.setError(null);
                        expireDateHolder.setVisibility(View.VISIBLE);
                        expireMonthField.setText("");
                        expireYearField.setText("");
                        expireMonthField.setError(null);
                        expireYearField.setError(null);
                        if (isAddCardChecked) {
                            if (!CardUtils2.isRegisteredUser(View_Main.this, phoneNumber)) {
                                addCardDescHolder.setVisibility(View.VISIBLE);
                                addCardDescHolder.startAnimation(shakeAnimation);
                            } else {
                                addCardDescHolder.setAnimation(null);
                                addCardDescHolder.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        });
        panField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus with a saved card selected clears it the same way as a tap, so the
                // card's text can never be edited in place.
                if (hasFocus) {
                    if (selectedCard != null) {
                        selectedCard = null;
                        panField.setText("");
                        panField.addTextChangedListener(panTextWatcher);
                        if (!isDirectPayment()) {
                            cvv2Holder.setVisibility(View.VISIBLE);
                            cvv2Field.setText("");
                            cvv2Field.setError(null);
                            expireDateHolder.setVisibility(View.VISIBLE);
                            expireMonthField.setText("");
                            expireYearField.setText("");
                            expireMonthField.setError(null);
                            expireYearField.setError(null);
                            if (isAddCardChecked) {
                                if (!CardUtils2.isRegisteredUser(View_Main.this, phoneNumber)) {
                                    addCardDescHolder.setVisibility(View.VISIBLE);
                                    addCardDescHolder.startAnimation(shakeAnimation);
                                } else {
                                    addCardDescHolder.setAnimation(null);
                                    addCardDescHolder.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                }
            }
        });
        //</editor-fold>

        //<editor-fold desc="clear fields">
        clearPin2View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting null clears the text, and focus returns to the field.
                pin2Field.setText(null);
                pin2Field.requestFocus();
            }
        });

        clearCvv2View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cvv2Field.setText(null);
                cvv2Field.requestFocus();
            }
        });

        expireMonthField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Two month digits move focus to the year field.
                if (s.length() == 2)
                    expireYearField.requestFocus();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        //</editor-fold>

        //<editor-fold desc="bottom buttons on click">
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The 200 ms delay lets the tap feedback show before CANCELED is reported and the
                // activity finishes. Back, toolbar and session expiry all come here.
                cancelButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        presenter.setStatus(MainPresenter.PaymentStatus.CANCELED, null);
                        finish();
                    }
                }, 200);
            }
        });

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run 200 ms after the tap, in order: PAN, PIN2, CVV2, month, year. The
                // first field that fails shows an error and stops the payment.
                // presenter.startPayment runs only when every check passes.
                payButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (selectedCard == null) {
                            String panString = panField.getText().toString().replaceAll("-", "");
                            // Same card number rule as the OTP request: exactly 16 digits after
                            // removing dashes, and valid under CardUtils.isValidCardNumber.
                            if (TextUtils.getTrimmedLength(panString) != 16 || !TextUtils.isDigitsOnly(panString) || !CardUtils.isValidCardNumber(panString)) {
                                panField.setError(ErrorSpanUtil.createErrorText("شماره کارت صحیح نیست", View_Main.this));
                                panField.requestFocus();
                                return;
                            } else
                                panField.setError(null);
                        }
                        // The trimmed PIN2 must be 5 to 12 characters long.
                        if (TextUtils.getTrimmedLength(pin2Field.getText()) < 5 || TextUtils.getTrimmedLength(pin2Field.getText()) > 12) {
                            pin2Field.setError(ErrorSpanUtil.createErrorText("رمز وارد شده صحیح نیست", View_Main.this));
                            return;
                        } else
                            pin2Field.setError(null);

                        if (!isDirectPayment()) {
                            // CVV2 is checked only when it is collected, and must be 3 or 4
                            // characters.
                            if (TextUtils.getTrimmedLength(cvv2Field.getText()) < 3 || TextUtils.getTrimmedLength(cvv2Field.getText()) > 4) {
                                cvv2Field.setError(ErrorSpanUtil.createErrorText("‏CVV2 وارد شده صحیح نیست", View_Main.this));
                                return;
                            } else
                                cvv2Field.setError(null);
                        }

                        if (!isDirectPayment()) {
                            // Expiry is required only for a typed card or a saved card without a
                            // stored expiry date.
                            if (selectedCard == null || (selectedCard != null && !selectedCard.hasExpDate)) {
                                // Accepts months 1 through 12. For example, "7" passes and is
                                // padded to "07", so buildPaymentRequest later joins year "27"
                                // with month "07" as "2707".
                                if (TextUtils.getTrimmedLength(expireMonthField.getText()) == 0 || Integer.parseInt(expireMonthField.getText().toString()) == 0 || Integer.parseInt(expireMonthField.getText().toString()) > 12) {
                                    expireMonthField.setError(ErrorSpanUtil.createErrorText("ماه انقضای کارت صحیح نیست", View_Main.this));
                                    expireMonthField.requestFocus();
                                    return;
                                } else
                                    expireMonthField.setError(null);
                                if (TextUtils.getTrimmedLength(expireMonthField.getText()) == 1)
                                    expireMonthField.setText("0" + expireMonthField.getText());
                            }
                            if (selectedCard == null || (selectedCard != null && !selectedCard.hasExpDate)) {
                                // The year must be exactly two characters long.
                                if (TextUtils.getTrimmedLength(expireYearField.getText()) != 2) {
                                    expireYearField.setError(ErrorSpanUtil.createErrorText("سال انقضای کارت صحیح نیست", View_Main.this));
                                    expireYearField.requestFocus();
                                    return;
                                } else
                                    expireYearField.setError(null);
                            }
                        }

                        // Reached only after every applicable check passed.
                        presenter.startPayment();
                        return;
                    }
                }, 200);
            }
        });
        //</editor-fold>

        //<editor-fold desc="PIN field: onfocus, ontouch">
        pin2Field.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Focusing the PIN field hides any open keyboard, because the dialog supplies
                    // the value.
                    View view = getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }
            }
        });
        pin2Field.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    // On finger up, the PIN dialog opens with the current value. A submitted PIN
                    // replaces the text and the cursor moves to its end. Returning false lets the
                    // field still handle the touch itself.
                    showDialog(new PinDialog(activity, pin2Field.getText().toString().trim(), new PinDialog.PinListener() {
                        @Override
                        public void onPinSubmit(String pin) {
                            pin2Field.setText(pin);
                            pin2Field.setSelection(pin.length());
                        }
                    }));
                    View touchView = getCurrentFocus();
                    if (touchView != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(touchView.getWindowToken(), 0);
                    }
                }
                return false;
            }
        });
        //</editor-fold>

        //<editor-fold desc="CVV2 field: onfocus, ontouch">
        cvv2Field.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    View view = getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }
            }
        });
        cvv2Field.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    // After a CVV2 is submitted for a typed card, focus moves to the expiry month.
                    // The keyboard is shown 50 ms later, once focus has settled.
                    showDialog(new Cvv2Dialog(activity, cvv2Field.getText().toString().trim(), new Cvv2Dialog.Cvv2Callback() {
                        @Override
                        public void onSubmit(String cvv2Value) {
                            cvv2Field.setText(cvv2Value);
                            cvv2Field.setSelection(cvv2Value.length());
                            if (selectedCard == null) {
                                expireMonthField.requestFocus();
                                expireMonthField.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                        imm.showSoftInput(expireMonthField, 0);
                                    }
                                }, 50);
                            }
                        }
                    }));
                    View touchView = getCurrentFocus();
                    if (touchView != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(touchView.getWindowToken(), 0);
                    }
                }
                return false;
            }
        });
        //</editor-fold>

        addCardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unticking hides the description and stops its animation.
                if (isAddCardChecked) {
                    addCardCheckBox.setImageResource(R.drawable.ic_check_off);
                    isAddCardChecked = false;
                    addCardDescHolder.setAnimation(null);
                    addCardDescHolder.setVisibility(View.INVISIBLE);
                    return;
                }
                addCardCheckBox.setImageResource(R.drawable.ic_check_on);
                isAddCardChecked = true;
                // The description and shake appear only when saveCardWithSms is on and the phone
                // number is not registered.
                if (!CardUtils2.isRegisteredUser(View_Main.this, phoneNumber) && saveCardWithSms && !CardUtils2.isRegisteredUser(View_Main.this, phoneNumber)) {
                    addCardDescHolder.setVisibility(View.VISIBLE);
                    addCardDescHolder.startAnimation(shakeAnimation);
                }
            }
        });
    }

    //<editor-fold desc="Lifecycle">


    @Override
    protected void onDestroy() {
        // FLAG_SECURE is set again here.
        disableScreenCapture();
        super.onDestroy();
        // Cancelling the timer stops its onFinish from clicking cancel on a destroyed activity.
        if (sessionTimer != null)
            sessionTimer.cancel();
        // Dialogs are dismissed only when the activity is really finishing, so their windows are
        // closed before the activity goes away.
        if (isFinishing()) {
            dismissDialog(loadingDialog);
            loadingDialog = null;
            dismissDialog(pendingDialog);
            pendingDialog = null;
            dismissDialog(messageDialog);
            messageDialog = null;
            dismissDialog(receiptDialog);
            receiptDialog = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Sets the exit animation pair for the transition.
        overridePendingTransition(R.anim.come_out, R.anim.go_in);
    }

    @Override
    protected void onResume() {
        super.onResume();
        overridePendingTransition(R.anim.come_in, R.anim.go_out);
        // Focus moves to the container instead of the PAN field, because gaining focus on the PAN
        // field clears a selected saved card.
        panField.clearFocus();
        findViewById(R.id.am_pan_rl).requestFocus();
    }

    private void disableScreenCapture() {
        // FLAG_SECURE keeps the window out of screenshots and off non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    }
    //</editor-fold>

    //<editor-fold desc="PaymentView Implementation">

    @Override
    public final void closeScreen() {
        finish();
    }

    @Override
    public final PaymentRequest buildPaymentRequest() {
        // The expiry is sent as year followed by month, for example "27" and "03" giving "2703",
        // with mode 4. Direct payments send the two static fallback values and mode 2. The token
        // is empty unless a saved card is chosen.
        if (!isDirectPayment()) {
            return new PaymentRequest(this, pin2Field.getText().toString().trim(), panField.getText().toString().trim().replaceAll("-", ""),
                    expireYearField.getText().toString().trim() + expireMonthField.getText().toString().trim(),
                    cvv2Field.getText().toString().trim(), amount, CardUtils2.getDeviceId(this), selectedCard != null ? selectedCard.token : "", 4);
        } else
            return new PaymentRequest(this, pin2Field.getText().toString().trim(), panField.getText().toString().trim().replaceAll("-", ""),
                    fallbackOrderCode, fallbackTerminalId, amount, CardUtils2.getDeviceId(this), selectedCard != null ? selectedCard.token : "", 2);
    }

    @Override
    public final CardDetailsRequest buildCardDetailsRequest() {
        // Both variants send the card number without dashes and an empty serialized CardRequest;
        // only the non-direct one includes the year+month expiry.
        return isDirectPayment() ? new CardDetailsRequest(activity, CardUtils2.getUserId(activity), "", "", panField.getText().toString().trim().replaceAll("-", ""), new Gson().toJson(new CardRequest())) :
                new CardDetailsRequest(activity, CardUtils2.getUserId(activity), "", expireYearField.getText().toString().trim() + expireMonthField.getText().toString().trim(), panField.getText().toString().trim().replaceAll("-", ""), new Gson().toJson(new CardRequest()));
    }

    @Override
    public final boolean isAddCardSelected() {
        // Read by the presenter to decide whether to save the card after payment.
        return isAddCardChecked;
    }

    // bill (2) and charge (3) payments may skip CVV2 and expiry date when the SDK config allows it
    final boolean isDirectPayment() {
        // Only bills (type 2) and charges (type 3) can be direct, and only once applySdkConfig has
        // set the matching flag.
        return (type == 2 && isCardPreApproved) || (type == 3 && isCardDirect);
    }

    private void setCardFieldsVisible(boolean hide) {
        // A true argument hides CVV2 and expiry. False shows them and also the add-card row.
        if (hide) {
            cvv2Holder.setVisibility(View.GONE);
            expireDateHolder.setVisibility(View.GONE);
        } else {
            cvv2Holder.setVisibility(View.VISIBLE);
            expireDateHolder.setVisibility(View.VISIBLE);
            addCardHolder.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void setLoading(boolean loading) {
        // showDialog and dismissDialog skip a null dialog, so these calls are safe after onDestroy
        // has cleared loadingDialog.
        if (loading)
            showDialog(loadingDialog);
        else
            dismissDialog(loadingDialog);
    }

    @Override
    public final void cancelSessionTimer() {
        // Throws if sessionTimer is still null, that is, before the posted runnable from onCreate
        // has run.
        sessionTimer.cancel();
    }

    public static void showDialog(Dialog dialog) {
        // Showing is skipped for null and for a dialog already visible, so repeated calls cannot
        // stack the same dialog.
        if (dialog != null && !dialog.isShowing())
            dialog.show();
    }

    private static void dismissDialog(Dialog dialog) {
        // Null dialogs are ignored, which lets onDestroy dismiss dialogs that were never created.
        if (dialog != null)
            dialog.dismiss();
    }

    @Override
    public final PurchaseRequest buildPurchaseRequest(PaymentRequest paymentRequest) {
        // buyToken is sent only for type 4, a null invoiceId becomes "", and the amount is taken
        // from paymentRequest, not from the field. orderId must be non-null for toString.
        return new PurchaseRequest(this, paymentRequest, terminalId, merchantId, type == 4 ? buyToken : "", paymentRequest.amount, orderId.toString(), invoiceId == null ? "" : invoiceId, multiplexing, "", getTokenToAdvice);
    }

    @Override
    public final void startSessionTimer() {
        sessionTimer.start();
    }

    @Override
    public final void showBackError(String message) {
        // The dismiss callback is empty, so the user stays on the form and can correct input.
        messageDialog = new MessageDialog(this, message, "بازگشت", true, new MessageDialog.DismissCallback() {
            @Override
            public void onDismissed() {

            }
        });
        showDialog(messageDialog);
    }

    @Override
    public final void showChargeInfo(String operatorName, long amount) {
        // The amount shown and later charged is replaced by the operator's value.
        this.amount = amount;
        Bundle providerBundle = MobileOperatorInfo.getOperatorBundle(providerId);
        chargeTitleView.setText(providerBundle.getString("name") + " - " + operatorName);
        chargeTitleView.setSelected(true);
        DecimalFormat format = new DecimalFormat("#,###");
        amountView.setText(format.format(amount) + " ریال");
    }

    @Override
    public final void showExitError(String message) {
        // Unlike showBackError, dismissing this one reports FAILED_PAYMENT and closes the screen.
        messageDialog = new MessageDialog(this, message, "خروج", false, new MessageDialog.DismissCallback() {
            @Override
            public void onDismissed() {
                presenter.setStatus(MainPresenter.PaymentStatus.FAILED_PAYMENT, null);
                finish();
            }
        });
        showDialog(messageDialog);
    }

    @Override
    public final void setCardSuggestions(ArrayList<CardInfo> savedCardList) {
        // A threshold of 1 lets suggestions appear after one typed character.
        suggestionAdapter = new CardListAdapter(this, savedCardList);
        panField.setAdapter(suggestionAdapter);
        panField.setThreshold(1);

        panField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Setting the text to itself fires the text watchers, including the filtering
                // behind the dropdown; the saved selection puts the cursor back where it was.
                int selection = panField.getSelectionStart();
                panField.setText(panField.getText());
                panField.setSelection(selection);
                return false;
            }
        });

        panField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int itemIndex, long id) {
                // The formatting watcher stays off while a saved card's text is in the field;
                // every path that clears selectedCard adds it back.
                panField.removeTextChangedListener(panTextWatcher);
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(panField.getWindowToken(), 0);
                selectedCard = suggestionAdapter.getItem(itemIndex);
                pin2Field.setText("");
                panField.setError(null);
                if (!isDirectPayment()) {
                    // A stored expiry date removes the need to type one.
                    if (selectedCard.hasExpDate)
                        expireDateHolder.setVisibility(View.GONE);
                    else
                        expireDateHolder.setVisibility(View.VISIBLE);
                }
                // A saved card cannot be added again, so the add-card row is hidden and the flag
                // cleared.
                addCardHolder.setVisibility(View.GONE);
                isAddCardChecked = false;
                addCardDescHolder.setAnimation(null);
            }
        });
    }

    @Override
    public final void showTollInfo(String title, long amount) {
        // Replaces the amount that is later charged and redraws it with grouping, for example
        // 250000 as 250,000.
        this.amount = amount;
        DecimalFormat format = new DecimalFormat("#,###");
        amountView.setText(format.format(this.amount) + " ریال");
        tollTitleView.setText(title);
    }


    @Override
    public final void showMerchantInfo(MerchantVerifyResponse verifyResponse) {
        // An empty store name hides the merchant line instead of showing a bare label.
        if (!TextUtils.isEmpty(verifyResponse.merchantVerify.storeName))
            merchantTitleView.setText(getString(R.string.label_merchant) + " " + verifyResponse.merchantVerify.storeName);
        else
            merchantTitleView.setVisibility(View.GONE);

        if (verifyResponse.merchantVerify.storeLogo != null) {
            merchantLogoView.setVisibility(View.VISIBLE);
            // The logo is decoded by the presenter from the response data.
            merchantLogoView.setImageBitmap(presenter.decodeImage(verifyResponse.merchantVerify.storeLogo));
        } else
            merchantLogoView.setVisibility(View.GONE);
    }

    @Override
    public final void showReceipt(PaymentResponse purchaseResponse) {
        // The session timer stops so a finished payment cannot be cancelled by the timeout.
        sessionTimer.cancel();
        if (receiptLogo != 0 && !TextUtils.isEmpty(receiptDescription))
            receiptDialog = new SuccessDialog(this, purchaseResponse, type, receiptLogo, receiptDescription);
        else
            receiptDialog = new SuccessDialog(this, purchaseResponse, type);

        // FLAG_SECURE is set again before the receipt appears.
        disableScreenCapture();
        showDialog(receiptDialog);
    }

    @Override
    public final void applySdkConfig(SdkConfigResponse config) {
        // Only a flag value of 2 enables either option.
        isCardDirect = (config.directFlag == 2);
        isCardPreApproved = (config.preApprovedFlag == 2);
        // For charges, direct mode hides CVV2 and expiry; otherwise the fields stay as laid out.
        if (type == 3) {
            if (isCardDirect) setCardFieldsVisible(true);
        } else if (type == 2) {
            // A bill up to 2,000,000 with pre-approval skips CVV2 and expiry. A larger one, such
            // as 2,500,000, clears the flag so isDirectPayment turns false and the fields are
            // shown.
            if (amount <= 2000000 && isCardPreApproved) {
                setCardFieldsVisible(true);
            } else {
                isCardPreApproved = false;
                setCardFieldsVisible(false);
            }
        }
    }

    //</editor-fold>
}
