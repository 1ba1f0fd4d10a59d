/*
 * Shows one contact's details as a sectioned RecyclerView list and lets the user message, call,
 * star or open a department of that contact. onCreate reads the user id, binds views and the
 * adapter, draws a first list from cached contact-field settings, then starts three independent
 * async loads: settings followed by the detail, the favorite status, and (for company users only)
 * the space entry. The done flags coordinate them: a favorite or space result that arrives before
 * the detail is kept in a field that buildDetailItems reads, and one that arrives after it patches
 * the adapter in place. Clicks inside the list come back through the DepartmentListener methods,
 * since the adapter factory is given this activity.
 */
package cn.norvavio.work.addressbook.ui;

import cn.norvavio.work.addressbook.R;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.norvavio.work.addressbook.type.SexDefine;
import cn.norvavio.work.addressbook.ui.adapter.ContactAdapterFactory;
import cn.norvavio.work.addressbook.ui.adapter.listener.DepartmentListener;
import cn.norvavio.work.addressbook.ui.search.UserDetailBuilder;
import cn.norvavio.work.addressbook.ui.widget.ContactToolbar;
import cn.norvavio.work.base.SwipeBackBaseActivity;
import cn.norvavio.work.base.ToastUtil;
import cn.norvavio.work.base.contacts.addressbook.AddressBookIntents;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.ResultBase;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.StatusResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.UserDetailResult;
import cn.norvavio.work.base.contacts.addressbook.model.adapter.SearchResultAdapter;
import cn.norvavio.work.base.contacts.addressbook.model.ui.AddressBookNode;
import cn.norvavio.work.base.contacts.addressbook.model.ui.DepartmentNode;
import cn.norvavio.work.base.contacts.addressbook.model.ui.SpaceNode;
import cn.norvavio.work.base.contacts.addressbook.model.ui.UserDetailItemNode;
import cn.norvavio.work.base.contacts.addressbook.model.ui.UserDetailNode;
import cn.norvavio.work.base.contacts.addressbook.team.AddressBookRepository;
import cn.norvavio.work.base.contacts.addressbook.team.api.ApiCallback;
import cn.norvavio.work.base.contacts.common.DebouncedClickListener;
import cn.norvavio.work.base.datastorage.SessionStorage;
import cn.norvavio.work.base.material.MaterialProgressBarCycle;
import cn.norvavio.work.base.setttings.ContactFieldFilter;
import cn.norvavio.work.base.stats.EventTracker;
import cn.norvavio.work.base.util.CompanySettingsUtils;
import cn.norvavio.work.base.util.NetworkUtils;
import cn.norvavio.work.base.widget.adapter.ISectionAdapter;
import cn.norvavio.work.base.widget.adapter.datasource.DataSource;
import cn.norvavio.work.impub.IMManager;

import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友详情页面
 *
 */
public class AddressUserDetailActivity extends SwipeBackBaseActivity implements View.OnClickListener, DepartmentListener {

    /**
     * Read from the "user_id" extra and stays 0 when it is absent; onClick refuses to open a chat
     * while it is 0.
     */
    private long mUserId;
    /**
     * Set only once a detail with a user node has loaded, so the send-message click does nothing
     * until then.
     */
    private String mUserName;

    private RecyclerView mDetailRecy;
    private ISectionAdapter mSectionAdapter;
    private LinearLayoutManager mLayoutManager;

    private TextView mSendMsgView;
    private View mSendMsgViewStub;
    private TextView mEmptyDataView;
    private MaterialProgressBarCycle mProgressBar;

    private List<DataSource> mItemList = new ArrayList<>();

    /**
     * Decides whether a space section is built and loaded, and which UI type the phone rows get.
     */
    private boolean isCompanyUser;

    /**
     * Space result that arrived before the detail; addSpaceItem places it when the list is built.
     */
    private SpaceNode mSpaceNode;
    /**
     * The three done flags turn true when a load ends, whether it succeeded or failed, and tell
     * each callback whether to patch the adapter or only store its value.
     */
    private boolean mFavoriteDone = false;
    private boolean mSpaceDone = false;
    private boolean mDetailDone = false;
    private boolean mFavorite = false;

