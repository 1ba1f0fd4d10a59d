package cn.norvavio.moffice.other.util;

import android.content.Context;

import cn.norvavio.moffice.other.customfilelistview.FileItem;

import java.util.Map;

public class FileSelectionHelper {

    public interface Callback {
    }

    public static void validateSelection(Map<FileItem, Boolean> map, Context activity, Callback callback, String optionLabel) {
        if (map.size() > 0) {
        }
    }
}
