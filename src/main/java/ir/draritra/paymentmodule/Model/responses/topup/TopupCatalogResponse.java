/*
 * A list of ChargeItem entries read from the server key "Cataloges", beside the base error code
 * and messages.
 */
package ir.draritra.paymentmodule.Model.responses.topup;

import com.google.gson.annotations.SerializedName;

import ir.draritra.paymentmodule.Model.ChargeItem;
import ir.draritra.paymentmodule.Model.responses.BaseResponse;

import java.util.List;

public final class TopupCatalogResponse extends BaseResponse {
	@SerializedName("Cataloges")
	public List<ChargeItem> catalogs;
}
