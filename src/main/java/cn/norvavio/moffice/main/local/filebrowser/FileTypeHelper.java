/*
 * Static tables for grouping documents by type. typeOrder gives the display order of group ids,
 * and typeTitles gives the title resources in that same order. buildTypeExtensionMap maps group
 * ids 1 to 6 to extension sets taken from the application's FileTypeRegistry.
 */
package cn.norvavio.moffice.main.local.filebrowser;

import android.util.SparseArray;

import cn.norvavio.moffice.res.R;
import cn.norvavio.moffice.other.FileTypeRegistry;
import cn.norvavio.moffice.other.OfficeApplication;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class FileTypeHelper {

    /**
     * Seven ids paired by index with typeTitles. Id 7 has no entry in the map that
     * buildTypeExtensionMap builds.
     */
    public final static int[] typeOrder = {3, 1, 5, 4, 6, 2, 7};

    /**
     * 分组对应名称资源ID，顺序需要与{@link #typeOrder}保持一致
     */
    public static final int[] typeTitles = {
            R.string.public_print_page_all,
            R.string.documentmanager_phone_home_page_open_doc,
            R.string.documentmanager_phone_home_page_open_ppt,
            R.string.documentmanager_phone_home_page_open_xls,
            R.string.documentmanager_phone_home_page_open_pdf,
            R.string.documentmanager_phone_home_page_open_txt,
            R.string.documentmanager_phone_home_page_open_other};

    /**
     * Public and non-final, so any caller can change this shared value.
     */
    public static int defaultRequestCode = 46;

    /**
     * Builds new sets on each call: 1 writer, 2 presentation, 3 spreadsheet, 4 pdf, 5 text, 6
     * code. HashSet drops duplicate extensions, and get(7) on the result returns null.
     */
    public static SparseArray<Set<String>> buildTypeExtensionMap() {
        SparseArray<Set<String>> typeList = new SparseArray<Set<String>>();

        FileTypeRegistry utils = OfficeApplication.getInstanceFromBase().getFileTypeRegistry();

        Set<String> writer = new HashSet<String>();
        writer.addAll(Arrays.asList(utils.getWriterExtensions()));
        typeList.put(1, writer);

        Set<String> ppt = new HashSet<String>();
        ppt.addAll(Arrays.asList(utils.getPresentationExtensions()));
        typeList.put(2, ppt);

        Set<String> e = new HashSet<String>();
        e.addAll(Arrays.asList(utils.getSpreadsheetExtensions()));
        typeList.put(3, e);

        Set<String> pdf = new HashSet<String>();
        pdf.addAll(Arrays.asList(utils.getPdfExtensions()));
        typeList.put(4, pdf);

        Set<String> txt = new HashSet<String>();
        txt.addAll(Arrays.asList(utils.getTextExtensions()));
        typeList.put(5, txt);

        Set<String> code = new HashSet<String>();
        code.addAll(Arrays.asList(utils.getCodeExtensions()));
        typeList.put(6, code);

        return typeList;
    }
}
