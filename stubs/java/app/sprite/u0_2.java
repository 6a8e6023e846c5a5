// Stands in for app.sprite.u0_2, the PDF signing library's signing-time holder (served nowhere): the time that
// DocumentSigner.sign writes into the signature dictionary (/M).
package app.sprite;

import java.util.Calendar;

public class u0_2 {

    private final Calendar time;

    public u0_2(Calendar time) {
        this.time = time;
    }

    public Calendar time() {
        return time;
    }
}
