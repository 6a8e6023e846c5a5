package ir.draritra.paymentmodule.Helper;

import android.text.TextUtils;

import ir.draritra.paymentmodule.Exceptions.NoConnectivityException;
import ir.draritra.paymentmodule.Model.responses.ResultBase;

import java.net.SocketTimeoutException;

/**
 * Turns a failed payment call into the message shown to the user: the server's own message when it
 * sent one, otherwise the module's fixed texts.
 */
public final class ErrorHelper {

    /**
     * How the call failed: ERRORCODE_200 for an HTTP success whose body reports a failure,
     * ERRORCODE_500 for an HTTP error status.
     */
    public enum ErrorType {
        ERRORCODE_200,
        ERRORCODE_500
    }

    private ErrorHelper() {
    }

    public static String fromResponse(ResultBase body, ErrorType type) {
        if (type == ErrorType.ERRORCODE_200 && body != null && !TextUtils.isEmpty(body.message)) {
            return body.message;
        }
        if (type == ErrorType.ERRORCODE_500) {
            return "خطا در سرور، لطفا دوباره تلاش کنید";
        }
        return "عملیات ناموفق بود";
    }

    public static String fromThrowable(Throwable error) {
        if (error instanceof NoConnectivityException || error instanceof SocketTimeoutException) {
            return "ارتباط با سرور برقرار نشد";
        }
        return "عملیات ناموفق بود";
    }
}
