/*
 * Collects a snapshot of the app, device, display and network into public fields that Gson writes
 * under the @SerializedName keys. The constructor sets build constants and gives the remaining
 * strings defaults, mostly empty, with network "2g" and zone "+0800". Each fill method then
 * overwrites its own group of fields from a Context, and fillAll runs all four.
 * ExplorePushStore.buildUrl builds a fresh instance per call and copies fields into query
 * parameters, so any field left unfilled goes out with its default.
 */
package cn.norvavio.moffice.other.find;

import android.content.Context;
import android.content.res.Configuration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import cn.norvavio.moffice.main.common.PersistentPublicKeys;
import cn.norvavio.moffice.main.framework.datastorage.PersistentsMgr;
import cn.norvavio.moffice.other.Define;
import cn.norvavio.moffice.other.DeviceUtil;
import cn.norvavio.moffice.other.IpAddressUtil;
import cn.norvavio.work.base.Md5Utils;
import cn.norvavio.moffice.other.NetworkUtils;
import cn.norvavio.moffice.other.OfficeApplication;
import cn.norvavio.moffice.other.util.Sha1Utils;
import cn.norvavio.moffice.res.R;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Locale;
import java.util.TimeZone;

/**
 * 用户设备信息
 */
public class DeviceInfo {

	@Expose
	@SerializedName("app_version")
	public String appVersion;

	@Expose
	@SerializedName("platform")
	public final String platform;

	@Expose
	@SerializedName("channel")
	public String channel;

	@Expose
	@SerializedName("osversion")
	public final String osVersion;

	@Expose
	@SerializedName("device_screen_size")
	public int deviceScreenSize;

	@Expose
	@SerializedName("device_type")
	public String deviceType;

	@Expose
	@SerializedName("osversion_int")
	public final int osVersionInt;

	@Expose
	@SerializedName("model")
	public String model;

	@Expose
	@SerializedName("brand")
	public String brand;

	@Expose
	@SerializedName("manufacturer")
	public String manufacturer;

	@Expose
	@SerializedName("android_id")
	public String androidId;

	@Expose
	@SerializedName("android_id_md5")
	public String androidIdMd5;

	@Expose
	@SerializedName("android_id_sha1")
	public String androidIdSha1;
    
    @Expose
    @SerializedName("gaid")
    public String gaid;

	@Expose
	@SerializedName("mac")
	public String mac;

	/**
	 * Neither imei nor gaid is written by any fill method, so both keep the empty string from the
	 * constructor; buildUrl still sends imei.
	 */
	@Expose
	@SerializedName("imei")
	public String imei;

	@Expose
	@SerializedName("dpi")
	public int dpi;

	/**
	 * Density scale factor from DisplayMetrics, e.g. 2.0 on a 320 dpi screen, where dpi holds 320.
	 */
	@Expose
	@SerializedName("dip")
	public float dip;

	@Expose
	@SerializedName("screen_width")
	public int screenWidth;

	@Expose
	@SerializedName("screen_height")
	public int screenHeight;

	@Expose
	@SerializedName("lang")
	public String lang;

	@Expose
	@SerializedName("country")
	public String country;

	@Expose
	@SerializedName("network_type")
	public String networkType;

	@Expose
	@SerializedName("tzone")
	public String timeZone;

	/**
	 * Raw zone offset in milliseconds from TimeZone.getRawOffset, so daylight saving is not
	 * included; timeZone holds the same offset as text.
	 */
	@Expose
	@SerializedName("tzone_offset")
	public int timeZoneOffset;

	@Expose
	@SerializedName("mnc")
	public String mnc;

	@Expose
	@SerializedName("mcc")
	public String mcc;

	@Expose
	@SerializedName("ip")
	public String ip;

	/**
	 * Filled by fillNetwork from Define.versionName.
	 */
	@Expose
	@SerializedName("uid")
	public String uid;

	@Expose
	@SerializedName("user_agent")
	public String userAgent;
	
    @Expose
    @SerializedName("package_name")
    public String packageName;

