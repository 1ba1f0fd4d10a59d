/*
 * Renders a selectable team row with avatar, name and checkbox. init reads the listener's state
 * for the team id and sets both the checkbox and the isEnable flag. handleData uses that flag to
 * decide whether to install click handlers. onViewAttachedToWindow runs init again so the box
 * reflects changes made while the row was off screen. onPosUpdate applies targeted checked-state
 * updates from the adapter, chosen by a type code and, for one type, by team id.
 */
package cn.norvavio.work.addressbook.ui.adapter.viewholder;

import cn.norvavio.work.addressbook.R;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norvavio.work.addressbook.ui.adapter.listener.ViewHolderListener;
import cn.norvavio.work.base.NeededForReflection;
import cn.norvavio.work.base.contacts.addressbook.util.AvatarUrls;
import cn.norvavio.work.base.contacts.addressbook.model.adapter.SearchResultAdapter;
import cn.norvavio.work.base.contacts.addressbook.model.ui.TeamNode;

@NeededForReflection
public class TeamCheckBoxViewHolder extends BaseAddressbookViewHolder<SearchResultAdapter, TeamNode> {
    private CheckBox checkBox;
    /**
     * Team id of the node bound now; it is set in init and compared by the type 101 update in
     * onPosUpdate.
     */
    private String id;
    /**
     * False when the bound team is in the listener's selected-id set. Such a row gets no click
     * handlers.
     */
    private boolean isEnable = true;

    public TeamCheckBoxViewHolder(ViewHolderListener viewHolderListener) {
        super(viewHolderListener);
    }

    /**
     * An id reported by isIdSelected makes the box checked and locked. Otherwise the box is
     * enabled and is checked only when isIdDisabled reports the id. Every branch resets enabled,
     * checked and isEnable, because holders are reused.
     */
    private void init(TeamNode node) {
        id = node.getTeamId();
        if (viewHolderListener.isIdSelected(String.valueOf(node.getTeamId()))) {
            checkBox.setEnabled(false);
            checkBox.setChecked(true);
            isEnable = false;
        } else {
            checkBox.setEnabled(true);
            if (viewHolderListener.isIdDisabled(String.valueOf(node.getTeamId()))) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
            isEnable = true;
        }
    }

    @Override
    public void bindViews(View root) {
        super.bindViews(root);
        icon = (ImageView) root.findViewById(R.id.contact_base_item_icon);
        name = (TextView) root.findViewById(R.id.contact_base_item_content);
        bottomLine = root.findViewById(R.id.line_bottom);
        itemLine = root.findViewById(R.id.line_item);
        checkBox = (CheckBox) root.findViewById(R.id.contact_base_item_label_check_box);
    }


    @Override
    public int getLayoutResId() {
        return R.layout.addressbook_list_contact_checkbox;
    }

    @Override
    public void handleData(SearchResultAdapter adapter, final TeamNode node, int position) {
        // A uri wins over an avatar string when both exist. With neither, a default avatar URL is
        // stored on the node, but no image is requested in this bind.
        if (TextUtils.isEmpty(node.getAvatar()) && node.getUri() == null) {
            node.setAvatar(AvatarUrls.getAvatarUrl(node.isDiscussion()));
        } else if (node.getUri() != null) {
            glideSetIcon(node.getUri(), R.drawable.contacts_public_user_default_loading_ic);
        } else {
            glideSetIcon(node.getAvatar(), R.drawable.contacts_public_user_default_loading_ic);
        }
        if (!TextUtils.isEmpty(node.getName())) {
            name.setText(node.getName());
        }
        init(node);
        // init must run before this check, since it sets isEnable for this node.
        if (isEnable) {
            // A row tap toggles the box in code. Checking is allowed only below the limit. At the
            // limit the toast shows, check stays false, and onTeamNodeChecked is still called with
            // false.
            mRootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean check = checkBox.isChecked();
                    if (!check) {
                        if (viewHolderListener.getSelectedCount() < viewHolderListener.getSelectLimit()) {
                            check = true;
                            checkBox.setChecked(true);
                        } else {
                            checkSelectLimit();
                        }
                    } else {
                        check = false;
                        checkBox.setChecked(false);
                    }
                    viewHolderListener.onTeamNodeChecked(check, node);
                }
            });

            // A direct tap has already flipped the box, so the new state is read. If checking
            // would pass the limit (selectedCount + 1 > limit), the box is set back to unchecked
            // before the listener is told.
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean isChecked = checkBox.isChecked();
                    if (isChecked) {
                        boolean result = checkSelectLimit();
                        if (result) {
                            isChecked = false;
                            checkBox.setChecked(false);
                        }
                    }
                    viewHolderListener.onTeamNodeChecked(isChecked, node);
                }
            });
        } else {
            // Clearing both listeners stops a reused holder from keeping the handlers of an
            // earlier, enabled team.
            mRootView.setOnClickListener(null);
            checkBox.setOnClickListener(null);
        }

    }

    @Override
    public void onPosUpdate(Object... payloads) {
        if (payloads.length >= 5) {
            // payloads[3]: update type, payloads[4]: checked state, payloads[5]: team id
            int type = (int) payloads[3];
            // Type 100 sets the checked state of any enabled box. Type 101 also needs a sixth
            // entry and applies only when that id equals this row's id, so an update for "t1"
            // changes only the row bound to "t1". Any other type is ignored.
            if (type == 100) {
                boolean isChecked = (boolean) payloads[4];
                if (checkBox.isEnabled()) {
                    checkBox.setChecked(isChecked);
                }
            } else if (type == 101 && payloads.length >= 6) {
                String id = (String) payloads[5];
                boolean isSelect = (boolean) payloads[4];
                if (id.equals(this.id)) {
                    checkBox.setChecked(isSelect);
                }
            }
        }
    }

    /**
     * Attaching removes handlers when the team has become locked. Handlers are only ever installed
     * in handleData.
     */
    @Override
    public void onViewAttachedToWindow(SearchResultAdapter adapter, TeamNode data, int position) {
        Log.d("TeamCheckBoxViewHolder", "teamname:" + data.getName() + " |pos:"+position +" onViewAttachedToWindow");
        init(data);
        if (!isEnable) {
            mRootView.setOnClickListener(null);
            checkBox.setOnClickListener(null);
        }
    }

}
