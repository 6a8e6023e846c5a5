/*
 * Static entry points that check a host app's payment request, pack it into an Intent for the
 * View_Main screen, and start that screen for a result. Each setup method validates its own inputs
 * and throws a typed exception on the first failed rule, then fills the intent and hands it to
 * startPayment. startPayment adds the shared receipt fields, an app id and padded merchant and
 * terminal ids, and uses a service code as the request code. Receipt data comes from
 * setReceiptInformation and must be set before a setup call to reach the intent. The charge,
 * top-up and internet catalogs are filled asynchronously by the getAvailable calls and, once
 * loaded, limit what the matching setup method accepts.
 */
package ir.draritra.paymentmodule;

import com.google.gson.Gson;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import ir.draritra.paymentmodule.Exceptions.AdditionalDataException;
import ir.draritra.paymentmodule.Exceptions.AmountException;
import ir.draritra.paymentmodule.Exceptions.BillException;
import ir.draritra.paymentmodule.Exceptions.BillIdException;
import ir.draritra.paymentmodule.Exceptions.BuyTokenException;
import ir.draritra.paymentmodule.Exceptions.CardToCardCredentialsException;
import ir.draritra.paymentmodule.Exceptions.ChargeAmountException;
import ir.draritra.paymentmodule.Exceptions.ChargeNotAvailableException;
import ir.draritra.paymentmodule.Exceptions.ChargePhoneTargetException;
import ir.draritra.paymentmodule.Exceptions.InternetNotAvailableException;
import ir.draritra.paymentmodule.Exceptions.InternetPhoneTargetException;
import ir.draritra.paymentmodule.Exceptions.MerchantIdException;
import ir.draritra.paymentmodule.Exceptions.NationalCodeException;
import ir.draritra.paymentmodule.Exceptions.NullActivityException;
import ir.draritra.paymentmodule.Exceptions.PayIdException;
import ir.draritra.paymentmodule.Exceptions.PhoneNumberException;
import ir.draritra.paymentmodule.Exceptions.ProviderIdException;
import ir.draritra.paymentmodule.Exceptions.ReceiptDescriptionException;
import ir.draritra.paymentmodule.Exceptions.ReceiptLogoException;
import ir.draritra.paymentmodule.Exceptions.TerminalIdException;
import ir.draritra.paymentmodule.Exceptions.TollPaymentTokenException;
import ir.draritra.paymentmodule.Exceptions.TravelTypeCodeException;
import ir.draritra.paymentmodule.Helper.BillUtils;
import ir.draritra.paymentmodule.Model.ChargeItem;
import ir.draritra.paymentmodule.Model.Model_Toll_TypesList_ForApp;
import ir.draritra.paymentmodule.Model.TopupItem;
import ir.draritra.paymentmodule.Model.request.BaseModel;
import ir.draritra.paymentmodule.Model.mobilecharge.topup.TopupCategoryRequest;
import ir.draritra.paymentmodule.Model.responses.topup.catalog.OperatorsResponse;
import ir.draritra.paymentmodule.Rest.ApiClient;
import ir.draritra.paymentmodule.Rest.ApiInterface;
import ir.draritra.paymentmodule.Rest.RestCallbacks.TopupServicesCallback;
import ir.draritra.paymentmodule.Rest.RestRequests;
import ir.draritra.paymentmodule.Rest.ChargeItemsCallback;
import ir.draritra.paymentmodule.Screen.Main.View_Main;

import java.util.HashMap;
import java.util.List;

public class SadadPay {

    /**
     * Flow markers written to the intent's "type" extra by the setup methods; the direct top-up
     * and the SMS charge both use INPUT_TYPE_CHARGE and are told apart only by "requestType" (2
     * and 1).
     */
    public static final int INPUT_TYPE_BUY = 1;
    public static final int INPUT_TYPE_BILL = 2;
    public static final int INPUT_TYPE_CHARGE = 3;
    public static final int INPUT_TYPE_BUY_TOKEN = 4;
    public static final int INPUT_TYPE_TOLL = 5;
    public static final int INPUT_TYPE_TOLL_TOKEN = 6;
    public static final int INPUT_TYPE_CARDTOCARD = 7;
    public static final int INPUT_TYPE_INTERNET = 8;
    public static final int INPUT_TYPE_INQUIRYMCI = 9;


    /**
     * Request codes passed to startActivityForResult, so the host activity sees them in
     * onActivityResult; charge and direct top-up share 200, and buy with a token shares 100 with a
     * plain buy.
     */
    public static final int SERVICE_CODE_BUY = 100;
    public static final int SERVICE_CODE_CHARGE = 200;
    public static final int SERVICE_CODE_BILL = 300;
    public static final int SERVICE_CODE_CARDTOCARD = 400;
    public static final int SERVICE_CODE_TOLL = 500;
    public static final int SERVICE_CODE_INTERNET = 600;
    /**
     * Receipt text copied into every payment intent by startPayment; it changes only after
     * setReceiptInformation passes all of its checks.
     */
    private static String receiptDescription = "";
    /**
     * Drawable resource id of the receipt logo, set together with receiptDescription and forwarded
     * as the "receiptLogo" extra.
     */
    private static int receiptLogo;
    /**
     * Charge catalog cached by getAvailableChargeItems; while it is null setup_charge skips the
     * availability check, and being static it is shared by every caller in the process.
     */
    private static List<ChargeItem> chargeItems;
    /**
     * Direct top-up catalog cached by getAvailableTopupItems; null means setup_topupcharge accepts
     * any provider and service code that pass the format checks.
     */
    private static List<TopupItem> topupItems;
    /**
     * Internet package catalog cached by getAvailableInternetItems; null means setup_internet
     * skips its service code check.
     */
    private static List<TopupItem> internetItems;
    /**
     * Bill references looked up by setup_mciBill under the key number + "*" + bill type ordinal,
     * e.g. "09121234567*1" for MIANDORE; a lookup that finds no entry makes setup_mciBill throw.
     */
    private static HashMap<String, BillReference> billRequests = new HashMap<>();

    /**
     * Fixed version label of the module; no other state is read.
     */
    public static String getVersionName() {
        return "GHOGHNOOS_1";
    }

