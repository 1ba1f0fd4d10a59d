/*
 * Holds process-wide SDK state: init stores the application context, its version name and the
 * server config in volatile statics that the getters read back. getSdkContext throws
 * IllegalStateException until init has run; the other getters delegate to Config, EventBus,
 * Resource, SdkVersion or the stored config.
 */
package cn.norvavio.qing.sdk;

import android.content.Context;

import cn.norvavio.qing.sdk.event.EventBus;
import cn.norvavio.qing.sdk.util.Util;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.apache.http.conn.util.InetAddressUtils;

public class QingSdk {
	private static volatile Context smAppContext;
	private static volatile String smAppVersion;
	private static volatile IServerConfig smServerConfig;

	/**
	 * Reads the config given to init; before init the field is null and this call throws
	 * NullPointerException.
	 */
	public static String getAccountServer() {
		String accountServer = smServerConfig.getAccountServer();
		return accountServer;
	}

	public static String getAppVersion() {
		return smAppVersion;
	}

	public static Config getConfig() {
		return Config.getInstance();
	}

	public static EventBus getEventBus() {
		return EventBus.getInstance();
	}

	/**
	 * Returns the first non-loopback address whose text is IPv4, scanning interfaces and their
	 * addresses in enumeration order; no match or any exception gives the fixed fallback text.
	 */
	public static String getHostIp() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface nif = en.nextElement();
				for (Enumeration<InetAddress> inet = nif.getInetAddresses(); inet
						.hasMoreElements();) {
					InetAddress ip = inet.nextElement();
					if (!ip.isLoopbackAddress()
							&& InetAddressUtils.isIPv4Address(ip
									.getHostAddress())) {
						return ip.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
		} catch (Exception e) {
		}
		return "unkown host";
	}

	public static String getLoginServer(final String commandType) {
		String ret = Resource.getServerByType(commandType);
		return ret;
	}

	public static Context getSdkContext() {
		final Context ctx = smAppContext;
		if (ctx == null) {
			throw new IllegalStateException(
					"must call QingSdk.init() to initialize sdk environment first");
		}
		return ctx;
	}

	public static String getSdkVersion() {
		return SdkVersion.get();
	}

	public static void init(Context appContext, final IServerConfig serverConfig) {
		smAppContext = appContext.getApplicationContext();
		// The version falls back to an empty string only when getApplicationContext returned null.
		smAppVersion = smAppContext != null ? Util
				.getVersionName(smAppContext) : "";
		smServerConfig = serverConfig;
	}

	public static void main(String[] args) {
		System.out.println("Qing Android SDK, Version: " + getSdkVersion());
	}
}
