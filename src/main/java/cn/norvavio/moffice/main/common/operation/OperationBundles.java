/*
 * Writes a file path into an Android Bundle under the key "OPEARTION_FILEPATH", skipping the write
 * when the bundle is null or the path is blank.
 */
package cn.norvavio.moffice.main.common.operation;

import android.os.Bundle;

import cn.norvavio.moffice.other.StringUtils;

public class OperationBundles {

	public static void putFilePath(Bundle bundle, final String filePath) {
		if (bundle == null || StringUtils.isBlank(filePath)) {
			return;
		}
		bundle.putString("OPEARTION_FILEPATH", filePath);
	}
	
}