    public static void setReceiptInformation(Activity context, int logo, String description) throws ReceiptDescriptionException,
            ReceiptLogoException, NullActivityException {
        // Checks run in order: activity, description, then logo, and the first failure throws, so
        // a failed call leaves the earlier receipt values unchanged.
        if (context == null)
            throw new NullActivityException("ورودی Activity ضروری است.");

        if (description == null) {
            throw new ReceiptDescriptionException("متن توضیحات صحیح وارد نشده است");
        }

        // A description made only of spaces is rejected here, after the null check above has
        // already ruled out a null.
        if (description.trim().length() == 0) {
            throw new ReceiptDescriptionException("متن توضیحات وارد نشده است");
        }

        // Loading the drawable proves the resource id exists; an unknown id makes getDrawable
        // throw Resources.NotFoundException, which the catch below turns into
        // ReceiptLogoException.
        try {
            Drawable image = context.getResources().getDrawable(logo);
            if (image == null) {
                throw new ReceiptLogoException("عکس وارد شده صحیح نیست");
            }
        } catch (Exception ex) {
            throw new ReceiptLogoException("عکس وارد شده صحیح نیست");
        }

        // Both values are stored only after every check has passed, so the logo and description
        // never come from different calls.
        receiptLogo = logo;
        receiptDescription = description;
    }

    /**
     * متد برای شروع پرداخت شارژ موبایل
     *
     * @param context         Context اکتیویتی که در حال حاضر نمایش داده میشود.
     * @param phoneNumber     شماره تلفن کاربر.
     * @param selectedProvider       اپراتور سیم کارت با الگوی شروع 09 و طول 4 کاراکتر.
     * @param amount             مبلغ شارژ.
     * @param targetPhoneNumber شماره تلفن مقصد شارژ.
     * @param InvoiceId            اطلاعات تکمیلی برای ارسال به پذیرنده جشت مشخص کردن تراکنش.
     * @param terminalId        شماره ترمینال.
     * @param merchantId        شماره پذیرندگی
     * @param paymentToken        توکن پرداخت
     */
    public static void setup_charge(final Activity context, String phoneNumber, String selectedProvider, long amount, String targetPhoneNumber, long InvoiceId, String terminalId, String merchantId, String paymentToken)
            throws PhoneNumberException, MerchantIdException, TerminalIdException, NullActivityException,
            ProviderIdException, ChargeAmountException, ChargePhoneTargetException, ChargeNotAvailableException {
        // Builds an SMS-delivered charge request (requestType 1): the user phone, ids, provider
        // and amount are checked, then the cached charge catalog when one is loaded, and finally
        // the intent is sent through startPayment.
        if (context == null) {
            throw new NullActivityException("ورودی Activity ضروری است.");
        }

        if (phoneNumber == null || phoneNumber.trim().length() == 0) {
            throw new PhoneNumberException("شماره موبایل کاربر وارد نشده است.");
        }

        if (phoneNumber.trim().length() > 0) {
            // The digit test uses the trimmed number while the length and "09" prefix tests use
            // the raw string; "09121234567" passes, while "9121234567" fails the prefix and
            // "0912123456" fails the 11-character minimum.
            if (!phoneNumber.trim().matches("\\d+") || !(phoneNumber.length() >= 11) || !phoneNumber.startsWith("09")) {
                throw new PhoneNumberException("شماره موبایل وارد شده صحیح نیست.");
            }
        }

        // The merchant id only has to be non-blank and at most 15 characters after trimming; it is
        // not required to be numeric here, and startPayment pads it to 15.
        if (merchantId == null || merchantId.trim().length() == 0 || merchantId.trim().length() > 15) {
            throw new MerchantIdException("شماره پذیرندگی صحیح نیست.");
        }

        // The digit test runs on the untrimmed terminal id, so any space makes it fail; up to 8
        // digits are allowed and startPayment pads the value to 8.
        if (terminalId == null || terminalId.trim().length() == 0 || !terminalId.matches("\\d+") || terminalId.trim().length() > 8) {
            throw new TerminalIdException("شماره ترمینال صحیح نیست.");
        }

        // The provider must be exactly four characters after trimming and start with "09", e.g.
        // "0912"; the remaining two characters are not checked for digits.
        if (selectedProvider == null || selectedProvider.trim().length() < 4 || selectedProvider.trim().length() > 4 || !selectedProvider.trim().startsWith("09")) {
            throw new ProviderIdException("اپراتور وارد شده اشتباه است.");
        }

        // Bounds are inclusive: 10000 and 2000000 pass, 9999 and 2000001 throw
        // ChargeAmountException.
        if (amount < 10000 || amount > 2000000) {
            throw new ChargeAmountException("مبلغ شارژ صحیح نیست.");
        }

        // The target number is optional here: null or blank skips the checks, and anything else
        // must meet the same rule as the user's phone.
        if (targetPhoneNumber != null) {
            if (targetPhoneNumber.trim().length() != 0) {
                if (targetPhoneNumber.trim().length() > 0) {
                    if (!targetPhoneNumber.trim().matches("\\d+") || !(targetPhoneNumber.length() >= 11) || !targetPhoneNumber.startsWith("09")) {
                        throw new ChargePhoneTargetException("شماره موبایل برای پیامک رمز شارژ صحیح نیست.");
                    }
                }
            }
        }

        // Runs only when the charge catalog has been loaded; the provider must equal an item's
        // provider id as an exact string, and the amount must be one of that item's listed
        // amounts, e.g. "0912" with 20000 passes only if the "0912" item lists 20000. An empty
        // loaded list rejects every charge.
        if (chargeItems != null) {
            boolean isOk = false;
            for (ChargeItem item : chargeItems) {
                if (!selectedProvider.equals(item.getProviderId())) continue;

                for (long value : item.getChargeAmount()) {
                    if (value == amount) {
                        isOk = true;
                        break;
                    }
                }

                // Leaves the outer loop as soon as an amount matched, since the first match is
                // enough.
                if (isOk) break;
            }

            if (!isOk) {
                throw new ChargeNotAvailableException("شارژ مورد نظر موجود نیست.");
            }
        }

        // requestType 1 tells this SMS charge apart from the direct top-up, which also uses
        // INPUT_TYPE_CHARGE.
        Intent intent = new Intent(context, View_Main.class);
        intent.putExtra("type", INPUT_TYPE_CHARGE);
        intent.putExtra("requestType", 1);
        intent.putExtra("phoneNumber", phoneNumber);
        intent.putExtra("providerId", selectedProvider);
        intent.putExtra("chargeAmount", amount);
        intent.putExtra("targetPhoneNumber", targetPhoneNumber);
        // Casting to Long makes Java choose the Serializable overload of putExtra instead of the
        // long one, because overload resolution tries reference widening before unboxing;
        // setup_buy stores its orderId as a primitive long.
        intent.putExtra("orderId", (Long) InvoiceId);
        intent.putExtra("terminalId", terminalId);
        intent.putExtra("merchantId", merchantId);
        intent.putExtra("paymentToken", paymentToken);
        // Every setup method sends saveCardWithSms as false, so the caller has no way to set it
        // through these entry points.
        intent.putExtra("saveCardWithSms", false);
        startPayment(context, phoneNumber, intent, SERVICE_CODE_CHARGE);
    }

