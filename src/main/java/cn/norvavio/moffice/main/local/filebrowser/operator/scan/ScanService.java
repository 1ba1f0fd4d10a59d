package cn.norvavio.moffice.main.local.filebrowser.operator.scan;

/**
 * File scan service.
 */
public interface ScanService {

    /**
     * Scan single file or any files in directory recursively.
     * @param filePath
     */
    public void scan(String filePath, boolean notify, boolean allRoots);

    /**
     * FileScanner uses cached directory timestamps when present, else scans everything.
     */
    public void refresh();
}
