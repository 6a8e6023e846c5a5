/*
 * Declares the client's network calls. Each request method takes its inputs and a callback that is
 * handed the outcome. The callback comes first in the path-payment and pending-notification calls
 * and last in the rest, so callers must follow each signature. logRequestError records a Volley
 * failure under the name of the client method that made the request.
 */
package api;

import callbacks.FederationCallback;
import callbacks.MerchantSubmitCallback;
import callbacks.OcspCallback;
import com.android.volley.VolleyError;
import io.calrerex.messenger.models.pathpayment.GetPathCallback;
import io.calrerex.messenger.models.pathpayment.PathPReceivingTokenCallback;
import io.calrerex.messenger.models.pathpayment.PathPSendingTokenCallback;
import org.json.JSONObject;
import pki.contract.SubmitContractDetail;

/**
 * The service interface of app.network.WalletApiClient: the calls it marks as overrides, and the
 * replay of a failed command (handleCommand) or its fatal end (handleCommandError).
 */
public interface ApiService {
    void checkOcspStatus(String certificate, String issuer, String signature, String dn, OcspCallback callback);

    void getPathPaymentReceivingToken(PathPReceivingTokenCallback pathPReceivingTokenCallback, String base);

    /**
     * apiClientMethodName ties the logged VolleyError to the method whose request failed, so one
     * log can serve every call.
     */
    void logRequestError(VolleyError error, String apiClientMethodName);

    void checkPendingNotifications(ResponseCallback responseCallback, String locale);

    void getPathPaymentSendingToken(PathPSendingTokenCallback pathPSendingTokenCallback);

    void submitContractDetails(SubmitContractDetail dataModel, SubmitContractCallback contractCallback);

    void checkStellarId(String stellarIdW, FederationCallback callback);

    void getPaymentPath(GetPathCallback pathCallback, String base, String counter);

    void editMerchant(JSONObject requestBody, MerchantSubmitCallback merchantSubmitCallback);

    void checkUserName(String userNameW, KycCallback cb);

    void handleCommand(String command);

    void handleCommandError(String command);
}
