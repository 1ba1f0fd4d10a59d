/*
 * Process-wide publish/subscribe bus: listeners register per event class and thread mode, and post
 * delivers an event to listeners of its class or any superclass up to Event. Registrations live in
 * two maps guarded by the mHandlers lock. post copies the matching records under that lock and
 * runs callbacks outside it. PostThread records go to a per-thread queue drained on the posting
 * thread, and MainThread records go to a shared queue that a Handler drains on the main looper.
 */
package cn.norvavio.qing.sdk.event;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * <p>
 * EventBus是一个publish/subscribe(发布者/订阅者模式)的事件总线。<br/>
 * 用以在不同线程之间的事件通知。<br/>
 * 该类是一个线程安全的类。
 * </p>
 * 
 */
public class EventBus {

	/**
	 * The only message code the handler acts on. post sends it only when none is already waiting,
	 * so one drain covers every record queued in the meantime.
	 */
	private static final int MSG_EXEC_PENDING_EVENTS = 1;

	/**
	 * 将模式设置为单例模式，保证全局只持有一个eventbus对象
	 */
	private static final class InstanceHolder {
		/**
		 * Created on the first getInstance call, under the JVM's class-initialization lock.
		 */
		public static final EventBus instance = new EventBus();
	}

	
	/**
	 * 通过线程本地变量的方式让每个线程持有各自的发送状态。
	 */
	private final ThreadLocal<PostingThreadState> currentPostingThreadState = new ThreadLocal<PostingThreadState>() {
		// Each thread gets a fresh state on its first get, so queues and the isPosting flag are
		// never shared across threads.
		@Override
		protected PostingThreadState initialValue() {
			return new PostingThreadState();
		}
	};

	/**
	 * 保存所有注册的对象，key为注册对象，value为该对象所注册的事件类型列表
	 */
	private final HashMap<IEventListener, HashSet<Class<?>>> mHandlers = new HashMap<IEventListener, HashSet<Class<?>>>();
	
	/**
	 * 保存所有的事件与事件处理接口列表映射
	 */
	private final HashMap<Class<?>, ArrayList<EventHandlerRecord>> mEvents = new HashMap<Class<?>, ArrayList<EventHandlerRecord>>();
	
	/**
	 * 在UI线程运行的事件队列
	 */
	private final ConcurrentLinkedQueue<EventRecord> mMainThreadEventQueue = new ConcurrentLinkedQueue<EventRecord>();
	private final Handler mMainThreadHandler = new MainThreadHandler(this);

	private EventBus() {
	}

	/**
	 * 获取EventBus的唯一实例
	 * @return 返回EventBus
	 */
	public static EventBus getInstance() {
		return InstanceHolder.instance;
	}

	public enum ThreadMode {
		/**
		 *接口回调在原来的线程中 
		 */
		PostThread,
		/**
		 *接口回调在UI线程中 
		 */
		MainThread
	}

	private static class EventRecord {
		final Event event;
		final EventHandlerRecord handler;

		EventRecord(Event event, EventHandlerRecord handler) {
			this.event = event;
			this.handler = handler;
		}
	}

	/**
	 * A listener subscription with its thread mode. Two records are equal when the modes match and
	 * the wrapped listeners are equal, which lets the set in findEventHandlers merge duplicates.
	 */
	private static class EventHandlerRecord {
		final ObjectWrapper<IEventListener> refHandler;
		final ThreadMode mode;

		EventHandlerRecord(Class<?> clazz, IEventListener handler, ThreadMode mode) {
			this.refHandler = new ObjectWrapper<IEventListener>(handler);
			this.mode = mode;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			} else if (obj == null) {
				return false;
			} else if (this.getClass() != obj.getClass()) {
				return false;
			} else {
				EventHandlerRecord other = (EventHandlerRecord) obj;
				if (mode != other.mode) {
					return false;
				} else if (refHandler == null) {
					if (other.refHandler != null) {
						return false;
					}
				} else if (!refHandler.equals(other.refHandler)) {
					return false;
				}
			}
			return true;
		}

