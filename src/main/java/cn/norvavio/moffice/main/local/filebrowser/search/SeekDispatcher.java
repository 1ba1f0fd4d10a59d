/*
 * Moves seek callbacks onto a dedicated HandlerThread and merges bursts of them. schedule ORs its
 * flags into pendingFlags, records the latest seek type and exclusive value, and replaces any
 * queued task with a single new post, so several schedules before the task runs produce one
 * callback carrying all their flags. cancel removes the queued task and quits the thread; the next
 * schedule starts a fresh thread.
 */
package cn.norvavio.moffice.main.local.filebrowser.search;

import android.os.Handler;
import android.os.HandlerThread;

import cn.norvavio.moffice.main.local.filebrowser.operator.seek.IFinder;
import cn.norvavio.moffice.main.local.filebrowser.operator.seek.IFinder.SeekType;

/**
 * 搜索的分发器
 * <p>
 * 用于把搜索回调分派到后台线程
 *
 */
public class SeekDispatcher {
	/**
	 * 搜索类型{@link IFinder.SeekType}
	 */
	private SeekType seekType;
	
	public interface SeekCallback {
		void onSeek( SeekType seekType, int processFlags, boolean delay );
	}
	
	/**
	 * 搜索回调
	 */
	private SeekCallback callback;
	/**
	 * 搜索任务{@link Runnable}
	 */
	private Runnable dispatchTask = new Runnable() {

		@Override
		public void run() {
			int processFlags;
			processFlags = takePending();				
			// Flags are taken and cleared atomically; seekType and exclusive are the values from
			// the latest schedule.
			callback.onSeek( seekType, processFlags, exclusive );			
		}
		
	};
	/**
	 * 搜索事件分发的处理器，{@link Handler}
	 */
	private Handler handler;
	/**
	 * 搜索事件分发的线程
	 */
	private HandlerThread handlerThread;
	/**
	 * 搜索的标志
	 */
	int pendingFlags;
	/**
	 * 是否独占
	 */
	boolean exclusive;
		
	public SeekDispatcher( SeekCallback callback ) {
		this.callback = callback;
	}
	
    /**
     * 添加一个搜索标志
     * 
     * @param flags 标志位
     */
	private synchronized void addPending(int flags) {
		// Synchronized because schedule adds on the caller's thread while takePending clears on
		// the handler thread; e.g. adding 1 then 4 leaves 5, and the next take returns 5 and
		// leaves 0.
		pendingFlags |= flags;
	}


    /**
     * 检索当前的搜索标志，并且清零
     * 
     * @return 标志
     */
	private synchronized int takePending() {
		int t = pendingFlags;
		pendingFlags = 0;
		return t;
	}
	
	public void cancel() {
		if( handler != null ) {
			handler.removeCallbacks(dispatchTask);
			// After quit, handler is nulled so schedule knows to build a new thread and handler.
			handlerThread.quit();
			handler = null;
		}
	}
	
	/**
	 * 
	 * 调度本身
	 *
	 * @param seekType 搜索类型
	 * @param processFlags 标志
	 * @param exclusive 是否独占
	 */
	public void schedule( IFinder.SeekType seekType, int processFlags, boolean exclusive ) {
		if( handler == null ) {
			handlerThread = new HandlerThread( "SeekCallbackThread" );
			handlerThread.start();
			handler = new Handler( handlerThread.getLooper() );
		}
		this.seekType = seekType;
		this.exclusive = exclusive;
		addPending( processFlags );			
		// Removing before posting keeps at most one task queued.
		handler.removeCallbacks(dispatchTask);
		handler.post(dispatchTask);
	}
	
	public boolean isExclusive() {
		return exclusive;
	}


}
