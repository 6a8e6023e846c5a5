package ir.draritra.paymentmodule.Model.responses.topup;

import annotation.SerialName;

import ir.draritra.paymentmodule.Model.ChargeItem;
import ir.draritra.paymentmodule.Model.responses.BaseResponse;

import java.util.List;

public final class TopupCatalogResponse extends BaseResponse {
	/**
	 * Keep the key spelled "Cataloges". The field is named catalogs.
	 */
	@SerialName(name = "Cataloges")
	public List<ChargeItem> catalogs;
}
