/*
 * Browses the company's organization one department at a time. At startup the company id and name
 * come from ContactStorage; if either is missing, a preference listener waits for COMPANY_ID to be
 * written. Every navigation goes through loadCurrentData: tapping a child department, clicking a
 * path item, or going back. It saves the scroll of the department being left, switches the current
 * ids, cancels the previous tagged request and starts a member loader. responseListener picks the
 * members and parents results out of the grouped response, and showStructure extends the path
 * gallery and passes the data to the single fragment with any saved scroll.
 */
package cn.norvavio.work.contact;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.norvavio.work.base.contacts.common.DebouncedClickListener;
import cn.norvavio.work.base.contacts.common.widgets.DimWatermarkDrawable;
import cn.norvavio.work.base.contacts.dataloader.MultiRequestLoader;
import cn.norvavio.work.base.contacts.dataloader.IResponseCtrl;
import cn.norvavio.work.base.contacts.dataloader.RequestLoader2;
import cn.norvavio.work.base.contacts.dataloader.result.GroupResults;
import cn.norvavio.work.base.contacts.dataloader.result.ResultBase2;
import cn.norvavio.work.base.material.MaterialProgressBarCycle;
import cn.norvavio.work.base.stats.EventTracker;
import cn.norvavio.work.base.util.log.FliedDef;
import cn.norvavio.work.base.util.log.LogHelper;
import cn.norvavio.work.contact.common.ContactStorage;
import cn.norvavio.work.contact.common.PersistentKey;
import cn.norvavio.work.contact.database.beans.Department2;
import cn.norvavio.work.contact.loaders.request.ContactLoaderFactory;
import cn.norvavio.work.contact.loaders.request.DepartmentParentsRequest;
import cn.norvavio.work.contact.loaders.request.result.DepartmentMembersResult;
import cn.norvavio.work.contact.widgets.ContactToolbar;
import cn.norvavio.work.contact.widgets.pathgallery.PathGallery;
import cn.norvavio.work.contact.widgets.pathgallery.PathItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StructureBrowserActivity extends ContactBaseActivity implements
        ContactStructureFragment.ContactSelectListener, PathGallery.PathItemClickListener {
    /**
     * 当前公司名称
     **/
    private static String companyName;
    /**
     * 当前公司 ID
     **/
    private static String companyId;
    /**
     * The fragment is added to the container only for the first structure shown; after a restore
     * it replaces the restored one.
     */
    boolean firstEnter = true;
    /**
     * This one instance serves every department. setStructure swaps its contents, and it is
     * committed to the container only once.
     */
    private ContactStructureFragment fragment = new ContactStructureFragment();
    /**
     * Keyed by department server id. The value comes from fragment.getScrollPosition() and goes back through
     * setStructure when that department is shown again.
     */
    private HashMap<String, int[]> scrollCache = new HashMap<String, int[]>();

    private String displayName;
    private String serverId;
    private MultiRequestLoader contactsLoader;
    /**
     * Used only to delay and cancel showProgressRunnable.
     */
    private Handler handler = new StructureHandler(this);
    private ViewGroup pathGalleryContainer;


    private View fragmentContainer;
    private PathGallery pathGallery;
    private MaterialProgressBarCycle progressBar;
    private View structLayout;

    /**
     * Fires for the first COMPANY_ID change only, because it unregisters itself before loading. A
     * "server_id" intent extra overrides starting at the company root.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener prefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if (PersistentKey.COMPANY_ID.getKeyName().equals(key)) {  //创建当前部门的数据
                ContactStorage.getInstance().unregisterListener(this);
                companyId = ContactStorage.getInstance().getEncryptedString(PersistentKey.COMPANY_ID, null);
                companyName = ContactStorage.getInstance().getEncryptedString(PersistentKey.COMPANY_NAME, null);

                if (!TextUtils.isEmpty(getIntent().getStringExtra("server_id"))) {
                    serverId = getIntent().getStringExtra("server_id");
                    displayName = getIntent().getStringExtra("display_name");
                } else {
                    serverId = companyId;
                    displayName = companyName;

                }

                loadCurrentData(displayName, serverId);
            }
        }
    };

    /**
     * Scans every result in the group, and the last result of each matching type wins. Without a
     * members result nothing is shown and the progress state is left as is. The parents, when
     * present, are attached before display so showStructure can build the path.
     */
    private final IResponseCtrl.ResultCallback<GroupResults> responseListener = new IResponseCtrl.ResultCallback<GroupResults>() {
        @Override
        public void onResult(GroupResults result) {

            DepartmentMembersResult structure = null;
            DepartmentParentsRequest.DepartmentParentsResult deptParent = null;

            LogHelper.logDebug(FliedDef.NORMAL, "structure response");

            if (result.hasData()) {
                ArrayList<ResultBase2> results = result.getResults();
                int size = results.size();

                for (int i = 0; i < size; i++) {
                    Class<DepartmentMembersResult> structureClazz = DepartmentMembersResult.class;
                    ResultBase2 item = results.get(i);
                    if (structureClazz.isInstance(item)) {
                        structure = (DepartmentMembersResult) item;
                    }
                    Class<DepartmentParentsRequest.DepartmentParentsResult> partenClazz
                            = DepartmentParentsRequest.DepartmentParentsResult.class;
                    if (partenClazz.isInstance(item)) {
                        deptParent = (DepartmentParentsRequest.DepartmentParentsResult) item;
                    }
                }
            }
            if (structure != null) {
                if (deptParent != null) {
                    structure.setParentDepartments(deptParent.getDepartments());
                }
                showStructure(structure);
            }
        }
    };


    /**
     * Posted with a 200 ms delay only from initCurrentData, so loads started from navigation do
     * not show the bar.
     */
    private Runnable showProgressRunnable = new Runnable() {
        @Override
        public void run() {
            progressBar.setVisibility(View.VISIBLE);
        }
    };

    /**
     * 结构操作响应回调
     *
     * @param structure
     */
    private void showStructure(DepartmentMembersResult structure) {
        // Ancestors are pushed only while the gallery is empty, which is on the first display. The
        // current department is pushed on every display.
        if (pathGallery.isEmpty()) {
            pushContactPaths(structure.getParentDepartments());
        }
        pushPathItem(displayName, serverId);
        // Restores the scroll saved for the now-current serverId, or {0, 0} if that department has
        // not been left before.
        fragment.setStructure(structure, getSavedScroll());

        if (firstEnter) {
            firstEnter = false;
            FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.contact_slide_fragment_horizontal_right_in, R.anim.contact_slide_fragment_horizontal_left_out);
            transaction.replace(R.id.fragment_container, fragment);
            transaction.commit();
        }

        if (progressBar != null) {
            handler.removeCallbacks(showProgressRunnable);
            progressBar.setVisibility(View.GONE);
        }
    }

    private void pushPathItem(String displayName, String serverId) {
        pathGallery.addPath(displayName, serverId);
    }

    /**
     * Pushes the company first, then the parents in list order. For parents [A, B], the path
     * becomes company, A, B, and showStructure then adds the current department.
     */
    private void pushContactPaths(List<Department2> parentDepartments) {
        pushPathItem(companyName, companyId);
        for (Department2 dept : parentDepartments) {
            pushPathItem(dept.getNickname(), dept.getContactId());
        }
    }

    private void setCurrentIds(String displayName, String serverId) {
        this.displayName = displayName;
        this.serverId = serverId;
    }

    /**
     * saveScroll must run before setCurrentIds so the fragment's position is stored under the
     * department being left. Swapping the two would file it under the new id.
     */
    private void loadCurrentData(String displayName, String serverId) {
        LogHelper.logDebug(FliedDef.NORMAL, "loadCurrData: displayName:" + displayName + "| serverid:" + serverId);
        saveScroll();
        setCurrentIds(displayName, serverId);
        String sourceTag = getIntent().getStringExtra("activity_source");
        // The marked flag is true only when the "activity_source" extra equals
        // "MarkedGroupActivity", and it selects the loader variant in ContactLoaderFactory.
        boolean isMarked = TextUtils.equals("MarkedGroupActivity", sourceTag);
        // No earlier loader exists on the first call. After that, every request carrying this
        // activity's tag is cancelled before the new one starts.
        if (contactsLoader != null) {
            RequestLoader2.getInstance().cancelByTag(getRequestTag());
        }

        contactsLoader = ContactLoaderFactory.createMemberLoader(serverId, isMarked);


        contactsLoader.setTag(getRequestTag());
        contactsLoader.addResultCallback(responseListener);
        RequestLoader2.getInstance().addRequest(contactsLoader);
    }

    private void initCurrentData() {
        handler.postDelayed(showProgressRunnable, 200);
        String id = ContactStorage.getInstance().getEncryptedString(PersistentKey.COMPANY_ID, null);
        String name = ContactStorage.getInstance().getEncryptedString(PersistentKey.COMPANY_NAME, null );
        // Both the id and the name must be stored. Otherwise loading waits for prefListener.
        if (id != null && name != null) {
            companyId = id;
            companyName = name;
            serverId = companyId;
            displayName = companyName;

            if (!TextUtils.isEmpty(getIntent().getStringExtra("server_id"))) {
                serverId = getIntent().getStringExtra("server_id");
                displayName = getIntent().getStringExtra("display_name");
            }
            loadCurrentData(displayName, serverId);
        } else {
            ContactStorage.getInstance().registerListener(prefListener);
            // When the shared loader's startLoading() returns false, hasMembersWaterLevel() is
            // called instead.
            if (!ContactLoaderFactory.getSharedLoader().startLoading()) {
                ContactLoaderFactory.hasMembersWaterLevel();
            }
        }
    }

    private void initPathGallery() {
        // The container is inflated once with an empty path list, so the first showStructure call
        // sees an empty gallery and pushes the ancestors.
        if (pathGalleryContainer == null) {
            pathGalleryContainer = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.contact_structure_nav_path_gallery, null);
            pathGallery = (PathGallery) pathGalleryContainer.findViewById(R.id.path_gallery);
            pathGallery.setOnBackListener(new DebouncedClickListener() {
                @Override
                protected void onDebouncedClick(View v) {
                    goBackInPath();
                }
            });

            ArrayList<PathItem> paths = new ArrayList<PathItem>();
            pathGallery.setPath(paths);

        }
        ((ViewGroup) this.findViewById(R.id.navigation_bar)).addView(pathGalleryContainer);
        pathGallery.setPathItemClickListener(this);

    }

    private int[] getSavedScroll() {
        // Returns the saved value or a fresh {0, 0}. The fragment receives the stored array
        // itself.
        int[] scroll = scrollCache.get(serverId);

        if (scroll == null) scroll = new int[]{0, 0};

        return scroll;
    }

    private void saveScroll() {
        scrollCache.put(serverId, fragment.getScrollPosition());
    }

    /**
     * 点击返回
     */
    private void goBackInPath() {
        // Pops the gallery and loads the item it returns. When popPath returns null, the default
        // back behavior ends the screen.
        EventTracker.track(new String[]{"contacts_organization_back"});
        PathItem currPath = pathGallery.popPath();
        if (currPath != null) {
            loadCurrentData(currPath.displayName, currPath.severId);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 点击顶部的目录
     *
     * @param position
     * @param item
     */
    @Override
    public void onPathItemClick(int position, PathItem item) {
        // Trims the path back to the clicked item before loading it. showStructure then pushes the
        // current ids again.
        pathGallery.popUntil(item);
        loadCurrentData(item.displayName, item.severId);
        EventTracker.track(new String[]{"contacts_organization_toast"});
    }


    /**
     * 点击内容区域子部门，重新加载数据
     *
     * @param arguments
     **/
    @Override
    public void onContactSelected(Bundle arguments) {
        // A child department chosen in the fragment arrives as the same "display_name" and
        // "server_id" keys used by the intent.
        loadCurrentData(arguments.getString("display_name"),
                arguments.getString("server_id"));
    }


    @Override
    public void finish() {
        super.finish();
        // Removes prefListener in case COMPANY_ID never arrived and the listener is still
        // registered.
        ContactStorage.getInstance().unregisterListener(prefListener);
    }

    /**
     * 点击物理手机back按钮
     */
    @Override
    public void onBackPressed() {
        // The hardware back button steps up the path instead of closing at once.
        goBackInPath();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_activity_structure_browser);

        ContactToolbar toolbar = (ContactToolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.contact_structure);
        // The toolbar navigation button finishes directly, whatever the current path depth.
        toolbar.setNavigationOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                EventTracker.track(new String[]{"quit_the_organization_quit"});
                finish();
            }
        });

        progressBar = (MaterialProgressBarCycle) findViewById(R.id.progress_bar);
        // The gallery must exist before initCurrentData, because a fast response reaches
        // showStructure, which uses pathGallery.
        initPathGallery();
        initCurrentData();
    }

    /**********************
     * 以下是用于设置水印背景  *
     ***********************/

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // This runs on every focus gain and loss, recreating the watermark and clearing the
        // fragment container's background each time.
        fragmentContainer = findViewById(R.id.fragment_container);
        structLayout = findViewById(R.id.struct_layout);
        setWaterBackground(structLayout);

        DimWatermarkDrawable.setTransparentBackground((ViewGroup) fragmentContainer);
    }

    /**
     * Holds the activity weakly, so a pending delayed post does not keep it alive after it closes.
     */
    private static class StructureHandler extends Handler {
        private final WeakReference<StructureBrowserActivity> activityRef;

        public StructureHandler(StructureBrowserActivity activity) {
            this.activityRef = new WeakReference<StructureBrowserActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            StructureBrowserActivity activity = activityRef.get();
            if (activity != null) super.handleMessage(msg);
        }
    }
}
