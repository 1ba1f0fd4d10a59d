package cn.norvavio.qing.sdk.cloud.task;

import cn.norvavio.qing.sdk.cloud.task.backup.IBackup;
import cn.norvavio.qing.sdk.exception.QingException;
import cn.norvavio.qing.sdk.exception.QingUnknownException;
import cn.norvavio.qing.sdk.log.QingLog;

/**
 * The task abstraction.
 */
public abstract class Task implements IBackup {
	// has not delivered or failed to delivered yet.
	private static final int DELIVER_NOT_YET = 1;
	// already delivered.
	private static final int DELIVER_SUCCESS = 2;
	// failed to deliver because no callback set.
	private static final int DELIVER_FAIL = 3;

	/**
	 * Result delivery state. DELIVER_FAIL means a result is held until setCallback() supplies a
	 * receiver.
	 */
	private Object mData;
	private QingException mError;
	private volatile ITaskCallback mCallback;
	private int mDeliverFin = DELIVER_NOT_YET;
	private volatile AbstractTaskQueue mTaskQueue;
	private volatile Long mId;
	private volatile boolean mCancelled = false;
	private volatile boolean mSoftCancelled = false;
	/**
	 * -1 until setBackupId() is called.
	 */
	private volatile long mBackupId = -1;
	private boolean mHalted = false;

	/**
	 * Synchronized with setCallback() so a held result is delivered once and not raced.
	 * Cancellation takes precedence over data or error.
	 */
	private void complete() {
		synchronized (this) {
			ITaskCallback callback = getCallback();
			if (callback != null) {
				if (isCancelled()) {
					callback.onCancel();
				} else {
					callback.onComplete(mData, mError);
				}
				mDeliverFin = DELIVER_SUCCESS;
			} else {
				mDeliverFin = DELIVER_FAIL;
			}
		}
	}

	protected void afterExecute() {
	}

	protected void beforeComplete() {
	}

	protected void beforeExecute() {
	}

	/**
	 * Returns true unless a subclass overrides it.
	 */
	public boolean canRetry() {
		return true;
	}

	/**
	 * Cancel the task, It's the same as <code>hardCancel()</code> by default.
	 */
	public void cancel() {
		hardCancel();
	}

	/**
	 * Run this task. This method needs to be called by the framework.
	 */
	public void execute() {
		// beforeExecute() runs even for a task already cancelled. Such a task skips onExecute()
		// but still completes, reporting onCancel.
		QingLog.d("enter execute(), task: " + this);
		beforeExecute();
		if (!isCancelled()) {
			QingLog.d("try execute");
			try {
				onExecute();
			} catch (QingException ne) {
			    setError(ne);
			} catch (Exception ex) {
			    // Non-Qing exceptions are wrapped so callbacks always see a QingException.
			    setError(new QingUnknownException(ex));
			}
        }
        beforeComplete();
		// A halted task delivers nothing. Its result stays pending for the rerun after reset().
		if (!isHalted()) {
			if (isHardCancelled()) {
				QingLog.d("hard cancel");
			} else if (isSoftCancelled()) {
				QingLog.d("soft cancel");
			} else if (mError != null) {
				QingLog.d("fail, error: " + mError);
			} else {
				QingLog.d("success");
			}
			complete();
		} else {
			QingLog.d("halted");
        }
        afterExecute();
		QingLog.d("leave execute()");
	}

	void finish() {
		getTaskQueue().finish(this);
	}

    @Override
    public long getBackupId() {
        return mBackupId;
    }

    public ITaskCallback getCallback() {
        return mCallback;
    }

	protected abstract int getExecuteType();

	/**
	 * Get the task unique id.
	 * 
	 * @return the task id.
	 */
	public final long getId() {
		// Read once into a local because mId is volatile and may change between check and return.
		Long id = mId;
		if (id == null) {
			throw new IllegalStateException("setId must be called first.");
		}
        return id;
    }

	public String getSequentialKey() {
		return null;
	}

	/**
	 * Get the task underlying AbstractTaskQueue instance.
	 * 
	 * @return the task queue instance.
	 */
	protected AbstractTaskQueue getTaskQueue() {
		AbstractTaskQueue ret = mTaskQueue;
		if (ret == null) {
			throw new IllegalStateException("setTaskQueue must be called first.");
		}
		return ret;
	}

	/**
	 * Hard canceling a task will set a flag that can be queried by
	 * isHardCancelled().
	 */
	public void hardCancel() {
		mCancelled = true;
	}

	/**
	 * Whether the task is cancelled, either softly or hard.
	 * 
	 * @return true or false.
	 */
	public boolean isCancelled() {
		return isSoftCancelled() || isHardCancelled();
	}

	public boolean isHalted() {
		return mHalted;
	}

	/**
	 * Whether the task is hard cancelled.
	 * 
	 * @return true or false.
	 */
	public boolean isHardCancelled() {
		return mCancelled;
	}

	/**
	 * Whether the task is soft cancelled.
	 * 
	 * @return true or false.
	 */
	public boolean isSoftCancelled() {
		return mSoftCancelled;
	}

	/**
	 * Whether the task need to be execute in FIFO order.
	 * 
	 * @return true or false.
	 */
	public boolean needSequential() {
		return false;
	}

	@Override
	public void onBackup(TaskData taskData) {
	}

	protected abstract void onExecute() throws QingException;

	/**
	 * Report task execution progress.
	 * 
	 * @param transfered
	 * @param total
	 */
	public final void progress(long transfered, long total) {
		// Progress is dropped while no callback is set. It is not held like the final result.
		ITaskCallback callback = getCallback();
		if (callback != null) {
			callback.onProgress(transfered, total);
        }
    }

    /**
     * Clears the result and the soft cancel so the task can run again. The hard cancel and halted
     * flags are left as they are.
     */
    protected void reset() {
		synchronized (this) {
            mDeliverFin = DELIVER_NOT_YET;
            mData = null;
            mError = null;
		}
	    mSoftCancelled = false;
    }

    @Override
    public void setBackupId(long id) {
        mBackupId = id;
	}

    public void setCallback(ITaskCallback callback) {
	    synchronized (this) {
            // Setting the same callback again does nothing. A new callback receives a result that
            // was held for lack of one.
            if (getCallback() != callback) {
                mCallback = callback;
                if (callback != null && DELIVER_FAIL == mDeliverFin) {
                    complete();
                }
            }
	    }
	}

	/**
	 * Set the callback data object.
	 * 
	 * @param data
	 *            the data object to be send to callback.
	 */
	protected final void setData(Object data) {
		mData = data;
	}

	/**
	 * Record the error info when exception is caught.
	 * 
	 * @param error
	 */
	protected final void setError(QingException error) {
        mError = error;
	}

	public void setHalted(boolean halt) {
		mHalted = halt;
	}

	/**
	 * Set the unique id for the task.
	 * 
	 * @param id
	 *            the identifier.
	 */
	public final void setId(long id) {
		mId = id;
	}

	/**
	 * Set the AbstractTaskQueue instance this task belongs to.
	 * 
	 * @param taskQueue
	 *            the AbstractTaskQueue instance.
	 */
	void setTaskQueue(AbstractTaskQueue taskQueue) {
        mTaskQueue = taskQueue;
    }

	/**
	 * Soft canceling a task will set a flag that can be queried by
	 * isSoftCancelled().
	 */
	public void softCancel() {
		mSoftCancelled = true;
	}
}
