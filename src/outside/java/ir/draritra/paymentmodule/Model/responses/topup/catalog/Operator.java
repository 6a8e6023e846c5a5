package ir.draritra.paymentmodule.Model.responses.topup.catalog;

import java.util.ArrayList;

import annotation.SerialName;

public final class Operator {
	/**
	 * Package-private, read by OperatorsResponse in the same package.
	 */
	@SerialName(name = "Name")
	String name;
	@SerialName(name = "OperatorCode")
	public int operatorCode;
	@SerialName(name = "ServiceCategories")
	public ArrayList<ServiceCategory> serviceCategories;
}