    /**
     * متد برای شروع پرداخت شارژ مستقیم
     *
     * @param context           Context اکتیویتی که در حال حاضر نمایش داده میشود.
     * @param phoneNumber       شماره تلفن کاربر.
     * @param selectedProvider  اپراتور سیم کارت با الگوی شروع 09 و طول 4 کاراکتر.
     * @param amount            مبلغ شارژ.
     * @param serviceCode       کد سرویس شارژ
     * @param targetPhoneNumber شماره تلفن مقصد شارژ.
     * @param InvoiceId         اطلاعات تکمیلی برای ارسال به پذیرنده جشت مشخص کردن تراکنش.
     * @param terminalId        شماره ترمینال.
     * @param merchantId        شماره پذیرندگی
     * @param paymentToken      توکن پرداخت
     */
    public static void setup_topupcharge(final Activity context, String phoneNumber, String selectedProvider, long amount, int serviceCode, String targetPhoneNumber, long InvoiceId, String terminalId, String merchantId, String paymentToken)
            throws PhoneNumberException, MerchantIdException, TerminalIdException, NullActivityException,
            ProviderIdException, ChargeAmountException, ChargePhoneTargetException, ChargeNotAvailableException {
        // Builds a direct top-up request (requestType 2): unlike setup_charge, a valid target
        // number is required, the amount only has a lower bound, and the chosen service code is
        // checked against the cached top-up catalog.
        if (context == null) {
            throw new NullActivityException("ورودی Activity ضروری است.");
        }

        if (phoneNumber == null || phoneNumber.trim().length() == 0) {
            throw new PhoneNumberException("شماره موبایل کاربر وارد نشده است.");
        }

        if (phoneNumber.trim().length() > 0) {
            if (!phoneNumber.trim().matches("\\d+") || !(phoneNumber.length() >= 11) || !phoneNumber.startsWith("09")) {
                throw new PhoneNumberException("شماره موبایل وارد شده صحیح نیست.");
            }
        }

        if (merchantId == null || merchantId.trim().length() == 0 || merchantId.trim().length() > 15) {
            throw new MerchantIdException("شماره پذیرندگی صحیح نیست.");
        }

        if (terminalId == null || terminalId.trim().length() == 0 || !terminalId.matches("\\d+") || terminalId.trim().length() > 8) {
            throw new TerminalIdException("شماره ترمینال صحیح نیست.");
        }

        if (selectedProvider == null || selectedProvider.trim().length() < 4 || selectedProvider.trim().length() > 4 || !selectedProvider.trim().startsWith("09")) {
            throw new ProviderIdException("اپراتور صحیح نیست.");
        }

        // Only a minimum of 5000 applies here; any upper limit comes from the catalog's range
        // check below when the catalog is loaded.
        if (amount < 5000) {
            throw new ChargeAmountException("مبلغ شارژ صحیح نیست.");
        }

        // A null or blank target throws at once, because a direct top-up needs a number to credit.
        if (targetPhoneNumber == null || targetPhoneNumber.trim().length() == 0) {
            throw new ChargePhoneTargetException("شماره تلفن برای شارژ مستقیم وارد نشده است.");
        }

        if (targetPhoneNumber.trim().length() > 0) {
            if (!targetPhoneNumber.trim().matches("\\d+") || !(targetPhoneNumber.length() >= 11) || !targetPhoneNumber.startsWith("09")) {
                throw new ChargePhoneTargetException("شماره موبایل وارد شده برای شارژ مستقیم اشتباه است.");
            }
        }

        // Runs only when topupItems has been loaded; a null catalog lets any service code through
        // to the payment screen.
        if (topupItems != null) {
            boolean isOk = false;
            boolean found = false;
            for (TopupItem item : topupItems) {
                // Provider ids are compared as integers, so "0912" and "912" match; a provider
                // such as "09ab" passes the earlier format check but makes parseInt throw
                // NumberFormatException here.
                if (Integer.parseInt(selectedProvider) != Integer.parseInt(item.getProviderId())) continue;

                for (TopupItem.TopupServiceItem value : item.getTopupItems()) {
                    if (value.serviceCode == serviceCode) {
                        // the first matching service decides: fixed amount must match, otherwise it must be in range
                        found = true;
                        // Example: a fixed service with amount 50000 accepts only 50000, while a
                        // ranged service with min 10000 and max 500000 accepts 20000; both range
                        // bounds are inclusive.
                        isOk = (value.isFixedAmount && value.amount.longValue() == amount)
                                || (!value.isFixedAmount && amount <= value.maxAmount && amount >= value.minAmount);
                        break;
                    }
                }

                // Once a matching service code is found the search stops even when isOk is false,
                // so a later catalog entry for the same provider is never consulted.
                if (found) break;
            }

            if (!isOk) {
                throw new ChargeNotAvailableException("شارژ انتخاب شده موجود نیست.");
            }
        }

        // Shares type and requestType with internet packages only in requestType; the
        // "topupServiceCode" extra carries the chosen service to the payment screen.
        Intent intent = new Intent(context, View_Main.class);
        intent.putExtra("type", INPUT_TYPE_CHARGE);
        intent.putExtra("requestType", 2);
        intent.putExtra("phoneNumber", phoneNumber);
        intent.putExtra("providerId", selectedProvider);
        intent.putExtra("chargeAmount", amount);
        intent.putExtra("targetPhoneNumber", targetPhoneNumber);
        intent.putExtra("topupServiceCode", serviceCode);
        intent.putExtra("orderId", (Long) InvoiceId);
        intent.putExtra("paymentToken", paymentToken);
        intent.putExtra("terminalId", terminalId);
        intent.putExtra("merchantId", merchantId);
        intent.putExtra("saveCardWithSms", false);
        startPayment(context, phoneNumber, intent, SERVICE_CODE_CHARGE);
    }

