/*
 * Gson model of one bank record. It maps snake_case JSON keys to camelCase fields through
 * @SerializedName, with plain getters and setters and no logic.
 */
package io.calrerex.messenger.helpers.kyc_holders;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Datum {

        /**
         * Boxed Integer, so a missing or null bank_id stays null instead of 0; unboxing that null
         * into an int throws NullPointerException.
         */
        @SerializedName("bank_id")
        @Expose
        private Integer bankId;
        @SerializedName("bank_code")
        @Expose
        private String bankCode;
        /**
         * Typed as String; if the JSON sends bank_type_id or country_id as a number, Gson's String
         * adapter reads it as text.
         */
        @SerializedName("bank_type_id")
        @Expose
        private String bankTypeId;
        @SerializedName("bank_name_en")
        @Expose
        private String bankNameEn;
        @SerializedName("bank_name_fa")
        @Expose
        private String bankNameFa;
        @SerializedName("country_id")
        @Expose
        private String countryId;
        /**
         * These Object fields receive whatever generic value Gson builds from the JSON: a String,
         * a Double for numbers, a Boolean, a map or list for nested values, or null.
         */
        @SerializedName("datetime")
        @Expose
        private Object datetime;
        @SerializedName("info")
        @Expose
        private Object info;
        @SerializedName("ex1")
        @Expose
        private Object ex1;
        @SerializedName("ex2")
        @Expose
        private Object ex2;
        @SerializedName("ex3")
        @Expose
        private Object ex3;

        public Integer getBankId() {
            return bankId;
        }

        public void setBankId(Integer bankId) {
            this.bankId = bankId;
        }

        public String getBankCode() {
            return bankCode;
        }

        public void setBankCode(String bankCode) {
            this.bankCode = bankCode;
        }

        public String getBankTypeId() {
            return bankTypeId;
        }

        public void setBankTypeId(String bankTypeId) {
            this.bankTypeId = bankTypeId;
        }

        public String getBankNameEn() {
            return bankNameEn;
        }

        public void setBankNameEn(String bankNameEn) {
            this.bankNameEn = bankNameEn;
        }

        public String getBankNameFa() {
            return bankNameFa;
        }

        public void setBankNameFa(String bankNameFa) {
            this.bankNameFa = bankNameFa;
        }

        public String getCountryId() {
            return countryId;
        }

        public void setCountryId(String countryId) {
            this.countryId = countryId;
        }

        public Object getDatetime() {
            return datetime;
        }

        public void setDatetime(Object datetime) {
            this.datetime = datetime;
        }

        public Object getInfo() {
            return info;
        }

        public void setInfo(Object info) {
            this.info = info;
        }

        public Object getEx1() {
            return ex1;
        }

        public void setEx1(Object ex1) {
            this.ex1 = ex1;
        }

        public Object getEx2() {
            return ex2;
        }

        public void setEx2(Object ex2) {
            this.ex2 = ex2;
        }

        public Object getEx3() {
            return ex3;
        }

        public void setEx3(Object ex3) {
            this.ex3 = ex3;
        }

}
