/*
 * One category of an operator's services, with its code and name; OperatorsResponse reads only the
 * services list of the first category.
 */
package ir.draritra.paymentmodule.Model.responses.topup.catalog;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public final class ServiceCategory {
	@SerializedName("Services")
	public ArrayList<TopupService> services;
	@SerializedName("ServiceCategoryCode")
	private int serviceCategoryCode;
	@SerializedName("ServiceCategoryName")
	private String serviceCategoryName;
}
