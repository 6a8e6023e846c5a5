/*
 * Callback receiving tokens, an ok flag, error text, an invitation code, and newUser and
 * statusCode, both boxed and possibly null.
 */
package rb;

public interface VerifyDeviceCallback {
    void onResult(String token, boolean isOk, String errorText, String invitationCode, Boolean newUser,
                      String refreshToken, Integer statusCode);
}
