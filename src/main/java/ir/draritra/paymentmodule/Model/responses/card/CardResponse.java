/*
 * Adds no fields; it maps replies that hold only the base error code and messages.
 */
package ir.draritra.paymentmodule.Model.responses.card;

import ir.draritra.paymentmodule.Model.responses.BaseResponse;

public final class CardResponse extends BaseResponse {}
