/*
 * Process-wide singleton holding one fingerprint string; getInstance always returns the same
 * object, so a set is seen by every reader, and the value is null until set.
 */
package cn.com.dorrario.android.function;

public final class FingerPrintData {

	private static final FingerPrintData instance = new FingerPrintData();

	private String fingerPrint;

	public static FingerPrintData getInstance() {
		return instance;
	}

	public String getFingerPrint() {
		return fingerPrint;
	}

	public void setFingerPrint(String fingerPrint) {
		this.fingerPrint = fingerPrint;
	}

}