    /**
     * متد برای شروع خرید بسته اینترنت
     *
     * @param context         Context اکتیویتی که در حال حاضر نمایش داده میشود.
     * @param phoneNumber     شماره تلفن کاربر.
     * @param selectedProvider  اپراتور سیم کارت با الگوی شروع 09 و طول 4 کاراکتر.
     * @param serviceCode       کد بسته اینترنت
     * @param targetPhoneNumber شماره موبایل برای خرید اینترنت.
     * @param InvoiceId         اطلاعات تکمیلی برای ارسال به پذیرنده جشت مشخص کردن تراکنش.
     * @param terminalId        شماره ترمینال.
     * @param merchantId        شماره پذیرندگی
     * @param paymentToken      توکن پرداخت
     */
    public static void setup_internet(final Activity context, String phoneNumber, String selectedProvider, int serviceCode, String targetPhoneNumber, long InvoiceId, String terminalId, String merchantId, String paymentToken)
            throws PhoneNumberException, MerchantIdException, TerminalIdException, NullActivityException,
            ProviderIdException, InternetPhoneTargetException, InternetNotAvailableException {
        // Builds an internet package request: the same phone, id and provider rules as the top-up,
        // a required target number, and a service code that must appear for the provider in the
        // cached internet catalog when one is loaded.
        if (context == null) {
            throw new NullActivityException("ورودی Activity ضروری است.");
        }

        if (phoneNumber == null || phoneNumber.trim().length() == 0) {
            throw new PhoneNumberException("وارد کردن شماره تلفن ضروری است");
        }

        if (phoneNumber.trim().length() > 0) {
            if (!phoneNumber.trim().matches("\\d+") || !(phoneNumber.length() >= 11) || !phoneNumber.startsWith("09")) {
                throw new PhoneNumberException("شماره موبایل صحیح نیست.");
            }
        }

        if (merchantId == null || merchantId.trim().length() == 0 || merchantId.trim().length() > 15) {
            throw new MerchantIdException("شماره پذیرندگی صحیح نیست.");
        }

        if (terminalId == null || terminalId.trim().length() == 0 || !terminalId.matches("\\d+") || terminalId.trim().length() > 8) {
            throw new TerminalIdException("شماره ترمینال صحیح نیست.");
        }

        if (selectedProvider == null || selectedProvider.trim().length() < 4 || selectedProvider.trim().length() > 4 || !selectedProvider.trim().startsWith("09")) {
            throw new ProviderIdException("اپراتور صحیح نیست.");
        }

        // The internet flow throws its own InternetPhoneTargetException for a missing or malformed
        // target number, not the charge exception.
        if (targetPhoneNumber == null || targetPhoneNumber.trim().length() == 0) {
            throw new InternetPhoneTargetException("وارد کردن شماره موبایل برای خرید اینترنت ضروری است.");
        }

        if (targetPhoneNumber.trim().length() > 0) {
            if (!targetPhoneNumber.trim().matches("\\d+") || !(targetPhoneNumber.length() >= 11) || !targetPhoneNumber.startsWith("09")) {
                throw new InternetPhoneTargetException("شماره موبایل برای خرید اینترنت صحیح نیست.");
            }
        }

        // Only the service code is matched here, with no amount check, because this request
        // carries no amount; providers are again compared as integers.
        if (internetItems != null) {
            boolean isOk = false;
            for (TopupItem item : internetItems) {
                if (Integer.parseInt(selectedProvider) != Integer.parseInt(item.getProviderId())) continue;

                for (TopupItem.TopupServiceItem value : item.getTopupItems()) {
                    if (value.serviceCode == serviceCode) {
                        isOk = true;
                        break;
                    }
                }

                if (isOk) break;
            }

            if (!isOk) {
                throw new InternetNotAvailableException("بسته اینترنت انتخاب شده موجود نیست.");
            }
        }


        // Uses requestType 2 like the direct top-up; the "type" extra and the request code
        // SERVICE_CODE_INTERNET are what separate the two flows.
        Intent intent = new Intent(context, View_Main.class);
        intent.putExtra("type", INPUT_TYPE_INTERNET);
        intent.putExtra("requestType", 2);
        intent.putExtra("phoneNumber", phoneNumber);
        intent.putExtra("providerId", selectedProvider);
        intent.putExtra("targetPhoneNumber", targetPhoneNumber);
        intent.putExtra("topupServiceCode", serviceCode);
        intent.putExtra("orderId", (Long) InvoiceId);
        intent.putExtra("paymentToken", paymentToken);
        intent.putExtra("terminalId", terminalId);
        intent.putExtra("merchantId", merchantId);
        intent.putExtra("saveCardWithSms", false);
        startPayment(context, phoneNumber, intent, SERVICE_CODE_INTERNET);

    }

    public static void inquiry_mciBill(final Activity context,
                                       String phoneNumber,
                                       String mciNumber,
                                       InquiryMciBillType inquiryMciBillType,
                                       final InquiryMciBillCallback callback) throws PhoneNumberException, NullActivityException {
    }

