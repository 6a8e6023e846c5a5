/*
 * Passes token, success, message, invitation code, boxed newUser, refresh token and boxed status
 * code.
 */
package callbacks;

public interface LoginCallback {
    void onResult(String token, boolean success, String message, String invitationCode, Boolean newUser, String refreshToken, Integer statusCode);
}
