/*
 * Lists the user's team groups below a header of fixed folder rows and opens a file browser for
 * whichever entry is tapped. Data arrives through the DataCallback methods: onSuccess merges a
 * loaded list into groups, onData updates or appends one group, onMessage removes one and onResult
 * clears. The groups list object is handed to GroupAdapter, which calls back into bindItem, and
 * adapter positions sit one below list positions because of the header view. Search and copy flags
 * from the arguments pick headerType, which decides the header rows and how the browser returns.
 * Loading starts from onCreateView or onSelected through loadIfEmpty, which creates a
 * CloudFilePresenter when none was set.
 */
package cn.norvavio.cloud.filetalk;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norvavio.cloud.R;
import cn.norvavio.cloud.activity.FileBrowserActivity;
import cn.norvavio.cloud.client.CloudClient;
import cn.norvavio.cloud.client.CloudErrorMessage;
import cn.norvavio.cloud.dialog.ThrottledItemClickListener;
import cn.norvavio.cloud.helper.ErrorMessages;
import cn.norvavio.cloud.helper.NoOp;
import cn.norvavio.cloud.presenter.CloudFilePresenter;
import cn.norvavio.cloud.callback.FileOperationCallbacks;
import cn.norvavio.cloud.widget.BaseFileDialog;
import cn.norvavio.cloud.widget.GroupMenuDialog;
import cn.norvavio.cloud.widget.SwipeRefreshLoadLayout;
import cn.norvavio.work.base.ContactIdCodec;
import cn.norvavio.work.base.NeededForReflection;
import cn.norvavio.work.base.ToastUtil;
import cn.norvavio.work.base.stats.EventTracker;
import cn.norvavio.work.base.callback.SelectionListener;
import cn.norvavio.work.base.contacts.addressbook.team.TeamInfoData;
import cn.norvavio.work.base.contacts.common.widgets.image.ImageKey;
import cn.norvavio.work.base.util.EscapeUtils;
import cn.norvavio.work.base.util.TypeCheckUtils;
import cn.norvavio.work.impub.IMManager;
import cn.norvavio.work.impub.team.bean.TeamBean;
import cn.norvavio.work.impub.team.message.TeamEvent;
import cn.norvavio.work.yunsdk.ClientException;
import cn.norvavio.work.yunsdk.ServiceException;
import cn.norvavio.work.yunsdk.callback.RequestCallback;
import cn.norvavio.work.yunsdk.prefs.YunPreferences;
import cn.norvavio.work.yunsdk.model.group.GetGroupByContactRequest;
import cn.norvavio.work.yunsdk.model.group.GetGroupByContactResult;
import cn.norvavio.work.yunsdk.model.bean.AbstractData;
import cn.norvavio.work.yunsdk.model.bean.GroupInfo;

import java.util.ArrayList;