    /**
     * اول باید متد inquiry_mciBill فراخوانی شود
     *
     * @param phoneNumber      شماره تلفن کاربر
     * @param mciNumber        شماره تلفن سیم کارت همراه اول
     * @param mciBillType      نوع دوره همراه اول
     * @param InvoiceId        اطلاعات تکمیلی برای ارسال به پذیرنده جشت مشخص کردن تراکنش
     */
    public static void setup_mciBill(final Activity context, String phoneNumber, String mciNumber, InquiryMciBillType mciBillType, long InvoiceId, String terminalId, String merchantId)
            throws PhoneNumberException, MerchantIdException, TerminalIdException, NullActivityException, BillException, BillIdException, PayIdException {
        // Pays a bill for the given number and bill type by fetching its bill and payment ids from
        // billRequests and passing them to setup_bill with a null payment token.
        if (context == null) {
            throw new NullActivityException("ورودی Activity ضروری است.");
        }

        // Only a non-blank check is done here; setup_bill repeats the full phone rule, so a number
        // that passes here can still fail there with PhoneNumberException.
        if (phoneNumber == null || phoneNumber.trim().length() == 0) {
            throw new PhoneNumberException("وارد کردن شماره تلفن ضروری است");
        }

        // mciNumber is only checked for non-blank; its format is not tested, and it forms part of
        // the billRequests key below.
        if (mciNumber == null || mciNumber.trim().length() == 0) {
            throw new PhoneNumberException("وارد کردن شماره تلفن ضروری است");
        }

        if (merchantId == null || merchantId.trim().length() == 0 || merchantId.trim().length() > 15) {
            throw new MerchantIdException("شماره پذیرندگی صحیح نیست.");
        }

        if (terminalId == null || terminalId.trim().length() == 0 || !terminalId.matches("\\d+") || terminalId.trim().length() > 8) {
            throw new TerminalIdException("شماره ترمینال صحیح نیست.");
        }

        // The key joins the number and the enum ordinal, so PAYANDORE maps to "...*0" and MIANDORE
        // to "...*1"; reordering the enum constants would change which entry is found.
        BillReference billReferenceInfo = billRequests.get(mciNumber + "*" + mciBillType.ordinal());
        if (billReferenceInfo == null) {
            throw new BillException("این شماره و نوع دوره قبلا استعلام نشده است.");
        }

        // setup_bill validates the stored ids again, including their check digits, before any
        // payment screen is opened.
        setup_bill(context, phoneNumber, billReferenceInfo.billId, billReferenceInfo.payId, InvoiceId, terminalId, merchantId, null);
    }

    /**
     * متد برای شروع پرداخت قبض
     *
     * @param context      Context اکتیویتی که در حال حاضر نمایش داده میشود.
     * @param phoneNumber  شماره تلفن کاربر.
     * @param billId       شناسه قبض
     * @param payId        شناسه پرداخت
     * @param InvoiceId         اطلاعات تکمیلی برای ارسال به پذیرنده جشت مشخص کردن تراکنش.
     * @param terminalId   شماره ترمینال.
     * @param merchantId   شماره پذیرندگی
     * @param paymentToken توکن پرداخت
     */
    public static void setup_bill(final Activity context, String phoneNumber, String billId, String payId, long InvoiceId, String terminalId, String merchantId, String paymentToken)
            throws PhoneNumberException, MerchantIdException, TerminalIdException, NullActivityException, BillIdException, PayIdException, BillException {
        // Builds a bill payment request (requestType 3): after the common phone and id checks, the
        // bill and payment ids must be non-empty and pass the check digit test below.
        if (context == null) {
            throw new NullActivityException("ورودی Activity ضروری است.");
        }

        if (phoneNumber == null || phoneNumber.trim().length() == 0) {
            throw new PhoneNumberException("شماره موبایل کاربر وارد نشده است.");
        }

        if (phoneNumber.trim().length() > 0) {
            if (!phoneNumber.trim().matches("\\d+") || !(phoneNumber.length() >= 11) || !phoneNumber.startsWith("09")) {
                throw new PhoneNumberException("شماره موبایل وارد شده صحیح نیست.");
            }
        }

        if (merchantId == null || merchantId.trim().length() == 0 || merchantId.trim().length() > 15) {
            throw new MerchantIdException("شماره پذیرندگی صحیح نیست.");
        }

        if (terminalId == null || terminalId.trim().length() == 0 || !terminalId.matches("\\d+") || terminalId.trim().length() > 8) {
            throw new TerminalIdException("شماره ترمینال صحیح نیست.");
        }

        // An empty bill id throws here; the payment id must then have at least 5 characters, so
        // "1234" throws PayIdException and "12345" goes on to the check digits.
        if (billId.length() == 0) {
            throw new BillIdException("شناسه قبض وارد نشده است.");
        }

        if (payId.length() == 0) {
            throw new PayIdException("شناسه پرداخت وارد نشده است.");
        }

        if (payId.length() < 5) {
            throw new PayIdException("شناسه پرداخت نامعتبر است.");
        }
        // Both ids go through padLeft with width 13, and the index arithmetic below relies on each
        // result being exactly 13 characters, giving a 26-character f.
        String paddedBillId = BillUtils.padLeft(billId, 13);
        String paddedPayId = BillUtils.padLeft(payId, 13);
        String f = (paddedBillId + paddedPayId);
        // chk1 is index 24 of f, which is index 11 of the padded payment id, its second-to-last
        // character; f1 is index 12, the last character of the padded bill id.
        String chk1 = f.substring(24, 25);
        String f1 = f.substring(12, 13);
        // For bill id "1234567890123", billId2 is "123456789012" and f1 is "3"; the payment digit
        // is computed over the first 11 characters of the padded payment id.
        String billId2 = paddedBillId.substring(0, 12);
        String payId2 = paddedPayId.substring(0, 11);
        // matches treats each value from computeCheckDigit as a regular expression that must match
        // the whole one-character string, and both the bill and the payment digit must pass.
        boolean flag = f1.matches(BillUtils.computeCheckDigit(billId2)) && chk1.matches(BillUtils.computeCheckDigit(payId2));
        if (!flag) {
            throw new BillException("اطلاعات قبض صحیح نیست.");
        }

        Intent intent = new Intent(context, View_Main.class);
        intent.putExtra("type", INPUT_TYPE_BILL);
        intent.putExtra("requestType", 3);
        intent.putExtra("phoneNumber", phoneNumber);
        // The ids are sent in their padded 13-character form, the same form the check digit test
        // used.
        intent.putExtra("billId", BillUtils.padLeft(billId, 13));
        intent.putExtra("payId", BillUtils.padLeft(payId, 13));
        intent.putExtra("orderId", (Long) InvoiceId);
        intent.putExtra("terminalId", terminalId);
        intent.putExtra("paymentToken", paymentToken);
        intent.putExtra("merchantId", merchantId);
        intent.putExtra("saveCardWithSms", false);
        startPayment(context, phoneNumber, intent, SERVICE_CODE_BILL);
    }

