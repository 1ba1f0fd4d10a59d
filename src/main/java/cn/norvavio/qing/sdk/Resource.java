/*
 * Maps region types to drive server hosts and builds server URLs from them. A static block fills
 * three maps when the class loads: type to host, host to type, and host to a bit set of supported
 * protocols, with the home host chosen by build flavor. getServerByType prefers HTTPS when its bit
 * is set, falls back to HTTP and throws if neither is, while getTypeByServer runs the lookup in
 * reverse through a URL's host.
 */
package cn.norvavio.qing.sdk;

import android.net.Uri;
import android.text.TextUtils;

import cn.norvavio.qing.sdk.util.QingAppConst;
import cn.norvavio.work.base.QingServerHosts;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 
 * provide some useful resources, such as the server list
 * 
 */
public final class Resource {

	private Resource() {
	}

	/**
	 * Lowercases the host so lookups, which also lowercase, ignore case; a repeated type or host
	 * replaces the earlier entry.
	 */
	private static void _addHost(String type, String host, int protocols) {
		host = host.toLowerCase(Locale.US);
		_type2host.put(type, host);
		_host2type.put(host, type);
		_host_protocol_map.put(host, protocols);
	}

	/**
	 * Unboxes the map value, so a host that was never added throws NullPointerException; its one
	 * caller passes a host already found in _type2host.
	 */
	private static int _getSupportProtocol(String host) {
		host = host.toLowerCase(Locale.US);
		return _host_protocol_map.get(host);
	}

	public static String getHostByType(String type) {
		return _type2host.get(type);
	}

	public static String getServerByType(String type) {
		// A non-empty QingServerHosts.cloudServer is returned for every type as is, with no scheme added.
		if (!TextUtils.isEmpty(QingServerHosts.cloudServer)) {
			return QingServerHosts.cloudServer;
		}
		String serverHost = getHostByType(type);
		if (serverHost == null) {
			return null;
		}
		int supportProtocols = _getSupportProtocol(serverHost);
		if ((supportProtocols & HTTPS) == HTTPS) {
			serverHost = "https://" + serverHost;
		} else if ((supportProtocols & HTTP) == HTTP) {
			serverHost = "http://" + serverHost;
		} else {
			throw new IllegalStateException("unsupport protocol");
		}
		return serverHost;
	}

	/**
	 * Any other address, null included, counts as CN; the first test uses ACCOUNT_SERVER_CN's
	 * current value, which depends on whether initHost has run.
	 */
	public static String getTypeByAccountServer(final String accountServer) {
		if (QingConstants.ACCOUNT_SERVER_CN.equals(accountServer)) {
			return QingConstants.CN;
		} else if (QingConstants.ACCOUNT_SERVER_I18N.equals(accountServer)) {
			return QingConstants.I18N;
		}
		return QingConstants.CN;
	}

	public static String getTypeByHost(String host) {
		host = host.toLowerCase(Locale.US);
		return _host2type.get(host);
	}

	/**
	 * A URL without a host part gives a null host, which getTypeByHost then lowercases, throwing
	 * NullPointerException.
	 */
	public static String getTypeByServer(final String server) {
		Uri u = Uri.parse(server);
		if (u == null) {
			throw new IllegalArgumentException("invalid server url");
		}
		String host = u.getHost();
		String ret = getTypeByHost(host);
		if (ret == null) {
			return QingConstants.UNKNOWN;
		}
		return ret;
	}

	/**
	 * Bit flags, combined with | in the static block and tested with & in getServerByType.
	 */
	private static final int HTTP = 1;
	private static final int HTTPS = 1 << 1;
	private static final Map<String, String> _type2host = new HashMap<String, String>();
	private static final Map<String, String> _host2type = new HashMap<String, String>();
	private static final Map<String, Integer> _host_protocol_map = new HashMap<String, Integer>();

	static {
		// Runs once at class load, so the flavor must already be readable then; the I18N host is
		// added for every flavor.
		if ("pub_inner".equalsIgnoreCase(QingAppConst.getBuildFlavor())) {
			_addHost(QingConstants.CN, "10.20.187.93", HTTP | HTTPS);
		} else if ("privatisation_dev".equalsIgnoreCase(QingAppConst.getBuildFlavor())) {
			_addHost(QingConstants.CN, "drive.devsite.example", HTTP);
		} else if ("privatisation_icbc".equalsIgnoreCase(QingAppConst.getBuildFlavor())) {
			_addHost(QingConstants.CN, "drive.partnersite.example", HTTP);
		} else {
			_addHost(QingConstants.CN, "drive.homesite.example", HTTP | HTTPS);
		}
		_addHost(QingConstants.I18N, "drive.globalsite.example", HTTP | HTTPS);
	}

	public static final String PATH_ACCOUNT = "mobile/login";
	public static final String PATH_CREATE_SUCCESS = "mobile/createSuccess.html";
	public static final String PATH_LOGIN_CALLBACK = "loginCallbackApp.html";
	public static final String PATH_MOBILE_LOGIN = "mobileLogin";
	public static final String PATH_ROAMING_HELP_MOBILE = "help/roamingMobile.html";
	public static final String PATH_ROAMING_HELP_PAD = "help/roamingPad.html";
}
