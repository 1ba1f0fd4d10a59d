/*
 * Casts the host activity to the picker and department/team callback interfaces when it implements
 * them, then inflates the subclass's layout and hands the view to initViews. Subclasses supply
 * only the layout id and the view setup.
 */
package cn.norvavio.work.addressbook.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.norvavio.work.addressbook.ui.adapter.listener.DepartmentTeamListener;

public abstract class AddressBookBaseFragment extends Fragment {
    /**
     * Stays null if the host activity does not implement ContactSearchView, so subclasses that
     * call it rely on such a host.
     */
    protected ContactSearchView pickListener;
    protected DepartmentTeamListener adapterListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (getActivity() instanceof ContactSearchView) {
            this.pickListener = (ContactSearchView) getActivity();
        }
        if (getActivity() instanceof DepartmentTeamListener) {
            this.adapterListener = (DepartmentTeamListener) getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    /**
     * Runs from onViewCreated, after the layout from getLayoutId has been inflated, so
     * findViewById calls are valid here.
     */
    abstract void initViews(View view);

    abstract int getLayoutId();
}
