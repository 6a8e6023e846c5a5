/*
 * Names the string keys that the segment classes use both as Hawk storage keys and as field names
 * in their signed JSON data, and that RetriveHelper.save reads from decrypted server data, grouped
 * by the segment class that stores them.
 */
package io.calrerex.messenger.helpers.kyc_holders;

/**
 * The fields are public static and not final, so assigning one at run time changes the key used
 * for storage and for JSON everywhere it is read.
 */
public class KYC_keys {
    // federation segment
    public static String federation_name = "federation_name";
    public static String public_key = "public_key";
    public static String first_name = "first_name";
    public static String last_name = "last_name";
    public static String additional_name = "additional_name";
    public static String id_gender = "id_gender";
    public static String father_name = "father_name";
    public static String id_number = "id_number";
    /**
     * Kept apart from pass_id_expiration_date, whose value differs, so the federation and passport
     * expiration dates are stored under different keys.
     */
    public static String id_expiration_date = "id_expiration_date";
    public static String bc_cert_number = "bc_cert_number";
    public static String mobile_number = "mobile_number";
    public static String email_address = "email_address";
    public static String language_code = "language_code";
    public static String id_type = "id_type";
    public static String id_country_code = "id_country_code";

    // birth segment
    public static String bc_serial_number = "bc_serial_number";
    public static String birth_date = "birth_date";
    public static String birth_country_code = "birth_country_code";
    public static String birth_place = "birth_place";

    // address segment
    public static String address = "address";
    public static String address_country_code = "address_country_code";
    public static String state_or_province = "state_or_province";
    public static String city = "city";
    public static String postal_code = "postal_code";

    // bank segment
    public static String bank_account_number = "bank_account_number";
    public static String bank_id = "bank_id";
    public static String bank_card_number = "bank_card_number";

    // tax segment
    public static String tax_id = "tax_id";

    // stock segment
    public static String stock_id = "stock_id";

    // passport, id cards segment
    public static String passport_code = "passport_code";
    /**
     * The field name and its value differ: this data is stored and sent under
     * "passport_issue_date", not "id_issue_date".
     */
    public static String id_issue_date = "passport_issue_date";
    public static String pass_id_expiration_date = "passport_expiration_date";
    public static String id_pass_country_code = "passport_country_code";
    /**
     * The identity-card photos share this group but are stored by IdentityCardImage_Segment, not
     * Passport_Segment.
     */
    public static String id_front_photo = "id_front_photo";
    public static String id_back_photo = "id_back_photo";

    // photo segment
    public static String cert_photo_page1 = "cert_photo_page1";
    public static String cert_photo_describe = "cert_photo_describe";
    public static String passport_photo="passport_photo";
    public static String signature_photo="signature_photo";
}
