/*
 * Entry points for the document info dialog. showOperationDialog opens and shows the dialog and
 * returns it, and createDocsItem builds an item whose modifiedTime is 0. isOpenable and canShare
 * decide availability from DocsInfoUtil type checks and the application's file type registry.
 */
package cn.norvavio.moffice.other.docsinfo;

import android.app.Activity;

import cn.norvavio.moffice.main.local.home.newui.docinfo.DocsInfoDialog;
import cn.norvavio.moffice.other.OfficeApplication;
import cn.norvavio.moffice.other.open.ShortcutHelper;

public class DocsInfoActions {

    public static DocsInfoDialog showOperationDialog(Activity activity,
                                                     DocsItem docsItem, Operation.OperationListener listener) {
        DocsInfoDialog dialog = DocsInfoDialog.open(activity, docsItem, listener);
        dialog.show();
        return dialog;
    }

    public static DocsItem createDocsItem(int type, String path) {
        return new DocsItem.Builder(type).setPath(path).build();
    }

    public static boolean isOpenable(DocsItem docsItem) {
        if (docsItem != null) {
            // Directly openable types pass without the path being looked at. Local and roaming
            // types depend on registry support for the path, and any other type or a null item is
            // not openable.
            if (DocsInfoUtil.isDirectlyOpenable(docsItem.type)) {
                return true;
            }

            if (DocsInfoUtil.isRoamingType(docsItem.type) || DocsInfoUtil.isLocalType(docsItem.type)) {
                return OfficeApplication.getInstanceFromBase().getFileTypeRegistry().isSupported(docsItem.path);
            }
        }
        return false;
    }

    public static boolean canShare(DocsItem docsItem) {
        if (docsItem != null) {
            boolean canShare = false;
            if (DocsInfoUtil.isRoamingType(docsItem.type) || DocsInfoUtil.isLocalType(docsItem.type)) {
                canShare = OfficeApplication.getInstanceFromBase().getFileTypeRegistry().isSupported(docsItem.path);
            }
            // Sharing needs both a supported local or roaming file and the shortcut install
            // permission.
            return canShare && ShortcutHelper.hasInstallPermission(OfficeApplication.getInstanceFromBase());
        }
        return false;
    }
}
