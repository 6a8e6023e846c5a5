/*
 * A plain holder with no checks: the screen fills it through setters and reads it back through
 * getters. Any field that has not been set stays null.
 */
package io.calrerex.messenger.models;

/**
 * The user's profile as the KYC edit screen loads and submits it.
 */
public class KYCTo {

    private String calrerexId;
    private String firstname;
    private String lastname;
    /**
     * Kept as text, so leading zeros in the code survive, which a numeric type would drop.
     */
    private String nationalCode;
    /**
     * Kept as text for the same reason, so a leading zero or plus sign is preserved.
     */
    private String mobileNumber;
    private String email;
    private String accountID;
    /**
     * The KYC level as the server's string; this class sets no range or meaning for it.
     */
    private String kycLevel;

    public String getCalrerexId() {
        return calrerexId;
    }

    public void setCalrerexId(String calrerexId) {
        this.calrerexId = calrerexId;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getNationalCode() {
        return nationalCode;
    }

    public void setNationalCode(String nationalCode) {
        this.nationalCode = nationalCode;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setAccountID(String accountID) {
        this.accountID = accountID;
    }

    public void setKycLevel(String kycLevel) {
        this.kycLevel = kycLevel;
    }
}
