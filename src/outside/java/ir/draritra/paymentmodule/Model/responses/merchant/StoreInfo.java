package ir.draritra.paymentmodule.Model.responses.merchant;

import annotation.SerialName;

public final class StoreInfo {
	/**
	 * Reads false if never set.
	 */
	@SerialName(name = "IsValid")
	public boolean isValid;
	@SerialName(name = "StoreName")
	public String storeName;
	@SerialName(name = "StoreLogo")
	public String storeLogo;
}
