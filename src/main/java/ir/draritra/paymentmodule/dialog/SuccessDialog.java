/*
 * Shows a full-screen, non-cancelable success receipt for a finished payment and hands the result
 * back to the hosting activity. The constructors only store the activity, the response and an
 * integer dialog type. onCreate inflates the layout, binds each row, and uses that type (2 bill, 3
 * charge, 5 or 6 offline travel, 8 internet package) to choose which rows appear and what the
 * title says. For charge PINs it builds a dial code per provider and wires copy and dial taps. The
 * return button packs the response fields into a Bundle, reports SUCCESS to the activity's
 * presenter, then dismisses the dialog and finishes the activity.
 */
package ir.draritra.paymentmodule.dialog;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import ir.draritra.paymentmodule.R;
import ir.draritra.paymentmodule.Helper.FontHelper;
import ir.draritra.paymentmodule.Model.responses.PaymentResponse;
import ir.draritra.paymentmodule.Model.responses.bill.BillInquiryResponse;
import ir.draritra.paymentmodule.Model.responses.offline.OfflineResponse;
import ir.draritra.paymentmodule.Model.responses.topup.PinChargeResponse;
import ir.draritra.paymentmodule.Model.responses.topup.catalog.TopupSerialResponse;
import ir.draritra.paymentmodule.Screen.Main.MainPresenter;
import ir.draritra.paymentmodule.Screen.base.BaseActivity2;

/**
 * The view fields below stay null until onCreate runs, so nothing may read them before the dialog
 * is first shown.
 */
public final class SuccessDialog extends Dialog {
    public BaseActivity2 activity;
    /**
     * Selects the extra rows, the title and the extra result keys. The handled values are 2, 3, 5,
     * 6 and 8; any other value shows only the common rows and keeps the title the layout gives.
     */
    int dialogType;
    PaymentResponse transaction;
    Button returnButton;
    /**
     * Zero means no logo. The receipt block is shown only when this is non-zero and receiptText is
     * non-empty.
     */
    int receiptImageRes = 0;
    String receiptText = "";
    TextView receiptDescription;
    ImageView receiptLogo;
    ViewGroup holderAmount;
    ViewGroup holderReference;
    ViewGroup holderTrace;
    ViewGroup holderBank;
    ViewGroup holderType;
    ViewGroup holderPayId;
    ViewGroup holderStoreName;
    ViewGroup holderBillId;
    ViewGroup holderChargePin;
    ViewGroup holderChargePinCopy;
    ViewGroup holderUssdNormal;
    ViewGroup holderUssdMagic;
    ViewGroup holderOfflineCode;
    ViewGroup holderReceiptInfo;
    TextView titleText;
    TextView billIdText;
    TextView payIdText;
    TextView chargePinText;
    TextView ussdNormalText;
    TextView ussdMagicText;
    TextView amountText;
    TextView referenceText;
    TextView traceText;
    TextView bankText;
    TextView typeText;
    TextView storeNameText;
    TextView offlineCodeText;
    TextView billIdLabel;
    TextView payIdLabel;
    TextView chargePinLabel;
    TextView ussdNormalLabel;
    TextView ussdMagicLabel;
    TextView amountLabel;
    TextView referenceLabel;
    TextView traceLabel;
    TextView bankLabel;
    TextView typeLabel;
    TextView storeNameLabel;
    TextView offlineLabel;

    /**
     * Leaves receiptImageRes at 0 and receiptText empty, so a dialog built this way never shows
     * the receipt block.
     */
    public SuccessDialog(BaseActivity2 activity, PaymentResponse transaction, int dialogType) {
        super(activity);
        this.activity = activity;
        this.transaction = transaction;
        this.dialogType = dialogType;
    }

    /**
     * The receipt block appears only if receiptRes is non-zero and receiptText is non-empty; if
     * either is missing, onCreate hides the block.
     */
    public SuccessDialog(BaseActivity2 activity, PaymentResponse transaction, int dialogType, int receiptRes, String receiptText) {
        super(activity);
        this.activity = activity;
        this.transaction = transaction;
        this.dialogType = dialogType;
        this.receiptImageRes = receiptRes;
        this.receiptText = receiptText;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, because Android rejects a window feature request
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_success_sadadpay);

