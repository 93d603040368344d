/*
 * Builds and sends the fingerprint request. It collects every device value, hashes each one and
 * prefixes it with its code and one random digit, shuffles the entries and joins them. The joined
 * text is appended to the base address and queued as a Volley GET. Both listeners keep a reference
 * back to this singleton and read its callBack field when a response arrives.
 */
package cn.com.dorrario.android.function;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import cn.com.dorrario.android.config.ServerConfig;
import cn.com.dorrario.android.fingerprint.BSFingerCallBack;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public final class FingerPrintRequester {

	/**
	 * Written by requestFingerPrint and read by both listeners. A call with a null callback leaves
	 * the earlier value in place.
	 */
	BSFingerCallBack callBack;
	/**
	 * Cleared at the start of each build and refilled, so it holds only the latest signature's
	 * entries.
	 */
	private List entries = new ArrayList();
	
	private static class FingerPrintRequesterHolder {
		public static final FingerPrintRequester instance = new FingerPrintRequester();
	}

	public static FingerPrintRequester getInstance() {
		return FingerPrintRequesterHolder.instance;
	}
	
	/**
	 * Each entry is a 3-character code, 1 digit and a 16-character hash, 20 characters in all; 21
	 * entries give 420 characters. A CPU hash starting "abcd" with digit 7 becomes "0117abcd...".
	 * Entry order is random, so only the leading code identifies an entry.
	 */
	private String buildFingerPrintSignature(Context context){
		FingerPrintCollection fingerPrintCollection = FingerPrintCollection.getInstance();
		entries.clear();
		entries.add(new StringBuilder(FingerPrintHelper.codeCpuInfo).append(randomDigit()).append(FingerPrintHelper.md5(FingerPrintCollection.getCpuInfo())).toString());
		entries.add(new StringBuilder(FingerPrintHelper.codeDeviceId).append(randomDigit()).append(FingerPrintHelper.md5(FingerPrintCollection.getDeviceId(context))).toString());
		entries.add(new StringBuilder(FingerPrintHelper.codeMacAddress).append(randomDigit()).append(FingerPrintHelper.md5(FingerPrintCollection.getMacAddress(context))).toString());
		entries.add(new StringBuilder(FingerPrintHelper.codeUdid).append(randomDigit()).append(FingerPrintHelper.md5(FingerPrintCollection.getUdid(context))).toString());
		entries.add(new StringBuilder(FingerPrintHelper.codeDisplayMetrics).append(randomDigit()).append(FingerPrintHelper.md5(FingerPrintCollection.getDisplayMetrics(context))).toString());
		entries.add(new StringBuilder(FingerPrintHelper.codeOsVersion).append(randomDigit()).append(FingerPrintHelper.md5(FingerPrintCollection.getOsVersion())).toString());
		entries.add(new StringBuilder(FingerPrintHelper.codeBluetoothAddress).append(randomDigit()).append(FingerPrintHelper.md5(FingerPrintCollection.getBluetoothAddress())).toString());
		entries.add(new StringBuilder(FingerPrintHelper.codeBoard).append(randomDigit()).append(FingerPrintHelper.md5(FingerPrintCollection.getBoard())).toString());
		entries.add(new StringBuilder(FingerPrintHelper.codeBootloader).append(randomDigit()).append(FingerPrintHelper.md5(FingerPrintCollection.getBootloader())).toString());
		entries.add(new StringBuilder(FingerPrintHelper.codeBrand).append(randomDigit()).append(FingerPrintHelper.md5(FingerPrintCollection.getBrand())).toString());
		entries.add(new StringBuilder(FingerPrintHelper.codeCpuAbi).append(randomDigit()).append(FingerPrintHelper.md5(FingerPrintCollection.getCpuAbi())).toString());
		entries.add(new StringBuilder(FingerPrintHelper.codeHardware).append(randomDigit()).append(FingerPrintHelper.md5(FingerPrintCollection.getHardware())).toString());
		entries.add(new StringBuilder(FingerPrintHelper.codeManufacturer).append(randomDigit()).append(FingerPrintHelper.md5(FingerPrintCollection.getManufacturer())).toString());
		entries.add(new StringBuilder(FingerPrintHelper.codeDisplay).append(randomDigit()).append(FingerPrintHelper.md5(FingerPrintCollection.getDisplay())).toString());
		entries.add(new StringBuilder(FingerPrintHelper.codeProduct).append(randomDigit()).append(FingerPrintHelper.md5(FingerPrintCollection.getProduct())).toString());
		// The memory value becomes a decimal string before hashing. A failed read therefore hashes
		// "0" rather than yielding the placeholder.
		entries.add(new StringBuilder(FingerPrintHelper.codeTotalMemory).append(randomDigit()).append(FingerPrintHelper.md5(new StringBuilder()
																												.append(FingerPrintCollection.getTotalMemory())
																												.toString())).toString());
		entries.add(new StringBuilder(FingerPrintHelper.codeTotalStorage).append(randomDigit()).append(FingerPrintHelper.md5(new StringBuilder().append(FingerPrintCollection.getTotalStorage())
																												.toString())).toString());
		entries.add(new StringBuilder(FingerPrintHelper.codeWifiSsid).append(randomDigit()).append(FingerPrintHelper.md5(FingerPrintCollection.getWifiSsid(context))).toString());
		entries.add(new StringBuilder(FingerPrintHelper.codePackageName).append(randomDigit()).append(FingerPrintHelper.md5(FingerPrintCollection.getPackageName(context))).toString());
		entries.add(new StringBuilder(FingerPrintHelper.codeAppVersion).append(randomDigit()).append(FingerPrintHelper.md5(FingerPrintCollection.getAppVersion(context))).toString());
		
		// An emulator gets the hash of a random digit; a real device gets the placeholder, so the
		// same 20-character layout holds either way.
		if (fingerPrintCollection.isRunningOnEmulator(context)) {
			entries.add(new StringBuilder(FingerPrintHelper.codeEmulatorCpuInfo).append(randomDigit()).append(FingerPrintHelper.md5(new StringBuilder().append(randomDigit())
																													.toString())).toString());
		} else {
			entries.add(new StringBuilder(FingerPrintHelper.codeEmulatorCpuInfo).append(randomDigit()).append("0000000000000000").toString());
		}
		
		Collections.shuffle(entries);
		
		StringBuilder sb = new StringBuilder();
		for (Object string : entries) {
			sb.append(string);
		}
		
		return sb.toString();
	}
	
	/**
	 * Uniform in 0 to 9, using a new Random on every call.
	 */
	private static int randomDigit() {
		return new Random().nextInt(10);
	}

	public final void requestFingerPrint(Context context, BSFingerCallBack callBack) {
		
		// With a null context, nothing is sent, but the callback below is still stored.
		if (context == null) {
			if (FingerPrintHelper.debugEnabled) {
				Log.e("DORRARIO", "Input Error : Context is NULL");
			}
		} else {
			
			PackageManager pm = context.getPackageManager();
			int permission = pm.checkPermission("android.permission.INTERNET", context.getPackageName());
			// 0 is PackageManager.PERMISSION_GRANTED. A missing permission only produces a
			// warning, and the request is still sent.
			if (permission != 0&&FingerPrintHelper.debugEnabled) {
				Log.w("DORRARIO", "Permission <Failed> : INTERNET");
			}
			
			// A new queue is created for every call.
			RequestQueue mQueue = Volley.newRequestQueue(context);
			String url = ServerConfig.url + buildFingerPrintSignature(context);
			
			StringRequest stringReq = new StringRequest(url, new SuccessListener(this), new FailureListener(this));
			mQueue.add(stringReq);
		}
		if (callBack == null) {
			if (FingerPrintHelper.debugEnabled) {
				Log.e("DORRARIO", "Input Error : callBack is NULL");
			}
		} else {
			// Stored after the request is queued. The listeners read it only when the response is
			// delivered.
			this.callBack = callBack;
		}
	}

}
