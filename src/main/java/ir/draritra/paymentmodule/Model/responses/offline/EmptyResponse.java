/*
 * A Serializable type with no fields, so Gson fills nothing into it.
 */
package ir.draritra.paymentmodule.Model.responses.offline;

import java.io.Serializable;

public final class EmptyResponse implements Serializable {

}
