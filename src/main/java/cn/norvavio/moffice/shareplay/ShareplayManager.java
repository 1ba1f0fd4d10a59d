/*
 * Contract for starting or joining a share-play session, with callbacks for state, connect code
 * and access code.
 */
package cn.norvavio.moffice.shareplay;

import cn.norvavio.moffice.shareplay.exception.ShareplayException;

public interface ShareplayManager {
	
	public interface ShareplayListener {
		void onStateChanged(int state);
		void onConnectCode(int connCode);
		void onAccessCodeReceived(String accessCode, String hostUrl);
	}
	
	void startShareplay(String packageName, String filePath, String serverCode) throws ShareplayException;
	
	void connectShareplay(String packageName, String accessCode, String serverCode) throws ShareplayException;
}
