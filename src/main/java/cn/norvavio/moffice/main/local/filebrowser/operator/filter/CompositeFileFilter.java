/*
 * Accepts a file only when both wrapped filters accept it, and a null filter accepts everything;
 * the second filter is not asked once the first one rejects.
 */
package cn.norvavio.moffice.main.local.filebrowser.operator.filter;

import java.io.File;
import java.io.FileFilter;

public class CompositeFileFilter implements FileFilter {
	
	private FileFilter first;
	private FileFilter second;

	public CompositeFileFilter(FileFilter first, FileFilter second) {
		this.first = first;
		this.second = second;
	}

	@Override
	public boolean accept(File pathname) {
		return ((first == null || first.accept(pathname)) && (second == null || second.accept(pathname)));
	}

}
