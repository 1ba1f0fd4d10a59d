/*
 * Receives each browser navigation step: action, stack depth, current file and mode.
 */
package cn.norvavio.moffice.main.local.filebrowser.operator;

import cn.norvavio.moffice.main.local.filebrowser.model.FileAttribute;

public interface OperationListener {
    void onOperation(String action, int depth, FileAttribute file, String mode);
}
