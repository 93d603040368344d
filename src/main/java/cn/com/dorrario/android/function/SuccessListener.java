/*
 * Volley success handler. It cuts the fingerprint code out of the response body, stores it in
 * FingerPrintData's shared instance, then passes that instance to the requester's current
 * callback.
 */
package cn.com.dorrario.android.function;

import android.util.Log;

import com.android.volley.Response;

final class SuccessListener implements Response.Listener {
	final FingerPrintRequester requester;
	SuccessListener(FingerPrintRequester requester)
    {
        this.requester = requester;
    }

	@Override
	public final void onResponse(Object obj) {
		String result =(String)obj;
		if (FingerPrintHelper.debugEnabled) {
			Log.d("DORRARIO", "FingerPrint Analysis <Success>");
		}
		String begin = "(";
		int indexbegin = result.indexOf(begin);
		String end = ")";
		int indexend = result.length() - end.length();

		// Keeps the text from two characters after the first '(' up to two before the end. For
		// cb("XYZ"), 9 characters long, '(' is at 2 and the end index is 8, so substring(4, 7)
		// gives XYZ.
		String fingerPrintCode = result.substring(indexbegin + 2,indexend - 1);
		FingerPrintData.getInstance().setFingerPrint(fingerPrintCode);
		
		if (requester.callBack != null) {
			requester.callBack.onSuccess(FingerPrintData.getInstance());
		}
		
	}

}
