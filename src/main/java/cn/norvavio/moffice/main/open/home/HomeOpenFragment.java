/*
 * Hosts the pad open page in a fragment: onCreateView builds a PadHomeOpenView and returns its
 * view, and later lifecycle callbacks ask that same object to refresh.
 */
package cn.norvavio.moffice.main.open.home;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.norvavio.moffice.main.framework.pad.fragment.BaseFragment;

public class HomeOpenFragment extends BaseFragment{
	/**
	 * Set in onCreateView, which runs before onActivityCreated, onHiddenChanged and onResume use
	 * it.
	 */
	private PadHomeOpenView openView;
	public HomeOpenFragment() {
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		openView.updateViews();
	}
	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		openView = new PadHomeOpenView(getActivity());
		return openView.createView();
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		openView.refreshCommonView();
	}
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(!hidden){
			openView.updateViews();
		}
	}
	@SuppressLint("NewApi")
	@Override
	public void onResume() {
		super.onResume();
		// Skips the refresh while hidden; onHiddenChanged refreshes once the fragment is shown
		// again.
		if(isVisible()){
			openView.updateViews();
		}
	}
	@Override
	public void onStop() {
		super.onStop();
	}
	
	
}
