/*
 * Holds the external storage root path, read once at class load, and a set of component types.
 */
package cn.norvavio.cloud;

import android.os.Environment;

public class QingConstant {
    public static final String externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();

    public enum ComponentType {
        HOME, WRITER, PDF, SPREADSHEET, PRESENTATION
    }
}
