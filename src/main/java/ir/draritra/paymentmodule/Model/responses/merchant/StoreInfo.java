/*
 * Store details from merchant verification: a validity flag, the store name and a logo value.
 */
package ir.draritra.paymentmodule.Model.responses.merchant;

import com.google.gson.annotations.SerializedName;

public final class StoreInfo {
	@SerializedName("IsValid")
	public boolean isValid;
	@SerializedName("StoreName")
	public String storeName;
	@SerializedName("StoreLogo")
	public String storeLogo;
}
