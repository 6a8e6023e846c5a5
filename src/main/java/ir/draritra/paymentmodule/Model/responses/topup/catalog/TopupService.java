/*
 * One top-up service as Gson reads it: name, code, amount limits, fixed-amount flag, duration
 * details, enabled flag and VAT.
 */
package ir.draritra.paymentmodule.Model.responses.topup.catalog;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public final class TopupService implements Serializable {
	/**
	 * A boxed Long, so a missing key stays null rather than 0; the same holds for maxAmount and
	 * minAmount below.
	 */
	@SerializedName("Amount")
	public Long amount;
	@SerializedName("DurationCode")
	int durationCode;
	@SerializedName("DurationId")
	int durationId;
	@SerializedName("DurationTitle")
	String durationTitle;
	@SerializedName("Enabled")
	private boolean enabled;
	@SerializedName("IsFixedAmount")
	public boolean isFixedAmount;
	@SerializedName("MaxAmount")
	public Long maxAmount;
	@SerializedName("MinAmount")
	public Long minAmount;
	@SerializedName("ServiceCode")
	public int serviceCode;
	@SerializedName("ServiceName")
	public String serviceName;
	@SerializedName("Vat")
	public double vat;
}
