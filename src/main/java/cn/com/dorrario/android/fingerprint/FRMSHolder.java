/*
 * Holds the single FRMS instance, created when this class is first loaded.
 */
package cn.com.dorrario.android.fingerprint;

final class FRMSHolder {
	
	public static final FRMS instance = new FRMS();

}
