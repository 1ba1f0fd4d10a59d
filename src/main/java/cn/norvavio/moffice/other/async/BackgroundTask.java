/*
 * Runs one piece of work on a thread taken from LooperThreadPool and delivers the outcome on the
 * main thread. execute calls onPreExecute on the caller's thread and then hands the worker to the
 * pooled thread. The worker posts message 1 with the result, and the main-thread handler then
 * calls finish. finish returns the thread to the pool and calls onPostExecute, or onCancelled if
 * the cancelled flag is set. Message 2 carries a progress array to onProgressUpdate.
 */
package cn.norvavio.moffice.other.async;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public abstract class BackgroundTask<Params, Progress, Result> {

	static final String TAG = BackgroundTask.class.getSimpleName();
	
	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler(Looper.getMainLooper()) {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case 1:
				finish((Result) msg.obj);
				break;
			case 2:
				onProgressUpdate((Progress[]) msg.obj);
				break;
			default:
				break;
			}
		}
	};
	
	private Params[] params;
	private LooperThread thread;
	private Runnable worker = new Runnable() {
		
		@Override
		public void run() {
			Result result = null;
			try {
				result = doInBackground(params);
			} finally {
				// Posting from finally means finish still runs and frees the thread even when
				// doInBackground throws; the result is then null.
				handler.obtainMessage(1, result).sendToTarget();
			}
		}
	};
	private volatile boolean cancelled;
	
	private void finish(Result result) {
		
		if (thread != null) {
			thread.recycle();
			thread = null;
		}
		if (cancelled) {
			onCancelled();
		} else {
			onPostExecute(result);
		}
	}
	
	protected abstract Result doInBackground(Params... params);
	
	protected void onPreExecute() {
		
	}
	
	protected void onPostExecute(Result result) {
		
	}
	
	protected void onCancelled() {
		
	}
	
	protected void onProgressUpdate(Progress... values) {
		
	}
	
	public final BackgroundTask<Params, Progress, Result> execute(Params... params) {
		
		// Only one run at a time is allowed, because thread stays non-null until finish clears it
		// on the main thread.
		if (thread != null) {
			throw new IllegalStateException("Cannot execute task: the task is already running.");
		}
		
		thread = LooperThreadPool.obtain();
		cancelled = false;
		onPreExecute();
		
		// obtain can return null; then nothing is submitted, isRunning stays false, and no
		// completion callback follows.
		if (thread != null) {
			this.params = params;
			thread.submit(worker);
		}
		
		return this;
	}
	
	public final boolean isCancelled() {
		return cancelled;
	}
	
	public final boolean isRunning() {
		return thread != null;
	}
}
