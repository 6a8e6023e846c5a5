/*
 * Maps one refund record from JSON onto fields with Gson, each bound to its snake_case key by
 * @SerializedName, and exposes them through plain getters and setters with no checks or
 * conversion. Every amount, rate, fee and sum is kept as a String, so any parsing or arithmetic
 * happens in the code that reads it. The creation time is nested as a CreatedAt object from this
 * same package.
 */
package io.calrerex.messenger.models.refundEffects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RefundItem {

    @SerializedName("address")
    @Expose
    private String address;
    @SerializedName("refund_address")
    @Expose
    private String refundAddress;
    @SerializedName("iban")
    @Expose
    private String iban;
    /**
     * Stored as text: Gson reads either a JSON string or a JSON number into this field, so a value
     * like 12.50 keeps its digits as written.
     */
    @SerializedName("refund_rate")
    @Expose
    private String refundRate;
    @SerializedName("refund_amount")
    @Expose
    private String refundAmount;
    @SerializedName("refund_fee")
    @Expose
    private String refundFee;
    @SerializedName("refund_sum")
    @Expose
    private String refundSum;
    @SerializedName("refund_hash")
    @Expose
    private String refundHash;
    @SerializedName("sum_amount")
    @Expose
    private String sumAmount;
    @SerializedName("sum_package")
    @Expose
    private String sumPackage;
    @SerializedName("code")
    @Expose
    private String code;
    @SerializedName("tracking_code")
    @Expose
    private String trackingCode;
    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("status")
    @Expose
    private String status;
    /**
     * Expects a nested object; a created_at sent as a plain string makes Gson fail on this record.
     */
    @SerializedName("created_at")
    @Expose
    private CreatedAt createdAt;

    /**
     * Getters return the stored values as they are; any key absent from the JSON comes back null.
     */
    public String getAddress() {
        return address;
    }

    public String getRefundAddress() {
        return refundAddress;
    }

    public String getIban() {
        return iban;
    }

    public String getRefundRate() {
        return refundRate;
    }

    public String getRefundAmount() {
        return refundAmount;
    }

    public String getRefundFee() {
        return refundFee;
    }

    public String getRefundSum() {
        return refundSum;
    }

    public String getRefundHash() {
        return refundHash;
    }

    public String getSumAmount() {
        return sumAmount;
    }

    public String getSumPackage() {
        return sumPackage;
    }

    public String getCode() {
        return code;
    }

    public String getTrackingCode() {
        return trackingCode;
    }

    public String getType() {
        return type;
    }

    public String getStatus() {
        return status;
    }

    public CreatedAt getCreatedAt() {
        return createdAt;
    }

    /**
     * Setters store the argument without validation, so null or empty strings are kept as given.
     */
    public void setAddress(String address) {
        this.address = address;
    }

    public void setRefundAddress(String refundAddress) {
        this.refundAddress = refundAddress;
    }

    public void setIban(String iban) {
        this.iban = iban;
    }

    public void setRefundRate(String refundRate) {
        this.refundRate = refundRate;
    }

    public void setRefundAmount(String refundAmount) {
        this.refundAmount = refundAmount;
    }

    public void setRefundFee(String refundFee) {
        this.refundFee = refundFee;
    }

    public void setRefundSum(String refundSum) {
        this.refundSum = refundSum;
    }

    public void setRefundHash(String refundHash) {
        this.refundHash = refundHash;
    }

    public void setSumAmount(String sumAmount) {
        this.sumAmount = sumAmount;
    }

    public void setSumPackage(String sumPackage) {
        this.sumPackage = sumPackage;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setTrackingCode(String trackingCode) {
        this.trackingCode = trackingCode;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setCreatedAt(CreatedAt createdAt) {
        this.createdAt = createdAt;
    }

}
