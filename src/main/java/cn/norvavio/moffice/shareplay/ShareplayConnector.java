/*
 * Contract for joining an existing share-play session by access code and server code.
 */
package cn.norvavio.moffice.shareplay;

import cn.norvavio.moffice.shareplay.exception.ShareplayException;

public interface ShareplayConnector {
	void connect(String packageName, String accessCode, String serverCode) throws ShareplayException;
}
