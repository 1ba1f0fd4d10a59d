/*
 * Carries file nodes, a boolean flag and an int code next to the ResultBase fields.
 */
package cn.norvavio.work.base.contacts.addressbook.model.network.result;

import cn.norvavio.work.base.contacts.addressbook.model.ui.FileNode;

import java.util.List;

public class FileListResult extends ResultBase {

    /**
     * This code is separate from the status code set through ResultBase, and setCode changes only
     * this field. It starts at 0.
     */
    private int code;

    private List<FileNode> files;
    private boolean flag;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setFiles(List<FileNode> files) {
        this.files = files;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public List<FileNode> getFiles() {
        return files;
    }

    public boolean isFlag() {
        return flag;
    }
}
