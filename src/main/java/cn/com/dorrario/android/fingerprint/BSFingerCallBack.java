/*
 * Callback that receives either the fingerprint data object on success or a message on failure.
 */
package cn.com.dorrario.android.fingerprint;

import cn.com.dorrario.android.function.FingerPrintData;

public interface BSFingerCallBack {

	void onSuccess(FingerPrintData fingerPrintData);

	void onFailed(String message);

}
