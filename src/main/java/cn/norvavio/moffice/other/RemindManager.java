package cn.norvavio.moffice.other;

import cn.norvavio.moffice.main.framework.datastorage.PersistentsMgr;
import cn.norvavio.work.base.GsonUtil;

/**
 * The "read later" reminders of documents, kept by path in the office store as the JSON of their
 * record.
 */
public class RemindManager {
    private static final RemindManager instance = new RemindManager();

    public static RemindManager getInstance() {
        return instance;
    }

    /**
     * The reminder set for the document at path, or null.
     */
    public RecentFileRecord getRecord(String path) {
        String json = PersistentsMgr.getDefault().getString("read_later_" + path, null);
        return json == null ? null : GsonUtil.getExposeGson().fromJson(json, RecentFileRecord.class);
    }
}