        // Each row pairs a value view with a label view. The button, title, charge, bill, pay id
        // and amount value views use the primary typeface; the amount label and every row after it
        // use the secondary one.
        returnButton = (Button) findViewById(R.id.btn_dlg_success_return);
        returnButton.setTypeface(FontHelper.getPrimaryTypeface(activity));
        titleText = (TextView) findViewById(R.id.tv_dlg_success_title);
        titleText.setTypeface(FontHelper.getPrimaryTypeface(activity));

        chargePinText = (TextView) findViewById(R.id.tv_dlg_success_charge_pin);
        chargePinText.setTypeface(FontHelper.getPrimaryTypeface(activity));
        chargePinLabel = (TextView) findViewById(R.id.tv_dlg_success_charge_pin_label);
        chargePinLabel.setTypeface(FontHelper.getPrimaryTypeface(activity));

        ussdNormalText = (TextView) findViewById(R.id.tv_dlg_success_charge_ussd_normal);
        ussdNormalText.setTypeface(FontHelper.getPrimaryTypeface(activity));
        ussdNormalLabel = (TextView) findViewById(R.id.tv_dlg_success_charge_ussd_normal_label);
        ussdNormalLabel.setTypeface(FontHelper.getPrimaryTypeface(activity));

        ussdMagicText = (TextView) findViewById(R.id.tv_dlg_success_charge_ussd_magic);
        ussdMagicText.setTypeface(FontHelper.getPrimaryTypeface(activity));
        ussdMagicLabel = (TextView) findViewById(R.id.tv_dlg_success_charge_ussd_magic_label);
        ussdMagicLabel.setTypeface(FontHelper.getPrimaryTypeface(activity));

        chargePinText = (TextView) findViewById(R.id.tv_dlg_success_charge_pin);
        chargePinText.setTypeface(FontHelper.getPrimaryTypeface(activity));
        chargePinLabel = (TextView) findViewById(R.id.tv_dlg_success_charge_pin_label);
        chargePinLabel.setTypeface(FontHelper.getPrimaryTypeface(activity));

        billIdText = (TextView) findViewById(R.id.tv_dlg_success_billid);
        billIdText.setTypeface(FontHelper.getPrimaryTypeface(activity));
        billIdLabel = (TextView) findViewById(R.id.tv_dlg_success_billid_label);
        billIdLabel.setTypeface(FontHelper.getPrimaryTypeface(activity));

        payIdText = (TextView) findViewById(R.id.tv_dlg_success_payid);
        payIdText.setTypeface(FontHelper.getPrimaryTypeface(activity));
        payIdLabel = (TextView) findViewById(R.id.tv_dlg_success_payid_label);
        payIdLabel.setTypeface(FontHelper.getPrimaryTypeface(activity));

        amountText = (TextView) findViewById(R.id.tv_dlg_success_amount);
        amountText.setTypeface(FontHelper.getPrimaryTypeface(activity));
        amountLabel = (TextView) findViewById(R.id.tv_dlg_success_amount_label);
        amountLabel.setTypeface(FontHelper.getSecondaryTypeface(activity));

        referenceText = (TextView) findViewById(R.id.tv_dlg_success_reference);
        referenceText.setTypeface(FontHelper.getSecondaryTypeface(activity));
        referenceLabel = (TextView) findViewById(R.id.tv_dlg_success_reference_label);
        referenceLabel.setTypeface(FontHelper.getSecondaryTypeface(activity));

        traceText = (TextView) findViewById(R.id.tv_dlg_success_trace);
        traceText.setTypeface(FontHelper.getSecondaryTypeface(activity));
        traceLabel = (TextView) findViewById(R.id.tv_dlg_success_trace_label);
        traceLabel.setTypeface(FontHelper.getSecondaryTypeface(activity));

        bankText = (TextView) findViewById(R.id.tv_dlg_success_bank);
        bankText.setTypeface(FontHelper.getSecondaryTypeface(activity));
        bankLabel = (TextView) findViewById(R.id.tv_dlg_success_bank_label);
        bankLabel.setTypeface(FontHelper.getSecondaryTypeface(activity));

        typeText = (TextView) findViewById(R.id.tv_dlg_success_type);
        typeText.setTypeface(FontHelper.getSecondaryTypeface(activity));
        typeLabel = (TextView) findViewById(R.id.tv_dlg_success_type_label);
        typeLabel.setTypeface(FontHelper.getSecondaryTypeface(activity));

