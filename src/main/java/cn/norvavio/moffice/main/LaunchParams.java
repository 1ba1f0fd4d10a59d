/*
 * Turns the launch intent into a new-document type and a file path, which BaseLaunchActivity uses
 * to choose between opening something and going home. init parses the new-document request first.
 * loadFromIntent then skips file resolution when a type was found or the intent is a new-file
 * widget or enter-home shortcut, and otherwise asks IncomingFileResolver for a path.
 */
package cn.norvavio.moffice.main;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import cn.norvavio.moffice.main.intent.IncomingFileResolver;
import cn.norvavio.moffice.other.DeviceUtil;
import cn.norvavio.moffice.other.FileUtil;
import cn.norvavio.moffice.other.open.ShortcutHelper;

public class LaunchParams {

	private String newDocumentType;

	private String filePath;
	private boolean hasFile;
	private static boolean initialized = false;

	public static final LaunchParams create(final Activity activity) {
		final LaunchParams params = new LaunchParams();
		params.init(activity);
		return params;
	}

	/**
	 * Maps both legacy and open formats to one type, so ".docx" gives "doc"; any other extension
	 * gives null.
	 */
	private String mapExtensionToType(String ext) {
		String type = null;
		if (".doc".equals(ext) || ".docx".equals(ext)) {
			type = "doc";
		} else if (".xls".equals(ext) || ".xlsx".equals(ext)) {
			type = "xls";
		} else if (".ppt".equals(ext) || ".pptx".equals(ext)) {
			type = "ppt";
		}
		return type;
	}

	private void loadFromIntent(Activity activity) {
		if (newDocumentType != null
				|| "cn.norvavio.widget.NEWFILE".equals(activity.getIntent().getAction())
				|| ShortcutHelper.isEnterHomeIntent(activity.getIntent())) {
			filePath = null;
			hasFile = false;
			return;
		}

		IncomingFileResolver fileGetter = new IncomingFileResolver(activity);
		filePath = fileGetter.getPathFromIntent();
		// hasFile becomes true only for a non-empty path, while an empty path is still kept in
		// filePath and counts as pending in hasPendingOpen.
		if (filePath != null && filePath.length() > 0) {
			hasFile = true;
		}
		if (filePath == null) {
		}
	}

	public String getFilePath() {
		return filePath;
	}

	public String getNewDocumentType() {
		return newDocumentType;
	}

	public void init(Activity activity) {
		parseIntent(activity);
		loadFromIntent(activity);
	}

	public boolean hasPendingOpen(Activity activity) {
		return (getNewDocumentType() != null || getFilePath() != null)
				&& !DeviceUtil.isOpenBlocked(activity);
	}
	
	protected void parseIntent(final Activity activity) {
		final Intent intent = activity.getIntent();
		final Bundle extras = intent.getExtras();

		// The data path is stored on the activity's own intent as saveLimitedPath. The early
		// return happens only when a mime type exists: a spreadsheet mime whose extension is
		// ".xlsx" yields "xls", and without a mime type the NEWDOCUMENT extra is read instead.
		if ("com.amazon.docs.ACTION_NEW_DOCUMENT".equals(intent.getAction())) {
			final Uri uri = intent.getData();
			if (uri != null) {
				intent.putExtra("saveLimitedPath", uri.getPath());
			}
			final String mimeType = intent.getType();
			if (mimeType != null) {
				final String ext = FileUtil.getExtensionForMime(mimeType);
				newDocumentType = mapExtensionToType(ext);
				return;
			}
		}

		if (extras != null) {
			// A missing NEWDOCUMENT extra leaves the type null.
			newDocumentType = extras.getString("NEWDOCUMENT");
		}
	}
}
