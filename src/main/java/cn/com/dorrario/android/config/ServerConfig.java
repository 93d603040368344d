/*
 * Holds the mutable base address that each fingerprint request appends its signature to.
 */
package cn.com.dorrario.android.config;

public final class ServerConfig {
	public static String url = "http://203.0.113.10:8080/frms-fingerprint-service/rest/fingerprint/getfingerprintformobile/";
}
