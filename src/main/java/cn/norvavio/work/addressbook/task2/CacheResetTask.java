package cn.norvavio.work.addressbook.task2;

import cn.norvavio.work.addressbook.prefs.DataHelper;
import cn.norvavio.work.addressbook.task.SimpleProcess;

/**
 * Reads the department id from DataHelper and discards it, then returns nothing.
 */
public class CacheResetTask extends SimpleProcess<Void> {

    public Void call() throws InterruptedException {
        DataHelper.getInstance().getDepartmentId();
        return null;
    }

    @Override
    public Void doProcess() throws InterruptedException {
        return call();
    }
}
