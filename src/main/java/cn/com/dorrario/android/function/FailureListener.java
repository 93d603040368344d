/*
 * Volley error handler. It logs the error message when debugging is on, then reports the fixed
 * network error text to the requester's callback.
 */
package cn.com.dorrario.android.function;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class FailureListener implements Response.ErrorListener {

	final FingerPrintRequester requester;
	FailureListener(FingerPrintRequester requester)
    {
        this.requester = requester;
    }

	@Override
	public final void onErrorResponse(VolleyError volleyError) {
		if (FingerPrintHelper.debugEnabled) {
			Log.e("DORRARIO", "FingerPrint Analysis <Failed> : " + volleyError.getMessage());
		}
		
		// The callback is read when the error arrives, not when the listener is built, so it is
		// whichever one the latest requestFingerPrint call stored.
		if (requester.callBack != null) {
			requester.callBack.onFailed(FingerPrintHelper.networkErrorMessage);
		}
	}

}
