/*
 * Models the payment call reply, filled from JSON by field name; MKPay reads Params to start the
 * chosen channel. Data pairs the amount with a single Params object, and the fields that belong to
 * the other channels stay null.
 */
package com.brilelia.lib.business.order.pay;

import com.brilelia.lib.business.base.MKBaseResponse;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Reply of the payment call: the amount to pay (fen) and the parameters the chosen channel's SDK
 * takes. Which of the params are set depends on the channel: param for Alipay, tn for UnionPay,
 * the WeChat pay request fields for WeChat.
 */
public class MKPaymentResponse extends MKBaseResponse {

	private Data data;

	@Override
	public Data getData() {
		return data;
	}

	public static class Data {
		/**
		 * A long count of fen; for example, 1999 means 19.99.
		 */
		private long pay_amount;
		private Params params;

		public long getPay_amount() {
			return pay_amount;
		}

		public Params getParams() {
			return params;
		}
	}

	/**
	 * Serializable, so it can be written to a Bundle or an Intent extra; MKPay.sumPay also turns
	 * the whole object into JSON.
	 */
	public static class Params implements Serializable {
		/** Alipay: the signed order string. */
		private String param;
		/** UnionPay: the transaction number. */
		private String tn;
		/** WeChat pay request fields. */
		private String appid;
		private String partnerid;
		private String prepayid;
		/**
		 * package is a Java keyword, so the JSON key package is mapped onto packageValue; dropping
		 * this annotation would leave the field empty.
		 */
		@SerializedName("package")
		private String packageValue;
		private String noncestr;
		/**
		 * Kept as a String because PayReq.timeStamp takes a String.
		 */
		private String timestamp;
		private String sign;

		public String getParam() {
			return param;
		}

		public String getTn() {
			return tn;
		}

		public String getAppid() {
			return appid;
		}

		public String getPartnerid() {
			return partnerid;
		}

		public String getPrepayid() {
			return prepayid;
		}

		public String getPackageValue() {
			return packageValue;
		}

		public String getNoncestr() {
			return noncestr;
		}

		public String getTimestamp() {
			return timestamp;
		}

		public String getSign() {
			return sign;
		}
	}
}
