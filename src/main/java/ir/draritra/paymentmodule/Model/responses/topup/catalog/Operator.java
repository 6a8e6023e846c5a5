/*
 * One top-up catalog operator: its name, numeric code and list of service categories.
 */
package ir.draritra.paymentmodule.Model.responses.topup.catalog;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public final class Operator {
	/**
	 * Package-private, so OperatorsResponse in this package can copy it into a TopupItem.
	 */
	@SerializedName("Name")
	String name;
	@SerializedName("OperatorCode")
	public int operatorCode;
	@SerializedName("ServiceCategories")
	public ArrayList<ServiceCategory> serviceCategories;
}
