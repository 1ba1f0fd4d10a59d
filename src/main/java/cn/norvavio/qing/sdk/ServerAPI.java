/*
 * Lazily builds one shared NetworkClient over an HttpClientCaller and hands that same instance to
 * every caller, creating it under a lock.
 */
package cn.norvavio.qing.sdk;

import cn.norvavio.qing.sdk.net.HttpClientCaller;
import cn.norvavio.qing.sdk.net.NetworkClient;
import cn.norvavio.qing.sdk.util.NetworkUtil;

public abstract class ServerAPI {
	public static NetworkClient getNetworkClient() {
		synchronized (smClientLock) {
			if (smClient == null) {
				smClient = new NetworkClient(new HttpClientCaller(
						NetworkUtil.createHttpClientInstance()));
			}
			return smClient;
		}
	}

	/**
	 * Read and written only inside the block synchronized on smClientLock.
	 */
	private static NetworkClient smClient;
	private static final Object smClientLock = new Object();
}
