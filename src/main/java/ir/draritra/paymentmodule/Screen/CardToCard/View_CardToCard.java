/*
 * Runs one card-to-card transfer screen. onCreate binds the views, wires the listeners and runs
 * the device checks, and it asks the presenter for authorization only when every check passes. The
 * presenter replies through the view callbacks: showCardResults loads the issuer list and BIN
 * filter, showCardList offers saved cards as suggestions on the source field, and
 * showTransferResult and showTransferStatus carry the flow through code entry to the result
 * dialog. The selectedCard field is the shared switch: null means a typed source card with expiry
 * and save-card options, and non-null means a saved card sent by its token. The pay button checks
 * every field in a fixed order and stops at the first failure.
 */
package ir.draritra.paymentmodule.Screen.CardToCard;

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
import android.view.KeyEvent;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import ir.draritra.paymentmodule.Helper.CardListAdapter;
import ir.draritra.paymentmodule.Helper.CardUtils;
import ir.draritra.paymentmodule.Helper.CardUtils2;
import ir.draritra.paymentmodule.Helper.AppDetector;
import ir.draritra.paymentmodule.Helper.EmulatorDetector;
import ir.draritra.paymentmodule.Helper.FontHelper;
import ir.draritra.paymentmodule.Helper.InstantAutoCompleteTextView;
import ir.draritra.paymentmodule.Helper.MaskingTransformationMethod;
import ir.draritra.paymentmodule.Helper.PaymentRequester;
import ir.draritra.paymentmodule.Helper.RootDetector;
import ir.draritra.paymentmodule.Model.requests.OtpRequest;
import ir.draritra.paymentmodule.Model.card.CardDetailsRequest;
import ir.draritra.paymentmodule.Model.card.CardRequest;
import ir.draritra.paymentmodule.Model.cardtocard.CardToCardRequest;
import ir.draritra.paymentmodule.Model.cardtocard.CardToCardVerifyRequest;
import ir.draritra.paymentmodule.Model.responses.card.CardInfo;
import ir.draritra.paymentmodule.Model.responses.transfer.AccountTransferResponse;
import ir.draritra.paymentmodule.Model.responses.transfer.TransferStatusResponse;
import ir.draritra.paymentmodule.R;
import ir.draritra.paymentmodule.Screen.CardToCard.dialogs.VerificationDialog;
import ir.draritra.paymentmodule.Screen.Main.MainPresenter;
import ir.draritra.paymentmodule.Screen.base.BaseActivity2;
import ir.draritra.paymentmodule.dialog.Cvv2Dialog;
import ir.draritra.paymentmodule.dialog.ErrorSpanUtil;
import ir.draritra.paymentmodule.dialog.LoaderDialog;
import ir.draritra.paymentmodule.dialog.MessageDialog;
import ir.draritra.paymentmodule.dialog.PanTextWatcher;
import ir.draritra.paymentmodule.dialog.PinDialog;
import ir.draritra.paymentmodule.dialog.SuccessDialog;
import ir.draritra.paymentmodule.dialog.ThousandSeparatorWatcher;

import java.util.ArrayList;

/**
 * Card-to-card transfer screen. It checks the device, validates the source card (typed or saved),
 * PIN2, CVV2, expiry, destination card and amount, then hands a CardToCardRequest to the
 * presenter. Every exit path reports a PaymentStatus through the presenter before finishing.
 */
public class View_CardToCard extends BaseActivity2<CardToCardContract.CardToCardListener> implements CardToCardContract.CardToCardView {

  LinearLayout otpRequestLayout, expireDateLayout, cvv2Layout, addCardHolder;
  ImageView clearPanButton, clearPanToButton, clearPin2Icon, clearCvv2Icon, addCardCheckbox;
  EditText pin2Input, cvv2Input, amountInput, expireMonthInput, expireYearInput, panToInput;
  InstantAutoCompleteTextView panInput;
  private LinearLayout addCardLayout, cardToCardHolder;
  private TextView addCardLabel, dynamicPassText, sourcesText;
  Button payButton, cancelButton;
  PaymentRequester requestSender;
  /**
   * Attached to the source field only while no saved card is chosen. It is removed when a
   * suggestion is picked and re-added when the selection is cleared, so it is never registered
   * twice.
   */
  PanTextWatcher panWatcher;
  // formats the destination field (panWatcher formats the source field)
  PanTextWatcher panToWatcher;
  /**
   * After showCardResults both point to the same full issuer list. cards is then replaced by a
   * one-per-bank copy for the gallery, while binList keeps every BIN for isValidBin and
   * isSupportedBin.
   */
  ArrayList<CardIssuer> cards, binList;
  /**
   * Recomputed from the source field's digits on each edit that shows no bank error. It is handed
   * to VerificationDialog in showTransferResult.
   */
  boolean bankSupported = false;


