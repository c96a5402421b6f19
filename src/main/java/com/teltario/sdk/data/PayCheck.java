/*
 * Gson-mapped payment check with a can_pay flag, an int from minor_protect and a reason string.
 * The flag stays false and the int stays 0 when their keys are missing.
 */
package com.teltario.sdk.data;

import com.google.gson.annotations.SerializedName;

public class PayCheck {
	@SerializedName("can_pay")
	private boolean canPay;

	/**
	 * The values of this int are not interpreted anywhere in this class.
	 */
	@SerializedName("minor_protect")
	private int minorProtect;

	private String reason;

	public int getMinorProtect() {
		return minorProtect;
	}

	public String getReason() {
		return reason;
	}

	public boolean isCanPay() {
		return canPay;
	}

	public void setCanPay(boolean canPay) {
		this.canPay = canPay;
	}

	public void setMinorProtect(int minorProtect) {
		this.minorProtect = minorProtect;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}
}