        storeNameText = (TextView) findViewById(R.id.tv_dlg_success_storename);
        storeNameText.setTypeface(FontHelper.getSecondaryTypeface(activity));
        storeNameLabel = (TextView) findViewById(R.id.tv_dlg_success_storename_label);
        storeNameLabel.setTypeface(FontHelper.getSecondaryTypeface(activity));

        offlineCodeText = (TextView) findViewById(R.id.tv_dlg_success_offline);
        offlineCodeText.setTypeface(FontHelper.getSecondaryTypeface(activity));
        offlineLabel = (TextView) findViewById(R.id.tv_dlg_success_offline_label);
        offlineLabel.setTypeface(FontHelper.getSecondaryTypeface(activity));

        receiptDescription = (TextView) findViewById(R.id.tv_dlg_success_receiptDescription);
        receiptDescription.setTypeface(FontHelper.getSecondaryTypeface(activity));
        receiptLogo = (ImageView) findViewById(R.id.iv_dlg_success_receiptLogo);
        // Holders are whole rows, so hiding a holder removes both its label and its value from the
        // layout.
        holderAmount = (ViewGroup) findViewById(R.id.holder_amount);
        holderReference = (ViewGroup) findViewById(R.id.holder_reference);
        holderTrace = (ViewGroup) findViewById(R.id.holder_trace);
        holderBank = (ViewGroup) findViewById(R.id.holder_bank);
        holderType = (ViewGroup) findViewById(R.id.holder_type);
        holderStoreName = (ViewGroup) findViewById(R.id.holder_storename);
        holderPayId = (ViewGroup) findViewById(R.id.holder_payid);
        holderBillId = (ViewGroup) findViewById(R.id.holder_billid);
        holderChargePin = (ViewGroup) findViewById(R.id.holder_charge_pin);
        holderChargePinCopy = (ViewGroup) findViewById(R.id.holder_charge_pin_copy);
        holderUssdMagic = (ViewGroup) findViewById(R.id.holder_charge_ussd_magic);
        holderUssdNormal = (ViewGroup) findViewById(R.id.holder_charge_ussd_normal);
        holderOfflineCode = (ViewGroup) findViewById(R.id.holder_offlinecode);
        holderReceiptInfo = (ViewGroup) findViewById(R.id.ll_dlg_success_receiptInformation);

        // If filling the receipt block throws, the block is hidden instead of letting dialog
        // creation fail or leaving it half filled.
        try {
            if (receiptImageRes != 0 && !TextUtils.isEmpty(receiptText)) {
                holderReceiptInfo.setVisibility(View.VISIBLE);
                receiptLogo.setImageResource(receiptImageRes);
                receiptDescription.setText(receiptText);
            } else
                holderReceiptInfo.setVisibility(View.GONE);
        } catch (Exception e) {
            holderReceiptInfo.setVisibility(View.GONE);
        }