    /**
     * Builds the intent with AddressBookIntents, starts it from the given context and returns the
     * same intent to the caller.
     */
    public static Intent startUserDetail(Context context, long userId) {

        Intent intent = AddressBookIntents.userDetailIntent(userId);

        context.startActivity(intent);

        return intent;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addressbook_activity_detail);
        // Order matters: the user id must be read before checkCompanyUser uses it, the views must
        // be bound before setupRecyclerView uses mDetailRecy, and the adapter must exist before
        // loadSettingsAndItems fills it.
        readIntentExtras();
        setupToolbar();
        bindViews();
        setupRecyclerView();
        checkCompanyUser();
        // The first list is built from whatever settings are cached and is replaced once the
        // detail arrives.
        loadSettingsAndItems();
        loadSettingsForUser();
        loadFavoriteStatus();
        loadSpaceNode();
    }

    /**
     * 获取好友的收藏结果
     */
    private void loadFavoriteStatus() {
        //获得是否已收藏的结果
        AddressBookRepository.getInstance().getService().fetchResult(
                4, String.valueOf(mUserId), new ApiCallback<ResultBase>() {

                    @Override
                    public void onSuccess(ResultBase data) {
                        // Set before the check so that, if the detail is not built yet,
                        // addUserHeader later copies mFavorite into the header.
                        mFavoriteDone = true;

                        // Any null or unsuccessful response is read as not starred.
                        if (data != null && data.isSuccess()) {
                            //如果成功了，那么表示已经添加收藏
                            mFavorite = true;
                        } else {
                            mFavorite = false;
                        }

                        //如果已经加载完详情，那么更新显示；如果没有加载完详情，那么自己设置数据
                        if (mDetailDone) {
                            updateFavoriteItem(mFavorite);
                        }
                    }

                    @Override
                    public void onError(String message) {
                        mFavoriteDone = true;

                        // On error the header shows not starred; if the detail comes later,
                        // mFavorite is still false and is applied through mFavoriteDone.
                        if (mDetailDone) {
                            updateFavoriteItem(false);
                        }
                    }
                }
        );
    }

    /**
     * 更新收藏的按钮
     */
    private void updateFavoriteItem(boolean favorite) {
        // Section 0 is the user header section, and 209 is the same UI type addUserHeader gives
        // the header row.
        int uiTypeOld = 209;
        mSectionAdapter.addItems(mDetailRecy, 0, 1, uiTypeOld, favorite);
    }

    /**
     * 刷新空间入口按钮
     */
    private void loadSpaceNode() {
        // Non-company users never start this load, so mSpaceDone stays false for them;
        // addSpaceItem checks isCompanyUser first and so never reads it.
        if (isCompanyUser) {

            AddressBookRepository.getInstance().getApi().loadSpaces(new ApiCallback<SpaceNode>() {
                @Override
                public void onSuccess(SpaceNode result) {
                    mSpaceDone = true;

                    if (result != null) {

                        //如果已经加载完详情，那么刷新显示；如果没有加载完，那么自己存一个
                        if (mDetailDone) {
                            // The adapter change is posted to the UI thread before addSpaceNode
                            // runs.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    addSpaceNode(result);
                                }
                            });
                        } else {
                            // Kept for addSpaceItem; a null result stores nothing, so the section
                            // keeps whatever it was built with.
                            mSpaceNode = result;
                        }
                    }
                }

                @Override
                public void onError(String message) {
                    // mSpaceNode stays unset on error, so addSpaceItem leaves the space section
                    // empty.
                    mSpaceDone = true;
                }
            });
        }
    }

    /**
     * 添加空间入口按钮
     */
    private void addSpaceNode(SpaceNode result) {
        // For company users the list is user, contact, basic, space, tail, so with 5 sections
        // size() - 2 = 3 is the space section.
        int uiTypeOld = 205;
        mSectionAdapter.addItems(mDetailRecy, mSectionAdapter.getItems().size() - 2, 1, uiTypeOld, result);
    }

    /**
     * 判断是否是企业联系人
     */
    private void checkCompanyUser() {
        // Uses the user id read from the intent, so it must run after readIntentExtras.
        isCompanyUser = SessionStorage.isCurrentUser(String.valueOf(mUserId));
    }

    /**
     * 开始加载设置
     */
    private void loadSettingsForUser() {
        // Both branches end in loadDetailData; the online branch fetches fresh settings first.
        if (!NetworkUtils.isNetworkAvailable(this)) {

            loadSettingsOffline();
        } else {
            //在线情况下，注册接口回调，当加载完成后立即通知本界面来加载详情

            loadSettingsOnline();
        }
    }

    /**
     * 离线进行设置加载
     */
    private void loadSettingsOffline() {

        // Stays null when reading the cached settings throws, and the filter is then built from
        // null.
        JsonArray ext = null;
        try {
            ext = CompanySettingsUtils.getInstance().getSettings().getContactFields();
        } catch (Exception e) {
            e.printStackTrace();
        }

        ContactFieldFilter filter = new ContactFieldFilter(ext);

        loadDetailData(filter);
    }

    /**
     * 在线进行设置加载
     */
    private void loadSettingsOnline() {


        // Success and failure both go on to load the detail, so the screen never waits on settings
        // alone.
        CompanySettingsUtils.getInstance().loadSettings(new CompanySettingsUtils.Callback() {
            @Override
            public void onSuccess() {
                JsonArray ext = null;
                try {
                    ext = CompanySettingsUtils.getInstance().getSettings().getContactFields();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                ContactFieldFilter filter = new ContactFieldFilter(ext);
                loadDetailData(filter);
            }

            @Override
            public void onFailure() {
                // Same filter input as when reading the settings throws.
                ContactFieldFilter filter = new ContactFieldFilter(null);
                loadDetailData(filter);
            }

        });


    }

    /**
     * 加载数据
     */
    private void loadDetailData(ContactFieldFilter filter) {
        // Connectivity is checked again because the online settings call can end after the network
        // state has changed; offline uses loadDetail, online uses loadRemoteDetail.
        if (!NetworkUtils.isNetworkAvailable(this)) {

            //离线获取好友详情
            loadUserDetail(filter);
        } else {

            //在线获取好友详情
            loadUserDetailWithFavorite(filter);
        }
    }

    /**
     * 构造Section中的数据组
     */
    private void loadSettingsAndItems() {
        // Builds the first section list from cached settings before any user data exists;
        // onUserDetailLoaded later replaces it with setItems.
        JsonArray ext = null;
        try {
            ext = CompanySettingsUtils.getInstance().getSettings().getContactFields();

        } catch (Exception e) {
            e.printStackTrace();
        }

        ContactFieldFilter filter = new ContactFieldFilter(ext);

        List<DataSource> items = UserDetailBuilder.buildDetails(isCompanyUser, filter);
        //清除掉原有的UI
        mSectionAdapter.setItems(items);
        mSectionAdapter.refresh();

    }

    /**
     * 读取Intent中的额外数据
     */
    private void readIntentExtras() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            // Defaults to 0 when the extra is missing.
            mUserId = getIntent().getExtras().getLong("user_id", 0L);
        }
    }


    /**
     * 绑定本地变量
     */
    private void bindViews() {
        mProgressBar = (MaterialProgressBarCycle) findViewById(R.id.progress_bar);

        mSendMsgViewStub = findViewById(R.id.contact_detail_send_msg_stub);
        mSendMsgView = (TextView) findViewById(R.id.contact_detail_send_msg);

        mEmptyDataView = (TextView) findViewById(R.id.empty_data_view);
        mDetailRecy = (RecyclerView) findViewById(R.id.detail_rcview);
        // The send-message container stays as laid out until onUserDetailLoaded makes it visible.
        mSendMsgView.setOnClickListener(this);

        // Hidden when company settings disable messaging.
        if (!CompanySettingsUtils.getInstance().isMessageEnabled()) {
            mSendMsgView.setVisibility(View.GONE);
        }
    }

    /**
     * 设置Recycler
     */
    private void setupRecyclerView() {
        //创建适配器
        mSectionAdapter = ContactAdapterFactory.createDetailAdapter(this);
        //创建布局管理器
        mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mDetailRecy.setLayoutManager(mLayoutManager);
        //应用
        mDetailRecy.setAdapter((RecyclerView.Adapter) mSectionAdapter.getAdapter());
    }

    private void setupToolbar() {
        ContactToolbar toolbar = (ContactToolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // A debounced listener keeps repeated taps from calling finish more than once.
        toolbar.setNavigationOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                finish();
            }
        });
        getSupportActionBar().setTitle(R.string.addressbook_detail_title);
    }

    /**
     * 在线获取用户详情
     */

    private void loadUserDetailWithFavorite(final ContactFieldFilter filter) {
        mItemList.clear();
        // On success the detail is rendered, then a local broadcast with the id, name and avatar
        // lets receivers in this process update that contact; the broadcast depends only on a
        // non-null user node, not on isSuccess.
        AddressBookRepository.getInstance().getService().loadRemoteDetail(mUserId, new ApiCallback<UserDetailResult>() {
            @Override
            public void onSuccess(UserDetailResult result) {
                onUserDetailLoaded(result, filter);

                if (result != null && result.getUserDetail() != null) {
                    Intent intent = new Intent("global_contact_user_changed");
                    intent.putExtra("im_user_id", String.valueOf(mUserId));
                    intent.putExtra("im_user_name", result.getUserDetail().getName());
                    intent.putExtra("im_user_avatar", result.getUserDetail().getAvatar());

                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                }
            }

            @Override
            public void onError(String message) {
                // Errors with an empty message are silent, and mDetailDone stays false, so
                // favorite and space results stay in their fields.
                if (!TextUtils.isEmpty(message)) {
                    ToastUtil.showToastString(AddressUserDetailActivity.this, message);
                }
            }
        });
    }

    /**
     * 加载离线的联系人
     *
     */
    private void loadUserDetail(final ContactFieldFilter filter) {
        // Only onSuccess is handled here, and a null result is dropped without setting
        // mDetailDone.
        AddressBookRepository.getInstance().getService().loadDetail(mUserId, new ApiCallback<UserDetailResult>() {
            @Override
            public void onSuccess(UserDetailResult result) {
                if (result != null) {
                    onUserDetailLoaded(result, filter);
                }
            }
        });
    }

    /**
     * 详情加载完毕
     */
    private void onUserDetailLoaded(UserDetailResult result, ContactFieldFilter filter) {
        // Set even when the result fails or has no user node, so later favorite and space results
        // then patch the list built by loadSettingsAndItems.
        mDetailDone = true;

        if (!isFinishing() && result != null && result.isSuccess()) {
            // The send-message container appears on any successful result, even one whose user
            // node is null.
            mSendMsgViewStub.setVisibility(View.VISIBLE);
            if (result.getUserDetail() == null) {
                return;
            }

            // Makes the send-message click usable from here on.
            mUserName = result.getUserDetail().getName();
            //设置本地变量
            List<DataSource> items = buildDetailItems(filter, result.getUserDetail());
            //更新适配器
            mSectionAdapter.setItems(items);
            mSectionAdapter.refresh();
        }

    }

    /**
     * 构造界面元素，用于初始界面或者更新界面
     */
    private List<DataSource> buildDetailItems(ContactFieldFilter filter, UserDetailNode userDetail) {

        // Sections in order: user header; contact rows (email, phone, extension, address); basic
        // rows (employee id, sex, title, departments); space for company users; tail. That is 4
        // sections, or 5 for company users, which addSpaceNode relies on.
        List<DataSource> items = new ArrayList<>();
        List<AddressBookNode> nodes = new ArrayList<>();

        addUserHeader(userDetail, nodes);
        SearchResultAdapter sectionUser = new SearchResultAdapter(nodes);

        nodes.clear();
        addEmailItem(filter, userDetail, nodes);
        addPhoneItem(filter, userDetail, nodes);
        addExtPhoneItem(filter, userDetail, nodes);
        addAddressItem(filter, userDetail, nodes);
        SearchResultAdapter sectionContact = new SearchResultAdapter(nodes);

        // A spacer starts the basic section only when the contact section has rows; with only the
        // email field enabled, the basic section starts with a spacer followed by its own rows.
        if (!nodes.isEmpty()) {
            nodes.clear();
            addSpacerItem(nodes);
        }
        addEmployeeIdItem(filter, userDetail, nodes);
        addSexItem(filter, userDetail, nodes);
        addTitleItem(filter, userDetail, nodes);
        addDepartmentsItem(filter, userDetail, nodes);

        SearchResultAdapter sectionBasic = new SearchResultAdapter(nodes);

        SearchResultAdapter sectionSpace = null;
        if (isCompanyUser) {
            nodes.clear();
            addSpaceItem(nodes);
            sectionSpace = new SearchResultAdapter(nodes);
        }

        // Here nodes holds the last rows added, the space rows for company users and the basic
        // rows otherwise, so the tail gets a spacer only when that list is non-empty.
        if (!nodes.isEmpty()) {
            nodes.clear();
            addSpacerItem(nodes);
        }
        SearchResultAdapter sectionTail = new SearchResultAdapter(nodes);

        items.add(sectionUser);
        items.add(sectionContact);
        items.add(sectionBasic);
        if (isCompanyUser) {
            items.add(sectionSpace);
        }
        items.add(sectionTail);

        return items;
    }

    /**
     * 添加空间入口按钮
     */
    private void addSpaceItem(List<AddressBookNode> nodes) {
        // Before the space load ends, a blank SpaceNode takes the slot; after a failed load or a
        // null result, nothing is added.
        if (isCompanyUser) {

            //空间尚未加载完毕时先添加一个空节点
            if (!mSpaceDone) {
                nodes.add(new SpaceNode());
            } else if (mSpaceNode != null) {
                nodes.add(mSpaceNode);
            }
        }
    }

    /**
     * 添加用户头部
     */
    private void addUserHeader(UserDetailNode userDetail, List<AddressBookNode> nodes) {
        UserDetailItemNode item = new UserDetailItemNode();
        item.setUIType(209);
        item.setName(userDetail.getName());
        item.setAvatar(userDetail.getAvatar());
        item.setEmail(userDetail.getEmail());
        item.setUniqueName(userDetail.getUniqueName());


        // Before the status arrives the node keeps its default, and updateFavoriteItem sets it
        // later.
        if (mFavoriteDone) {
            item.setFavorite(mFavorite);
        }

        nodes.add(item);
    }

    /**
     * 添加Email项目
     */
    private void addEmailItem(ContactFieldFilter filter, UserDetailNode userDetail, List<AddressBookNode> nodes) {

        if (filter.hasEmail()) {

            UserDetailItemNode item = new UserDetailItemNode();
            item.setItemContentTitle((String) getResources().getText(R.string.addressbook_userdetailitem_email));
            item.setUIType(207);
            // A null value shows as an empty row rather than being skipped.
            String email = userDetail.getEmail() == null ? "" : userDetail.getEmail();
            item.setContent(email);
            nodes.add(item);
        }
    }

    /**
     * 添加分隔项目
     */
    private void addSpacerItem(List<AddressBookNode> nodes) {
        UserDetailItemNode item = new UserDetailItemNode();
        item.setUIType(206);
        nodes.add(item);
    }

    /**
     * 添加手机号码
     */
    private void addPhoneItem(ContactFieldFilter filter, UserDetailNode userDetail, List<AddressBookNode> nodes) {

        if (filter.hasPhoneNumber()) {
            UserDetailItemNode item = new UserDetailItemNode();
            item.setItemContentTitle((String) getResources().getText(R.string.addressbook_phone));
            // Company users get type 207 for the phone row and others get 210.
            if (isCompanyUser) {
                item.setUIType(207);
            } else {
                item.setUIType(210);
            }
            String phone = userDetail.getPhone() == null ? "" : userDetail.getPhone();
            item.setContent(phone);
            nodes.add(item);
        }
    }

    /**
     * 添加分机号码
     */
    private void addExtPhoneItem(ContactFieldFilter filter, UserDetailNode userDetail, List<AddressBookNode> nodes) {

        if (filter.hasExtPhoneNumber()) {

            UserDetailItemNode item = new UserDetailItemNode();
            item.setItemContentTitle((String) getResources().getText(R.string.addressbook_ext_phone));
            if (isCompanyUser) {
                item.setUIType(207);
            } else {
                item.setUIType(210);
            }
            String phone = userDetail.getExtPhone() == null ? "" : userDetail.getExtPhone();
            item.setContent(phone);
            nodes.add(item);
        }
    }

    /**
     * 添加地址
     */
    private void addAddressItem(ContactFieldFilter filter, UserDetailNode userDetail, List<AddressBookNode> nodes) {


        if (filter.hasAddress()) {

            UserDetailItemNode item = new UserDetailItemNode();
            item.setItemContentTitle((String) getResources().getText(R.string.addressbook_address));
            item.setUIType(207);
            String address = userDetail.getAddress() == null ? "" : userDetail.getAddress();
            item.setContent(address);
            nodes.add(item);
        }


    }

    /**
     * 添加员工编号
     */
    private void addEmployeeIdItem(ContactFieldFilter filter, UserDetailNode userDetail, List<AddressBookNode> nodes) {


        if (filter.hasEmployeeId()) {

            UserDetailItemNode item = new UserDetailItemNode();
            item.setItemContentTitle((String) getResources().getText(R.string.addressbook_employeeid));
            item.setUIType(207);
            // Empty when there is no company member or its id is empty.
            String employeeId = (userDetail.getCompanyMember() == null || TextUtils.isEmpty(userDetail.getCompanyMember().getId())) ? "" : userDetail.getCompanyMember().getId();
            item.setContent(employeeId);
            nodes.add(item);
        }
    }

    /**
     * 添加性别
     */
    private void addSexItem(ContactFieldFilter filter, UserDetailNode userDetail, List<AddressBookNode> nodes) {

        if (filter.hasSex()) {
            UserDetailItemNode item = new UserDetailItemNode();
            item.setItemContentTitle((String) getResources().getText(R.string.addressbook_sex));
            item.setUIType(207);
            item.setContent(SexDefine.getName(userDetail.getSex()));
            nodes.add(item);
        }
    }

    /**
     * 添加头衔
     */
    private void addTitleItem(ContactFieldFilter filter, UserDetailNode userDetail, List<AddressBookNode> nodes) {

        if (filter.hasTitle()) {
            UserDetailItemNode item = new UserDetailItemNode();
            item.setItemContentTitle((String) getResources().getText(R.string.addressbook_title));
            item.setUIType(207);
            String title = userDetail.getTitle() == null ? "" : userDetail.getTitle();
            item.setContent(title);
            nodes.add(item);
        }
    }


    /**
     * 添加部门
     */
    private void addDepartmentsItem(ContactFieldFilter filter, UserDetailNode userDetail, List<AddressBookNode> nodes) {
        if (filter.hasDept()) {
            // A null department list adds no rows.
            if (userDetail.getDepartments() != null) {
                addDepartmentItems(userDetail.getDepartments(), nodes);
            }
        }
    }


    /**
     * 添加部门项目
     */
    private void addDepartmentItems(List<DepartmentNode> departments, List<AddressBookNode> nodes) {
        // One department is marked both first and last. With 3, the first gets setFirst, the
        // second neither and the third setLast; with 2 they are first and last. An empty list adds
        // nothing. Every row uses type 203.
        if (departments.size() == 1) {

            DepartmentNode department = departments.get(0);
            trimDepartmentPath(department);
            //设置为头部
            department.setFirst(true);
            department.setLast(true);
            department.setUIType(203);
            nodes.add(department);
        } else {
            int counter = 0;

            for (DepartmentNode department : departments) {
                counter++;

                trimDepartmentPath(department);

                if (counter == 1) {
                    department.setFirst(true);
                    department.setUIType(203);
                    nodes.add(department);
                } else if (counter == departments.size()) {
                    department.setLast(true);
                    department.setUIType(203);
                    nodes.add(department);
                } else {

                    department.setUIType(203);
                    nodes.add(department);
                }
            }
        }
    }

    /**
     * 去掉部门路径末尾重复的部门名
     */
    private void trimDepartmentPath(DepartmentNode node) {
        // The nodes are changed in place, so onDepartmentClicked passes on the trimmed path.
        // Example: name "Sales", path "Corp/East/Sales" gives index 10 and a new path of
        // substring(0, 9) = "Corp/East", which also drops the separator before the name.
        String deptment = node.getName();
        String path = node.getPathName();
        if (TextUtils.isEmpty(deptment) || TextUtils.isEmpty(path)) {
            return;
        }

        if (!path.endsWith(deptment)) {
            return;
        }

        int index = path.lastIndexOf(deptment);
        // A path equal to the name becomes null.
        if (deptment.equals(path)) {
            node.setPathName(null);
            return;
        }
        // Because the path ends with the name and is longer than it, index is at least 1 here, so
        // index - 1 never goes negative.
        if (index >= 0) {

            node.setPathName(path.substring(0, index - 1));
        }
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.contact_detail_send_msg) {
            // Needs both a loaded name and a non-zero id.
            if (!TextUtils.isEmpty(mUserName) && mUserId != 0) {
                IMManager.getInstance().getMessageCache().openStreamByFlag(
                        this, String.valueOf(mUserId), mUserName, false);

                EventTracker.track(new String[]{"contacts_myspace_message"});
            }
        }
    }

    @Override
    public void onDepartmentClicked(DepartmentNode node) {
        // The path is the one trimmed by trimDepartmentPath and becomes StructureActivity's
        // dept_path_item extra.
        StructureActivity.startStructureFromDetail(this, node.getStringId(), node.getName(), node.getPathName());
    }

    @Override
    public void onPhoneClicked(String phone) {

        if (!TextUtils.isEmpty(phone)) {
            Intent intent = new Intent();
            // ACTION_DIAL opens the dialer with the number filled in, without placing the call.
            intent.setAction(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + phone));
            startActivity(intent);
        }
    }

    @Override
    public void onStarClicked(final boolean favorite) {

        // On success the header is redrawn with the requested state; any null, unsuccessful or
        // failed response only shows the matching error toast.
        AddressBookRepository.getInstance().getService().toggleFavorite(mUserId, favorite, new ApiCallback<StatusResult>() {
            @Override
            public void onSuccess(StatusResult result) {

                if (result != null && result.isSuccess()) {

                    updateFavoriteItem(favorite);

                    ToastUtil.showToastRes(AddressUserDetailActivity.this, favorite ? R.string.addressbook_add_star_success : R.string.addressbook_cancel_star_success);

                } else {
                    ToastUtil.showToastRes(AddressUserDetailActivity.this, favorite ? R.string.addressbook_add_star_error : R.string.addressbook_cancel_star_error);

                }

            }

            @Override
            public void onError(String message) {
                ToastUtil.showToastRes(AddressUserDetailActivity.this, favorite ? R.string.addressbook_add_star_error : R.string.addressbook_cancel_star_error);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
