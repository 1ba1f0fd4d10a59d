package cn.norvavio.moffice.other.util;

import android.content.Context;
import android.content.DialogInterface;

import cn.norvavio.moffice.other.CustomDialog2;
import cn.norvavio.moffice.other.FileUtil;
import cn.norvavio.moffice.other.customfilelistview.FileItem;
import cn.norvavio.moffice.res.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Deleting the files checked in a list: a confirmation titled with the list's name, then each
 * checked file is deleted and the callback told which ones went.
 */
public class FileSelectionHelper {

    public interface Callback {
        void onDeleted(List<String> deletedPaths);
    }

    /**
     * Nothing happens when no item is checked (entries mapped to false do not count).
     */
    public static void validateSelection(Map<FileItem, Boolean> map, Context activity, final Callback callback, String optionLabel) {
        final List<String> paths = new ArrayList<String>();
        for (Map.Entry<FileItem, Boolean> entry : map.entrySet()) {
            if (Boolean.TRUE.equals(entry.getValue()) && entry.getKey().getPath() != null) {
                paths.add(entry.getKey().getPath());
            }
        }
        if (paths.isEmpty()) {
            return;
        }
        CustomDialog2 dialog = new CustomDialog2(activity);
        dialog.setTitle(activity.getString(R.string.documentmanager_deleteDocument) + " (" + paths.size() + ")");
        dialog.setPositiveButton(R.string.documentmanager_delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                List<String> deleted = new ArrayList<String>();
                for (String path : paths) {
                    if (FileUtil.deleteFile(path)) {
                        deleted.add(path);
                    }
                }
                if (callback != null) {
                    callback.onDeleted(deleted);
                }
            }
        });
        dialog.setNegativeButton(R.string.public_cancel, null);
        dialog.show();
    }
}
