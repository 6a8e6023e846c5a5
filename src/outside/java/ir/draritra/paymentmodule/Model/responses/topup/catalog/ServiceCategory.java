package ir.draritra.paymentmodule.Model.responses.topup.catalog;

import java.util.ArrayList;

import annotation.SerialName;

/**
 * Only services is read by OperatorsResponse.toTopupItems. The code and name fields are private.
 */
public final class ServiceCategory {
	@SerialName(name = "Services")
	public ArrayList<TopupService> services;
	@SerialName(name = "ServiceCategoryCode")
	private int serviceCategoryCode;
	@SerialName(name = "ServiceCategoryName")
	private String serviceCategoryName;
}