        // 3: charge purchase
        if (dialogType == 3) {
            // providerid selects the dial codes below. A provider that matches no case leaves
            // magicBundle empty, so the normal dial row shows no text and the extra row is hidden.
            String provider = transaction.bundle.getString("providerid");
            if (transaction instanceof PinChargeResponse) {
                // Uri.encode turns '#' into '%23'. In a tel: URI a raw '#' would begin a fragment
                // and cut the dial code short.
                final String hash = Uri.encode("#");
                holderChargePinCopy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Each tap plays a bounce on the row before acting, as the dial rows below
                        // also do.
                        BounceAnimation.createBounceAnimator(holderChargePinCopy).start();

                        // The PIN is read again at tap time from the response, not from the row's
                        // text, and copied as plain text to the clipboard.
                        String chargePin = ((PinChargeResponse) transaction).pinCharge;
                        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("pincharge", chargePin);
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(activity, "رمز شارژ در کلیپ\u200cبورد کپی شده است", Toast.LENGTH_LONG).show();
                    }
                });
                // Each case stores a display name and a normal dial code. Three cases also store
                // an extra dial code with its label. Every code is a prefix, the PIN and a closing
                // '#': a PIN of 1234 under case 0935 gives *141*1234# and *144*1234#, while case
                // 0919 puts a '#' after the prefix, giving *140*#1234#.
                String pinCharge = ((PinChargeResponse) transaction).pinCharge;
                Bundle magicBundle = new Bundle();
                switch (provider) {
                    case "0935":
                        magicBundle.putString("name", "ایرانسل");
                        magicBundle.putString("magic_title", "شارژ فوق\u200cالعاده:");
                        magicBundle.putString("recharge_ussd", "*141*" + pinCharge + "#");
                        magicBundle.putString("recharge_ussd_magic", "*144*" + pinCharge + "#");
                        break;
                    case "0921":
                        magicBundle.putString("name", "رایتل");
                        magicBundle.putString("magic_title", "شارژ شورانگیز:");
                        magicBundle.putString("recharge_ussd", "*141*" + pinCharge + "#");
                        magicBundle.putString("recharge_ussd_magic", "*145*" + pinCharge + "#");
                        break;
                    case "0932":
                        magicBundle.putString("name", "تالیا");
                        magicBundle.putString("recharge_ussd", "*140*" + pinCharge + "#");
                        break;
                    case "0919":
                        magicBundle.putString("name", "همراه اول");
                        magicBundle.putString("magic_title", "شارژ شگفت\u200cانگیز:");
                        magicBundle.putString("recharge_ussd", "*140*#" + pinCharge + "#");
                        magicBundle.putString("recharge_ussd_magic", "*142*#" + pinCharge + "#");
                        break;
                }
                // A null extra code means the case stores only a normal code, as case 0932 does.
                // The extra row is then hidden and gets no tap listener.
                String ussdMagic = magicBundle.getString("recharge_ussd_magic");
                ussdNormalText.setText(magicBundle.getString("recharge_ussd"));
                if (ussdMagic != null) {
                    ussdMagicText.setText(magicBundle.getString("recharge_ussd_magic"));
                    ussdMagicLabel.setText(magicBundle.getString("magic_title"));
                } else {
                    holderUssdMagic.setVisibility(View.GONE);
                }
                // Tapping the normal row dials the code shown in it, not a copy taken at bind
                // time.
                holderUssdNormal.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        BounceAnimation.createBounceAnimator(holderUssdNormal).start();
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        // Each '#' is replaced by its encoded form, so *141*1234# becomes
                        // tel:*141*1234%23. ACTION_DIAL only opens the dialer with the code filled
                        // in; the user still places the call.
                        intent.setData(Uri.parse("tel:" + ussdNormalText.getText().toString().replaceAll("#", hash)));
                        activity.startActivity(intent);
                        // Swaps in the module's own enter and exit animations for the jump to the
                        // dialer.
                        activity.overridePendingTransition(R.anim.come_in, R.anim.go_out);
                    }
                });
                // This listener is added only when the case stored an extra code, matching the
                // check that hid the row above.
                if (ussdMagic != null) {
                    holderUssdMagic.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            BounceAnimation.createBounceAnimator(holderUssdMagic).start();
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse("tel:" + ussdMagicText.getText().toString().replaceAll("#", hash)));
                            activity.startActivity(intent);
                            activity.overridePendingTransition(R.anim.come_in, R.anim.go_out);
                        }
                    });
                }
            }
        }

        // Common fields go in first, then per-type fields. amount, responseCode, orderId,
        // retrivalRefNo, systemTraceNo, issBankName, transactionTypeName, storeName and cardAcqId
        // are trimmed, so they must be non-null by the time of the tap. token is added only when
        // non-empty, and terminalId and date pass through as they are.
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle result = new Bundle();
                result.putString("amount", transaction.amount.trim());
                if (!TextUtils.isEmpty(transaction.token)) {
                    result.putString("token", transaction.token);
                }
                result.putString("resCode", transaction.responseCode.trim());
                result.putString("orderId", transaction.orderId.trim());
                result.putString("referenceNo", transaction.retrivalRefNo.trim());
                result.putString("traceNo", transaction.systemTraceNo.trim());
                result.putString("bankName", transaction.issBankName.trim());
                result.putString("transactionType", transaction.transactionTypeName.trim());
                result.putString("storeName", transaction.storeName.trim());
                result.putString("terminalId", transaction.terminalId);
                result.putString("merchantNo", transaction.cardAcqId.trim());
                result.putString("date", transaction.transactionDate);
                // 2: bill payment
                if (dialogType == 2) {
                    // Type 2 casts to BillInquiryResponse, so a bill dialog must be built with
                    // that subtype.
                    result.putString("billId", ((BillInquiryResponse) transaction).billId);
                    result.putString("payId", ((BillInquiryResponse) transaction).payId);
                }
                if (dialogType == 3) {
                    // Type 3 needs either a PinChargeResponse, which adds both serial and PIN, or
                    // a TopupSerialResponse, which adds only the serial.
                    if (transaction instanceof PinChargeResponse) {
                        result.putString("chargeSerial", ((PinChargeResponse) transaction).serial);
                        result.putString("chargePin", ((PinChargeResponse) transaction).pinCharge);
                    } else {
                        result.putString("chargeSerial", ((TopupSerialResponse) transaction).serial);
                    }
                }
                // 5 and 6: offline (travel) payments
                if (dialogType == 5 || dialogType == 6) {
                    // Types 5 and 6 cast to OfflineResponse, whose offlineExtra is returned under
                    // the travelTypeTitle key.
                    result.putString("offlineCode", ((OfflineResponse) transaction).offlineCode);
                    result.putString("travelTypeTitle", ((OfflineResponse) transaction).offlineExtra);
                }
                // The presenter receives the result before the activity ends. The dialog is
                // dismissed first because a dialog still showing when its activity is destroyed
                // leaks its window.
                activity.presenter.setStatus(MainPresenter.PaymentStatus.SUCCESS, result);
                dismiss();
                activity.finish();
            }
        });
        // Types 5 and 6 make the offline code row visible and share one fixed title.
        if (dialogType == 5 || dialogType == 6) {
            holderOfflineCode.setVisibility(View.VISIBLE);
            offlineCodeText.setText(((OfflineResponse) transaction).offlineCode);
            titleText.setText("عوارض خروج از کشور");
        }
        // Appending an empty string turns any bill or pay id value into text; a null would show as
        // the word null.
        if (dialogType == 2) {
            holderBillId.setVisibility(View.VISIBLE);
            holderPayId.setVisibility(View.VISIBLE);
            billIdText.setText(((BillInquiryResponse) transaction).billId + "");
            payIdText.setText(((BillInquiryResponse) transaction).payId + "");
            titleText.setText("پرداخت قبض موفق");
        } else if (dialogType == 3) {
            // Only PIN charges show the PIN row. Serial top-ups get the same title but show no
            // code.
            if (transaction instanceof PinChargeResponse) {
                holderChargePin.setVisibility(View.VISIBLE);
                chargePinText.setText(((PinChargeResponse) transaction).pinCharge);
            }
            titleText.setText("خرید شارژ موفق");
        } else if (dialogType == 8) {
            // 8: internet package purchase
            titleText.setText("خرید اینترنت موفق");
        }

        // Each common row shows its trimmed value or is hidden when the value is null or empty, so
        // a response missing a field leaves no blank row. The amount uses the pre-separated string
        // with a rial suffix.
        if (!TextUtils.isEmpty(transaction.amountSeparated)) {
            amountText.setText(transaction.amountSeparated.trim() + " ریال");
        } else {
            holderAmount.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(transaction.retrivalRefNo)) {
            referenceText.setText(transaction.retrivalRefNo.trim());
        } else {
            holderReference.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(transaction.systemTraceNo)) {
            traceText.setText(transaction.systemTraceNo.trim());
        } else {
            holderTrace.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(transaction.issBankName)) {
            bankText.setText(transaction.issBankName.trim());
        } else {
            holderBank.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(transaction.transactionTypeName)) {
            typeText.setText(transaction.transactionTypeName.trim());
        } else {
            holderType.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(transaction.storeName)) {
            storeNameText.setText(transaction.storeName.trim());
        } else {
            holderStoreName.setVisibility(View.GONE);
        }

        // Full-size layout plus a translucent background makes the dialog cover the activity as a
        // dimmed overlay. With setCancelable(false), back presses and outside taps do nothing, so
        // the return button is the only way to close it.
        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.transparent_black_hex_7_SadadPay)));
        setCancelable(false);
    }
}
