/*
 * Passes back a single Contact object.
 */
package callbacks;

import io.calrerex.messenger.models.Contact;

public interface ContactCallback {
    void callback(Contact contact);
}
