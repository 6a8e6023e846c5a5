/*
 * Passes success, the InquiryData result and a message together.
 */
package callbacks;

import io.calrerex.messenger.models.inquiry.InquiryData;

public interface InquiryCallback {
    void onResult(boolean success, InquiryData data, String message);
}
