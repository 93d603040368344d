/*
 * Holds the single FingerPrintCollection instance, created when this class first loads.
 */
package cn.com.dorrario.android.function;

final class FingerPrintCollectionHolder {
	
	public static final FingerPrintCollection instance = new FingerPrintCollection();

}