  /**
   * Back goes through the cancel button, so both paths share its delay, the CANCELED status and
   * finish.
   */
  @Override
  public void onBackPressed() {
    cancelButton.performClick();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    // Passing false sets FLAG_SECURE on the window, which keeps this screen out of screenshots and
    // recents thumbnails. onDestroy passes true to clear it again.
    setSecureFlag(false);
    setContentView(R.layout.activity_sadadpay_cardtocard);
    activity = this;

    requestSender = new PaymentRequester();

    // getActionBar exists only from API 11, hence the version check before hiding it.
    if (Build.VERSION.SDK_INT >= 11 && this.getActionBar() != null) {
      this.getActionBar().hide();
    }

    appId = getIntent().getStringExtra("appId");
    userName = getIntent().getStringExtra("userName");
    password = getIntent().getStringExtra("password");
    cardToken = getIntent().getStringExtra("cardToCardToken");
    // These three calls use getExtras() directly, so they need the extras bundle to be present.
    phoneNumber = getIntent().getExtras().getString("phoneNumber");
    terminalId = getIntent().getExtras().getString("terminalId");
    merchantId = getIntent().getExtras().getString("merchantId");

    // The view keeps its own copies of these values because the OTP request and the pay request
    // read merchantId, terminalId, userName, password and cardToken from the fields.
    presenter = new CardToCardPresenter(this, this, appId, userName, password, cardToken, phoneNumber, terminalId, merchantId);

    backLayout = (LinearLayout) findViewById(R.id.ll_toolbar_back);
    dynamicPassText = (TextView) findViewById(R.id.tvDynamicPass);
    otpRequestLayout = (LinearLayout) findViewById(R.id.ll_otp_request);
    infoLayout = (LinearLayout) findViewById(R.id.llInfo);
    infoToolbarLayout = (LinearLayout) findViewById(R.id.ll_toolbar_info);
    toolbarTitle = (TextView) findViewById(R.id.amt_toolbar_title_Tv);
    toolbarSubtitle = (TextView) findViewById(R.id.amt_toolbar_subtitle_Tv);

    toolbarTitle.setTypeface(FontHelper.getTypeface(this));
    toolbarSubtitle.setTypeface(FontHelper.getTypeface(this));

    cardToCardHolder = (LinearLayout) findViewById(R.id.holder_cardtocard);

    cardGallery = ((Gallery_CardToCard) findViewById(R.id.gallery_cardtocard));

    galleryContainer = ((FrameLayout) findViewById(R.id.frame_gallery_container));

    galleryLeftArrow = (ImageView) findViewById(R.id.iv_cardtocard_gallery_left);
    galleryRightArrow = (ImageView) findViewById(R.id.iv_cardtocard_gallery_right);

    panInput = ((InstantAutoCompleteTextView) findViewById(R.id.am_pan_Et));
    clearPanButton = (ImageView) findViewById(R.id.iv_activity_sadadpay_clear_pan);

    panToInput = ((EditText) findViewById(R.id.am_panTo_Et));
    clearPanToButton = (ImageView) findViewById(R.id.iv_activity_sadadpay_clear_panTo);
    pin2Input = (EditText) findViewById(R.id.am_pin2_Et);
    // Masks PIN2 on screen; CVV2 gets the same treatment below.
    pin2Input.setTransformationMethod(new MaskingTransformationMethod());
    clearPin2Icon = (ImageView) findViewById(R.id.iv_activity_sadadpay_clear_pin2);
    clearCvv2Icon = (ImageView) findViewById(R.id.iv_activity_sadadpay_clear_cvv2);
    cvv2Input = (EditText) findViewById(R.id.am_cvv2_Et);
    cvv2Input.setTransformationMethod(new MaskingTransformationMethod());
    cvv2Layout = (LinearLayout) findViewById(R.id.am_cvv2_Ll);
    amountInput = (EditText) findViewById(R.id.am_amount_Et);

    expireMonthInput = (EditText) findViewById(R.id.am_expireDateMonth_Et);
    expireYearInput = (EditText) findViewById(R.id.am_expireDateYear_Et);
    expireDateLayout = (LinearLayout) findViewById(R.id.am_expireDate_Ll);
    addCardHolder = (LinearLayout) findViewById(R.id.holder_addcard);

    payButton = (Button) findViewById(R.id.am_pay_Bt);
    cancelButton = (Button) findViewById(R.id.am_cancel_Bt);
    addCardLayout = (LinearLayout) findViewById(R.id.am_addCard_Ll);
    addCardCheckbox = (ImageView) findViewById(R.id.iv_addCard_checkbox);
    addCardLabel = (TextView) findViewById(R.id.am_addCard_Tv);
    sourcesText = (TextView) findViewById(R.id.tv_cardtocard_sources);


    addCardLabel.setTypeface(FontHelper.getTypeface(activity));
    sourcesText.setTypeface(FontHelper.getTypeface(activity));

    panInput.setTypeface(FontHelper.getTypeface(this));
    panToInput.setTypeface(FontHelper.getTypeface(this));
    pin2Input.setTypeface(FontHelper.getTypeface(this));
    cvv2Input.setTypeface(FontHelper.getTypeface(this));
    amountInput.setTypeface(FontHelper.getTypeface(this));
    expireMonthInput.setTypeface(FontHelper.getTypeface(this));
    expireYearInput.setTypeface(FontHelper.getTypeface(this));
    payButton.setTypeface(FontHelper.getTypeface(this));
    cancelButton.setTypeface(FontHelper.getTypeface(this));

    this.shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);

    ((TextView) findViewById(R.id.am_panTitle_Tv)).setTypeface(FontHelper.getTypeface(this));
    ((TextView) findViewById(R.id.am_panToTitle_Tv)).setTypeface(FontHelper.getTypeface(this));
    ((TextView) findViewById(R.id.am_amountTitle_Tv)).setTypeface(FontHelper.getTypeface(this));
    ((TextView) findViewById(R.id.am_pin2Title_Tv)).setTypeface(FontHelper.getTypeface(this));
    ((TextView) findViewById(R.id.am_cvv2Title_Tv)).setTypeface(FontHelper.getTypeface(this));
    ((TextView) findViewById(R.id.am_expireDateTitle_Tv)).setTypeface(FontHelper.getTypeface(this));

    panInput.requestFocus();

