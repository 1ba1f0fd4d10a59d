/*
 * Holds the kinds of action a document dialog can report, and the listener that receives each one
 * with a Bundle of extra data and the affected DocsItem.
 */
package cn.norvavio.moffice.other.docsinfo;

import android.os.Bundle;

public abstract class Operation {

    public enum Type {
        NONE,
        OPEN_FILE,
        SET_STAR,
        SHARE,
        RENAME_FILE,
        READLATER_SETUP,
        DELETE,
        DELETE_RECORD,
        DELETE_FILE,
        PREVIEW,
        MORE_OPT,
        SEND_TO_DESK,
        QUIT_FOR_FILE_NOT_EXIST,
        FILE_LOCATION,
        ROAMING_CLOSE
    }

    public interface OperationListener {
        void onOperation(Type type, Bundle data, DocsItem item);
    }

}