public class GroupListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener,
        AdapterView.OnItemClickListener,
        FileOperationCallbacks.DataCallback,
        GroupHolders.ItemBinder,
        SelectionListener {
    private SwipeRefreshLoadLayout refreshLayout;
    private ListView listView;
    private GroupAdapter adapter;
    private ArrayList<GroupInfo> groups;
    /**
     * Set by loadIfEmpty and cleared by onRefresh. restoreScrollPosition acts only while it is
     * true.
     */
    private boolean pendingScrollRestore;
    /**
     * First visible list position and the pixel offset of its top from the list padding, filled in
     * by saveScrollPosition.
     */
    private Pair<Integer, Integer> scrollPosition;
    /**
     * Either set through setPresenter or created in loadIfEmpty. onRefresh calls it directly, so
     * one of those must have run before a refresh.
     */
    private FileOperationCallbacks.ProgressCallback presenter;
    private boolean selected;
    private boolean searchMode;
    private RelativeLayout bottomPanel;
    private boolean copyMode;
    /**
     * 0 is the normal mode with doc, star and recycle header rows, 1 is search mode with doc and
     * star rows, and 3 is copy mode with the doc row only. bindItem also uses it to decide whether
     * rows get a menu button.
     */
    private int headerType = 0;
    /**
     * Taken from the arguments and only passed on to the browser as the file_id extra.
     */
    private long fileId;

    /**
     * Built once and reused when the view is recreated, so it can still be attached to an earlier
     * ListView.
     */
    private ViewGroup headerView;

    private View createView(LayoutInflater inflater, ViewGroup container) {
        View root = inflater.inflate(R.layout.cloud_group_list_fragment, null);
        listView = (ListView) root.findViewById(R.id.doc_fragment_list);
        refreshLayout = (SwipeRefreshLoadLayout) root.findViewById(R.id.doc_fragment_swipe);
        bottomPanel = (RelativeLayout) root.findViewById(R.id.doc_bottom_panel);

        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setLoadEnable(false);
        refreshLayout.setListView(listView);
        // A view can have only one parent, so a header kept from an earlier view is detached from
        // its old parent before being added again.
        if (headerView == null) {
            headerView = createHeader(headerType);
        } else if (headerView.getParent() instanceof ViewGroup) {
            ((ViewGroup) headerView.getParent()).removeViewInLayout(headerView);
        }
        // The header takes list position 0, so adapter position p appears at list position p + 1.
        listView.addHeaderView(headerView);

        if (adapter == null) {
            adapter = new GroupAdapter();
        }
        adapter.setItemBinder(this);

        // The adapter is attached once data has arrived, in onSuccess or here when rows are kept.
        listView.setAdapter(groups != null && groups.size() > 0 ? adapter : null);

        // Clicks pass through ThrottledItemClickListener before reaching onItemClick.
        listView.setOnItemClickListener(new ThrottledItemClickListener() {
            @Override
            protected void onThrottledItemClick(AdapterView<?> parent, View view, int position, long id) {
                GroupListFragment.this.onItemClick(parent, view, position, id);
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header, and positions past groups.size() are beyond the loaded
                // rows. Otherwise position - 1 indexes groups. Example: with 3 groups, position 3
                // maps to groups[2] and position 4 is refused.
                if (position == 0) {
                    return false;
                }

                if (searchMode) {
                    return false;
                }

                if (position > groups.size()) {
                    return false;
                }

                GroupInfo item = groups.get(position - 1);
                if (item != null) {
                    showGroupMenu(item);
                    return true;
                }
                return false;
            }
        });

        updateBottomPanel();

        return root;
    }

    /**
     * Asks the server for the full group record of a contact id. The API client reports the result
     * through the callback.
     */
    private void requestGroupInfo(long contactsId, RequestCallback<GetGroupByContactRequest, GetGroupByContactResult> callback) {
        GetGroupByContactRequest request = new GetGroupByContactRequest(contactsId);
        CloudClient.getApiClient().execute(request, callback);
    }

    /**
     * Finds the first header row tagged with type special, copies that row's label into the
     * fetched record and re-tags the row with it. A later tap then opens the server record under
     * the local label. Child views without a tag, such as the closing separator, are skipped.
     */
    private void replaceSpecialHeader(GroupInfo data) {
        if (data != null) {
            int childCount = headerView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childAt = headerView.getChildAt(i);
                GroupInfo tag = (GroupInfo) childAt.getTag();
                if (tag != null && "special".equals(tag.getType())) {
                    data.setName(tag.getName());
                    childAt.setTag(data);
                    break;
                }
            }
        }
    }

    /**
     * Builds a vertical column of fixed rows from the same item layout as group rows. Each row is
     * tagged with a local GroupInfo whose type (special, star or recycle) openGroup maps to a
     * browser item type. The star row is left out when headerType is 3, the recycle row is added
     * only when it is 0, and a separator layout closes the header.
     */
    private ViewGroup createHeader(int headerType) {
        LinearLayout container = new LinearLayout(getContext());
        // The container becomes a ListView child, so it takes the list's layout params.
        AbsListView.LayoutParams param = new ListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        container.setLayoutParams(param);
        container.setOrientation(LinearLayout.VERTICAL);

        GroupInfo docDir = new GroupInfo();
        docDir.setType("special");

        View docView = LayoutInflater.from(getContext()).inflate(R.layout.doc_list_common_item, null);
        GroupHolders.ItemViewHolder docHolder = new GroupHolders.ItemViewHolder(docView);
        docHolder.iconView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.cloud_file_item_file));
        docHolder.contentText.setText(R.string.cloud_my_doc);
        // The name is read back from the label, so the tag carries the localized text that later
        // goes out as the folder extra.
        docDir.setName(docHolder.contentText.getText().toString());
        docView.setTag(docDir);
        docView.setOnClickListener(this);
        docHolder.longClickButton.setVisibility(View.GONE);

        container.addView(docView);

        if (headerType != 3) {
            GroupInfo starDir = new GroupInfo();
            starDir.setType("star");

            View starView = LayoutInflater.from(getContext()).inflate(R.layout.doc_list_common_item, null);
            GroupHolders.ItemViewHolder starHolder = new GroupHolders.ItemViewHolder(starView);
            starHolder.iconView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.cloud_file_item_star));
            starHolder.contentText.setText(R.string.cloud_star_doc);
            starDir.setName(starHolder.contentText.getText().toString());
            starView.setOnClickListener(this);
            starHolder.longClickButton.setVisibility(View.GONE);
            starView.setTag(starDir);
            container.addView(starView);
        }

        if (headerType == 0) {
            GroupInfo recycleDir = new GroupInfo();
            recycleDir.setType("recycle");

            View recycleView = LayoutInflater.from(getContext()).inflate(R.layout.doc_list_common_item, null);
            GroupHolders.ItemViewHolder recycleHolder = new GroupHolders.ItemViewHolder(recycleView);
            recycleHolder.iconView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.cloud_file_item_recycle));
            recycleHolder.contentText.setText(R.string.cloud_recycle_doc);
            recycleDir.setName(recycleHolder.contentText.getText().toString());
            recycleView.setOnClickListener(this);
            recycleHolder.longClickButton.setVisibility(View.GONE);
            recycleView.setTag(recycleDir);
            container.addView(recycleView);
        }

        View footerView = LayoutInflater.from(getContext()).inflate(R.layout.cloud_list_footer_to_header, null);
        container.addView(footerView);
        return container;
    }

    private void openGroup(GroupInfo group) {
        if (group == null) {
            return;
        }

        // The item type is 10 for recycle, 9 for star and 0 otherwise. Matching uses contains, so
        // recycle is tested first.
        int fileType = 0;
        if (group.getType() != null) {
            if (group.getType().contains("recycle")) {
                fileType = 10;

                EventTracker.trackEvent("drive_bin");
            } else if (group.getType().contains("star")) {
                fileType = 9;

                EventTracker.trackEvent("drive_starlist");
            } else if (group.getType().contains("special")) {
                EventTracker.trackEvent("drive_myfolder");
            } else {
                EventTracker.trackEventWithValue("drive_group_filelist", "doc");
            }
        }

        // A group without an id is resolved from its contact first, then opened again
        if (group.getId() == 0 && fileType == 0) {
            // On success, the reopen with the fetched record is posted to the view's queue, and
            // onData merges the record into the list. If the view is gone, only onData runs.
            requestGroupInfo(group.getContactsId(), new RequestCallback<GetGroupByContactRequest, GetGroupByContactResult>() {
                @Override
                public void onError(GetGroupByContactRequest request, ClientException clientException, ServiceException serviceException) {
                    CloudErrorMessage message = new CloudErrorMessage(clientException, serviceException);
                    String msg = message.getMessage();
                    ToastUtil.showToastString(getContext(), ErrorMessages.extractMessage(msg));
                }

                @Override
                public void onSuccess(GetGroupByContactRequest request, GetGroupByContactResult result) {
                    if (result != null && result.getGroupInfo() != null) {
                        View view = getView();
                        if (view != null) {
                            view.post(new Runnable() {
                                @Override
                                public void run() {
                                    openGroup(result.getGroupInfo());
                                }
                            });
                        }
                        onData(result.getGroupInfo());
                    }
                }
            });
            return;
        }

        Intent intent = new Intent(getContext(), FileBrowserActivity.class);

        Bundle bundle = new Bundle();
        // The whole record travels as a serializable extra, beside separate id, name and type
        // extras.
        bundle.putSerializable("group_info", group);
        intent.putExtras(bundle);

        intent.putExtra("parent_id", 0L);
        intent.putExtra("group_id", group.getId());
        intent.putExtra("folder", group.getName());
        intent.putExtra("item_type", fileType);
        intent.putExtra("file_id", fileId);
        intent.putExtra("ACTIVITY_ALLDOC_ENTER_SEARCH_MODE", searchMode);
        intent.putExtra("ACTIVITY_ALLDOC_ENTER_COPY_MODE", copyMode);

        // In search and copy modes the activity starts the browser for a result, with request
        // codes 1001 and 16, so the host activity receives the outcome. Otherwise the browser is
        // simply started.
        if (searchMode) {
            getActivity().startActivityForResult(intent, 1001);
        } else if (copyMode) {
            getActivity().startActivityForResult(intent, 16);
        } else {
            startActivity(intent);
        }
    }

    private void showGroupMenu(final GroupInfo group) {
        // No menu appears in copy mode, or while the fragment is not visible.
        if (group == null || copyMode) {
            return;
        }

        if (!isVisible()) {
            return;
        }

        // As in openGroup, a record without an id is fetched first. The fetched record keeps the
        // avatar already known locally, and then the menu is reopened with it.
        if (group.getId() == 0) {
            requestGroupInfo(group.getContactsId(), new RequestCallback<GetGroupByContactRequest, GetGroupByContactResult>() {
                @Override
                public void onError(GetGroupByContactRequest request, ClientException clientException, ServiceException serviceException) {
                    CloudErrorMessage message = new CloudErrorMessage(clientException, serviceException);
                    String msg = message.getMessage();
                    ToastUtil.showToastString(getContext(), ErrorMessages.extractMessage(msg));
                }

                @Override
                public void onSuccess(GetGroupByContactRequest request, GetGroupByContactResult result) {
                    if (result != null && result.getGroupInfo() != null) {
                        GroupInfo groupInfo = result.getGroupInfo();
                        groupInfo.getCreator().setAvatar(group.getCreator().getAvatar());
                        getView().post(new Runnable() {
                            @Override
                            public void run() {
                                showGroupMenu(result.getGroupInfo());
                            }
                        });
                        onData(result.getGroupInfo());
                    }
                }
            });
            return;
        }

        BaseFileDialog fileDialog = new GroupMenuDialog();
        // Configure opens the team's message stream by its encoded contact id, passing whether the
        // cached team is of kind one. Del is tracked and opens the browser with item type 11. Both
        // buttons then dismiss the dialog.
        fileDialog.setData(group, null, 0, new BaseFileDialog.OnOptionClickListener() {
            @Override
            public void onClick(BaseFileDialog fileDialog, View view) {
                if (view.getId() == R.id.cloud_dialog_configure) {
                    int contactsType = group.getContactsType();
                    String groupContactsId = ContactIdCodec.encodeId(contactsType, String.valueOf(group.getContactsId()));
                    TeamBean bean = TeamInfoData.getInstance().getCachedTeamForced(groupContactsId);
                    boolean isBig = false;
                    if (bean != null) {
                        isBig = TypeCheckUtils.isKindOne(bean.getType());
                    }
                    IMManager.getInstance().getMessageCache().openStreamAuto(getActivity(), groupContactsId, group.getName(), isBig);
                } else if (R.id.cloud_dialog_del == view.getId()) {
                    EventTracker.trackEvent("drive_team_bin");
                    Intent intent = FileBrowserActivity.createIntent(getContext(), group, 11);
                    startActivity(intent);
                }

                fileDialog.dismiss();
            }
        });

        // An admin or creator role only adds a tracking event; the dialog is shown either way.
        String userRole = group.getUserRole();

        if(!TextUtils.isEmpty(userRole)){
            if("admin".equals(userRole) || "creator".equals(userRole)){
                EventTracker.trackEvent("drive_group_adminoperation");
            }
        }

        fileDialog.show(getFragmentManager(), "CloudFileFragment");
    }

    /**
     * In copy mode the panel shows the copy label in light gray, is made unclickable and is drawn
     * above the list. In other modes it is hidden.
     */
    private void updateBottomPanel() {
        if (copyMode) {
            bottomPanel.setVisibility(View.VISIBLE);

            String copy = getResources().getString(R.string.cloud_file_footer_item_copy);
            ((TextView) bottomPanel.findViewById(R.id.doc_bottom_panel_tv)).setText(copy);
            ((TextView) bottomPanel.findViewById(R.id.doc_bottom_panel_tv)).setTextColor(getResources().getColor(R.color.light_gray));
            bottomPanel.setClickable(false);
            bottomPanel.bringToFront();
        } else {
            bottomPanel.setVisibility(View.GONE);
        }
    }

    /**
     * User info is synced only when stored credentials are missing.
     */
    private void syncCloud() {
        if (YunPreferences.getInstance().isCredentialMissing()) {
            CloudClient.syncUserInfo();
        }
    }

    /**
     * Offset example: a top row at -30 px with 10 px of top padding is saved as -40, which
     * setSelectionFromTop later uses to put that row back in the same place.
     */
    private void saveScrollPosition() {
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        View child = listView.getChildAt(0);
        int offsetY = 0;
        if (child != null) {
            offsetY = child.getTop() - listView.getPaddingTop();
        }
        scrollPosition = new Pair<Integer, Integer>(firstVisiblePosition, offsetY);

    }

    /**
     * After a pull-to-refresh the flag is false, so the reloaded list is not moved. Exceptions
     * from setSelectionFromTop are swallowed.
     */
    private void restoreScrollPosition() {
        if (scrollPosition != null && pendingScrollRestore) {
            try {
                listView.setSelectionFromTop(scrollPosition.first, scrollPosition.second);
            } catch (Exception ignore) {

            }
        }
    }

    /**
     * Any status other than 2 reports progress code 102 with value 0 to the presenter. Status 2,
     * or a missing presenter, does nothing.
     */
    @Override
    public void onStatus(int i) {
        if (presenter == null) {
            NoOp.doNothing();
            return;
        }
        if (i != 2) {
            presenter.onProgress(102, 0);
        }
    }

    /**
     * Fills the row for adapter position p from groups, the same list the adapter holds. Positions
     * outside the list are left untouched.
     */
    @Override
    public void bindItem(int position, GroupHolders.ItemViewHolder viewHolder) {
        if (groups == null || groups.size() == 0 || position >= groups.size()) {
            return;
        }

        GroupInfo group = groups.get(position);
        viewHolder.contentText.setText(group.getName());

        // An empty avatar clears the icon. Otherwise the group default drawable and non-circular
        // shape are set before the avatar key is loaded.
        if (group.getCreator().getAvatar() == null || TextUtils.isEmpty(group.getCreator().getAvatar())) {
            viewHolder.iconView.setResource(null);
        } else {
            viewHolder.iconView.setDefaultDrawable(R.drawable.contacts_public_group_default_ic);
            viewHolder.iconView.setCircleFlag(false);
            viewHolder.iconView.setResource(!TextUtils.isEmpty(group.getCreator().getAvatar()) ? new ImageKey(group.getCreator().getAvatar()) : null);
        }

        // In normal mode the right container carries the group and routes taps to onClick, which
        // opens the menu. In other modes the long-click button is hidden.
        if (headerType == 0) {
            viewHolder.rightContainer.setTag(group);
            viewHolder.rightContainer.setOnClickListener(this);
        } else {
            viewHolder.longClickButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStatusWithData(int i, Object object) {

    }

    public void setPresenter(FileOperationCallbacks.ProgressCallback presenter) {
        this.presenter = presenter;
    }

    /**
     * Receives one group record. Its name is unescaped, then the first entry with the same
     * contacts id is replaced through the adapter on the view's queue, keeping the local avatar.
     * If there is no match, the record is appended instead. Nothing happens while the list is null
     * or empty.
     */
    @Override
    public void onData(AbstractData data) {
        if (groups == null || groups.size() == 0) {
            return;
        }
        // Locks on the fragment, so the scan and the append from concurrent calls run one at a
        // time. The posted adapter work runs later, outside the lock.
        synchronized (this) {
            boolean update = false;
            if (data instanceof GroupInfo) {
                ((GroupInfo) data).setName(EscapeUtils.unescapeEntities(((GroupInfo) data).getName()));

                for (GroupInfo group : groups) {
                    if (group.getContactsId() == ((GroupInfo) data).getContactsId()) {
                        update = true;

                        ((GroupInfo) data).getCreator().setAvatar(group.getCreator().getAvatar());
                        if (getView() != null) {
                            getView().post(new Runnable() {
                                @Override
                                public void run() {
                                    int pos = adapter.updateGroup((GroupInfo) data);
                                    // Only rows strictly inside the visible range are rebound now.
                                    // Others pick up the record when next bound. Example: pos 4
                                    // with first visible 2 reads child 4 - 2 + 1 = 3.
                                    if (pos >= 0
                                            && pos > listView.getFirstVisiblePosition()
                                            && pos < listView.getLastVisiblePosition()) {
                                        // The header view shifts list children by one
                                        View child = listView.getChildAt(pos - listView.getFirstVisiblePosition() + 1);
                                        bindItem(pos, (GroupHolders.ItemViewHolder) child.getTag());
                                    }
                                }
                            });
                        }
                        break;
                    }
                }

                // The append goes into the shared list at once, and the adapter is notified later
                // on the view's queue.
                if (!update) {
                    if (groups == null) {
                        groups = new ArrayList<>();
                    }
                    groups.add((GroupInfo) data);
                    if (getView() != null) {
                        getView().post(new Runnable() {
                            @Override
                            public void run() {
                                adapter.setGroups(groups);
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            }
        }
    }

    @Override
    public void onError(Exception exception) {
        // A failed load ends the refresh, so loadIfEmpty and a pull can load again.
        refreshLayout.setRefreshing(false);
    }

    /**
     * The text after the first underscore is parsed as a contacts id, and a message without an
     * underscore yields 0. A non-numeric id is ignored. Example: "x_42" removes the first group
     * with contacts id 42.
     */
    @Override
    public void onMessage(String msg) {
        String[] values = msg.split("_");

        String ret = "0";
        if (values.length > 1) {
            ret = values[1];
        }

        long contentId;
        try {
            contentId = Long.valueOf(ret);
        } catch (NumberFormatException ignore) {
            return;
        }
        // Stopping right after remove keeps the for-each loop from stepping over a list it has
        // just changed.
        for (GroupInfo group : groups) {
            if (group.getContactsId() == contentId) {
                groups.remove(group);
                if (getView() != null) {
                    getView().post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.setGroups(groups);
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
                break;
            }
        }
    }

    /**
     * With clear true, the shared list is emptied in place, so the adapter holding the same list
     * shows no rows after the notify, even though setGroups ignores the empty list.
     */
    @Override
    public void onResult(boolean clear) {
        if (groups != null && clear) {
            groups.clear();
        }
        adapter.setGroups(groups);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onFinish() {

    }

    /**
     * A loaded list is merged into groups and ends the refresh spinner. A single record of type
     * special updates the special header row instead.
     */
    @Override
    public void onSuccess(Object o) {
        if (o == null) {
            return;
        }

        if (o instanceof ArrayList) {
            if (groups == null) {
                groups = new ArrayList<>();
            }
            ArrayList list = (ArrayList) o;
            // With rows shown, the scroll position is saved and only entries past the current
            // count are appended, after clearing if the new list is shorter. Example: 3 shown and
            // 5 loaded appends items 3 and 4; 6 shown and 4 loaded clears, then adds all 4.
            if (groups.size() > 0) {
                saveScrollPosition();

                if (groups.size() > list.size()) {
                    groups.clear();
                }

                ArrayList moreGroups = new ArrayList(list.subList(groups.size(), list.size()));

                groups.addAll(moreGroups);
            } else {
                groups.addAll(list);
            }

            refreshLayout.setRefreshing(false);
            adapter.setGroups(groups);
            // Attaching here is what first shows rows, because createView leaves the adapter off
            // while the list is empty.
            listView.setAdapter(adapter);

            adapter.notifyDataSetChanged();

            restoreScrollPosition();
        } else if (o instanceof GroupInfo && ((GroupInfo) o).getType().equals("special")) {
            replaceSpecialHeader((GroupInfo) o);
        }
    }

    /**
     * Starts a load only when none is running and the list is empty. The refreshing state serves
     * as the in-flight flag, and onSuccess with a list or onError clears it.
     */
    public void loadIfEmpty() {
        if (!refreshLayout.isRefreshing() &&
                (groups == null || groups.size() <= 0)) {
            if (presenter == null) {
                presenter = new CloudFilePresenter(this);
            }
            pendingScrollRestore = true;
            presenter.onStart();
            refreshLayout.setRefreshing(true);
        }
    }

    /**
     * Pull-to-refresh empties the shared list before asking the presenter again, and turns off
     * scroll restore for the reload.
     */
    @Override
    public void onRefresh() {
        Log.d("CloudFileFragment", "onRefresh");

        pendingScrollRestore = false;

        onResult(true);
        presenter.onStart();
    }

    /**
     * Shared by the header rows and each row's right container, and the view's tag supplies the
     * group. Right-container taps open the menu, except in search mode, where they open the group
     * like any other tap.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        GroupInfo group = (GroupInfo) v.getTag();
        if (viewId == R.id.file_item_right_container && !searchMode) {
            showGroupMenu(group);
        } else {
            if (group != null) {
                openGroup(group);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();

        if (args != null) {
            searchMode = args.getBoolean("ACTIVITY_ALLDOC_ENTER_SEARCH_MODE", false);
            copyMode = args.getBoolean("ACTIVITY_ALLDOC_ENTER_COPY_MODE", false);
            fileId = args.getLong("file_id", 0L);
        }

        if (searchMode) {
            headerType = 1;
        }

        // Copy mode is checked last, so when both flags are set headerType ends up 3.
        if (copyMode) {
            headerType = 3;
        }

        IMManager.getInstance().getTeamListener().onSuccess(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = createView(inflater, container);
        syncCloud();

        if (groups == null || groups.size() == 0) {
            loadIfEmpty();
        }

        return view;
    }

    /**
     * Invoked by reflection for team events. Types 1 and 2 pass the event name to the presenter's
     * onWarning, and other types are ignored.
     */
    @NeededForReflection
    public void onEventMainThread(TeamEvent event) {
        if (event != null) {
            if (event.getType() == 1 || event.getType() == 2) {
                Log.d("CloudFileFragment", "EventBus, team update or delete");
                if (presenter != null) {
                    presenter.onWarning(event.getName());
                }
            }
        }
    }

    /**
     * Subtracts one for the header view, so header and footer positions fall outside the range and
     * are ignored. Example: list position 1 opens groups[0].
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        int targetPos = position - 1;
        if (targetPos >= 0 && targetPos < groups.size()) {
            GroupInfo group = groups.get(targetPos);
            if (group != null) {
                openGroup(group);
            }
        }
    }

    /**
     * When the page becomes selected, it records the event, syncs user info if credentials are
     * missing and loads if nothing is shown yet.
     */
    @Override
    public void onSelected(boolean selected) {
        this.selected = selected;

        if (selected) {
            EventTracker.trackEvent("drive");
            syncCloud();
            if (groups == null || groups.size() == 0) {
                loadIfEmpty();
            }
        }
    }
}
