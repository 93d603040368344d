/*
 * Public entry point for fingerprinting. getFingerPrint first reloads the server base address from
 * the bundled network.properties resource, then passes the context and callback to the shared
 * requester, which sends the request asynchronously. showLog sets the shared debug flag that the
 * requester and both response listeners read before logging.
 */
package cn.com.dorrario.android.fingerprint;

import android.content.Context;

import cn.com.dorrario.android.config.ServerConfig;
import cn.com.dorrario.android.function.FingerPrintHelper;
import cn.com.dorrario.android.function.FingerPrintRequester;

import java.io.InputStream;
import java.util.Properties;

public class FRMS {

	public static FRMS getInstance() {
		return FRMSHolder.instance;
	}

	private void init(BSFingerCallBack callBack) {
		try {
			Properties prop = new Properties();
			InputStream in = getClass().getResourceAsStream("/network.properties");
			prop.load(in);
			// If the key is absent, getProperty returns null and the base address becomes null.
			ServerConfig.url = prop.getProperty("url1");
			in.close();
		} catch (Exception e) {
			// A failed load only reports through onFailed. getFingerPrint still goes on to send
			// the request with whatever base address is already set.
			if (callBack != null) {
				callBack.onFailed("Load Network Properties Error.Ir");
			}
		}
	}
	
	public void showLog(boolean withLog){
		FingerPrintHelper.debugEnabled = withLog;
	}
	
	public void getFingerPrint(final Context context, final BSFingerCallBack callBack){
		init(callBack);
		FingerPrintRequester.getInstance().requestFingerPrint(context, callBack);
	}

}
