/*
 * Passes success, a message, a JSONArray of invites and an int quota.
 */
package callbacks;

import org.json.JSONArray;

public interface InvitationCallback {
    void onResult(boolean success, String message, JSONArray invites, int quota);
}
