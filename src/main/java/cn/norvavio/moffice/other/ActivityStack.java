/*
 * Keeps one shared stack of activities: callers push each activity, and finishAll pops and
 * finishes them, newest first, until the stack is empty.
 */
package cn.norvavio.moffice.other;

import android.app.Activity;

import java.util.Stack;

public class ActivityStack {

	private static ActivityStack instance;
	private Stack<Activity> activities;

	private ActivityStack() {
		activities = new Stack<Activity>();
	}

	public static ActivityStack getInstance() {
		if (instance == null) {
			instance = new ActivityStack();
		}
		return instance;
	}

	public void push(Activity activity) {
		activities.push(activity);
	}

	public void finishAll() {
		while (!activities.isEmpty()) {
			activities.pop().finish();
		}
	}
}
