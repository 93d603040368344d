/*
 * Shared state for the fingerprint request. It holds the debug flag, the error texts passed to
 * callbacks, the three-character code that prefixes each entry, and md5, which turns every
 * collected value into a fixed sixteen-character token.
 */
package cn.com.dorrario.android.function;

import java.security.MessageDigest;

public final class FingerPrintHelper {
	
	public static boolean debugEnabled =  false;
	/**
	 * Lowercase hex digits, indexed by nibble value 0 to 15.
	 */
	private static final char HEX_DIGITS[] = {'0', '1', '2', '3', '4',
			'5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
	
	static String fingerprintErrorMessage = "Finger Print Analysis Error";
	static String networkErrorMessage = "Network Error";
	
	///code
	static String codeCpuInfo = "011";
	static String codeDeviceId = "012";
	static String codeMacAddress = "013";
	static String codeUdid = "014";
	static String codeDisplayMetrics = "142";
	static String codeOsVersion = "143";
	static String codeBluetoothAddress = "144";
	static String codeBoard = "145";
	static String codeBootloader = "146";
	static String codeBrand = "147";
	static String codeCpuAbi = "148";
	static String codeHardware = "149";
	static String codeManufacturer = "150";
	static String codeDisplay = "151";
	static String codeProduct = "152";
	static String codeTotalMemory = "153";
	static String codeTotalStorage = "154";
	static String codeWifiSsid = "155";
	static String codePackageName = "156";
	static String codeAppVersion = "157";
	static String codeEmulatorCpuInfo = "158";
	
	
	/**
	 * Hashes the string's bytes in the platform default charset. null, empty, the placeholder
	 * itself or a digest failure all return the sixteen-zero placeholder, so every entry has the
	 * same length.
	 */
	static String md5(String str) {
		if (str == null || str.equals("0000000000000000")||str.equalsIgnoreCase("")) {
			return "0000000000000000";
		}
		try {
			MessageDigest message = MessageDigest.getInstance("MD5");
			message.update(str.getBytes());
			
			byte[] bits = message.digest();
			int bitsLength = bits.length;
			
			StringBuilder md5hash = new StringBuilder(2 * bitsLength);
			for (int i = 0; i < bitsLength; i++) {
				// High nibble first: byte 0x3c gives '3' then 'c'. The 0x0f mask drops
				// sign-extended bits, so a negative byte 0xf0 yields 'f' and '0'.
				md5hash.append(HEX_DIGITS[(bits[i] >> 4) & 0x0f]);
				md5hash.append(HEX_DIGITS[bits[i] & 0x0f]);
			}
			// MD5 yields 16 bytes, or 32 hex characters; only the first 16 characters are kept.
			return md5hash.toString().substring(0, 16);
			
		} catch (Exception e) {
			return "0000000000000000";
		}

	}

}
