/*
 * Holds process-wide directory paths in one eagerly created instance. Every path starts from the
 * java.io.tmpdir system property. The tmp, cache and data setters also create the directory when
 * it is absent, while the document, thumb and fonts-cache setters only store the path.
 */
package cn.norvavio.moffice.other;

import java.io.File;

public final class StoragePaths2 {

    private static StoragePaths2 INSTANCE = new StoragePaths2();

    public final static StoragePaths2 getInstance() {
        return INSTANCE;
    }

    private StoragePaths2() {
    }

    String tmpDir = System.getProperty("java.io.tmpdir");
    String dataDir = tmpDir;
    String cacheDir = tmpDir;
    String documentDir = tmpDir;
    /**
     * Computed once from the initial tmpdir, so a tmpdir of /tmp on Unix gives /tmp/.fontsCache; a
     * later setTmpDir does not move it.
     */
    String fontsCacheDir = tmpDir + File.separator + ".fontsCache";
    String thumbDir = tmpDir;

    public void setFontsCacheDir(String fontsCacheDir) {
        this.fontsCacheDir = fontsCacheDir;
    }

    public String getFontsCacheDir() {
        return this.fontsCacheDir;
    }

    public void setThumbDir(String thumbDir) {
        this.thumbDir = thumbDir;
    }

    public String getThumbDir() {
        return this.thumbDir;
    }

    public final void setTmpDir(String s) {
        this.tmpDir = s;
        File file = new File(this.tmpDir);
        if (!file.exists()) {
            // mkdirs also creates any missing parent directories.
            file.mkdirs();
        }
    }

    public final String getTmpDir() {
        return this.tmpDir;
    }

    public final void setCacheDir(String s) {
        this.cacheDir = s;
        File file = new File(this.cacheDir);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    public final String getCacheDir() {
        return this.cacheDir;
    }

    public final void setDataDir(String s) {
        this.dataDir = s;
        File file = new File(this.dataDir);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    public final void setDocumentDir(String s) {
        this.documentDir = s;
    }

    public final String getDocumentDir() {
        return this.documentDir;
    }

}
