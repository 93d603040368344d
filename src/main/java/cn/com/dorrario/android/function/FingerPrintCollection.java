/*
 * Static readers gather device, hardware, network and app values as strings or numbers for the
 * requester to hash. Most of them return the sixteen-zero placeholder when a value is unavailable.
 * isRunningOnEmulator chains several independent emulator checks and reports true only when all of
 * them agree. The singleton instance exists only so the requester can call that one instance
 * method.
 */
package cn.com.dorrario.android.function;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;

import cn.com.dorrario.android.udid.UdidProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.lang.reflect.Method;

public class FingerPrintCollection {
	
	
	/**
	 * Line numbers checked by isEmulatorByPhoneNumber; only an exact, case-insensitive match
	 * counts.
	 */
	private static String[] emulatorPhoneNumbers = { "15555215554", "15555215556", "15555215558", "15555215560", 
			"15555215562", "15555215564", "15555215566", "15555215568", "15555215570", "15555215572", 
			"15555215574", "15555215576", "15555215578", "15555215580", "15555215582", "15555215584", };
	/**
	 * Files whose presence makes hasEmulatorFiles true; one existing path is enough.
	 */
	private static String[] emulatorFilePaths = { "/system/lib/libc_malloc_debug_qemu.so", 
			"/sys/qemu_trace","/system/bin/qemu-props"};

	public static FingerPrintCollection getInstance() {
		return FingerPrintCollectionHolder.instance;
	}
	
	///012
	public static String getDeviceId(Context context) {
		// This placeholder is returned only when an exception is thrown. A null context or a null
		// TelephonyManager yields null instead, which md5 later turns into the same placeholder.
		String deviceId = "0000000000000000";
		if (context == null) {
			return null;
		}
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);

