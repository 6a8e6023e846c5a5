/*
 * Provides static card-number helpers. There is a digit checksum test, a dashed display format,
 * and a lookup from a card number's first six characters to a display name and an icon drawable.
 * Names come from the given Context's string resources, and icons are drawable resource ids.
 * Numbers that are too short or have an unknown prefix get an empty name and a transparent icon
 * rather than null, so callers can always set the icon.
 */
package ir.draritra.paymentmodule.Helper;

import android.content.Context;

import ir.draritra.paymentmodule.R;
import ir.draritra.paymentmodule.Screen.CardToCard.BankInfo;

public final class CardUtils {

    /**
     * Counting 1-based positions from the left, digits at odd positions are doubled and reduced by
     * 9 when above 9, while digits at even positions are added as they are. For example "42" gives
     * 8 + 2 = 10, which is valid, and "18" gives 2 + 8 = 10, also valid. An empty string sums to 0
     * and passes. Any non-digit character throws NumberFormatException.
     */
    public static boolean isValidCardNumber(final String number) {
        int sum = 0;

        for (int i = 1; i <= number.length(); i++) {
            int digit;

            if (i % 2 == 0) {
                digit = Integer.parseInt(number.substring(i - 1, i));
            } else {
                digit = Integer.parseInt(number.substring(i - 1, i)) * 2;
                // Subtracting 9 equals adding the two digits of the doubled value, for example 7 *
                // 2 = 14 becomes 5.
                if (digit > 9) {
                    digit -= 9;
                }
            }

            sum += digit;
        }

        return sum % 10 == 0;
    }

    /**
     * Unlike the adapter's copy, the last group keeps everything from index 12 on, so longer
     * numbers keep all their trailing digits. At least 12 characters are needed, or substring
     * throws.
     */
    public static String formatCardNumber(String cardNo) {
        final StringBuilder formatted = new StringBuilder();
        formatted.append(cardNo.substring(0, 4)).append("-");
        formatted.append(cardNo.substring(4, 8)).append("-");
        formatted.append(cardNo.substring(8, 12)).append("-");
        formatted.append(cardNo.substring(12));

        return formatted.toString();
    }

