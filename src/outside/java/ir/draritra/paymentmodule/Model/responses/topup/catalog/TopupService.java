package ir.draritra.paymentmodule.Model.responses.topup.catalog;

import java.io.Serializable;

import annotation.SerialName;

public final class TopupService implements Serializable {
	/**
	 * Boxed Long values, so they are null rather than 0 when never set, unlike the int codes
	 * below.
	 */
	@SerialName(name = "Amount")
	public Long amount;
	/**
	 * Package-private, so OperatorsResponse can read it within this package.
	 */
	@SerialName(name = "DurationCode")
	int durationCode;
	@SerialName(name = "DurationId")
	int durationId;
	@SerialName(name = "DurationTitle")
	String durationTitle;
	@SerialName(name = "Enabled")
	private boolean enabled;
	@SerialName(name = "IsFixedAmount")
	public boolean isFixedAmount;
	@SerialName(name = "MaxAmount")
	public Long maxAmount;
	@SerialName(name = "MinAmount")
	public Long minAmount;
	@SerialName(name = "ServiceCode")
	public int serviceCode;
	@SerialName(name = "ServiceName")
	public String serviceName;
	@SerialName(name = "Vat")
	public double vat;
}
