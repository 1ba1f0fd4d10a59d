/*
 * Builds the MultiRequestLoader chains used by the contact screens and keeps one lazily created
 * ContactRequestManager for all callers. createMemberLoader pairs an optional parents request with
 * a members request. It chooses their mode from the shared manager's busy state and the stored
 * water-level values. createMainLoader nests the two unsynced-starred requests in an inner loader,
 * then places that loader in a sequential loader. The sequential loader also fetches the main work
 * department when none is stored, and then frequent contacts.
 */
package cn.norvavio.work.contact.loaders.request;

import android.text.TextUtils;
import android.util.Log;

import cn.norvavio.work.base.contacts.dataloader.MultiRequestLoader;
import cn.norvavio.work.base.contacts.dataloader.RequestBase;
import cn.norvavio.work.contact.common.ContactStorage;
import cn.norvavio.work.contact.common.PersistentKey;

import java.util.ArrayList;

public class ContactLoaderFactory {

    /**
     * Created on the first getSharedLoader call and reused afterwards.
     */
    private static ContactRequestManager sharedLoader;

    public static MultiRequestLoader createMemberLoader(String departmentId, boolean request, int... fields) {

        DepartmentParentsRequest departmentParentsRequest = new DepartmentParentsRequest(departmentId);
        DepartmentMembersRequest membersRequest = new DepartmentMembersRequest(departmentId, fields);

        // While the shared manager is busy, both requests are flagged FLAG_FIRST and previewLocal
        // is left alone. Otherwise previewLocal depends on the stored water levels.
        if (getSharedLoader().isBusy()) {
            departmentParentsRequest.setRequestType(RequestBase.RequestFlags.FLAG_FIRST);
            membersRequest.setRequestType(RequestBase.RequestFlags.FLAG_FIRST);
        } else {
            boolean previewLocal = hasMembersWaterLevel();
            if (request) {
                // When the parents request will be queued, both levels must exist. Example: with
                // the members level stored and the departments level absent, request true gives
                // previewLocal = true & false = false. With request false it stays true.
                previewLocal &= hasDepartmentsWaterLevel();
            }
            membersRequest.setPreviewLocal(previewLocal);
            departmentParentsRequest.setPreviewLocal(previewLocal);
        }

        MultiRequestLoader requestLoader = new MultiRequestLoader();
        // The parents request is built and configured either way, but it is queued only when
        // request is true, ahead of the members request.
        if (request) {
            requestLoader.enqueue(departmentParentsRequest);
        }
        requestLoader.enqueue(membersRequest);
        return requestLoader;
    }

    public static boolean hasMembersWaterLevel() {
        ContactStorage instance = ContactStorage.getInstance();
        // True when a value other than the -5 fallback is stored under this key.
        long time = instance.getLong(PersistentKey.MEMBERS_WATER_LEVEL, -5L);
        return time != -5L;
    }

    public static boolean hasDepartmentsWaterLevel() {
        ContactStorage instance = ContactStorage.getInstance();
        long time = instance.getLong(PersistentKey.DEPARTMENTS_WATER_LEVEL, -5L);
        return time != -5L;
    }

    public static MultiRequestLoader createMainLoader() {

        UnsyncedStarredRequest unsyncedStarredRequest1 = new UnsyncedStarredRequest(true);
        UnsyncedStarredRequest unsyncedStarredRequest2 = new UnsyncedStarredRequest(false);

        // The same list object is filled for the inner loader, then cleared and refilled for the
        // outer one.
        ArrayList requests = new ArrayList<>(2);
        requests.add(unsyncedStarredRequest1);
        requests.add(unsyncedStarredRequest2);
        MultiRequestLoader unsyncedLoader = new MultiRequestLoader(requests);

        FrequentContactsRequest frequentContactsRequest = new FrequentContactsRequest();

        requests.clear();
        requests.add(unsyncedLoader);
        ContactStorage instance = ContactStorage.getInstance();
        String mainWorkDepartmentId = instance.getEncryptedString(PersistentKey.MAIN_WORK_DEPARTMENT_ID, null);

        // A stored id that is null (the default) or empty adds a MainWorkDepartmentRequest between
        // the unsynced loader and the frequent-contacts request.
        if (TextUtils.isEmpty(mainWorkDepartmentId)) {
            requests.add(new MainWorkDepartmentRequest());
        }

        requests.add(frequentContactsRequest);

        MultiRequestLoader mainRequests = new MultiRequestLoader(requests);
        // Marked sequential. The children were added in the order: unsynced group, optional main
        // department, frequent contacts.
        mainRequests.setSequential(true);
        return mainRequests;
    }

    public static ContactRequestManager getSharedLoader() {
        if (sharedLoader == null) {
            ContactRequestManager manager = new ContactRequestManager();
            // The listener only logs each progress percentage at error level under the "Progress"
            // tag.
            manager.addProgressListener(new MemberDownloadLoader.ProgressListener() {
                @Override
                public void onPercent(int perc) {
                    Log.e("Progress", perc + "%");
                }
            });
            sharedLoader = manager;
        }
        return sharedLoader;
    }
}
