package cn.norvavio.cloud.vfs;

import cn.norvavio.cloud.CSFileData;

/** Node describing a folder inside the recycle bin. */
public class RecycleFolderComponent extends RecycleFileComponent {

    public RecycleFolderComponent(CSFileData data) {
        super(data);
    }

    @Override
    public boolean isDirectory() {
        return true;
    }
}