    /**
     * Never returns null, and each path sets both name and icon. The context is used only to
     * resolve names for recognised prefixes.
     */
    public static BankInfo getBankInfo(String pan, Context context) {
        final BankInfo bankInfo = new BankInfo();
        // Numbers under six characters cannot be matched, so they get the same empty result as an
        // unknown prefix, without reading the context.
        if (pan.length() < 6) {
            bankInfo.name = "";
            bankInfo.icon = R.drawable.ic_transparent;
            return bankInfo;
        }

        // Only the first six characters take part in the match; the rest of the number is ignored.
        String key = pan.substring(0, 6);
        switch (key) {
            // Each recognised case follows the same pattern: a string resource for the name and a
            // matching drawable for the icon. A new prefix needs both resources.
            case "589210":
                bankInfo.name = context.getResources().getString(R.string.sepah_bank);
                bankInfo.icon = R.drawable.ic_img_bank_sapah;
                break;
            case "627961":
                bankInfo.name = context.getResources().getString(R.string.sanat_madan_bank);
                bankInfo.icon = R.drawable.ic_img_bank_sanaatomadan;
                break;
            // Several prefixes can share one result by falling through to a single assignment, as
            // these two do.
            case "627648":
            case "207177":
                bankInfo.name = context.getResources().getString(R.string.toseesaderat_bank);
                bankInfo.icon = R.drawable.ic_img_bank_toseesaderat;
                break;
            case "603770":
            case "639217":
                bankInfo.name = context.getResources().getString(R.string.keshavarzi_bank);
                bankInfo.icon = R.drawable.ic_img_bank_keshavarzi;
                break;
            case "628023":
                bankInfo.name = context.getResources().getString(R.string.maskan_bank);
                bankInfo.icon = R.drawable.ic_img_bank_maskan;
                break;
            case "627760":
                bankInfo.name = context.getResources().getString(R.string.post_bank);
                bankInfo.icon = R.drawable.ic_img_bank_post;
                break;
            case "502908":
                bankInfo.name = context.getResources().getString(R.string.tosee_bank);
                bankInfo.icon = R.drawable.ic_img_bank_tosee;
                break;
            case "627381":
            case "637381":
                bankInfo.name = context.getResources().getString(R.string.ansaar_bank);
                bankInfo.icon = R.drawable.ic_img_bank_ansaar;
                break;
            // Three prefixes share this entry, so all of them return the same name and icon.
            case "622106":
            case "627884":
            case "639194":
                bankInfo.name = context.getResources().getString(R.string.parsian_bank);
                bankInfo.icon = R.drawable.ic_img_bank_parsian;
                break;
            case "589463":
                bankInfo.name = context.getResources().getString(R.string.refah_bank);
                bankInfo.icon = R.drawable.ic_img_bank_refah;
                break;
            case "502806":
            case "504706":
                bankInfo.name = context.getResources().getString(R.string.shahr_bank);
                bankInfo.icon = R.drawable.ic_img_bank_shahr;
                break;
            case "502938":
                bankInfo.name = context.getResources().getString(R.string.dey_bank);
                bankInfo.icon = R.drawable.ic_img_bank_dey;
                break;
            case "636949":
                bankInfo.name = context.getResources().getString(R.string.hekmatiranian_bank);
                bankInfo.icon = R.drawable.ic_img_bank_hekmatiranian;
                break;
            case "603799":
                bankInfo.name = context.getResources().getString(R.string.melli_bank);
                bankInfo.icon = R.drawable.ic_img_bank_melli;
                break;
            case "502910":
            case "627488":
                bankInfo.name = context.getResources().getString(R.string.karafarin_bank);
                bankInfo.icon = R.drawable.ic_img_bank_karafarin;
                break;
            case "505416":
                bankInfo.name = context.getResources().getString(R.string.gardeshgari_bank);
                bankInfo.icon = R.drawable.ic_img_bank_gardeshgari;
                break;
            case "603769":
                bankInfo.name = context.getResources().getString(R.string.saderat_bank);
                bankInfo.icon = R.drawable.ic_img_bank_saderat;
                break;
            case "505785":
                bankInfo.name = context.getResources().getString(R.string.iranzamin_bank);
                bankInfo.icon = R.drawable.ic_img_bank_iranzamin;
                break;
            case "585983":
            case "627353":
                bankInfo.name = context.getResources().getString(R.string.tejarat_bank);
                bankInfo.icon = R.drawable.ic_img_bank_tejarat;
                break;
            case "606256":
                bankInfo.name = context.getResources().getString(R.string.melal_bank);
                bankInfo.icon = R.drawable.ic_img_bank_melal;
                break;
            case "504172":
                bankInfo.name = context.getResources().getString(R.string.resalat_bank);
                bankInfo.icon = R.drawable.ic_img_bank_resalat;
                break;
            case "502229":
            case "639347":
                bankInfo.name = context.getResources().getString(R.string.pasargad_bank);
                bankInfo.icon = R.drawable.ic_img_bank_pasargad;
                break;
            case "639607":
                bankInfo.name = context.getResources().getString(R.string.sarmayeh_bank);
                bankInfo.icon = R.drawable.ic_img_bank_sarmayeh;
                break;
            case "639370":
                bankInfo.name = context.getResources().getString(R.string.mehreghtesad_bank);
                bankInfo.icon = R.drawable.ic_img_bank_mehreghtesad;
                break;
            case "639599":
                bankInfo.name = context.getResources().getString(R.string.ghavamin_bank);
                bankInfo.icon = R.drawable.ic_img_bank_ghavamin;
                break;
            case "606373":
                bankInfo.name = context.getResources().getString(R.string.mehriran_bank);
                bankInfo.icon = R.drawable.ic_img_bank_mehriran;
                break;
            case "621986":
                bankInfo.name = context.getResources().getString(R.string.saman_bank);
                bankInfo.icon = R.drawable.ic_img_bank_saman;
                break;
            case "639346":
                bankInfo.name = context.getResources().getString(R.string.sina_bank);
                bankInfo.icon = R.drawable.ic_img_bank_sina;
                break;
            case "636214":
                bankInfo.name = context.getResources().getString(R.string.ayandeh_bank);
                bankInfo.icon = R.drawable.ic_img_bank_ayandeh;
                break;
            case "627412":
                bankInfo.name = context.getResources().getString(R.string.en_bank);
                bankInfo.icon = R.drawable.ic_img_bank_en;
                break;
            // Like the other grouped cases, these two prefixes share a single name and icon.
            case "991975":
            case "610433":
                bankInfo.name = context.getResources().getString(R.string.mellat_bank);
                bankInfo.icon = R.drawable.ic_img_bank_mellat;
                break;
            // The default matches the short-number path exactly, so callers cannot tell an unknown
            // prefix from a short input.
            default:
                bankInfo.name = "";
                bankInfo.icon = R.drawable.ic_transparent;
        }

        return bankInfo;
    }
}
