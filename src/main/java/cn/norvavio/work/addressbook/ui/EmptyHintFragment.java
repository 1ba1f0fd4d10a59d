/*
 * Opens a mode-1 DataSelectFragment for one department and, when the shown name equals the
 * localized discussion or team string, swaps the empty-list hint for a discussion-specific or
 * team-specific text.
 */
package cn.norvavio.work.addressbook.ui;

import android.os.Bundle;
import android.view.View;

import cn.norvavio.work.addressbook.R;

public class EmptyHintFragment extends DataSelectFragment {

    public static EmptyHintFragment newInstance(String departmentId, String departName, boolean isFromUserDetail, String path) {
        Bundle args = new Bundle();
        args.putInt("mode", 1);
        args.putString("serverId", departmentId);
        args.putString("name", departName);
        args.putBoolean("is_from_user_detail", isFromUserDetail);
        args.putString("dept_path_name", path);
        EmptyHintFragment fragment = new EmptyHintFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected boolean isCurrentTeamOrDiscussion() {
        // The check is an exact match of name against the two localized strings.
        return getResources().getString(R.string.discussion).equals(name) || getResources().getString(R.string.team).equals(name);
    }

    @Override
    void initViews(View view) {
        super.initViews(view);
        // initViews of the parent must run first, since it sets up hintView and name used here.
        if (isTeamOrDiscussion()) {
            if (getResources().getString(R.string.discussion).equals(name)) {
                hintView.setText(R.string.contact_discussion_empty_hint);
            } else {
                hintView.setText(R.string.contact_multi_sessions_empty_hint);
            }
        }
    }
}
