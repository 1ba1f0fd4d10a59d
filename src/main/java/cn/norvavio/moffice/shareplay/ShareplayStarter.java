/*
 * Contract for starting a share-play session from a file.
 */
package cn.norvavio.moffice.shareplay;

import cn.norvavio.moffice.shareplay.exception.ShareplayException;

public interface ShareplayStarter {	
	
	void start(String packageName, String filePath, String serverCode)  throws ShareplayException;
}
