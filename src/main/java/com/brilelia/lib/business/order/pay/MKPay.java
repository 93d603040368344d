/*
 * Launches a payment in one of four channel SDKs and maps pay type ids to display labels. Every
 * method is static and keeps no state, so callers first get the channel params from a payment
 * reply and then call the method that matches the chosen type. Only aliPay reports back itself,
 * through its listener. The other channels deliver their outcome to the calling activity or to the
 * WeChat entry activity, so the caller must handle those callbacks. PAY_TYPE_BALANCE has a label
 * but no launch method here.
 */
package com.brilelia.lib.business.order.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.IntDef;

import com.alipay.sdk.app.PayTask;
import com.brilelia.lib.foundation.alipay.PayResult;
import com.brilelia.lib.utils.JSONUtil;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import cn.sumpay.sumpay.plugin.activity.SumpayPaymentActivity;

/**
 * Starts a payment in a channel's SDK with the params of a payment reply (MKPaymentResponse).
 * Alipay answers through a PayServiceListener; WeChat through the app's wxapi.WXPayEntryActivity;
 * UnionPay through the activity's onActivityResult (request code 10, extra "pay_result"); Sumpay
 * through onActivityResult (request code 37753, the result code).
 */
public class MKPay {

	/**
	 * The ids are not contiguous (1, 2, 3, 7, 9), so nothing may index an array by pay type.
	 */
	public static final int PAY_TYPE_ALIPAY = 1;
	public static final int PAY_TYPE_WEIXIN = 2;
	public static final int PAY_TYPE_UNIONPAY = 3;
	public static final int PAY_TYPE_SUMPAY = 7;
	public static final int PAY_TYPE_BALANCE = 9;

	/** The pay type (payment id) values. */
	@IntDef({PAY_TYPE_ALIPAY, PAY_TYPE_WEIXIN, PAY_TYPE_UNIONPAY, PAY_TYPE_SUMPAY, PAY_TYPE_BALANCE})
	@Retention(RetentionPolicy.SOURCE)
	public @interface MKPayTypeDef {
	}

	/**
	 * Used only by aliPay; both methods run on the main thread and receive the parsed Alipay
	 * result.
	 */
	public interface PayServiceListener {
		void onSuccess(PayResult payResult);

		void onFail(PayResult payResult);
	}

	/**
	 * Hands the signed order string to Alipay on a background thread (the SDK blocks), then
	 * reports on the main thread: onSuccess for resultStatus 9000, onFail otherwise.
	 */
	public static void aliPay(final Activity activity, final String orderInfo, final PayServiceListener listener) {
		// Bound to the main looper, so the listener runs on the UI thread even though the SDK call
		// runs on the worker thread.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Blocks this worker thread until the Alipay flow returns its raw result string,
				// which PayResult then parses into its fields.
				String rawResult = new PayTask(activity).pay(orderInfo, true);
				final PayResult payResult = new PayResult(rawResult);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The constant comes first in equals, so a null resultStatus goes to
						// onFail instead of throwing.
						if (PayResult.STATUS_SUCCESS.equals(payResult.getResultStatus())) {
							listener.onSuccess(payResult);
						} else {
							listener.onFail(payResult);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Sends a WeChat Pay request; WeChat answers through the app's wxapi.WXPayEntryActivity.
	 */
	public static void weixinPay(Activity activity, MKPaymentResponse.Params params, String wxAppId) {
		// Each call creates and registers a new IWXAPI; no instance is kept between payments.
		IWXAPI api = WXAPIFactory.createWXAPI(activity, wxAppId);
		api.registerApp(wxAppId);
		PayReq req = new PayReq();
		// Every PayReq field is copied unchanged from the payment params.
		req.appId = params.getAppid();
		req.partnerId = params.getPartnerid();
		req.prepayId = params.getPrepayid();
		req.packageValue = params.getPackageValue();
		req.nonceStr = params.getNoncestr();
		req.timeStamp = params.getTimestamp();
		req.sign = params.getSign();
		api.sendReq(req);
	}

	/**
	 * Starts the UnionPay plugin with the transaction number; mode "00" is the production
	 * environment. The result comes to the activity's onActivityResult with request code 10.
	 */
	public static void unionPay(Activity activity, String tn, String mode) {
		UPPayAssistEx.startPay(activity, null, null, tn, mode);
	}

	/**
	 * Starts the Sumpay plugin with the payment params (as JSON); the result comes to the
	 * activity's onActivityResult with request code 37753.
	 */
	public static void sumPay(Activity activity, MKPaymentResponse.Params params) {
		Intent intent = new Intent(activity, SumpayPaymentActivity.class);
		intent.putExtra(SumpayPaymentActivity.EXTRA_ORDER_INFO, JSONUtil.objectToJson(params));
		// Uses the plugin's own REQUEST_CODE, so onActivityResult can tell the Sumpay result apart
		// from other results.
		activity.startActivityForResult(intent, SumpayPaymentActivity.REQUEST_CODE);
	}

	/**
	 * The name shown for a pay type; "" for an unknown one.
	 */
	public static String getPayName(@MKPayTypeDef int payType) {
		// MKPayTypeDef is checked only at build time, so any int can still arrive; for example, 4
		// falls to default.
		switch (payType) {
			case PAY_TYPE_ALIPAY:
				return "支付宝支付";
			case PAY_TYPE_WEIXIN:
				return "微信支付";
			case PAY_TYPE_UNIONPAY:
				return "银联支付";
			case PAY_TYPE_SUMPAY:
				return "统统付";
			case PAY_TYPE_BALANCE:
				return "余额支付";
			default:
				return "";
		}
	}
}
