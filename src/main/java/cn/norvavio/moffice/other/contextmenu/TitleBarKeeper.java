/*
 * Static registry that grows or shrinks view heights by the status bar height when
 * StatusBarHelper.needsStatusBarCompat() says so. Activities register on creation and unregister
 * on destruction. Each holder keeps weak references to its activity and views, and entries whose
 * referent has been collected are pruned whenever a list is walked. update computes a state for a
 * view and records it. For tracked root-view entries whose root is that view, it resizes the
 * entry's view when the state moves into or out of Higher.
 */
package cn.norvavio.moffice.other.contextmenu;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import cn.norvavio.moffice.other.StatusBarHelper;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;

public class TitleBarKeeper {

	/**
	 * None means not yet computed, Normal means natural height, and Higher means grown by one
	 * status bar height.
	 */
	private enum State {
		None, Normal, Higher;
	}

	private static class ViewState {
		WeakReference<View> view;
		State state;

		public ViewState(View view) {
			this.view = new WeakReference<View>(view);
			this.state = State.None;
		}
	}

	/**
	 * Both view lists are created lazily. New view entries go to the front.
	 */
	private static class ActivityHolder {
		public LinkedList<ViewState> viewStates;
		public LinkedList<ViewState> rootViewStates;
		public WeakReference<Context> context;

		public ActivityHolder(Context context) {
			this.context = new WeakReference<Context>(context);
		}

		public void addViewState(ViewState viewState) {
			if (this.viewStates == null) {
				this.viewStates = new LinkedList<ViewState>();
			}

			this.viewStates.addFirst(viewState);
		}
	}

	private static LinkedList<ActivityHolder> activities = null;

	/**
	 * Caches needsStatusBarCompat on the first isEnabled call and is never recomputed.
	 */
	private static Boolean supported = null;

	/**
	 * All three arguments are ignored: the result depends only on needsStatusBarCompat, so on
	 * enabled paths it is Higher unless the helper's answer changes later.
	 */
	private static State computeState(Context activity, View view, boolean isVisibleInParentRect) {
		if (StatusBarHelper.needsStatusBarCompat()) {
			return State.Higher;
		}

		return State.Normal;
	}

	/**
	 * Identity scan that also drops entries whose view has been collected. It returns null for a
	 * null view or when no list exists yet.
	 */
	private static ViewState findViewState(ActivityHolder activity, View view) {
		if (activity.viewStates == null || view == null) {
			return null;
		}

		Iterator<ViewState> viewStateIterator = activity.viewStates.iterator();
		while (viewStateIterator.hasNext()) {
			ViewState viewState = viewStateIterator.next();
			View iterView = viewState.view.get();
			if (iterView == null) {
				viewStateIterator.remove();
			} else if (iterView == view) {
				return viewState;
			}
		}
		return null;
	}

	public static void register(Activity activity) {
		if (!isEnabled()) {
			return;
		}

		if (activity == null) {
			throw new IllegalArgumentException("activity must not be null");
		}

		if (activities == null) {
			activities = new LinkedList<ActivityHolder>();
		}

		// A new holder goes to the head even if the activity is already registered, so
		// findActivity returns the newest one.
		ActivityHolder activityHolder = new ActivityHolder(activity);
		activities.addFirst(activityHolder);

		// Runs a first update of the decor view right after registration.
		update(activity, activity.getWindow().getDecorView(), true);
	}

	/**
	 * Removes only the first matching holder, pruning collected holders it passes on the way.
	 */
	private static void removeActivity(Context rawActivity) {
		if (activities == null) {
			return;
		}

		Iterator<ActivityHolder> activityIterator = activities.iterator();
		while (activityIterator.hasNext()) {
			ActivityHolder activityHolder = activityIterator.next();
			Context activity = activityHolder.context.get();
			if (activity == null) {
				activityIterator.remove();
			} else if (activity == rawActivity) {
				activityIterator.remove();
				return;
			}
		}
	}

	/**
	 * Only moves into or out of Higher change the height. Example with a 24 px status bar: Normal
	 * to Higher adds 24, Higher to Normal subtracts 24, and None to Normal or an unchanged state
	 * does nothing.
	 */
	private static void applyStateTransition(View hierarchyRootView, State oldState, State newState) {
		if (oldState == newState) {
			return;
		}

		if (newState == State.Higher) {
			ViewHeightAdjuster.growViewHeight(hierarchyRootView, StatusBarHelper.getStatusBarHeight(hierarchyRootView.getContext()));
		} else if (oldState == State.Higher) {
			ViewHeightAdjuster.growViewHeight(hierarchyRootView, -StatusBarHelper.getStatusBarHeight(hierarchyRootView.getContext()));
		}
	}

	public static void update(Activity rawActivity, View view, boolean isVisibleInParentRect) {
		if (!isEnabled()) {
			return;
		}

		if (rawActivity == null) {
			throw new IllegalArgumentException("activity must not be null");
		}

		ActivityHolder activity = findActivity(rawActivity);
		// Activities that were never registered, or are already unregistered, are ignored without
		// error.
		if (activity == null) {
			return;
		}

		updateViewStates(view, activity, isVisibleInParentRect);
	}

	private static void updateViewStates(View view, ActivityHolder activity, boolean isVisibleInParentRect) {
		State state = computeState(activity.context.get(), view, isVisibleInParentRect);

		// The view's own entry only records the state. Heights change only for rootViewStates
		// entries, through setState.
		setViewState(activity, view, state);

		if (activity.rootViewStates != null) {
			Iterator<ViewState> viewStateIterator = activity.rootViewStates.iterator();
			while (viewStateIterator.hasNext()) {
				ViewState viewState = viewStateIterator.next();
				View iterView = viewState.view.get();
				if (iterView == null) {
					viewStateIterator.remove();
				} else if (iterView.getRootView() == view) {
					setState(viewState, state);
				}
			}
		}
	}

	private static void setViewState(ActivityHolder activity, View view, State state) {
		ViewState viewState = findViewState(activity, view);

		if (viewState == null) {
			viewState = new ViewState(view);
			activity.addViewState(viewState);
		}

		viewState.state = state;
	}

	/**
	 * Stores the new state first, then applies the height change derived from the old one.
	 */
	private static void setState(ViewState viewState, State state) {
		State oldState = viewState.state;
		viewState.state = state;

		View view = viewState.view.get();
		applyStateTransition(view, oldState, state);
	}

	/**
	 * register, update and unregister all return early when this is false, so nothing is tracked
	 * in that case.
	 */
	private static boolean isEnabled() {
		if (supported == null) {
			supported = StatusBarHelper.needsStatusBarCompat();
		}

		return supported;
	}

	/**
	 * Identity match on the activity, removing holders whose activity has been collected.
	 */
	private static ActivityHolder findActivity(Context rawActivity) {
		if (activities == null) {
			return null;
		}

		Iterator<ActivityHolder> activityIterator = activities.iterator();
		while (activityIterator.hasNext()) {
			ActivityHolder activityHolder = activityIterator.next();
			Context activity = activityHolder.context.get();
			if (activity == null) {
				activityIterator.remove();
			} else if (activity == rawActivity) {
				return activityHolder;
			}
		}

		return null;
	}

	public static void unregister(Activity activity) {
		if (!isEnabled()) {
			return;
		}

		if (activity == null) {
			throw new IllegalArgumentException("activity must not be null");
		}

		removeActivity(activity);
	}

}
