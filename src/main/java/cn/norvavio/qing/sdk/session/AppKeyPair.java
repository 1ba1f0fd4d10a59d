/*
 * Application id and secret as a KeyPair; only its type differs.
 */
package cn.norvavio.qing.sdk.session;

public class AppKeyPair extends KeyPair {

	private static final long	serialVersionUID	= -6702956642122085953L;

	public AppKeyPair(String appId, String appSecret) {
		super(appId, appSecret);
	}

}
