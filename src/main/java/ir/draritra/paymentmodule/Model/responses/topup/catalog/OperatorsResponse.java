/*
 * Turns the operator catalog that Gson reads into TopupItem values for the rest of the module.
 * toTopupItems walks each operator and copies its name and code. It then turns the services of the
 * operator's first category into TopupServiceItem entries. Any exception during the walk discards
 * the partial work and returns an empty list.
 */
package ir.draritra.paymentmodule.Model.responses.topup.catalog;

import ir.draritra.paymentmodule.Model.TopupItem;
import ir.draritra.paymentmodule.Model.TopupItem.TopupServiceItem;
import ir.draritra.paymentmodule.Model.responses.BaseResponse;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public final class OperatorsResponse extends BaseResponse {
	@SerializedName("Operators")
	public ArrayList<Operator> operators;

	// convert operators as TopupItem objects
	public final ArrayList<TopupItem> toTopupItems() {
		ArrayList<TopupItem> topupItems = new ArrayList<>();
		try {
			// A null operators list gives the empty result.
			if (operators == null) {
				return topupItems;
			}
			for (Operator operator : operators) {
				TopupItem topupItem = new TopupItem();
				topupItem.setProviderName(operator.name);
				// The int code is stored as text, so 11 becomes "11".
				topupItem.setProviderId(String.valueOf(operator.operatorCode));
				ArrayList<TopupServiceItem> topupServiceItems = new ArrayList<>();
				// Only the first service category is read. An operator with a missing or empty
				// category list is skipped.
				if (operator.serviceCategories == null || operator.serviceCategories.isEmpty()) {
					continue;
				}
				// If this first category has a null services list, the loop throws here, and the
				// catch empties the whole result.
				for (TopupService topupService : operator.serviceCategories.get(0).services) {
					topupServiceItems.add(new TopupServiceItem(
							topupService.serviceName,
							topupService.serviceCode,
							topupService.minAmount,
							topupService.maxAmount,
							topupService.amount,
							topupService.isFixedAmount,
							topupService.durationTitle,
							topupService.durationCode,
							topupService.durationId
					));
				}
				topupItem.setTopupItems(topupServiceItems);
				topupItems.add(topupItem);
			}
		} catch (Exception e) {
			// Drops the items built before the failure, so one bad entry, such as a null operator,
			// gives callers an empty list instead of a partial one.
			topupItems = new ArrayList<>();
		}
		return topupItems;
	}

}
