/*
 * Splits the raw pay result on semicolons and keeps the text between "resultStatus={" and the
 * closing brace. Callers compare getResultStatus with STATUS_SUCCESS.
 */
package com.brilelia.lib.foundation.alipay;

import android.text.TextUtils;

/**
 * The result string the Alipay SDK's PayTask.pay returns, e.g.
 * "resultStatus={9000};memo={...};result={...}". resultStatus 9000 means paid.
 */
public class PayResult {

	/** resultStatus of a completed payment. */
	public static final String STATUS_SUCCESS = "9000";

	private String resultStatus;

	public PayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		for (String part : rawResult.split(";")) {
			String prefix = "resultStatus={";
			if (part.startsWith(prefix) && part.endsWith("}")) {
				// For "resultStatus={9000}" this gives "9000". A later matching part overwrites an
				// earlier one, and with empty input or no match the field stays null.
				resultStatus = part.substring(prefix.length(), part.length() - 1);
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}
}
