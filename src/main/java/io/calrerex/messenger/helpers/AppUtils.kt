package io.calrerex.messenger.helpers

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.os.Build
import android.provider.Settings
import android.text.Html
import android.text.InputFilter
import android.text.Spanned
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ListView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.orhanobut.hawk.Hawk
import io.calrerex.messenger.WalletApplication
import io.calrerex.messenger.models.Contact
import io.calrerex.messenger.models.CrowdFundingSupportedAsset
import io.calrerex.messenger.models.SharedPreferencesHandler
import io.calrerex.messenger.models.SupportedAsset
import org.json.JSONArray
import org.stellar.sdk.StrKey
import org.stellar.sdk.responses.AccountResponse
import java.io.File
import java.io.FileOutputStream
import java.math.BigDecimal
import java.math.BigInteger
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The app's shared helpers: the current account (the key of the account chosen in the settings store), the
 * network, the device and app version values the requests carry, number and date formatting, Persian digits
 * and dates, keyboard, bitmaps of views and the shared image file (cacheDir/images/image.png).
 *
 * Amounts are shown with English digits, "," between thousands and "." before at most 7 decimals, trailing
 * zeros dropped ("1234567.5000000" shows as "1,234,567.5"); a text that is no number throws, and the
 * screens then show the raw text.
 */
object AppUtils {

    private const val MAX_DECIMALS = 7
    private const val LAST_TRANSACTION_DAY = "LAST_TRANSACTION_DAY"

    // ---- the current account ----

    /**
     * The key of the current account in the account store ("" when none is chosen).
     */
    @JvmStatic
    fun ca(): String = WalletApplication.accountStore().getActiveKey()

    @JvmStatic fun caCode(): String = ca()
    @JvmStatic fun currentAccount(): String = ca()
    @JvmStatic fun currentAccountId(): String = ca()
    @JvmStatic fun currentAccountKey(): String = ca()
    @JvmStatic fun getAccountId(): String = ca()
    @JvmStatic fun getAccountKey(): String = ca()
    @JvmStatic fun getCurrentAccount(): String = ca()
    @JvmStatic fun getCurrentAccountId(): String = ca()
    @JvmStatic fun getCurrentAccountKey(): String = ca()
    @JvmStatic fun getCurrentAddress(): String = ca()
    @JvmStatic fun getSelectedAccount(): String = ca()
    @JvmStatic fun getUserKey(): String = ca()

    /**
     * The public key of the current account, as the requests carry it in their Public header.
     */
    @JvmStatic
    fun getPublicKey(): String = WalletApplication.accountStore().getPublicKey()

    @JvmStatic fun getCurrentPublicKey(): String = getPublicKey()
    @JvmStatic fun getCurrentPublic(): String = getPublicKey()
    @JvmStatic fun getAccountPublicKey(): String = getPublicKey()
    @JvmStatic fun getPublicId(): String = getPublicKey()
    @JvmStatic fun getSignerKey(): String = getPublicKey()

    /**
     * The Public header of the crowdfunding asset list (the current account's public key).
     */
    @JvmStatic fun getCountryCode(): String = getPublicKey()

    @JvmStatic
    val accountAddress: String
        get() = getPublicKey()

    /**
     * The account id of the current account (a sub-account's own id).
     */
    @JvmStatic
    fun getSecondaryAccountId(): String = WalletApplication.accountStore().getAccountId(ca())

    /**
     * Whether an account is chosen at all.
     */
    @JvmStatic
    fun hasSelectedAccount(): Boolean = ca().isNotEmpty()

    /**
     * Whether the current account is another than the wallet's first (default) account.
     */
    @JvmStatic
    fun isSecondaryAccount(): Boolean =
        hasSelectedAccount() && ca() != WalletApplication.accountStore().getDefaultKey()

    @JvmStatic fun isSubAccountMode(): Boolean = isSecondaryAccount()

    @JvmStatic
    val isAdminMode: Boolean
        get() = isSecondaryAccount()

    @JvmStatic
    val isAccountReady: Boolean
        get() = WalletApplication.accountStore().isReady()