    /**
     * متد اصلی برای شروع پرداخت، بعد از آماده سازی پارامترهای اولیه.
     *
     * @param context     Context اکتیویتی که در حال حاضر نمایش داده میشود.
     * @param phoneNumber شماره موبایل خریدار
     * @param intent      شیء اینتنت که باید برای اکتیویتی پرداخت شروع بشه و پارامترهای آن نیز باید همراه آن باشند.
     * @param serviceCode کد درخوات برای هر کدام از انواع پرداخت.
     */
    private static void startPayment(final Activity context, String phoneNumber, Intent intent, int serviceCode) {
        // Resets ApiClient's auth provider to null before every payment screen is opened.
        ApiClient.setAuthProvider(null);

        // appId joins the user phone, the host package name and the current epoch milliseconds
        // with ";", e.g. "09121234567;com.example.app;<millis>", so two payments from the same
        // phone and app differ in the last part.
        intent.putExtra("appId", phoneNumber + ";" + context.getPackageName() + ";" + System.currentTimeMillis());
        // Receipt fields are read from static state at this moment, so setReceiptInformation must
        // run before the setup call to affect this payment.
        intent.putExtra("receiptLogo", receiptLogo);
        intent.putExtra("receiptDescription", receiptDescription);
        // The merchant id is rewritten as padLeft(value, 15); the setup methods already capped it
        // at 15 characters after trimming.
        String merchantId = intent.getStringExtra("merchantId");
        if (!TextUtils.isEmpty(merchantId)) {
            merchantId = BillUtils.padLeft(merchantId, 15);
            intent.putExtra("merchantId", merchantId);
        }

        // The terminal id is rewritten as padLeft(value, 8); every setup method has already
        // required it to be at most 8 digits.
        String terminalId = intent.getStringExtra("terminalId");
        if (!TextUtils.isEmpty(terminalId)) {
            terminalId = BillUtils.padLeft(terminalId, 8);
            intent.putExtra("terminalId", terminalId);
        }

        // The service code becomes the request code, so the result comes back to this activity's
        // onActivityResult with that code.
        context.startActivityForResult(intent, serviceCode);
    }

    /**
     * متد برای شروع پرداخت خرید
     *
     * @param context          Context اکتیویتی که در حال حاضر نمایش داده میشود.
     * @param phoneNumber      شماره تلفن کاربر.
     * @param amount           مبلغ خرید.
     * @param orderId          اطلاعات تکمیلی برای ارسال به پذیرنده جشت مشخص کردن تراکنش.
     * @param terminalId       شماره ترمینال.
     * @param merchantId       شماره پذیرندگی
     * @param getTokenToAdvice متغیر میخواهید توکن برای خرید بعدی دریافت کنید؟
     */
    public static void setup_buy(final Activity context,
                                 String phoneNumber,
                                 long amount,
                                 long orderId,
                                 String terminalId,
                                 String merchantId,
                                 boolean getTokenToAdvice) throws PhoneNumberException, MerchantIdException, TerminalIdException, AmountException, NullActivityException {
        // Builds a plain purchase (requestType 4) from the phone, ids, amount and order id, with
        // getTokenToAdvice passed through to the payment screen.
        if (context == null) {
            throw new NullActivityException("ورودی Activity ضروری است.");
        }

        if (phoneNumber == null || phoneNumber.trim().length() == 0) {
            throw new PhoneNumberException("شماره موبایل کاربر وارد نشده است.");
        }

        if (phoneNumber.trim().length() > 0) {
            if (!phoneNumber.trim().matches("\\d+") || !(phoneNumber.length() >= 11) || !phoneNumber.startsWith("09")) {
                throw new PhoneNumberException("شماره موبایل وارد شده صحیح نیست.");
            }
        }

        if (merchantId == null || merchantId.trim().length() == 0 || merchantId.trim().length() > 15) {
            throw new MerchantIdException("شماره پذیرندگی صحیح نیست.");
        }

        if (terminalId == null || terminalId.trim().length() == 0 || !terminalId.matches("\\d+") || terminalId.trim().length() > 8) {
            throw new TerminalIdException("شماره ترمینال صحیح نیست.");
        }

        // Bounds are inclusive: 1000 and 1000000000 pass, 999 throws AmountException.
        if (amount < 1000 || amount > 1000000000) {
            throw new AmountException("مبلغ صحیح نیست.");
        }

        Intent intent = new Intent(context, View_Main.class);
        intent.putExtra("type", INPUT_TYPE_BUY);
        intent.putExtra("phoneNumber", phoneNumber);
        intent.putExtra("amount", amount);
        // orderId goes in as a primitive long, unlike the charge and bill flows, which store it as
        // a boxed Long.
        intent.putExtra("orderId", orderId);
        intent.putExtra("terminalId", terminalId);
        intent.putExtra("merchantId", merchantId);
        intent.putExtra("getTokenToAdvice", getTokenToAdvice);

        intent.putExtra("saveCardWithSms", false);
        intent.putExtra("requestType", 4);
        startPayment(context, phoneNumber, intent, SERVICE_CODE_BUY);
    }

