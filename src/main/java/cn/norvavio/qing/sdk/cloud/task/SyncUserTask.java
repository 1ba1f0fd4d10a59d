/*
 * Runs a user task as a step machine. onExecute keeps calling the subclass's onProcedure with the
 * current phase and a shared TaskData, storing each returned phase until END comes back. Phase and
 * context live in volatile fields, so if onExecute runs again after an early return, it resumes
 * from the saved phase with the same context. A listener, if set, sees every transition.
 */
package cn.norvavio.qing.sdk.cloud.task;

import cn.norvavio.qing.sdk.exception.QingException;
import cn.norvavio.qing.sdk.session.Session;

public abstract class SyncUserTask extends UserTask {

    /**
     * 工作流开始。
     */
    public static final int START = 0;

    /**
     * 工作流结束。
     */
    public static final int END = -1;

    public interface OnPhaseChangedListener {

        void onPhaseChanged(SyncUserTask t, int phase_old, int phase_new);
    }

    private volatile TaskData context;
    private volatile int phase = START;
    private OnPhaseChangedListener mChangedListener;

    private void onPhaseChanged(int phaseOld, int phaseNew) {
        OnPhaseChangedListener l = mChangedListener;
        if (l != null) {
            l.onPhaseChanged(this, phaseOld, phaseNew);
        }
    }

    @Override
    protected void beforeComplete() {
        // When isHardCancelled reports true, the halted flag left set by an interrupted loop is
        // cleared and onCancelled runs.
        if (isHardCancelled()) {
            setHalted(false);
            onCancelled();
        }
    }

    public TaskData getContext() {
        return context;
    }

    public int getPhase() {
        return phase;
    }

    protected void onCancelled() {
    }

    @Override
    protected void onExecute(String userId, Session s) throws QingException {
        setHalted(true); // 执行期间处于挂起状态，工作流全部完成后才解除。
        int phase = this.getPhase();
        TaskData context = this.getContext();
        if (context == null) {
            // context为空。
            context = new TaskData();
            this.setContext(context);
        }

        // A procedure that never returns END keeps looping until a cancel is seen. The phase is
        // saved before the listener fires, so getPhase already shows the new value inside the
        // callback.
        while (END != phase) {
            int phaseTemp = onProcedure(userId, s, phase, context);
            this.setPhase(phaseTemp);
            onPhaseChanged(phase, phaseTemp);
            phase = phaseTemp;

            // Returning here skips setHalted(false), so the task stays halted with its phase
            // saved.
            if (isCancelled()) { // 不再继续执行。
                return;
            }
        }

        setHalted(false);
    }

    protected abstract int onProcedure(String uid, Session s, int phase, TaskData context) throws QingException;

    public void setContext(TaskData context) {
        this.context = context;
    }

    public void setOnPhaseChangedListener(OnPhaseChangedListener l) {
        this.mChangedListener = l;
    }

    public void setPhase(int phase) {
        this.phase = phase;
    }
}