		@Override
		public int hashCode() {
			int prime = 31;
			int result = prime + (mode == null ? 0 : mode.hashCode());
			result = result * prime + (refHandler == null ? 0 : refHandler.hashCode());
			return result;
		}
	}

	/**
	 * 该类持有每个线程发送或接收时所持有的状态
	 */
	final static class PostingThreadState {
		// 等待队列,所有在发送线程回调的事件都加入该等待队列
		LinkedList<EventRecord> eventQueue = new LinkedList<EventRecord>();
		// 当前线程是否正在分发等待队列中的事件
		boolean isPosting;
	}

	/**
	 * 主线程处理类。用以将消息为主线程的事件队列不断处理
	 */
	private static class MainThreadHandler extends Handler {
		private final WeakReference<EventBus> mReference;

		public MainThreadHandler(EventBus eventBus) {
			super(Looper.getMainLooper());
			mReference = new WeakReference<EventBus>(eventBus);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_EXEC_PENDING_EVENTS:
				// If the weakly held bus has been collected, the message is dropped.
				EventBus bus = mReference.get();
				if (bus != null) {
					bus.processMainEventQueue();
				}
				break;
			default:
				super.handleMessage(msg);
			}
		}
	}

	/**
	 * 发送事件。
	 * 该函数是主要函数，在该函数中完成找寻事件接收接口以及事件回调工作。
	 * @param event 
	 * 需要发送事件的对象
	 */
	public void post(Event event) {
		if (event == null) {
			throw new IllegalArgumentException("can not post null event");
		}
		PostingThreadState threadState = currentPostingThreadState.get();
		LinkedList<EventRecord> asyncEventQueue = threadState.eventQueue;
		// A copy made under the lock, so a listener may register or unregister from inside onEvent
		// without disturbing this loop. A null result means no listener matched, and post then
		// does nothing.
		Set<EventHandlerRecord> subscriptions = findEventHandlers(event);
		if (subscriptions != null) {
			for (EventHandlerRecord subscription : subscriptions) {
				if (ThreadMode.MainThread == subscription.mode) {
					this.mMainThreadEventQueue.offer(new EventRecord(event, subscription));
				} else if (ThreadMode.PostThread == subscription.mode) {
					asyncEventQueue.offer(new EventRecord(event, subscription));
				} else {
					throw new RuntimeException("event bus: unknown thread mode");
				}
			}
			// Sent after the records are queued, so the drain sees them. It is also sent when
			// every match is PostThread, and that drain may then find an empty queue.
			if (!mMainThreadHandler.hasMessages(MSG_EXEC_PENDING_EVENTS)) {
				mMainThreadHandler.sendEmptyMessage(MSG_EXEC_PENDING_EVENTS);
			}
			// A post made from inside a callback on this thread only appends to the queue. The
			// outer loop delivers it after the current callback returns, which keeps FIFO order
			// instead of recursing.
			if (!threadState.isPosting) {
				threadState.isPosting = true;
				try {
					while (!asyncEventQueue.isEmpty()) {
						postEvent(asyncEventQueue.poll());
					}
				} finally {
					// Reset in finally, so an exception from a listener does not block later posts
					// on this thread. Records still queued stay there and are delivered by the
					// next post on this thread.
					threadState.isPosting = false;
				}
			}
		}
	}

	private void processMainEventQueue() {
		while (!this.mMainThreadEventQueue.isEmpty()) {
			EventRecord er = this.mMainThreadEventQueue.poll();
			if (er != null) {
				postEvent(er);
			}
		}
	}

	/**
	 * 将发生的事件回调给注册函数
	 * @param er 事件消息
	 */
	private static void postEvent(EventRecord er) {
		// Null once unregister has cleared the wrapper, so records queued before unregistering are
		// dropped silently.
		IEventListener handler = er.handler.refHandler.get();
		if (handler != null) {
			handler.onEvent(er.event);
		}
	}

	/**
	 * 根据发送事件确定所有注册该事件的接口列表
	 * @param event 事件消息
	 * @return 返回事件处理对象列表
	 */
	private Set<EventHandlerRecord> findEventHandlers(Event event) {
		Set<EventHandlerRecord> set = null;
		// Example: a RoamingDBEvent yields [RoamingDBEvent, Event], so listeners of Event also
		// receive it. The LinkedHashSet puts specific-class listeners first and collapses equal
		// records found under both classes.
		List<Class<?>> eventTypes = findEventTypes(event);

		synchronized (mHandlers) {
			for (Class<?> clazz : eventTypes) {
				ArrayList<EventHandlerRecord> handlers = mEvents.get(clazz);
				if (handlers != null) {
					if (set == null) {
						set = new LinkedHashSet<EventHandlerRecord>();
					}
					set.addAll(handlers);
				}
			}
		}
		return set;
	}

	/**
	 * 根据发生的事件找到所有其基类
	 * @param event 要发生的事件
	 * @return 返回 事件类型的列表
	 */
	private List<Class<?>> findEventTypes(Event event) {
		ArrayList<Class<?>> evetTypes = new ArrayList<Class<?>>();

		Class<?> clazz = event.getClass();
		// Walks getSuperclass from the concrete class and stops at Event, which it includes.
		// Interfaces are never added, so a listener registered on an interface type is not
		// reached.
		while (clazz != null) {
			evetTypes.add(clazz);
			if (Event.class == clazz) {
				break;
			}
			clazz = clazz.getSuperclass();
		}
		return evetTypes;
	}

	/**
	 * 注册事件接收方法。
	 * @param clazz 注册事件类型
	 * @param handler 事件处理方法
	 */
	public void register(Class<?> clazz, IEventListener handler) {
		register(clazz, handler, ThreadMode.MainThread);
	}

	/**
	 *注册事件接收方法。
	 * @param clazz 注册事件类型
	 * @param handler 事件处理方法
	 * @param mode 回调方式，有主线程，和发送事件线程两种
	 */
	public void register(Class<?> clazz, IEventListener handler, ThreadMode mode) {
		synchronized (mHandlers) {
			HashSet<Class<?>> subscribedEvents = mHandlers.get(handler);
			if (subscribedEvents == null) {
				subscribedEvents = new HashSet<Class<?>>(1);
				mHandlers.put(handler, subscribedEvents);
			} else {
				// A repeat registration of the same listener for the same class returns here and
				// keeps its first thread mode.
				if (subscribedEvents.contains(clazz)) {
					return;
				}
			}
			subscribedEvents.add(clazz);
			
			//添加
			ArrayList<EventHandlerRecord> eventHandlers = mEvents.get(clazz);
			if (eventHandlers == null) {
				eventHandlers = new ArrayList<EventHandlerRecord>(1);
				this.mEvents.put(clazz, eventHandlers);
			}
			eventHandlers.add(new EventHandlerRecord(clazz, handler, mode));
		}
	}

	/**
	 * 删除事件接收方法
	 * @param handler 事件接收方法
	 * 该方法将删除所有该事件对象的注册
	 */
	public void unregister(IEventListener handler) {
		synchronized (mHandlers) {
			HashSet<Class<?>> subscribedEvents = mHandlers.remove(handler);
			if (subscribedEvents == null) {
				return;
			}

			for (Class<?> clazz : subscribedEvents) {
				ArrayList<EventHandlerRecord> eventHandlers = mEvents.get(clazz);
				if (eventHandlers != null) {
					Iterator<EventHandlerRecord> it = eventHandlers.iterator();
					while (it.hasNext()) {
						EventHandlerRecord eventHandler = it.next();
						IEventListener handlerObj = eventHandler.refHandler.get();
						// Matches by identity and also drops records whose wrapper was already
						// cleared. Clearing the wrapper makes any queued copy of the record skip
						// delivery.
						if (handlerObj == handler || handlerObj == null) {
							eventHandler.refHandler.set(null);
							it.remove();
						}
					}
					// An emptied list is dropped, so mEvents holds only classes that still have
					// records.
					if (eventHandlers.size() <= 0) {
						mEvents.remove(clazz);
					}
				}
			}
		}
	}

	/**
	 * 删除事件注册
	 * @param clazz 删除事件类型
	 * @param handler 事件接收方法
	 * 该方法仅仅删除某事件监听
	 */
	public void unregister(Class<?> clazz, IEventListener handler) {
		synchronized (mHandlers) {
			HashSet<Class<?>> subscribedEvents = mHandlers.get(handler);
			if (subscribedEvents == null) {
				return;
			}

			subscribedEvents.remove(clazz);
			// Drops the listener's index entry when this was its last class, so a later register
			// starts a fresh set.
			if (subscribedEvents.size() <= 0) {
				mHandlers.remove(handler);
			}
			
			ArrayList<EventBus.EventHandlerRecord> eventHandlers = mEvents.get(clazz);
			if (eventHandlers != null) {
				Iterator<EventHandlerRecord> it = eventHandlers.iterator();
				while (it.hasNext()) {
					EventHandlerRecord eventHandler = it.next();
					IEventListener handlerObj = eventHandler.refHandler.get();
					if (handlerObj == handler || handlerObj == null) {
						eventHandler.refHandler.set(null);
						it.remove();
					}
				}
				if (eventHandlers.size() <= 0) {
					mEvents.remove(clazz);
				}
			}
		}
	}

}