			if (telephonyManager != null) {
				return telephonyManager.getDeviceId();
			}
		} catch (Exception e) {
			return deviceId;
		}

		return null;
	}
	
	///011
	public static String getCpuInfo(){
		String cpuInfoText = "", line = "", cpuInfo = "0000000000000000";
		try {
			Process pp = Runtime.getRuntime().exec("cat /proc/cpuinfo");
			InputStreamReader ir = new InputStreamReader(pp.getInputStream());
			LineNumberReader input = new LineNumberReader(ir);
			for (int i = 1; i < 100; i++) {
				line = input.readLine();
				if (line != null) {
					cpuInfoText = cpuInfoText + line;
				}else {
					break;
				}
			}
		} catch (IOException ex) {
			return cpuInfo;
		} 
		cpuInfo = cpuInfoText.replace(":", "");
		return cpuInfo.replace(" ", "");
	}
	
	///013
	public static String getMacAddress(Context context){
		WifiManager wifi = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		// The Wi-Fi service and the connection info are used without null checks, unlike the other
		// readers.
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}
	
	///014 
	public static String getUdid(Context context){
		// init must run before getUdid, so the provider has a context to read from.
		UdidProvider.init(context);
		return UdidProvider.getUdid();
	}
	
	///142
	public static String getDisplayMetrics(Context context){
		return context.getResources().getDisplayMetrics().toString();
	}
	
	///143
	public static String getOsVersion(){
		return Build.VERSION.RELEASE;
	}
	
	///144
	public static String getBluetoothAddress(){
		String bluetoothaddress = "0000000000000000";
		try {
			BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
				String bluetoothstr = bluetoothAdapter.getAddress();
				bluetoothaddress = bluetoothstr;
			}

		} catch (Exception e) {
		}

		return bluetoothaddress;
	}
	
	///145
	public static String getBoard(){
		return Build.BOARD;
	}
	
	///146
	public static String getBootloader(){
		return Build.BOOTLOADER;
	}
	
	///147
	public static String getBrand(){
		return Build.BRAND;
	}
	
	///148
	public static String getCpuAbi(){
		// Joins the two ABI strings with nothing between them; "arm64-v8a" and "" give
		// "arm64-v8a".
		return Build.CPU_ABI + Build.CPU_ABI2;
	}
	
	///149
	public static String getHardware(){
		return Build.HARDWARE;
	}
	
	///150
	public static String getManufacturer(){
		return Build.MANUFACTURER;
	}
	
	///151
	public static String getDisplay(){
		return Build.DISPLAY;
	}
	
	///152
	public static String getProduct(){
		return Build.PRODUCT;
	}
	
	///153
	@SuppressWarnings("resource")
	public static long getTotalMemory() {
		String memInfoPath = "/proc/meminfo";
		String firstLine = "";
		String[] arrayOfString;
		long initial_memory = 0;
		try {
			FileReader localFileReader = new FileReader(memInfoPath);
			BufferedReader localBufferedReader = new BufferedReader(
					localFileReader, 8192);
			firstLine = localBufferedReader.readLine();
			arrayOfString = firstLine.split("\\s+");
			initial_memory = Integer.valueOf(arrayOfString[1]).intValue();
			localBufferedReader.close();
		} catch (IOException e) {
			return initial_memory;
		}
		return initial_memory;
	}
	
	///154
	public static long getTotalStorage() {
		long[] stats = new long[2];
		try {
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				File path = Environment.getExternalStorageDirectory();
				StatFs statFs = new StatFs(path.getPath());
				long blockSize = statFs.getBlockSize();
				long blockCount = statFs.getBlockCount();
				long availCount = statFs.getAvailableBlocks();
				stats[0] = blockCount * blockSize;
				stats[1] = availCount * blockSize;
			}
		} catch (Exception ex) {
		}
		return stats[0];
	}
	
	///155
	public static String getWifiSsid(Context context){
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		String wifiid = "0000000000000000";
		try {

			// The placeholder stays when Wi-Fi is off, the SSID is null or empty, or any call
			// throws.
			if (wifiManager.isWifiEnabled()) {
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				if (wifiInfo.getSSID() != null && wifiInfo.getSSID().length() > 0) {
					wifiid = wifiInfo.getSSID();
				}
			}
		} catch (Exception ex) {
		}

		return wifiid;
	}
	
	///156
	public static String getPackageName(Context context){
		String ret = context.getPackageName();
		return ret;
	}
	
	///157
	public static String getAppVersion(Context context){
		String version = "0000000000000000";
		try {
			// Flag 0 requests no extra package details; only versionName is used. A non-null
			// versionName replaces the placeholder, and any exception keeps it.
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			if (pi.versionName != null && "0000000000000000".length() > 0) {
				version = pi.versionName;
			}
		} catch (Exception ex) {
			
		}
		return version;
	}
	
	///158
	final boolean isRunningOnEmulator(Context context) { 
		  if (!isEmulatorByDeviceId(context)) return false; 
		  if (!isQemuKernel()) return false; 
		  File qemuPipe = new File("/dev/qemu_pipe");
  		  if  (!qemuPipe.exists()) return false;
		  if  (!isEmulatorByPhoneNumber(context)) return false; 
		  boolean ret = isEmulatorBuild() && hasEmulatorFiles(); 
		  return ret; 
		  }
	
	private static boolean isEmulatorByDeviceId(Context context) {
		boolean device = false;
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);

			String deviceid = telephonyManager.getDeviceId();
			// This compares against fifteen zeros, not the sixteen-zero placeholder used
			// elsewhere. Failing that, the model names "sdk" and "google_sdk" also count; any
			// exception gives false.
			if (deviceid != null && deviceid.equals("000000000000000")) {
				device = true;
			} else if (Build.MODEL.equals("sdk")
					|| Build.MODEL.equals("google_sdk")) {
				device = true;
			}
		} catch (Exception e) {
			
		}
		return device;
	}
	private boolean isQemuKernel() {
		  boolean ret = false;
		  try {
		    // SystemProperties is reached by reflection. Any failure to find or invoke get leaves
		    // the result false, and only the exact value "1" gives true.
		    Class<?> c = Class.forName("android.os.SystemProperties");
		    Method method = c.getDeclaredMethod("get", String.class);
		    method.setAccessible(true);
		    ret = "1".equals((String) method.invoke(null, "ro.kernel.qemu")); }
		     catch (Exception e)
		     { } return ret;
		 }
	private static boolean isEmulatorByPhoneNumber(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		// A null line number matches nothing, because equalsIgnoreCase returns false for null.
		String phoneNumber = telephonyManager.getLine1Number();
		for (String number : emulatorPhoneNumbers) {
			if (number.equalsIgnoreCase(phoneNumber))
				return true;
		}
		return false;
	}
	private static boolean isEmulatorBuild() {
		String BOARD = Build.BOARD; // 主板
		String BOOTLOADER = Build.BOOTLOADER; // 系统启动程序版本号
		String BRAND = Build.BRAND; // 系统定制商
		String DEVICE = Build.DEVICE; // 设备参数
		String HARDWARE = Build.HARDWARE; // 硬件名称
		String MODEL = Build.MODEL; // 型号
		String PRODUCT = Build.PRODUCT; // 产品名称

		// Any single matching field makes the build look like an emulator.
		return "unknown".equals(BOARD) || "unknown".equals(BOOTLOADER)
				|| "generic".equals(BRAND) || "generic".equals(DEVICE) || "sdk".equals(MODEL)
				|| "sdk".equals(PRODUCT) || "goldfish".equals(HARDWARE);
	}
	private static boolean hasEmulatorFiles() {
		boolean exist = false;
		for (int i = 0; i < emulatorFilePaths.length; ++i) {
			String filePath = emulatorFilePaths[i];
			File file = new File(filePath);
			if (file.exists()) {
				exist = true;
				break;
			}
		}
		return exist;
	}

}