    /**
     * The registry key that the requests carry in registry-key: the device's Android id (as
     * PublicMethods.getAndroidID gives it for the same header).
     */
    @JvmStatic
    fun getRegistryKey(context: Context?): String {
        val ctx = context ?: WalletApplication.context
        return Settings.Secure.getString(ctx.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
    }

    /**
     * True the first time it is asked on a day for the current account; it then notes the day.
     */
    @JvmStatic
    fun isFirstTransactionToday(): Boolean {
        val key = LAST_TRANSACTION_DAY + "_" + ca()
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(Date())
        if (today == Hawk.get<String>(key)) return false
        Hawk.put(key, today)
        return true
    }

    // ---- network ----

    @JvmStatic
    fun isLiveNetwork(): Boolean {
        val memory = SharedPreferencesHandler(WalletApplication.context)
        return memory.network == memory.LIVE
    }

    @JvmStatic fun isLive(): Boolean = isLiveNetwork()
    @JvmStatic fun isMainNet(): Boolean = isLiveNetwork()
    @JvmStatic fun isProduction(): Boolean = isLiveNetwork()
    @JvmStatic fun isRealMode(): Boolean = isLiveNetwork()

    /**
     * Refunds are offered on the live network only.
     */
    @JvmStatic fun isRefundEnabled(): Boolean = isLiveNetwork()

    /**
     * The test network can be chosen once the user holds a test token.
     */
    @JvmStatic
    fun isTestnetEnabled(): Boolean = !SharedPreferencesHandler(WalletApplication.context).loadTokenTest().isNullOrEmpty()

    /**
     * A Stellar-style account id (G..., 56 characters, valid checksum).
     */
    @JvmStatic
    fun isValidAccountId(accountId: String?): Boolean {
        if (accountId == null || accountId.length != 56 || !accountId.startsWith("G")) return false
        return try {
            StrKey.decodeEd25519PublicKey(accountId)
            true
        } catch (e: Exception) {
            false
        }
    }

    @JvmStatic fun isValidAddress(address: String?): Boolean = isValidAccountId(address)

    /**
     * The send-to field takes an account id or a federation name: letters, digits and * . _ - @.
     */
    @JvmStatic
    val sentToIdFilter: InputFilter = InputFilter { source, start, end, _, _, _ ->
        val kept = StringBuilder()
        for (i in start until end) {
            val c = source[i]
            if ((c in 'a'..'z') || (c in 'A'..'Z') || (c in '0'..'9') || "*._-@".indexOf(c) >= 0) kept.append(c)
        }
        if (kept.length == end - start) null else kept.toString()
    }

    // ---- device and app ----

    @JvmStatic fun getDeviceModel(): String = Build.MODEL ?: ""
    @JvmStatic fun getDeviceName(): String = (Build.MANUFACTURER ?: "") + " " + (Build.MODEL ?: "")
    @JvmStatic fun getAndroidApi(): String = Build.VERSION.SDK_INT.toString()
    @JvmStatic fun getApiLevel(): Int = Build.VERSION.SDK_INT

    @JvmStatic
    fun getInstallerPackageName(context: Context?): String {
        val ctx = context ?: WalletApplication.context
        return try {
            @Suppress("DEPRECATION")
            ctx.packageManager.getInstallerPackageName(ctx.packageName) ?: ""
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * "true" when the app was installed by the Play Store.
     */
    @JvmStatic
    fun getFromPlayStore(context: Context?): String = (getInstallerPackageName(context) == "com.android.vending").toString()

    /**
     * The platform-version value of the requests: "android_v" and the app's version name.
     */
    @JvmStatic
    fun getPlatformVersion(context: Context?): String {
        val ctx = context ?: WalletApplication.context
        return "android_v" + (ctx.packageManager.getPackageInfo(ctx.packageName, 0).versionName ?: "")
    }

    @JvmStatic fun platformVersion(context: Context?): String = getPlatformVersion(context)
    @JvmStatic fun getAppVersion(context: Context?): String = getPlatformVersion(context)
    @JvmStatic fun getAppVersion(application: Application?): String = getPlatformVersion(application)

    /**
     * The app language: "fa" or "en".
     */
    @JvmStatic
    fun getLanguage(): String = if (SharedPreferencesHandler(WalletApplication.context).isFa) "fa" else "en"

    @JvmStatic fun getLanguage(context: Context?): String = if (SharedPreferencesHandler(context).isFa) "fa" else "en"
    @JvmStatic fun currentLanguage(): String = getLanguage()

    /**
     * Applies the app language to the activity (through SettingsHelper).
     */
    @JvmStatic
    fun applyLanguage(activity: Activity) {
        SettingsHelper.getInstance().applyLocale(activity)
    }

    /**
     * The Glide model of an image the wallet back end serves behind the user's token.
     */
    @JvmStatic
    fun getGlideUrl(url: String?, jwt: String?): GlideUrl =
        GlideUrl(url, LazyHeaders.Builder().addHeader("Authorization", jwt ?: "").build())

    /**
     * External signing: the current account's seed is kept outside the app (on a key device).
     */
    @JvmStatic
    fun isExternalSigning(): Boolean = WalletApplication.accountStore().getEncryptedSeed(ca()) == null

    // ---- keyboard ----

    @JvmStatic
    fun hideKeyboard(activity: Activity?) {
        if (activity == null) return
        val view = activity.currentFocus ?: View(activity)
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    @JvmStatic fun closeKeyboard(activity: Activity?) = hideKeyboard(activity)

    // ---- numbers ----

    private fun symbols() = DecimalFormatSymbols(Locale.ENGLISH)

    /**
     * The value as a number: a BigDecimal as it is, other numbers through their text, texts with Persian
     * digits, "," separators and spaces allowed. Anything else throws NumberFormatException.
     */
    private fun toBigDecimal(value: Any?): BigDecimal = when (value) {
        is BigDecimal -> value
        is Number -> BigDecimal(value.toString())
        null -> throw NumberFormatException("null")
        else -> BigDecimal(toEnglishDigits(value.toString()).replace(",", "").trim())
    }

    /**
     * Thousands separated by ",", at most 7 decimals (cut, not rounded), trailing zeros dropped.
     */
    @JvmStatic
    fun formatNumber(value: Any?): String {
        val format = DecimalFormat("#,##0.#######", symbols())
        format.roundingMode = RoundingMode.DOWN
        format.maximumFractionDigits = MAX_DECIMALS
        return format.format(toBigDecimal(value))
    }

    @JvmStatic fun formatAmount(value: Any?): String = formatNumber(value)
    @JvmStatic fun formatPrice(value: Any?): String = formatNumber(value)
    @JvmStatic fun formatValue(value: Any?): String = formatNumber(value)
    @JvmStatic fun formatBalance(value: Any?): String = formatNumber(value)
    @JvmStatic fun formatDouble(value: Any?): String = formatNumber(value)
    @JvmStatic fun formatThousands(value: Any?): String = formatNumber(value)
    @JvmStatic fun formatString(value: Any?): String = formatNumber(value)
    @JvmStatic fun formatDecimal(value: Any?): String = formatNumber(value)

    /**
     * Thousands separated by "," and exactly `decimals` decimals (cut), e.g. 1234.5 with 2 gives "1,234.50".
     */
    @JvmStatic
    fun formatDecimal(value: Any?, decimals: Int, registry: AssetRegistry?): String {
        val format = DecimalFormat(if (decimals > 0) "#,##0." + "0".repeat(decimals) else "#,##0", symbols())
        format.roundingMode = RoundingMode.DOWN
        return format.format(toBigDecimal(value))
    }

    /**
     * The value rounded (half up) to the asset's decimals, as a plain number without separators
     * (the callers parse it again), e.g. 1.2345678 with 2 gives "1.23".
     */
    @JvmStatic
    fun formatWithDecimals(value: Any?, decimals: Int, registry: AssetRegistry?): String =
        toBigDecimal(value).setScale(decimals, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()

    /**
     * The value cut to at most `decimals` decimals, as a plain number, e.g. 1.239 with 2 gives "1.23".
     */
    @JvmStatic
    fun limitDecimals(value: Any?, decimals: Int, registry: AssetRegistry?): String =
        toBigDecimal(value).setScale(decimals, RoundingMode.DOWN).stripTrailingZeros().toPlainString()

    /**
     * a - b computed exactly (no double rounding), as a plain number.
     */
    @JvmStatic
    fun mySubtract(a: Any?, b: Any?): String = toBigDecimal(a).subtract(toBigDecimal(b)).toPlainString()

    /**
     * The number without trailing zeros and separators, e.g. "12.5000" gives "12.5".
     */
    @JvmStatic
    fun removeZero(value: Any?): String = toBigDecimal(value).stripTrailingZeros().toPlainString()

    /**
     * Groups the whole part of a typed amount by thousands and keeps the typed decimals, e.g. "1000000 " gives
     * "1,000,000" and "1234.5" gives "1,234.5"; an empty text stays empty.
     */
    @JvmStatic
    fun convert(value: String?): String {
        val text = toEnglishDigits(value ?: "").replace(",", "").trim()
        if (text.isEmpty()) return ""
        val dot = text.indexOf('.')
        val whole = if (dot >= 0) text.substring(0, dot) else text
        val grouped = if (whole.isEmpty()) "" else DecimalFormat("#,##0", symbols()).format(BigInteger(whole))
        return if (dot >= 0) grouped + text.substring(dot) else grouped
    }

    /**
     * The native balance of an account, 0 when it has none.
     */
    @JvmStatic
    fun getNativeBalance(account: AccountResponse?): Double {
        for (balance in account?.balances ?: emptyArray()) {
            if (balance.assetType == "native") return balance.balance.toDouble()
        }
        return 0.0
    }

    @JvmStatic fun nativeBalance(account: AccountResponse?): Double = getNativeBalance(account)

    // ---- digits ----

    private const val PERSIAN_DIGITS = "۰۱۲۳۴۵۶۷۸۹"
    private const val ARABIC_DIGITS = "٠١٢٣٤٥٦٧٨٩"

    @JvmStatic
    fun toPersianDigits(value: String?): String {
        val out = StringBuilder()
        for (c in value ?: "") out.append(if (c in '0'..'9') PERSIAN_DIGITS[c - '0'] else c)
        return out.toString()
    }

    @JvmStatic fun toFarsiDigits(value: String?): String = toPersianDigits(value)

    @JvmStatic
    fun toEnglishDigits(value: String?): String {
        val out = StringBuilder()
        for (c in value ?: "") {
            val p = PERSIAN_DIGITS.indexOf(c)
            val a = ARABIC_DIGITS.indexOf(c)
            out.append(
                when {
                    p >= 0 -> '0' + p
                    a >= 0 -> '0' + a
                    c == '\u066b' -> '.'
                    else -> c
                }
            )
        }
        return out.toString()
    }

    // ---- dates ----

    /**
     * Gregorian year, month, day (1-based) to the Persian calendar, {year, month, day}.
     */
    private fun gregorianToPersian(gy0: Int, gm: Int, gd: Int): IntArray {
        val gDaysBefore = intArrayOf(0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334)
        var jy: Int
        val gy: Int
        if (gy0 > 1600) {
            jy = 979
            gy = gy0 - 1600
        } else {
            jy = 0
            gy = gy0 - 621
        }
        val gy2 = if (gm > 2) gy + 1 else gy
        var days = 365 * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 - 80 + gd + gDaysBefore[gm - 1]
        jy += 33 * (days / 12053)
        days %= 12053
        jy += 4 * (days / 1461)
        days %= 1461
        if (days > 365) {
            jy += (days - 1) / 365
            days = (days - 1) % 365
        }
        return if (days < 186) intArrayOf(jy, 1 + days / 31, 1 + days % 31)
        else intArrayOf(jy, 7 + (days - 186) / 30, 1 + (days - 186) % 30)
    }

    /**
     * A Gregorian date ("2024-03-09", "2024/3/9" or an ISO time "2024-03-09T10:00:00Z") as a Persian date
     * "1402/12/19".
     */
    @JvmStatic
    fun toPersianDate(date: String?): String {
        if (date.isNullOrBlank()) return ""   // no date (e.g. a receipt without its warehouse entry) shows nothing
        val parts = toEnglishDigits(date ?: "").trim().take(10).split('-', '/')
        val p = gregorianToPersian(parts[0].trim().toInt(), parts[1].trim().toInt(), parts[2].trim().toInt())
        return String.format(Locale.ENGLISH, "%04d/%02d/%02d", p[0], p[1], p[2])
    }

    @JvmStatic fun toPersian(date: String?): String = toPersianDate(date)
    @JvmStatic fun localizeDate(date: String?): String = toPersianDate(date)

    /**
     * The date for the app language: the Persian date when it is Persian, the date as given otherwise.
     * A date in epoch seconds (as the app's own self-sign sends it) is first read as "yyyy/MM/dd".
     */
    @JvmStatic
    fun formatDate(date: String?): String = formatDate(date, SharedPreferencesHandler(WalletApplication.context).isFa)

    @JvmStatic
    fun formatDate(date: String?, isFa: Boolean): String {
        val day = if (!date.isNullOrBlank() && date.trim().all { it.isDigit() }) timestampToDate(date.trim().toLong()) else date
        return if (isFa) toPersianDate(day) else day ?: ""
    }

    /**
     * An expiry time from the server ("2025-01-31T00:00:00Z") as its date, Persian when isFa.
     */
    @JvmStatic
    fun formatExpirationDate(date: String?, isFa: Boolean): String = formatDate((date ?: "").take(10), isFa)

    /**
     * A picked date with English digits, e.g. "۱۴۰۲-۱-۹" gives "1402-1-9".
     */
    @JvmStatic
    fun normalizeDate(date: String?): String = toEnglishDigits(date).trim()

    /**
     * Today as "yyyy-MM-dd".
     */
    @JvmStatic
    fun currentDate(): String = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(Date())

    /**
     * A Gregorian date "2024/3/9" (or "2024-3-9") as the Unix time in seconds of that day's start.
     */
    @JvmStatic
    fun dateToTimestamp(date: String?): Long {
        val text = normalizeDate(date).replace('-', '/')
        // A date not picked yet (empty) gives 0, which the callers reject.
        return try { SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH).parse(text)!!.time / 1000 } catch (e: java.text.ParseException) { 0 }
    }

    /**
     * Unix time in seconds as "yyyy/MM/dd".
     */
    @JvmStatic
    fun timestampToDate(seconds: Long): String =
        SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH).format(Date(seconds * 1000))

    @JvmStatic
    fun formatTimestamp(seconds: Long?): String = if (seconds == null) "" else timestampToDate(seconds)

    // ---- text ----

    @JvmStatic
    fun fromHtml(html: String?): Spanned = Html.fromHtml(html ?: "", Html.FROM_HTML_MODE_LEGACY)

    @JvmStatic fun formatText(text: String?): Spanned = fromHtml(text)

    // ---- asset lists by code ----

    @JvmStatic
    fun toSupportedAssetMap(assets: List<SupportedAsset>?): HashMap<String, SupportedAsset> {
        val map = HashMap<String, SupportedAsset>()
        assets?.forEach { map[it.code] = it }
        return map
    }

    @JvmStatic fun toAssetMap(assets: List<SupportedAsset>?): HashMap<String, SupportedAsset> = toSupportedAssetMap(assets)
    @JvmStatic fun assetsByCode(assets: List<SupportedAsset>?): HashMap<String, SupportedAsset> = toSupportedAssetMap(assets)

    @JvmStatic
    fun toCrowdFundingMap(assets: List<CrowdFundingSupportedAsset>?): HashMap<String, CrowdFundingSupportedAsset> {
        val map = HashMap<String, CrowdFundingSupportedAsset>()
        assets?.forEach { map[it.code] = it }
        return map
    }

    // ---- contacts ----

    /**
     * Marks the contacts whose phone number is in the invited list (a JSON array of numbers, or of objects
     * with "phone"/"mobile") as invited (kind 1).
     */
    @JvmStatic
    fun markInvitedContacts(contacts: MutableList<Contact>?, invited: Any?) {
        if (contacts == null || invited == null) return
        val array = JSONArray(invited.toString())
        val phones = HashSet<String>()
        for (i in 0 until array.length()) {
            val item = array.opt(i)
            val phone = if (item is org.json.JSONObject) item.optString("phone", item.optString("mobile")) else item.toString()
            phones.add(lastDigits(phone))
        }
        for (i in contacts.indices) {
            val c = contacts[i]
            if (c.isInvited != 1 && phones.contains(lastDigits(c.phone))) {
                val marked = Contact(1, c.phone, c.contactId, c.name, c.profilePic)
                marked.stellarAddress = c.stellarAddress
                contacts[i] = marked
            }
        }
    }

    private fun lastDigits(phone: String?): String = toEnglishDigits(phone).filter { it.isDigit() }.takeLast(10)

    /**
     * Shares an invitation to the app (its store page).
     */
    @JvmStatic
    fun openInviteShare(activity: Activity) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + activity.packageName)
        activity.startActivity(Intent.createChooser(intent, null))
    }

    // ---- bitmaps and the shared image ----

    /**
     * The view as drawn now, on white.
     */
    @JvmStatic
    fun getBitmapFromView(view: View): Bitmap {
        val width = if (view.width > 0) view.width else view.measuredWidth.coerceAtLeast(1)
        val height = if (view.height > 0) view.height else view.measuredHeight.coerceAtLeast(1)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val background = view.background
        if (background != null) background.draw(canvas) else canvas.drawColor(Color.WHITE)
        view.draw(canvas)
        return bitmap
    }

    /**
     * The whole list, every row of its adapter (header and footer included) one under another; other views
     * as drawn.
     */
    @JvmStatic
    fun captureView(view: View?): Bitmap? {
        if (view == null) return null
        if (view !is ListView || view.adapter == null) return getBitmapFromView(view)
        val adapter = view.adapter
        val widthSpec = View.MeasureSpec.makeMeasureSpec(if (view.width > 0) view.width else 1080, View.MeasureSpec.EXACTLY)
        val rows = ArrayList<Bitmap>()
        var height = 0
        for (i in 0 until adapter.count) {
            val row = adapter.getView(i, null, view)
            row.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            row.layout(0, 0, row.measuredWidth, row.measuredHeight)
            if (row.measuredWidth <= 0 || row.measuredHeight <= 0) continue
            val bitmap = Bitmap.createBitmap(row.measuredWidth, row.measuredHeight, Bitmap.Config.ARGB_8888)
            row.draw(Canvas(bitmap))
            rows.add(bitmap)
            height += row.measuredHeight
        }
        val width = View.MeasureSpec.getSize(widthSpec)
        val result = Bitmap.createBitmap(width, height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        canvas.drawColor(Color.WHITE)
        var top = 0f
        for (bitmap in rows) {
            canvas.drawBitmap(bitmap, 0f, top, null)
            top += bitmap.height
            bitmap.recycle()
        }
        return result
    }

    @JvmStatic fun captureListView(view: ListView?): Bitmap? = captureView(view)
    @JvmStatic fun captureListBitmap(view: ListView?): Bitmap? = captureView(view)

    /**
     * Writes the bitmap as cacheDir/images/image.png (the file the share intents hand on); false when it
     * could not.
     */
    @JvmStatic
    fun saveBitmapToCache(context: Context?, bitmap: Bitmap?): Boolean {
        if (context == null || bitmap == null) return false
        return try {
            val dir = File(context.cacheDir, "images")
            dir.mkdirs()
            FileOutputStream(File(dir, "image.png")).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        } catch (e: Exception) {
            DebugLog.log(e.toString())
            false
        }
    }

    @JvmStatic fun saveBitmap(context: Context?, bitmap: Bitmap?): Boolean = saveBitmapToCache(context, bitmap)
    @JvmStatic fun saveImage(context: Context?, bitmap: Bitmap?): Boolean = saveBitmapToCache(context, bitmap)

    /**
     * Saves the bitmap for sharing when the app may write storage; before Android 10 it asks for the
     * permission first and returns false until it is granted.
     */
    @JvmStatic
    fun checkStoragePermission(activity: Activity, bitmap: Bitmap?): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q &&
            ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 1)
            return false
        }
        return saveBitmapToCache(activity, bitmap)
    }

    @JvmStatic fun ensureStoragePermission(activity: Activity, bitmap: Bitmap?): Boolean = checkStoragePermission(activity, bitmap)
    @JvmStatic fun hasPermission(activity: Activity, bitmap: Bitmap?): Boolean = checkStoragePermission(activity, bitmap)

    /**
     * The bitmap turned a quarter to the right (a photo taken on its side).
     */
    @JvmStatic
    fun rotateBitmap(bitmap: Bitmap): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(90f)
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    @JvmStatic
    fun readFileBytes(file: File): ByteArray = file.readBytes()
}

/**
 * The current account's key (AppUtils.ca()).
 */
fun ca(): String = AppUtils.ca()

/**
 * Hides the soft keyboard of this activity.
 */
fun Activity.closeKeyboard() = AppUtils.hideKeyboard(this)
