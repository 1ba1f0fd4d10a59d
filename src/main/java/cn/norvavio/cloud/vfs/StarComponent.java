package cn.norvavio.cloud.vfs;

import cn.norvavio.cloud.CloudGroupManager;

import java.util.List;

/** Special folder holding the starred items. */
public final class StarComponent extends FolderComponent {
    public StarComponent(String cid, String cname) {
        super(cid, cname);
    }

    /** Loads the starred file list using the shared group manager helper. */
    @Override
    public List<IFileComponent> listFiles(ListCallback listCallback) {
        CloudGroupManager.getInstance().listChildren(1, 0, 199, listCallback);
        return children;
    }
}
