package cn.norvavio.work.base.upgrade.callback;

import cn.norvavio.work.base.upgrade.model.UpgradeInfo;

/**
 * Outcome of an update check: a newer version, none, or an error.
 */
public interface UpgradeListener {
    void onUpdate(UpgradeInfo info);

    void onFinish();

    void onError(String msg);
}
