/*
 * Supplies the concrete FileScanner: init creates it on the first call and returns that same
 * shared instance on later calls.
 */
package cn.norvavio.moffice.main.local.filebrowser.operator.scan;

/**
 * Default file scanner.
 */
public class DefaultFileScanner extends FileScanner {
	
	protected DefaultFileScanner() {
		super();
	}

	public static ScanService init() {
		if (sharedInstance == null) {
			sharedInstance = new DefaultFileScanner();
		}
		return sharedInstance;
	}
}
