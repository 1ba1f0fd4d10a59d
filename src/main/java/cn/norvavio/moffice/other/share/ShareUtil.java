/*
 * Builds a send Intent and guesses a file's MIME type from its extension through the JDK file name
 * map.
 */
package cn.norvavio.moffice.other.share;

import android.content.Intent;

import cn.norvavio.moffice.other.StringUtils;
import cn.norvavio.moffice.util.FileTypeUtil;

import java.io.File;
import java.net.FileNameMap;
import java.net.URLConnection;

public class ShareUtil {

	
	/**
	 * 创建不带以 Stream 方式传递的文件路径信息的分享 Intent
	 * 
	 * @param filePath
	 *            要被分享的文件的完整路径
	 * @return Intent
	 */
	public static Intent createShareIntent(String filePath) {
		Intent shareIntent;

		shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType(getMimeType(filePath));

		return shareIntent;
	}

	public static String getMimeType(String filePath) {

		// A null path gives a null type, so the Intent then carries no type.
		if (filePath == null) {
			return null;
		}

		String tmpSuffix = StringUtils.getExtensionName(filePath).toLowerCase();
		String mimeType = null;

		// Suite-specific extensions are mapped to common ones before lookup, so report.wps is
		// looked up as doc and data.et as xls.
		if ("dps".equals(tmpSuffix) || "dpt".equals(tmpSuffix)) {
			tmpSuffix = "ppt";
		} else if ("wps".equals(tmpSuffix) || "wpt".equals(tmpSuffix)) {
			tmpSuffix = "doc";
		} else if ("et".equals(tmpSuffix) || "ett".equals(tmpSuffix)) {
			tmpSuffix = "xls";
		}

		// The map judges a name only by its extension, so a fixed base name is joined to the
		// suffix, giving for example Share.doc.
		String mimeTypeFromName = "Share" + "." + tmpSuffix;
		FileNameMap fileNameMap = URLConnection.getFileNameMap();

		mimeType = fileNameMap.getContentTypeFor(mimeTypeFromName);

		if (mimeType == null) {
			// A code or web file whose extension has no mapped type falls back to the type the map
			// gives for Share.txt.
			if (FileTypeUtil.isCodeOrWebFile(filePath)) {

				tmpSuffix = "txt";
				mimeTypeFromName = "Share" + "." + tmpSuffix;
				mimeType = fileNameMap.getContentTypeFor(mimeTypeFromName);
			}
			if (mimeType == null) {
				File file = new File(filePath);
				if (file.exists()) {
				}
			}
		}

		// null when no mapping matched, including for unknown extensions.
		return mimeType;
	}

}
