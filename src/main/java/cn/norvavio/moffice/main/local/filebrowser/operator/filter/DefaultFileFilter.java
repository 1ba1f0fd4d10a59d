package cn.norvavio.moffice.main.local.filebrowser.operator.filter;

import android.content.Context;

import cn.norvavio.moffice.other.OfficeApplication;

import java.io.File;
import java.io.FileFilter;

/**
 * Lets folders and the document types the office can open through.
 */
public class DefaultFileFilter implements FileFilter {

	private Context context;

	public DefaultFileFilter(Context context) {
		this.context = context;
	}

	@Override
	public boolean accept(File pathname) {
		return pathname.isDirectory()
				|| OfficeApplication.getInstance(context).getFileTypeRegistry().isSupported(pathname.getName());
	}

}