    /**
     * متد برای شروع پرداخت خرید با توکن
     *
     * @param context          Context اکتیویتی که در حال حاضر نمایش داده میشود.
     * @param buyToken         توکن خرید
     * @param openedTerminalId شماره ترمینال باز
     * @param merchantId       شماره پذیرندگی
     * @param phoneNumber      شماره موبایل خریدار
     * @param amount           مبلغ خرید
     * @param getTokenToAdvice درخواست دریافت توکن خرید بعدی
     */
    public static void setup_buy_withToken(final Activity context, String buyToken, String openedTerminalId, String merchantId, String phoneNumber, long amount, boolean getTokenToAdvice)
            throws PhoneNumberException, AmountException, NullActivityException, BuyTokenException, MerchantIdException, TerminalIdException {
        // Builds a purchase that pays with a buy token: the amount is checked before the merchant
        // and terminal ids, and the token only has to be non-empty.
        if (context == null) {
            throw new NullActivityException("ورودی Activity ضروری است.");
        }

        if (phoneNumber == null || phoneNumber.trim().length() == 0) {
            throw new PhoneNumberException("شماره موبایل کاربر وارد نشده است.");
        }

        if (phoneNumber.trim().length() > 0) {
            if (!phoneNumber.trim().matches("\\d+") || !(phoneNumber.length() >= 11) || !phoneNumber.startsWith("09")) {
                throw new PhoneNumberException("شماره موبایل وارد شده صحیح نیست.");
            }
        }

        if (amount < 1000 || amount > 1000000000) {
            throw new AmountException("مبلغ صحیح نیست.");
        }

        if (merchantId == null || merchantId.trim().length() == 0 || merchantId.trim().length() > 15) {
            throw new MerchantIdException("شماره پذیرندگی صحیح نیست.");
        }

        // openedTerminalId meets the same rule as other terminal ids and is sent under the
        // "terminalId" key, so startPayment pads it to 8 as well.
        if (openedTerminalId == null || openedTerminalId.trim().length() == 0 || !openedTerminalId.matches("\\d+") || openedTerminalId.trim().length() > 8) {
            throw new TerminalIdException("شماره ترمینال صحیح نیست.");
        }

        // TextUtils.isEmpty treats both null and "" as missing; a token of spaces is accepted.
        if (TextUtils.isEmpty(buyToken)) {
            throw new BuyTokenException("توکن پذیرنده وارد نشده است.");
        }

        // No order id is sent here; the type is INPUT_TYPE_BUY_TOKEN but the request code below is
        // SERVICE_CODE_BUY, the same as a plain purchase.
        Intent intent = new Intent(context, View_Main.class);
        intent.putExtra("type", INPUT_TYPE_BUY_TOKEN);
        intent.putExtra("phoneNumber", phoneNumber);
        intent.putExtra("amount", amount);
        intent.putExtra("requestType", 4);
        intent.putExtra("buyToken", buyToken);
        intent.putExtra("terminalId", openedTerminalId);
        intent.putExtra("merchantId", merchantId);
        intent.putExtra("getTokenToAdvice", getTokenToAdvice);
        intent.putExtra("saveCardWithSms", false);
        startPayment(context, phoneNumber, intent, SERVICE_CODE_BUY);
    }

    /**
     * متد برای شروع پرداخت خرید
     *
     * @param context          Context اکتیویتی که در حال حاضر نمایش داده میشود.
     * @param phoneNumber      شماره تلفن کاربر.
     * @param amount           مبلغ خرید.
     * @param orderId          اطلاعات تکمیلی برای ارسال به پذیرنده جشت مشخص کردن تراکنش.
     * @param terminalId       شماره ترمینال.
     * @param merchantId       شماره پذیرندگی
     * @param getTokenToAdvice متغیر میخواهید توکن برای خرید بعدی دریافت کنید؟
     */
    public static void setup_buy(final Activity context,
                                 String phoneNumber,
                                 long amount,
                                 long orderId,
                                 String terminalId,
                                 String merchantId,
                                 boolean getTokenToAdvice,
                                 String additionalData,
                                 Multiplexing multiplexing) throws PhoneNumberException, MerchantIdException, TerminalIdException, AmountException, AdditionalDataException, NullActivityException {
        // Same purchase as the shorter overload, plus optional additional data and a multiplexing
        // object that is sent to the payment screen as JSON.
        if (context == null) {
            throw new NullActivityException("ورودی Activity ضروری است.");
        }

        if (phoneNumber == null || phoneNumber.trim().length() == 0) {
            throw new PhoneNumberException("وارد کردن شماره تلفن ضروری است");
        }

        if (phoneNumber.trim().length() > 0) {
            if (!phoneNumber.trim().matches("\\d+") || !(phoneNumber.length() >= 11) || !phoneNumber.startsWith("09")) {
                throw new PhoneNumberException("شماره موبایل صحیح نیست.");
            }
        }

        // When present, additionalData must be only ASCII letters and digits and at most 100
        // characters; "INV2024A" passes, "INV-1" fails on the dash, and null or "" skips the
        // check.
        if (!TextUtils.isEmpty(additionalData)) {
            if (!additionalData.matches("^[a-zA-Z0-9]*$") || !(additionalData.trim().length() <= 100)) {
                throw new AdditionalDataException("اطلاعات تکمیلی صحیح نیست.");
            }
        }

        if (merchantId == null || merchantId.trim().length() == 0 || merchantId.trim().length() > 15) {
            throw new MerchantIdException("شماره پذیرندگی صحیح نیست.");
        }

        if (terminalId == null || terminalId.trim().length() == 0 || !terminalId.matches("\\d+") || terminalId.trim().length() > 8) {
            throw new TerminalIdException("شماره ترمینال صحیح نیست.");
        }

        if (amount < 1000 || amount > 1000000000) {
            throw new AmountException("مبلغ صحیح نیست.");
        }

        Intent intent = new Intent(context, View_Main.class);
        intent.putExtra("type", INPUT_TYPE_BUY);
        intent.putExtra("phoneNumber", phoneNumber);
        intent.putExtra("amount", amount);
        intent.putExtra("orderId", orderId);
        intent.putExtra("terminalId", terminalId);
        intent.putExtra("merchantId", merchantId);
        intent.putExtra("getTokenToAdvice", getTokenToAdvice);
        // The additional data travels under the "invoiceId" key, not "orderId", which still holds
        // the numeric orderId.
        intent.putExtra("invoiceId", additionalData);
        // Gson writes a null multiplexing as the text "null", so the extra is always a string.
        intent.putExtra("multiplex", new Gson().toJson(multiplexing));

        intent.putExtra("saveCardWithSms", false);
        intent.putExtra("requestType", 4);
        startPayment(context, phoneNumber, intent, SERVICE_CODE_BUY);
    }