	public DeviceInfo() {
		this.platform = "android";
		this.osVersion = Build.VERSION.RELEASE;
		this.osVersionInt = Build.VERSION.SDK_INT;
		this.model = Build.MODEL;
		this.brand = Build.BRAND;
		this.manufacturer = Build.MANUFACTURER;
		this.androidId = "";
		this.androidIdMd5 = "";
		this.androidIdSha1 = "";
		this.gaid = "";
		this.mac = "";
		this.imei = "";
		// Defaults kept until fillNetwork runs: 28800000 ms is 8 hours, the same offset the
		// "+0800" string expresses.
		this.networkType = "2g";
		this.timeZone = "+0800";
		this.timeZoneOffset = 28800000;
		this.mnc = "";
		this.mcc = "";
		this.ip = "";
		this.uid = "";
		this.userAgent = "";
	}

	/**
	 * 将网络制式归类
	 */
	private static String toNetworkGeneration(int networkType) {
		// Maps a TelephonyManager network type to a generation label, e.g. NETWORK_TYPE_HSPAP
		// gives "3g" and NETWORK_TYPE_LTE gives "4g"; any type not listed, including
		// NETWORK_TYPE_UNKNOWN, falls to "2g".
		switch (networkType) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return "2g";
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
		case TelephonyManager.NETWORK_TYPE_EHRPD:
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			return "3g";
		case TelephonyManager.NETWORK_TYPE_LTE:
			return "4g";
		default:
			return "2g";
		}
	}

	public void fillDisplay(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		dpi = dm.densityDpi;
		dip = dm.density;
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		// The "phone" and "tablet" strings equal CommonConstants.phoneType and tabletType.
		deviceType = DeviceUtil.isPhone(context) ? "phone" : "tablet";
		deviceScreenSize = DeviceUtil.getScreenSize(context);
	}
	public void fillAndroidId(Context context) {
		this.androidId = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		// Both hashes are taken from the Android ID string just read, so all three fields describe
		// one value.
		this.androidIdMd5 = Md5Utils.md5OfString(androidId);
		this.androidIdSha1 = Sha1Utils.sha1(androidId);
	}

	@SuppressWarnings("deprecation")
	public void fillNetwork(Context context) {
		Configuration config = context.getResources().getConfiguration();
		// Configuration reports 0 for an undefined MCC or MNC, which becomes the string "0" here
		// rather than the empty default.
		this.mcc = String.valueOf(config.mcc);
		this.mnc = String.valueOf(config.mnc);
		TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
		// A Wi-Fi connection takes precedence; the telephony generation is consulted only when
		// Wi-Fi is not connected.
		if (NetworkUtils.isWifiConnected(context)) {
			networkType = "wifi";
		} else {
			networkType = toNetworkGeneration(telephonyManager.getNetworkType());
		}
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		mac = wm.getConnectionInfo().getMacAddress();
		timeZoneOffset = TimeZone.getDefault().getRawOffset();
		// The offset is reduced to minutes, then split into absolute hours and a minutes part of
		// 00 or 30: 19800000 ms gives 330 min and "+0530", and -12600000 ms gives -210 min, hour
		// 3, remainder -30 and "-0330".
		int min = timeZoneOffset / 1000 / 60;
		int hour = Math.abs(min / 60);
		int half_hour = Math.abs(min % 60) >= 30 ? 30 : 0;
		timeZone = String.format("%s%02d%02d", min >= 0 ? "+" : "-", hour, half_hour);
        this.ip = IpAddressUtil.getIpAddress2(context);

        this.uid = Define.versionName;

		// Reads a user agent string saved earlier under WEBVIEW_USER_AGENT; empty if none was
		// stored.
		this.userAgent = PersistentsMgr.getDefault().getString(PersistentPublicKeys.WEBVIEW_USER_AGENT, "");
	}
	
	/**
	 * 获取应用信息与语言
	 */
	public void fillAppInfo(Context context) {
		appVersion = context.getString(R.string.app_version);
		packageName = context.getPackageName();
		Configuration config = context.getResources().getConfiguration();
		Locale locale = config.locale;
		lang = locale.getLanguage();
		country = locale.getCountry();
		channel = OfficeApplication.getInstanceFromBase().getChannel();
	}

	/**
	 * 收集所有信息
	 */
	public void fillAll(Context context) {
		// The four steps write separate fields, so their order does not change the result.
		fillAppInfo(context);
		fillAndroidId(context);
		fillDisplay(context);
		fillNetwork(context);
	}
}
