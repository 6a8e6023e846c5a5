/*
 * Classifies scanned text and opens the matching screen. handleContent runs its checks in a fixed
 * order, and the first match wins. Because the branches are exclusive, order matters: an account
 * ID is tried before a secret seed, and JSON is tried before a seed or phrase. Most checks just
 * test whether an SDK or JSON parser throws on the text. Each call resets lastContent, which is
 * set again only when the final hex-decoding check succeeds.
 */
package io.calrerex.messenger.helpers

import android.app.Activity
import encoding.HexEncoder
import json.JsonRequestBody
import io.calrerex.messenger.activities.AddressManagerActivity
import io.calrerex.messenger.activities.RecoverAccountActivity
import io.calrerex.messenger.activities.dapps.DAppsActivity
import org.calrerex.sdk.KeyPair

class ScanInputRouter {


    companion object {

        /**
         * Holds the UTF-8 text from the last successful hex decode, or null.
         */
        private var lastContent: String? = null

        fun setLastContent(content: String?) {
            lastContent = content;
        }


        /**
         * Decodes with HexEncoder, not a Base64 decoder. On success, it stores the decoded bytes
         * as UTF-8 text in lastContent as a side effect.
         */
        private fun isBase64Text(content: String): Boolean {
            try {
                val binaryContent = HexEncoder.decode(content)

                setLastContent(String(binaryContent, Charsets.UTF_8))
                return true;
            } catch (e: Exception) {
                return false;
            }
        }


        private fun isMnemonicPhrase(content: String): Boolean {
            val words = content.split(" ")
            // Only exactly 12 or 24 space-separated pieces count, so a double space or a trailing
            // space breaks detection.
            return words.size == 12 || words.size == 24
        }

        private fun isSecretSeed(content: String): Boolean {
            try {
                // The text counts as a seed only if KeyPair.fromSecretSeed accepts it without
                // throwing.
                KeyPair.fromSecretSeed(content)
                return true
            } catch (ignoredException: Exception) {
                return false;
            }

        }

        private fun isJsonPayload(content: String): Boolean {
            try {
                JsonRequestBody(content)
                return true
            } catch (e: Exception) {
                return false;
            }
        }

        private fun isAccountId(accountId: String): Boolean {
            try {
                KeyPair.fromAccountId(accountId);
                return true
            } catch (e: Exception) {
            }

            return false;
        }

        fun handleContent(content: String, activity: Activity) {
            // Clearing first makes lastContent reflect only this scan. It stays null unless the
            // last branch matches.
            setLastContent(null)
            val sample = content;

            if (isAccountId(sample)) {
                DebugLog.log("-4");
                activity.startActivity(AddressManagerActivity.newQrIntent(activity, sample))

            } else if (sample.startsWith("rapsa://")) {
                DebugLog.log("-3");
                activity.startActivity(AddressManagerActivity.newQrIntent(activity, sample))

            } else if (isJsonPayload(sample)) {
                DebugLog.log("-2");
                // The text is parsed a second time here to read its keys, having already parsed
                // once in isJsonPayload.
                val jsonRequestBody = JsonRequestBody(sample)
                // Valid JSON lacking either key starts nothing, and it is not tried against the
                // later checks.
                if ((jsonRequestBody.has("destination") && jsonRequestBody.has("code"))) {
                    activity.startActivity(AddressManagerActivity.newQrIntent(activity, sample))
                }
            } else if (isSecretSeed(sample)) {
                DebugLog.log("2");
                activity.startActivity(RecoverAccountActivity.createRecoverIntent(activity, sample, false))

            } else if (sample.startsWith("wc-")) {
                DebugLog.log("0");
                activity.startActivity(DAppsActivity.newQrIntent(activity, sample))

            } else if (isMnemonicPhrase(sample)) {
                DebugLog.log("1");
                activity.startActivity(RecoverAccountActivity.createRecoverIntent(activity, sample, true))

            } else if (isBase64Text(sample)) {
                DebugLog.log("-1");
            }
        }
    }
}