    public static void getAvailableChargeItems(Activity context, final GetAvailableChargeItemsCallback callback) {
        // Wraps the caller's callback so a successful result is cached in chargeItems before the
        // caller sees it; an error is forwarded and leaves the cache as it was.
        BaseModel baseRequest = new BaseModel(context);
        final GetAvailableChargeItemsCallback cc = new GetAvailableChargeItemsCallback() {
            @Override
            public void onGetAvailableChargeItemsCallbackSuccess(List<ChargeItem> result) {
                chargeItems = result;
                callback.onGetAvailableChargeItemsCallbackSuccess(result);
            }

            @Override
            public void onGetAvailableChargeItemsCallbackError(String message) {
                callback.onGetAvailableChargeItemsCallbackError(message);
            }
        };

        ApiInterface apiInterface = ApiClient.getDefaultClient(context).create(ApiInterface.class);
        // enqueue runs the request asynchronously, so chargeItems is set only later; a
        // setup_charge made before the reply arrives checks against the older list, or skips the
        // check if none was loaded.
        apiInterface.getAvailableChargeItems(baseRequest).enqueue(new ChargeItemsCallback(cc));
    }

    public static void getAvailableInternetItems(Activity context, final GetAvailableInternetItemsCallback callback) {
        // Requests topup services for category "2" and, on success, caches the converted list as
        // internetItems before passing a converted list to the caller.
        RestRequests.getTopupServices2(context, new TopupCategoryRequest(context, "2"), new TopupServicesCallback() {
            @Override
            public void onSuccess(OperatorsResponse response) {
                internetItems = response.toTopupItems();
                callback.onGetAvailableInternetItemsCallbackSuccess(response.toTopupItems());
            }

            @Override
            public void onError(String message) {
                // Errors only reach the caller; internetItems keeps whatever it held before.
                callback.onGetAvailableInternetItemsCallbackError(message);
            }
        });
    }

    public static void getAvailableTopupItems(Activity context, final GetAvailableTopupItemsCallback callback) {
        // Same request with category "1"; success replaces topupItems, which setup_topupcharge
        // then checks against.
        RestRequests.getTopupServices2(context, new TopupCategoryRequest(context, "1"), new TopupServicesCallback() {
            @Override
            public void onSuccess(OperatorsResponse response) {
                topupItems = response.toTopupItems();
                callback.onGetAvailableTopupItemsCallbackSuccess(response.toTopupItems());
            }

            @Override
            public void onError(String message) {
                // A failed request leaves topupItems unchanged, so a catalog from an earlier
                // successful call stays in force.
                callback.onGetAvailableTopupItemsCallbackError(message);
            }
        });
    }

    public static void setup_toll(final Activity context,
                                  String phoneNumber,
                                  String identificationCode,
                                  String tripId,
                                  String tollPaymentToken,
                                  int tollTravelType) throws NationalCodeException, NullActivityException, PhoneNumberException, TravelTypeCodeException, MerchantIdException, TerminalIdException {
    }

    public static void setup_toll_withToken(final Activity context,
                                            String phoneNumber,
                                            String identificationCode,
                                            String tripId,
                                            String tollPaymentToken,
                                            long amount,
                                            String tollPaymentReferenceToken) throws NationalCodeException, NullActivityException, PhoneNumberException, MerchantIdException, TerminalIdException, AmountException, TollPaymentTokenException {
    }

    public static void setup_cardtocard(final Activity context,
                                        String phoneNumber,
                                        String cardNumber,
                                        String cvv2,
                                        String cardExpireMonth,
                                        String cardExpireYear,
                                        String card_to_card_token) throws NullActivityException, CardToCardCredentialsException, PhoneNumberException, MerchantIdException, TerminalIdException {
    }

    public static void getTollTravelTypes(Activity context, final GetTollTravelTypesCallback callback) {
        // Reports the error "NotAvailableMethod" synchronously on every call and never calls the
        // success method.
        String errorMessage = "NotAvailableMethod";
        callback.onGetTollTravelTypesCallbackError(errorMessage);
    }

    /**
     * Result callback for getAvailableChargeItems; the success list is the same object stored in
     * chargeItems.
     */
    public interface GetAvailableChargeItemsCallback {
        void onGetAvailableChargeItemsCallbackSuccess(List<ChargeItem> items);

        void onGetAvailableChargeItemsCallbackError(String message);
    }

    /**
     * Result callback for getAvailableInternetItems, called after internetItems has been updated
     * on success.
     */
    public interface GetAvailableInternetItemsCallback {
        void onGetAvailableInternetItemsCallbackSuccess(List<TopupItem> items);

        void onGetAvailableInternetItemsCallbackError(String message);
    }

    /**
     * Result callback for getAvailableTopupItems, called after topupItems has been updated on
     * success.
     */
    public interface GetAvailableTopupItemsCallback {
        void onGetAvailableTopupItemsCallbackSuccess(List<TopupItem> items);

        void onGetAvailableTopupItemsCallbackError(String message);
    }

    /**
     * Result callback for getTollTravelTypes; only its error method is reached by this class.
     */
    public interface GetTollTravelTypesCallback {
        void onGetTollTravelTypesCallbackSuccess(List<Model_Toll_TypesList_ForApp> items);

        void onGetTollTravelTypesCallbackError(String message);
    }

    /**
     * Result callback for a bill inquiry, with a long amount on success or a message on error.
     */
    public interface InquiryMciBillCallback {
        void onInquiryMciBillCallbackSuccess(long miandoreAmount);

        void onInquiryMciBillCallbackError(String message);
    }

    /**
     * Bill type whose ordinal, 0 or 1, forms part of the billRequests key.
     */
    public enum InquiryMciBillType {
        PAYANDORE, MIANDORE
    }

    /**
     * Holds the bill and payment ids that setup_mciBill reads from billRequests and hands to
     * setup_bill.
     */
    static final class BillReference {
        String billId;
        String payId;
    }
}
