/*
 * Runs a Process synchronously on the calling thread, discarding its result and printing any
 * exception; refresh() forwards to the process's cancel().
 */
package cn.norvavio.work.addressbook.task;

import cn.norvavio.work.base.contacts.addressbook.listener.Refreshable;

/**
 * 在当前线程中执行Process
 */
public class ProcessRunner<T> implements Refreshable {

    private Process<T> process;

    public ProcessRunner(Process<T> process) {
        this.process = process;
    }



    public void run() {
        try {
            this.process.doProcess();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void refresh() {
        this.process.cancel();
    }
}
