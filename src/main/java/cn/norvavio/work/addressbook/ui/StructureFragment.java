/*
 * Shows the organisation structure through DataSelectFragment's list, without search mode. Each
 * item callback opens StructureActivity for the tapped id and name. Add, remove and edit also log
 * a separate analytics event; open does not.
 */
package cn.norvavio.work.addressbook.ui;

import android.os.Bundle;
import android.view.View;

import cn.norvavio.work.base.stats.EventTracker;

public class StructureFragment extends DataSelectFragment {

    public static StructureFragment newInstance(int mode) {
        Bundle args = new Bundle();
        args.putInt("mode", mode);
        StructureFragment fragment = new StructureFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Mode 1 is the default stored under "mode".
     */
    public static StructureFragment newInstance() {
        return newInstance(1);
    }

    @Override
    void initViews(View rootView) {
        super.initViews(rootView);
        // Runs after the base setup so the list starts outside search mode.
        leaveSearchMode();
        rootView.setBackgroundColor(0xf3f4f6);
    }

    @Override
    public void onAddItem(String id, String name) {
        // 跳转到 部门
        StructureActivity.startStructure(this.getActivity(), id, name);
        EventTracker.logEvent(new String[]{"contacts_organization"});
    }

    @Override
    public void onRemoveItem(String id, String name) {
        // 跳转到 群组
        StructureActivity.startStructure(this.getActivity(), id, name);
        EventTracker.logEvent(new String[]{"contacts_groupchats"});
    }

    @Override
    public void onEditItem(String id, String name) {
        // 跳转到我的企业群
        StructureActivity.startStructure(this.getActivity(), id, name);
        EventTracker.logEvent(new String[]{"contacts_myteam"});
    }

    @Override
    public void onOpenItem(String id, String name) {
        // Same navigation as the other callbacks, but logs no event.
        StructureActivity.startStructure(this.getActivity(), id, name);
    }
}
