/*
 * Base for pad home fragments that carries an arguments Bundle and receives local broadcasts.
 * onActivityCreated gets the LocalBroadcastManager and then calls onFragmentReady. registerActions
 * subscribes one shared receiver, which passes each broadcast's KEY_HOME_FRAGMENT_TAG bundle to
 * onBroadcast and is unregistered in onDestroy.
 */
package cn.norvavio.moffice.main.framework.pad.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import android.support.v4.content.LocalBroadcastManager;

@SuppressLint("NewApi")
public abstract class BaseFragment extends Fragment {
	// 依赖接口声明
	private LocalBroadcastManager broadcastHelper = null;

	// 成员变量声明		
	protected Bundle arguments = null;

	// 公有方法声明
	public Bundle getFragmentArguments() {
		return arguments;
	}

	public final BaseFragment setFragmentArguments(Bundle arguments) {
		this.arguments = arguments;
		
		return this;
	}

	public void onFragmentShow() {
	}
	public void onBroadcast(Bundle extras) {
	}

	// 注册相关Action
	public final void registerActions(String ...actions) {
		// Null or empty actions register nothing; otherwise broadcastHelper is needed, so call
		// this from onFragmentReady or later.
		if(null != actions && actions.length != 0) {
			IntentFilter filter = new IntentFilter();
			
			for(int i = 0;i < actions.length;i++) {
				filter.addAction(actions[i]);
			}
			
			broadcastHelper.registerReceiver(receiver, filter);
		}
	}
	
	protected void onFragmentReady() {
	}

	// 重载父类方法
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		broadcastHelper = LocalBroadcastManager.getInstance(getActivity());
		
		// The helper is set first so subclasses can call registerActions from this hook.
		onFragmentReady();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if(null != broadcastHelper && null != receiver) {
			broadcastHelper.unregisterReceiver(receiver);
		}
	}

	// 实现私有方法
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// FragmentSwitcher.sendBroadcast stores the whole bundle under this key, so extras
			// hold the tag, the action and any caller arguments.
			Bundle args = intent.getBundleExtra("KEY_HOME_FRAGMENT_TAG");
			
			onBroadcast(args);
		}
	};
	
	// 属性字段声明
	private long startTime = 0;
}