    backLayout.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        onBackPressed();

      }
    });

    // The colour tints the background drawables of the input fields through SRC_IN filters.
    int colorPrimary = getResources().getColor(R.color.colorPrimary_SadadPay);

    panInput.getBackground().setColorFilter(colorPrimary, PorterDuff.Mode.SRC_IN);
    panToInput.getBackground().setColorFilter(colorPrimary, PorterDuff.Mode.SRC_IN);
    amountInput.getBackground().setColorFilter(colorPrimary, PorterDuff.Mode.SRC_IN);

    // Each field gets its own PanTextWatcher, so the source watcher can be detached for a saved
    // card without touching the destination field.
    this.panWatcher = new PanTextWatcher(this.panInput);
    this.panToWatcher = new PanTextWatcher(this.panToInput);

    pin2Input.getBackground().setColorFilter(colorPrimary, PorterDuff.Mode.SRC_IN);

    int sdkVersion = Build.VERSION.SDK_INT;
    // On API 21 and later the PIN2 and CVV2 fields never raise the system keyboard. Their values
    // come from PinDialog and Cvv2Dialog, which the touch listeners below open.
    if (sdkVersion >= 21) {
      pin2Input.setShowSoftInputOnFocus(false);
      cvv2Input.setShowSoftInputOnFocus(false);
    }


    cvv2Input.getBackground().setColorFilter(colorPrimary, PorterDuff.Mode.SRC_IN);

    expireMonthInput.getBackground().setColorFilter(colorPrimary, PorterDuff.Mode.SRC_IN);
    expireYearInput.getBackground().setColorFilter(colorPrimary, PorterDuff.Mode.SRC_IN);

    // Created once here and shown or dismissed by setLoading. onDestroy dismisses and drops it
    // when the activity finishes.
    loadingDialog = new LoaderDialog(this);

    // 10-minute countdown shown on the cancel button; cancels the payment when it runs out
    handler.postDelayed(new Runnable() {
      public void run() {
        // The timer is only built here. It starts in showRetryDialog and is cancelled in resetView
        // and onDestroy, and all three rely on this posted runnable having already assigned it.
        timer = new CountDownTimer(600000, 1000) {

          public void onFinish() {

            cancelButton.performClick();
          }

          // Formats the remaining time as mm:ss with zero padding. For example, 125000 ms gives
          // 125 s, which is minute 2 and second 5, shown as 02:05 inside the cancel label.
          public void onTick(long millisUntilFinished) {
            Long badge = millisUntilFinished / 1000;
            int minute = (int) (badge / 60);
            int second = (int) (badge % 60);
            String timeText = "انصراف (" + ((minute > 9) ? minute : ("0" + minute)) + ":" + ((second > 9) ? second : ("0" + second)) + ")";
            cancelButton.setText(timeText);
          }
        };
      }
    }, 0);

    // Requests a dynamic password for the source card. A typed card must pass the same empty,
    // 16-digit, card-number and BIN checks as payment. A saved card skips them and is identified
    // by its token.
    otpRequestLayout.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        String panValue = panInput.getText().toString().replaceAll("-", "");
        if (selectedCard == null) {
          if (TextUtils.isEmpty(panValue.trim())) {
            panInput.setError(ErrorSpanUtil.createErrorText("لطفا کارت مبدا جهت دریافت رمز پویا را وارد نمایید", activity));
            panInput.requestFocus();
            return;
          }
          if (TextUtils.getTrimmedLength(panValue) != 16 || !TextUtils.isDigitsOnly(panValue) || !CardUtils.isValidCardNumber(panValue)) {
            panInput.setError(ErrorSpanUtil.createErrorText("شماره کارت صحیح نیست", activity));
            panInput.requestFocus();
            return;
          }
          // isValidBin strips dashes itself, so the raw field text can be passed.
          if (!isValidBin(panInput.getText().toString())) {
            panInput.setError(ErrorSpanUtil.createErrorText("این بانک در حال حاضر پشتیبانی نمی\u200cشود", activity));
            panInput.requestFocus();
            return;
          }
          panInput.setError(null);
        }
        // Removes the Arabic thousands separator, the ASCII comma and the Arabic comma so the
        // formatted amount parses; for example, 250,000 becomes 250000. Unlike the pay path, this
        // path has no minimum amount.
        String amount = amountInput.getText().toString().trim().replaceAll("٬", "").replaceAll(",", "").replaceAll("،", "");
        if (amount.length() == 0) {
          amountInput.setError("لطفا مبلغ را وارد نمایید");
          amountInput.requestFocus();
          return;
        }

        OtpRequest otpRequest = new OtpRequest(activity);
        // Long.valueOf throws if anything other than digits is left after the separators are
        // stripped.
        otpRequest.amount = Long.valueOf(amount);
        otpRequest.merchantId = merchantId;
        otpRequest.terminalId = terminalId;
        otpRequest.requestType = 22;
        // Exactly one of card number or token is set, depending on whether a saved card is
        // selected.
        if (selectedCard == null)
          otpRequest.setCardNumber(panValue);
        else
          otpRequest.cardToken = selectedCard.token;
        requestSender.sendOtpRequest(activity, otpRequest, otpRequestLayout);
      }
    });
    infoLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        PaymentRequester.showInfoDialog(activity);
      }
    });

    // Device checks run in priority order and only the first match acts: a flagged app, then root,
    // then emulator, then USB debugging. The first three show a long toast and cancel 2 seconds
    // later. Only a device passing all four reaches requestAuthorization.
    if (getIntent().getExtras() != null) {
      // This local main-looper handler shadows the field of the same name; the delayed cancel runs
      // on the UI thread.
      Handler handler = new Handler(Looper.getMainLooper());
      Runnable action = new Runnable() {  // cancels the payment and closes the screen
        @Override
        public void run() {
          presenter.setStatus(MainPresenter.PaymentStatus.CANCELED, Bundle.EMPTY);
          View_CardToCard.this.finish();
        }
      };
      String suspiciousAppName = AppDetector.findSuspiciousApp(activity);
      if (suspiciousAppName != null) {
        Toast.makeText(this, "لطفا ابزار " + suspiciousAppName + " را از دستگاه حذف نمایید", Toast.LENGTH_LONG).show();
        handler.postDelayed(action, 2000);
      } else if (RootDetector.isRooted(this)) {
        Toast.makeText(this, "به دلایل امنیتی، این برنامه روی دستگاه\u200cهای روت\u200cشده اجرا نمی\u200cشود", Toast.LENGTH_LONG).show();
        handler.postDelayed(action, 2000);
      } else if (EmulatorDetector.isEmulator()) {
        Toast.makeText(this, "به دلایل امنیتی، این برنامه روی دستگاه\u200cهای شبیه\u200cساز اجرا نمی\u200cشود", Toast.LENGTH_LONG).show();
        handler.postDelayed(action, 2000);
      } else if (Settings.Secure.getInt(getContentResolver(), "adb_enabled", 0) == 1) {
        new MessageDialog(this, this.getResources().getString(R.string.initFailed_usbDebugging),
                "تنظیمات", true, new MessageDialog.DismissCallback() {
          @Override
          public void onDismissed() {
            // Tries to open developer settings so the user can turn debugging off. If starting
            // that intent throws, a toast with manual instructions is shown instead. Both paths
            // report CANCELED and finish.
            try {
              Intent dev = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
              dev.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              startActivity(dev);
              presenter.setStatus(MainPresenter.PaymentStatus.CANCELED, Bundle.EMPTY);
              View_CardToCard.this.finish();
            } catch (Exception e) {
              Toast.makeText(activity, activity.getResources().getString(R.string.initFailed_usbDebugging_manual), Toast.LENGTH_LONG).show();
              presenter.setStatus(MainPresenter.PaymentStatus.CANCELED, Bundle.EMPTY);
              View_CardToCard.this.finish();
            }
          }
        }).show();
      } else
        presenter.requestAuthorization();


    } else {
      // Without extras there is nothing to authorize, so FAILED_INIT is reported with a null
      // bundle.
      presenter.setStatus(MainPresenter.PaymentStatus.FAILED_INIT, null);
      finish();
    }


    clearPanButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Returns the source field to the typed-card state: text, errors, PIN2, CVV2 and expiry
        // are cleared, and the CVV2, expiry and save-card rows are shown again.
        panInput.setText(null);
        panInput.setError(null);
        // The watcher was removed when the saved card was picked, so it is re-added only in that
        // case. Checking selectedCard before nulling it keeps the watcher from being registered
        // twice.
        if (selectedCard != null)
          panInput.addTextChangedListener(panWatcher);
        selectedCard = null;
        panInput.requestFocus();
        pin2Input.setText(null);
        cvv2Layout.setVisibility(View.VISIBLE);
        cvv2Input.setText("");
        cvv2Input.setError(null);
        expireDateLayout.setVisibility(View.VISIBLE);
        expireMonthInput.setText("");
        expireYearInput.setText("");
        expireMonthInput.setError(null);
        expireYearInput.setError(null);
        addCardHolder.setVisibility(View.VISIBLE);

      }
    });

    clearPanToButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        panToInput.setText(null);
        panToInput.setError(null);
        // Removing before adding keeps exactly one copy of the destination watcher registered,
        // however often the button is pressed.
        panToInput.removeTextChangedListener(panToWatcher);
        panToInput.addTextChangedListener(panToWatcher);
        panToInput.requestFocus();

      }
    });

    panInput.addTextChangedListener(panWatcher);
    panInput.addTextChangedListener(new TextWatcher() {

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Every edit of the source card calls cancel on requestSender, the same object that sends
        // the OTP request.
        if (requestSender != null) {
          requestSender.cancel();
        }
        String panInputed = s.toString().replaceAll("-", "");
        ImageView panBankImage = (ImageView) findViewById(R.id.iv_activity_sadadpay_panbank);
        // The bank icon is refreshed on every keystroke from the dash-free digits typed so far.
        BankInfo info = CardUtils.getBankInfo(panInputed.toString(), activity);
        panBankImage.setImageResource(info.icon);
        // The unsupported-bank error appears only with more than six digits, once the whole BIN is
        // present. Seven digits whose first six are unlisted show the error; six or fewer clear
        // it. bankSupported is recomputed only when no error is shown.
        if (panInputed.length() > 6 && !isValidBin(panInputed.toString())) {
          if (panInputed.length() != 0)
            panInput.setError("این بانک در حال حاضر پشتیبانی نمی\u200cشود");
        } else {
          panInput.setError(null);
          bankSupported = isSupportedBin(panInputed.toString());
        }
        if (panInputed.length() == 0) {
          clearPanButton.setVisibility(View.INVISIBLE);
        } else {
          clearPanButton.setVisibility(View.VISIBLE);
        }
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void afterTextChanged(Editable s) {


      }
    });
    // Tapping the source field while a saved card is shown drops the selection and returns to
    // typed entry. The focus listener below does the same when focus arrives another way.
    panInput.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        if (selectedCard != null) {
          selectedCard = null;
          // The text is cleared before the watcher is re-added, so the formatter never sees the
          // saved card's display text.
          panInput.setText("");
          panInput.addTextChangedListener(panWatcher);
          cvv2Layout.setVisibility(View.VISIBLE);
          cvv2Input.setText("");
          cvv2Input.setError(null);
          expireDateLayout.setVisibility(View.VISIBLE);
          expireMonthInput.setText("");
          expireYearInput.setText("");
          expireMonthInput.setError(null);
          expireYearInput.setError(null);
          addCardHolder.setVisibility(View.VISIBLE);
        }
      }
    });
    panInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
          if (selectedCard != null) {
            selectedCard = null;
            panInput.setText("");
            panInput.addTextChangedListener(panWatcher);
            cvv2Layout.setVisibility(View.VISIBLE);
            cvv2Input.setText("");
            cvv2Input.setError(null);
            expireDateLayout.setVisibility(View.VISIBLE);
            expireMonthInput.setText("");
            expireYearInput.setText("");
            expireMonthInput.setError(null);
            expireYearInput.setError(null);
            addCardHolder.setVisibility(View.VISIBLE);
          }


        }

      }
    });

    pin2Input.addTextChangedListener(new TextWatcher() {

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The clear icon is visible only while PIN2 has text; the CVV2 watcher below does the same
        // for its icon.
        if (s.length() == 0) {
          clearPin2Icon.setVisibility(View.INVISIBLE);
        } else {
          clearPin2Icon.setVisibility(View.VISIBLE);
        }
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    });

    cvv2Input.addTextChangedListener(new TextWatcher() {

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.length() == 0) {
          clearCvv2Icon.setVisibility(View.INVISIBLE);
        } else {
          clearCvv2Icon.setVisibility(View.VISIBLE);
        }
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    });

    panToInput.addTextChangedListener(panToWatcher);
    panToInput.addTextChangedListener(new TextWatcher() {

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        ImageView panBankImage = (ImageView) findViewById(R.id.iv_activity_sadadpay_panbankTo);
        BankInfo info = CardUtils.getBankInfo(s.toString().replaceAll("-", ""), activity);
        panBankImage.setImageResource(info.icon);
        if (s.length() == 0) {
          clearPanToButton.setVisibility(View.INVISIBLE);
        } else {
          clearPanToButton.setVisibility(View.VISIBLE);
        }
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    });

    clearPin2Icon.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        pin2Input.setText(null);
        pin2Input.requestFocus();

      }
    });

    clearCvv2Icon.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        cvv2Input.setText(null);
        cvv2Input.requestFocus();

      }
    });

    expireMonthInput.addTextChangedListener(new TextWatcher() {

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Two characters complete the month, so focus jumps to the year field. A single digit such
        // as 3 stays put and is padded to 03 when paying.
        if (s.length() == 2)
          expireYearInput.requestFocus();

      }

      @Override
      public void afterTextChanged(Editable arg0) {

      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }
    });

    cancelButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Delays the cancel by 200 ms. The timer's onFinish and onBackPressed both come through
        // this click, so all of them report CANCELED with a null bundle before finishing.
        cancelButton.postDelayed(new Runnable() {
          public void run() {
            presenter.setStatus(MainPresenter.PaymentStatus.CANCELED, null);
            View_CardToCard.this.finish();
          }
        }, 200);
      }
    });

    payButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Checks run after 200 ms in a fixed order and return at the first failure, setting an
        // error on that field. The order is source card (typed only), PIN2, CVV2, expiry year then
        // month (only without a stored expiry), destination card, then amount. Only when all pass
        // is the loader shown and the request built.
        payButton.postDelayed(new Runnable() {
          public void run() {
            if (selectedCard == null) {
              String panValue = panInput.getText().toString().replaceAll("-", "");
              if (TextUtils.isEmpty(panValue.trim())) {
                panInput.setError(ErrorSpanUtil.createErrorText("لطفا کارت مبدا را وارد نمایید", activity));
                panInput.requestFocus();
                return;
              }
              if (TextUtils.getTrimmedLength(panValue) != 16 || !TextUtils.isDigitsOnly(panValue) || !CardUtils.isValidCardNumber(panValue)) {
                panInput.setError(ErrorSpanUtil.createErrorText("شماره کارت صحیح نیست", activity));
                panInput.requestFocus();
                return;
              }
              if (!isValidBin(panInput.getText().toString())) {
                panInput.setError(ErrorSpanUtil.createErrorText("این بانک در حال حاضر پشتیبانی نمی\u200cشود", activity));
                panInput.requestFocus();
                return;
              }
              panInput.setError(null);
            }
            // PIN2 must have 5 to 12 characters after trimming. Unlike the card fields, this check
            // does not move focus.
            if (TextUtils.getTrimmedLength(pin2Input.getText()) < 5 || TextUtils.getTrimmedLength(pin2Input.getText()) > 12) {
              pin2Input.setError(ErrorSpanUtil.createErrorText("رمز وارد شده صحیح نیست", activity));
              return;
            }
            pin2Input.setError(null);


            // CVV2 is accepted with 3 or 4 characters after trimming.
            if ((TextUtils.getTrimmedLength(cvv2Input.getText()) < 3) || (TextUtils.getTrimmedLength(cvv2Input.getText()) > 4)) {
              cvv2Input.setError(ErrorSpanUtil.createErrorText("\u200fCVV2 وارد شده صحیح نیست", activity));
              return;
            }
            cvv2Input.setError(null);


            // Expiry is required for a typed card and for a saved card without a stored expiry. A
            // saved card with hasExpDate skips both the year and month checks.
            if (selectedCard == null || (selectedCard != null && !selectedCard.hasExpDate)) {
              if (TextUtils.isEmpty(expireYearInput.getText())) {
                expireYearInput.setError(ErrorSpanUtil.createErrorText("لطفا سال انقضای کارت را وارد نمایید", activity));
                expireYearInput.requestFocus();
                return;
              }
              // The year must be exactly two characters, for example 05.
              if (TextUtils.getTrimmedLength(expireYearInput.getText()) != 2) {
                expireYearInput.setError(ErrorSpanUtil.createErrorText("سال انقضای کارت صحیح نیست", activity));
                expireYearInput.requestFocus();
                return;
              }
              expireYearInput.setError(null);
            }

            if (selectedCard == null || (selectedCard != null && !selectedCard.hasExpDate)) {
              if (TextUtils.isEmpty(expireMonthInput.getText())) {
                expireMonthInput.setError(ErrorSpanUtil.createErrorText("لطفا ماه انقضای کارت را وارد نمایید", activity));
                expireMonthInput.requestFocus();
                return;
              }
              // The month must parse to a value from 1 to 12, so 00 and 13 are both rejected.
              if (TextUtils.getTrimmedLength(expireMonthInput.getText()) == 0 || Integer.parseInt(expireMonthInput.getText().toString()) == 0 || Integer.parseInt(expireMonthInput.getText().toString()) > 12) {
                expireMonthInput.setError(ErrorSpanUtil.createErrorText("ماه انقضای کارت صحیح نیست", activity));
                expireMonthInput.requestFocus();
                return;
              }
              expireMonthInput.setError(null);
              // A one-digit month is left-padded, so year plus month always forms four characters;
              // for example, year 05 and month 3 become 0503. Setting the padded text fires the
              // month watcher, which moves focus to the year field.
              if (TextUtils.getTrimmedLength(expireMonthInput.getText()) == 1)
                expireMonthInput.setText("0" + expireMonthInput.getText());

            }

            // The destination card gets the same empty, 16-digit and card-number checks as the
            // source, but no BIN check.
            String panToValue = panToInput.getText().toString().replaceAll("-", "");
            if (TextUtils.isEmpty(panToValue.trim())) {
              panToInput.setError(ErrorSpanUtil.createErrorText("لطفا کارت مقصد را وارد نمایید", activity));
              panToInput.requestFocus();
              return;
            }
            if (TextUtils.getTrimmedLength(panToValue) != 16 || !TextUtils.isDigitsOnly(panToValue) || !CardUtils.isValidCardNumber(panToValue)) {
              panToInput.setError(ErrorSpanUtil.createErrorText("شماره کارت مقصد صحیح نیست", activity));
              panToInput.requestFocus();
              return;
            }
            panToInput.setError(null);


            String amount = amountInput.getText().toString().trim().replaceAll("٬", "").replaceAll(",", "").replaceAll("،", "");
            if (amount.length() == 0) {
              amountInput.setError("لطفا مبلغ را وارد نمایید");
              amountInput.requestFocus();
              return;
            }
            // Amounts below 10000 are rejected after separators are removed, so 9,999 fails and
            // 10,000 passes.
            if (Long.parseLong(amount) < 10000) {
              amountInput.setError("مبلغ صحیح نیست");
              amountInput.requestFocus();
              return;
            }

            // Shows the loader before the request is handed off; it is removed only through
            // setLoading(false).
            setLoading(true);

            // For a saved card, the source field text still fills the PAN slot and the token fills
            // the last parameter. The expiry is year followed by month from the fields, or the
            // fixed string 0012 when the saved card has a stored expiry. The phone number, device
            // serial, device id, the platform name and the http.agent system property go along.
            presenter.startAppBlock(new CardToCardRequest(
                    activity,
                    View_CardToCard.this.userName,
                    View_CardToCard.this.password,
                    View_CardToCard.this.cardToken,
                    new CardToCardRequest.CardToCardParam(
                            panInput.getText().toString().trim().replaceAll("-", ""),
                            pin2Input.getText().toString().trim(),
                            cvv2Input.getText().toString().trim(),
                            selectedCard != null && selectedCard.hasExpDate ? "0012" : expireYearInput.getText().toString().trim() + expireMonthInput.getText().toString().trim(),
                            amountInput.getText().toString().trim().replaceAll(",", ""),
                            panToInput.getText().toString().trim().replaceAll("-", ""),
                            phoneNumber, CardUtils2.getSerialNumber(), CardUtils2.getDeviceId(activity), "Android", System.getProperty("http.agent"), "", selectedCard == null ? "" : selectedCard.token
                    )));

          }
        }, 200);
      }
    });

    // Gaining focus hides any keyboard left open by an earlier field, since PIN2 is entered
    // through PinDialog.
    pin2Input.setOnFocusChangeListener(new View.OnFocusChangeListener() {

      @Override
      public void onFocusChange(View v, boolean hasFocus) {

        if (hasFocus) {
          View view = View_CardToCard.this.getCurrentFocus();
          if (view != null) {
            InputMethodManager imm = (InputMethodManager) View_CardToCard.this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
          }
        }

      }
    });
    // On finger lift, opens PinDialog seeded with the current PIN2 and writes its result back with
    // the cursor at the end. Returning false lets the EditText handle the touch normally as well.
    pin2Input.setOnTouchListener(new View.OnTouchListener() {

      @Override
      public boolean onTouch(View v, MotionEvent e) {
        switch (e.getAction()) {
          case android.view.MotionEvent.ACTION_UP: {
            PinDialog dialog = new PinDialog(activity, pin2Input.getText().toString().trim(), new PinDialog.PinListener() {
              @Override
              public void onPinSubmit(String pin) {
                pin2Input.setText(pin);
                pin2Input.setSelection(pin.length());
              }
            });
            showDialogSafely(dialog);
            View view = View_CardToCard.this.getCurrentFocus();
            if (view != null) {
              InputMethodManager imm = (InputMethodManager) View_CardToCard.this.getSystemService(Context.INPUT_METHOD_SERVICE);
              imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            break;
          }
        }
        return false;
      }
    });


    cvv2Input.setOnFocusChangeListener(new View.OnFocusChangeListener() {

      @Override
      public void onFocusChange(View v, boolean hasFocus) {

        if (hasFocus) {
          View view = View_CardToCard.this.getCurrentFocus();
          if (view != null) {
            InputMethodManager imm = (InputMethodManager) View_CardToCard.this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
          }
        }

      }
    });
    // Same pattern as PIN2: on finger lift, Cvv2Dialog opens with the current value and its result
    // is written back with the cursor at the end.
    cvv2Input.setOnTouchListener(new View.OnTouchListener() {

      @Override
      public boolean onTouch(View v, MotionEvent e) {
        switch (e.getAction()) {
          case android.view.MotionEvent.ACTION_UP: {
            Cvv2Dialog Cvv2Dialog = new Cvv2Dialog(activity, cvv2Input.getText().toString().trim(), new Cvv2Dialog.Cvv2Callback() {
              @Override
              public void onSubmit(String cvv2) {
                cvv2Input.setText(cvv2);
                cvv2Input.setSelection(cvv2.length());

                // For a typed card the expiry month comes next, so focus moves there. The keyboard
                // call is posted 50 ms later rather than made at once.
                if (selectedCard == null) { //focus to exp
                  expireMonthInput.requestFocus();
                  final View_CardToCard autoFocuserInstance = View_CardToCard.this;
                  expireMonthInput.postDelayed(new Runnable() {
                    public void run() {
                      InputMethodManager keyboard = (InputMethodManager) autoFocuserInstance.getSystemService(Context.INPUT_METHOD_SERVICE);
                      keyboard.showSoftInput(expireMonthInput, 0);
                    }
                  }, 50);
                }
              }
            });
            showDialogSafely(Cvv2Dialog);
            View view = View_CardToCard.this.getCurrentFocus();
            if (view != null) {
              InputMethodManager imm = (InputMethodManager) View_CardToCard.this.getSystemService(Context.INPUT_METHOD_SERVICE);
              imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            break;
          }
        }
        return false;
      }
    });

    // Inserts thousands separators while typing, which is why every reader of the amount strips
    // separators before parsing.
    amountInput.addTextChangedListener(new ThousandSeparatorWatcher(amountInput));

    // Toggles addCardChecked and its checkbox image. shouldRetry reports this value, and
    // hideCardDetails resets it to false when a saved card is picked.
    addCardLayout.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        if (addCardChecked) {
          addCardCheckbox.setImageResource(R.drawable.ic_check_off);
          addCardChecked = false;
        } else {
          addCardCheckbox.setImageResource(R.drawable.ic_check_on);
          addCardChecked = true;
        }

      }
    });

  }

  /**
   * Keeps the first issuer of each bank name that CardUtils.getBankInfo returns for its BIN, and
   * drops issuers whose name matches the other string resource. For example, three BINs of one
   * bank plus one unmatched BIN yield a single entry. The order follows the cards list.
   */
  private ArrayList<CardIssuer> removeDuplicateBanks() {
    ArrayList<CardIssuer> newCards = new ArrayList<>();
    ArrayList<String> bankNames = new ArrayList<>();
    for (CardIssuer issuer : cards) {
      BankInfo info = CardUtils.getBankInfo(issuer.issuerBin, this);
      if (!bankNames.contains(info.name) && !info.name.equals(getResources().getString(R.string.other))) {
        newCards.add(issuer);
        bankNames.add(info.name);
      }
    }
    return newCards;
  }


  @Override
  protected void onDestroy() {
    // Passing true clears the FLAG_SECURE set in onCreate.
    setSecureFlag(true);
    super.onDestroy();
    if (timer != null)
      timer.cancel();
    // Dialogs are dismissed and released only when the activity is really finishing, not when it
    // is destroyed and recreated.
    if (this.isFinishing()) {
      dismissDialog(loadingDialog);
      loadingDialog = null;
      dismissDialog(messageDialog);
      messageDialog = null;
      dismissDialog(progressDialog);
      progressDialog = null;
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Pause uses the come_out/go_in animation pair and resume uses come_in/go_out.
    overridePendingTransition(R.anim.come_out, R.anim.go_in);

  }


  @Override
  protected void onResume() {
    super.onResume();
    overridePendingTransition(R.anim.come_in, R.anim.go_out);
    // Each resume moves focus off the source field to its container, so the field does not return
    // focused and trigger its focus listener.
    panInput.clearFocus();
    View focusUnset = findViewById(R.id.am_pan_rl);
    focusUnset.requestFocus();
  }

  @Override
  public void finishWithFailure() {
    finish();
  }

  @Override
  public boolean shouldRetry() {
    // The save-card checkbox state is the answer to shouldRetry.
    return addCardChecked;
  }

  /**
   * Dismisses only when the dialog is non-null, since the dialog fields may be unset or already
   * nulled in onDestroy.
   */
  private static void dismissDialog(Dialog d) {
    if (d != null)
      d.dismiss();

  }


  @Override
  public CardDetailsRequest getRequest() {
    // Builds the card details only from the typed fields. The expiry is year followed by month,
    // the PAN loses its dashes, and the last argument is the Gson JSON of a new CardRequest.
    return new CardDetailsRequest(
            activity,
            CardUtils2.getUserId(activity),
            cvv2Input.getText().toString().trim(),
            expireYearInput.getText().toString().trim() + expireMonthInput.getText().toString().trim(),
            panInput.getText().toString().trim().replaceAll("-", ""),
            new com.google.gson.Gson().toJson(new CardRequest()));
  }


  boolean addCardChecked = false;

  /**
   * Returns true while no BIN list is loaded, so nothing is blocked before showCardResults fills
   * it. Otherwise the first six digits after dash removal must equal some issuerBin; for example,
   * 1234-5678-... gives 123456. Fewer than six digits returns false.
   */
  private boolean isValidBin(String cardNumber) {
    if (binList == null || binList.size() == 0)
      return true;
    cardNumber = cardNumber.replaceAll("-", "");
    if (cardNumber.length() < 6)
      return false;
    String cardBin = cardNumber.substring(0, 6);
    for (CardIssuer bin : binList)
      if (bin.issuerBin.equals(cardBin))
        return true;
    return false;
  }

  /**
   * Returns twoStepVerification of the last issuer whose BIN equals the first six characters, or
   * of a fresh CardIssuer when none match. Fewer than six characters or a null binList throw
   * inside the try and give false. The only caller passes dash-free digits.
   */
  boolean isSupportedBin(String cardNumber) {
    try {
      String cardBin = cardNumber.substring(0, 6);
      CardIssuer selectedBin = new CardIssuer();
      for (CardIssuer bin : binList) {
        if (bin.issuerBin.equals(cardBin))
          selectedBin = bin;
      }
      return selectedBin.twoStepVerification;
    } catch (Exception e) {
      return false;
    }
  }

  /**
   * Null while the user types a card, and set to the picked suggestion in showCardList. Pay, OTP,
   * the expiry checks and the source-field handlers all branch on it.
   */
  CardInfo selectedCard = null;
  Animation shakeAnimation;
  CardListAdapter bankAdapter;
  VerificationDialog confirmDialog;
  String bankName;
  Activity activity;

  private String appId;
  String phoneNumber, terminalId, merchantId;
  private LoaderDialog loadingDialog;
  private MessageDialog messageDialog;
  private SuccessDialog progressDialog;
  CountDownTimer timer;
  /**
   * Main-thread handler used by onCreate to post the creation of the timer.
   */
  private Handler handler = new Handler();
  String userName, password, cardToken;
  private TextView toolbarTitle, toolbarSubtitle;
  Gallery_CardToCard cardGallery;
  private ImageView galleryLeftArrow, galleryRightArrow;
  private FrameLayout galleryContainer;
  private LinearLayout backLayout, infoLayout, infoToolbarLayout;

  /**
   * Passing true clears FLAG_SECURE and passing false sets it.
   */
  private void setSecureFlag(boolean isSecure) {
    if (isSecure) {
      getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
    } else {
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    }
  }

  // Hides the expiry date and save-card options once a saved card is picked
  private void hideCardDetails() {
    expireDateLayout.setVisibility(View.GONE);
    addCardHolder.setVisibility(View.GONE);
    // Unticking here means a saved card is never left marked for saving, so shouldRetry returns
    // false unless the user ticks it again.
    addCardChecked = false;
  }

  @Override
  public void setLoading(boolean isLoading) {
    // Showing goes through showDialogSafely, so a second call while the loader is up does nothing.
    if (isLoading)
      showDialogSafely(loadingDialog);
    else
      dismissDialog(loadingDialog);
  }

  @Override
  public void showErrorMessage(String message) {
    // Each call replaces the messageDialog field, so onDestroy dismisses only the latest one.
    messageDialog = new MessageDialog(this, message, "بازگشت", true, new MessageDialog.DismissCallback() {
      @Override
      public void onDismissed() {
      }
    });
    showDialogSafely(messageDialog);
  }

  @Override
  public void showRetryDialog() {
    // Starts the ten-minute countdown from the full duration each time it is called.
    timer.start();
  }

  @Override
  public void resetView() {
    timer.cancel();
  }

  @Override
  public void showCardList(ArrayList<CardInfo> cards) {
    // The saved cards feed the source field's suggestions; a threshold of 1 lets a single typed
    // character show them.
    bankAdapter = new CardListAdapter(this, cards);
    panInput.setAdapter(bankAdapter);
    panInput.setThreshold(1);
    panInput.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent motionEvent) {
        // Resetting the field to its own text runs the text-change path again, which also cancels
        // requestSender. The cursor is saved and restored because setText moves it, and returning
        // false keeps normal touch handling.
        int selectionStart = panInput.getSelectionStart();
        Editable editable = panInput.getText();
        panInput.setText(editable);
        panInput.setSelection(selectionStart);
        return false;
      }
    });
    panInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // The PAN formatter is detached before the selection replaces the text, so it does not
        // alter the saved card's display text. The clear, click and focus handlers re-add it.
        panInput.removeTextChangedListener(panWatcher);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(panInput.getWindowToken(), 0);
        selectedCard = bankAdapter.getItem(position);
        pin2Input.setText("");
        panInput.setError(null);
        // hideCardDetails hides the expiry row, and it is shown again when the saved card has no
        // stored expiry, since payment still needs one. CVV2 stays visible for every card.
        hideCardDetails();
        if (selectedCard.hasExpDate)
          expireDateLayout.setVisibility(View.GONE);
        else
          expireDateLayout.setVisibility(View.VISIBLE);
      }
    });

  }

  @Override
  public void showCardResults(CardResults cardResults) {
    // Both lists start empty, so a null result hides the gallery and leaves isValidBin accepting
    // any BIN.
    cards = new ArrayList<>();
    binList = new ArrayList<>();
    if (cardResults != null) {
      // Copies each issuer into a new CardIssuer that carries only its BIN and two-step flag.
      ArrayList<CardIssuer> cards = new ArrayList<>();
      for (CardIssuer card : cardResults.results)
        cards.add(new CardIssuer(card.issuerBin, card.twoStepVerification));
      this.cards = cards;
      this.binList = cards;
    }
    // This test reads the field, because the local list declared above is out of scope here.
    if (cards.size() == 0) {
      sourcesText.setText("کارت\u200c به \u200cکارت");
      galleryContainer.setVisibility(View.GONE);
    } else {
      cards = removeDuplicateBanks();
      CardGalleryAdapter adapter = new CardGalleryAdapter(this, cards);
      cardGallery.setAdapter(adapter);

      // Starts the selection deep in the index range on a multiple of the list size; for example,
      // 4 issuers give 1073741823 - 3 = 1073741820.
      int left = Integer.MAX_VALUE / 2;
      int loopLeft = left - (left % cards.size());
      cardGallery.setSelection(loopLeft);
      // More than five banks make the gallery scrollable with arrow buttons. Five or fewer lock
      // it: touches are swallowed, the middle item is selected, the gallery handler's pending
      // callbacks are removed and both arrows are hidden.
      if (cards.size() > 5) {
        int position = Integer.MAX_VALUE / 2;
        position = position - (position % cards.size());
        cardGallery.setSelection(position);

        galleryLeftArrow.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // The left arrow steps the gallery back one item.
            cardGallery.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
          }
        });
        galleryRightArrow.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // The right arrow moves the gallery forward one item through scrollToNext.
            cardGallery.scrollToNext();
          }
        });
      } else {
        cardGallery.setOnTouchListener(new View.OnTouchListener() {
          @Override
          public boolean onTouch(View view, MotionEvent motionEvent) {
            return true;
          }
        });
        cardGallery.setSelection(cards.size() / 2);
        cardGallery.handler.removeCallbacksAndMessages(null);
        galleryRightArrow.setVisibility(View.GONE);
        galleryLeftArrow.setVisibility(View.GONE);
      }
    }
  }

  @Override
  public void showTransferResult(final AccountTransferResponse response, final CardToCardVerifyRequest verifyRequest) {
    // The full name from the transfer response is kept for the result dialog in
    // showTransferStatus.
    this.bankName = response.fullName;
    // Strips the same three separator characters as the other amount readers, so the dialog gets
    // plain digits.
    String amount = amountInput.getText().toString().trim().replaceAll("٬", "").replaceAll(",", "").replaceAll("،", "");
    this.confirmDialog = new VerificationDialog(this, amount, verifyRequest, response, new VerificationDialog.CodeListener() {
      @Override
      public void onCodeEntered(String code) {
        // The entered code is written into the same verifyRequest the presenter supplied, which is
        // then sent back through startTransfer.
        verifyRequest.verificationCode = code;
        presenter.startTransfer(verifyRequest);
      }
    }, bankSupported);
    confirmDialog.show();
  }

  @Override
  public void showTransferStatus(TransferStatusResponse status) {
    // The verification dialog is closed first, if it is still open, before the result dialog is
    // shown.
    if (confirmDialog != null && confirmDialog.isShowing())
      confirmDialog.dismiss();
    new ir.draritra.paymentmodule.Screen.CardToCard.dialogs.SuccessDialog(this, status, bankName).show();
  }


  /**
   * Shows the dialog only if it exists and is not already on screen, so a repeated call does
   * nothing.
   */
  public static void showDialogSafely(final Dialog dialog) {
    if (dialog == null || dialog.isShowing())
      return;
    dialog.show();
  }

}
