/*
 * Turns a DocsItem into a DocsInfo display record. Blank paths, and types that are neither local
 * nor roaming, yield null. Local items take their date from the file on disk and roaming items
 * from the item's modifiedTime. buildInfo then derives name, suffix, size, type label, title
 * color, date text and icon from the path.
 */
package cn.norvavio.moffice.other.docsinfo;

import android.content.Context;

import cn.norvavio.moffice.other.Define;
import cn.norvavio.moffice.other.StringUtils;
import cn.norvavio.moffice.other.util.DateUtil;

import java.io.File;
import java.util.Date;

public class DocsInfoFactory {
    public static DocsInfo create(Context context, DocsItem docsItem) {
        int type = docsItem.type;
        String path = docsItem.path;
        if (StringUtils.isBlank(path)) {
            return null;
        }

        if (DocsInfoUtil.isLocalType(type)) {
            File file = new File(path);
            return buildInfo(context, file, file.lastModified());
        } else if (DocsInfoUtil.isRoamingType(type)) {
            return buildInfo(context, new File(path), docsItem.modifiedTime);
        }
        return null;
    }

    private static DocsInfo buildInfo(Context context, File file, long lastModified) {
        String path = file.getAbsolutePath();
        DocsInfo info = new DocsInfo();
        info.name = file.getName();
        info.name = StringUtils.removeExtension(info.name);
        info.suffix = StringUtils.getSuffix(path);
        // File.length() is 0 when the file is absent, so a path with no local copy shows a size
        // formatted from 0.
        info.size = StringUtils.formatFileSize(file.length());
        info.path = path;
        info.typeName = DocsType.getDocTypeName(context, path);
        info.titleColor = DocsType.getTitleColor(path);
        info.modifiedText = DateUtil.formatForLanguage(new Date(lastModified), Define.uiLanguage);
        info.iconRes = DocsType.iconForPath(path);
        return info;
    }
}
