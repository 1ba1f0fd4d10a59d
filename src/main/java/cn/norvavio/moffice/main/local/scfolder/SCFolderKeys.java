/*
 * Names the shortcut folder keys shared by the folder manager and the path table.
 */
package cn.norvavio.moffice.main.local.scfolder;

public interface SCFolderKeys {
    public static final String KEY_DOWNLOAD = "KEY_DOWNLOAD";
    public static final String KEY_QQ = "KEY_QQ";
    public static final String KEY_QQ_I18N = "KEY_QQ_I18N";
    public static final String KEY_QQ_LITE = "KEY_QQ_LITE";
    public static final String KEY_QQBROWSER = "KEY_QQBROWSER";
    public static final String KEY_QQMAIL = "KEY_QQMAIL";
    public static final String KEY_UC = "KEY_UC";
    public static final String KEY_WECHAT = "KEY_WECHAT";
    public static final String KEY_YAHOO = "KEY_YAHOO";
    public static final String KEY_MAILMASTER = "KEY_MAILMASTER";
    public static final String KEY_GMAIL = "KEY_GMAIL";
    public static final String KEY_NFC = "KEY_NFC";
    
    /**
     * Ten keys, in the order the folders are listed. KEY_GMAIL and KEY_NFC have paths, icons and
     * titles but are not in this array, so the all-folders listing never includes them.
     */
    public static final String[] folderKeys = new String[] { 
        KEY_DOWNLOAD,
        KEY_QQ, 
        KEY_QQ_I18N, 
        KEY_QQ_LITE, 
        KEY_QQBROWSER, 
        KEY_QQMAIL, 
        KEY_UC, 
        KEY_WECHAT, 
        KEY_YAHOO, 
        KEY_MAILMASTER };
}
