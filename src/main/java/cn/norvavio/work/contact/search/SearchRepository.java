/*
 * Gathers data for a contact search and pick screen: favorites, department members, chat room
 * users, company details, chat users from local caches, and team lists. Most loaders build a
 * request, tag it, attach a callback that forwards the result to the caller's ResultCallback and
 * queue it on the shared RequestLoader2; loadChatUsers instead answers synchronously from caches.
 * Member loading needs the company id from ContactStorage; when it is not there yet, a one-shot
 * preference listener waits for it and retries. The company id and name are static, so they are
 * shared by every instance.
 */
package cn.norvavio.work.contact.search;

import cn.norvavio.work.base.contacts.dataloader.result.GroupResults;
import cn.norvavio.work.base.contacts.dataloader.result.ResultBase2;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.norvavio.work.base.contacts.common.beans.UserInfo;
import cn.norvavio.work.base.contacts.dataloader.IResponseCtrl;
import cn.norvavio.work.base.contacts.dataloader.MultiRequestLoader;
import cn.norvavio.work.base.contacts.dataloader.RequestBase;
import cn.norvavio.work.base.contacts.dataloader.RequestLoader2;
import cn.norvavio.work.base.util.AvatarUtils;
import cn.norvavio.work.base.util.TypeCheckUtils;
import cn.norvavio.work.contact.common.ContactStorage;
import cn.norvavio.work.contact.common.PersistentKey;
import cn.norvavio.work.contact.database.beans.BaseContact;
import cn.norvavio.work.contact.database.beans.ExternalContact;
import cn.norvavio.work.contact.loaders.request.ContactLoaderFactory;
import cn.norvavio.work.contact.loaders.request.DepartmentParentsRequest;
import cn.norvavio.work.contact.loaders.request.FavoritesRequest;
import cn.norvavio.work.contact.loaders.request.FrequentContactsRequest;
import cn.norvavio.work.contact.loaders.request.result.DepartmentMembersResult;
import cn.norvavio.work.contact.loaders.request.result.DepartmentsResult;
import cn.norvavio.work.contact.loaders.request.result.RecentContactsResult;
import cn.norvavio.work.impub.IMManager;
import cn.norvavio.work.impub.chat.cache.UserInfoLoader;
import cn.norvavio.work.impub.utils.AccountIdUtils;
import cn.norvavio.work.impub.network.request.ChatroomMembersHolder;
import cn.norvavio.work.impub.network.requests.ChatroomUsersRequest;
import cn.norvavio.work.impub.team.TeamInfoLoader;
import cn.norvavio.work.impub.team.TeamListLoader;
import cn.norvavio.work.impub.team.bean.TeamBean;
import cn.norvavio.work.impub.team.e.TeamListCache;

import java.util.ArrayList;
import java.util.List;

public class SearchRepository {

    /**
     * Single callback type for every loader here; the result's concrete class depends on the
     * method called.
     */
    public interface ResultCallback {
        void onResult(ResultBase2 result);
    }

    /**
     * Static and refreshed on each loadMembers call or when the waiting listener fires.
     */
    public static String companyId;
    public static String companyName;

    private Context context;

    /**
     * Passed through to the member loader; null for level 0.
     */
    private int[] levelTypes;

    public SearchRepository(Context context, int level) {

        this.context = context;

        applyLevel(level);
    }

    /**
     * Level 0 gives null, 1 gives {2}, 2 gives {0, 1}; any other level leaves the array null.
     */
    private void applyLevel(int level) {

        switch (level) {

            case 0:
                levelTypes = null;
                break;
            case 1:
                levelTypes = new int[]{2};
                break;
            case 2:
                levelTypes = new int[]{0, 1};
                break;
        }
    }

    // 公司 ID 尚未保存时，等待其写入后再加载
    private void waitForCompanyId(final String tag, final boolean filterSelf, final String parentId, final ResultCallback callback) {

        // The listener stays registered until the company id key changes, then removes itself so
        // it fires once.
        ContactStorage.getInstance().registerListener(new SharedPreferences.OnSharedPreferenceChangeListener() {

            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                                  String key) {

                if (PersistentKey.COMPANY_ID.getKeyName().equals(key)) {

                    ContactStorage.getInstance().unregisterListener(this);
                    companyId = sharedPreferences.getString(key, null);
                    companyName = sharedPreferences.getString(PersistentKey.COMPANY_NAME.getKeyName(), null);
                    // loadMembers reads the id again from storage; if it is still empty, another
                    // listener is registered.
                    loadMembers(tag, filterSelf, parentId, callback);
                }
            }
        });
    }

    /**
     * Only clears the context; addTeamMembers and removeTeamMembers pass it on, so calling them
     * after release passes null.
     */
    public void release() {

        context = null;
    }

    /**
     * Queues a favorites request and forwards its result, whatever its status, to the caller.
     */
    public void loadEntities(final String tag, final ResultCallback callback) {

        FavoritesRequest request = new FavoritesRequest();
        request.setTag(tag);
        request.addResultCallback(new IResponseCtrl.ResultCallback<RecentContactsResult>() {

            @Override
            public void onResult(RecentContactsResult result) {

                callback.onResult(result);
            }
        });
        RequestLoader2.getInstance().addRequest(request);
    }

    public void loadPagedMembers(final String tag, final String groupId, final ResultCallback callback) {

        ChatroomUsersRequest request = new ChatroomUsersRequest(groupId, 0, 3000);
        request.setTag(tag);
        request.setPreviewLocal(true);
        request.addResultCallback(new IResponseCtrl.ResultCallback<ChatroomMembersHolder>() {

            @Override
            public void onResult(ChatroomMembersHolder result) {

                // Failed or empty responses are dropped, so the caller gets no callback at all for
                // them.
                if (result.isOk() && result.hasData()) {

                    callback.onResult(result);
                }
            }
        });
        RequestLoader2.getInstance().addRequest(request);
    }

    public void loadMembers(final String tag, boolean filterSelf, final String parentId, final ResultCallback callback) {

        // Read on every call so a company id saved after an earlier wait is picked up.
        companyId = ContactStorage.getInstance().getEncryptedString(PersistentKey.COMPANY_ID, null);
        companyName = ContactStorage.getInstance().getEncryptedString(PersistentKey.COMPANY_NAME, null);
        if (TextUtils.isEmpty(companyId)) {

            waitForCompanyId(tag, filterSelf, parentId, callback);
        } else {

            // The "root" parent stands for the whole company, so its id becomes the company id;
            // any other parent id is used as given.
            MultiRequestLoader loader = ContactLoaderFactory.createMemberLoader(TextUtils.equals(parentId, "root") ? companyId : parentId, filterSelf, levelTypes);

            IResponseCtrl.ResultCallback<GroupResults> requestCallback = new IResponseCtrl.ResultCallback<GroupResults>() {

                @Override
                public void onResult(GroupResults result) {

                    DepartmentMembersResult members = null;
                    DepartmentParentsRequest.DepartmentParentsResult departments = null;
                    if (result.hasData()) {

                        ArrayList<ResultBase2> subResults = result.getResults();
                        // The group holds results of several requests; members and parent
                        // departments are picked out by type, and a later match of the same type
                        // replaces an earlier one.
                        for (int i = 0, size = subResults.size(); i < size; i++) {

                            if (DepartmentMembersResult.class
                                    .isInstance(subResults.get(i)))
                                members = (DepartmentMembersResult) subResults.get(i);

                            if (DepartmentParentsRequest.DepartmentParentsResult.class
                                    .isInstance((subResults.get(i))))
                                departments = (DepartmentParentsRequest.DepartmentParentsResult) subResults
                                        .get(i);

                        }
                    }
                    // No callback is made if no member result arrived; parent departments alone
                    // are not reported.
                    if (members != null) {

                        if (departments != null) {
                            // Parent departments are attached to the member result before it is
                            // handed on.
                            members.setParentDepartments(departments.getDepartments());
                        }

                        callback.onResult(members);
                    }
                }
            };
            loader.setTag(tag);
            loader.addResultCallback(requestCallback);
            RequestLoader2.getInstance().addRequest(loader);
        }
    }

    /**
     * Builds the result synchronously from the user and team caches, sending no request.
     */
    public void loadChatUsers(final String tag, final String[] userIds,
                              final ResultCallback callback) {

        if (callback != null) {

            RecentContactsResult recentContacts = new RecentContactsResult();
            if (null != userIds) {
                for (String contactId : userIds) {
                    // Ids that pass as valid accounts and empty ids are skipped.
                    if (AccountIdUtils.isValidAccount(contactId) || TextUtils.isEmpty(contactId)) {
                        continue;
                    }

                    // An id without an underscore is looked up as a user, one with an underscore
                    // as a team, e.g. abc is a user and abc_1 a team.
                    if (contactId.indexOf("_") == -1) {
                        UserInfo contact = UserInfoLoader.getInstance().getUserInfo(contactId);
                        // Ids missing from the cache are left out rather than added blank.
                        if (contact != null) {
                            BaseContact ee = new BaseContact();
                            ee.setContactId(contact.getContactId());
                            ee.setName(contact.getNickname());
                            ee.setPortrait(contact.getAvatar());
                            recentContacts.addRecentContact(ee);
                        }
                    } else {
                        TeamBean team = TeamInfoLoader.getInstance().getTeamFromCache(contactId);
                        if (team != null) {
                            ExternalContact externalContact = new ExternalContact();
                            externalContact.setContactId(team.getId());
                            // The contact type is copied only when the team id was non-null.
                            if (externalContact.getContactId() != null) {
                                externalContact.setContactType(team.getType());
                            }
                            externalContact.setName(team.getName());
                            // Teams of kind two get the default avatar key instead of their own
                            // avatar.
                            if (TypeCheckUtils.isKindTwo(team.getType())) {
                                externalContact.setPortrait(AvatarUtils.getDefaultAvatarKey());
                            } else {
                                externalContact.setPortrait(team.getAvatar());
                            }
                            recentContacts.addRecentContact(externalContact);
                        }
                    }
                }
            }
            // Called even when nothing matched or userIds is null, with an empty result.
            callback.onResult(recentContacts);
        }
    }

    public void loadCompanyDetail(final String tag, final ResultCallback callback) {

        FrequentContactsRequest request = new FrequentContactsRequest();
        request.setTag(tag);
        request.setRequestType(RequestBase.RequestFlags.FLAG_SECOND);
        request.addResultCallback(new IResponseCtrl.ResultCallback<DepartmentsResult>() {

            @Override
            public void onResult(DepartmentsResult result) {

                callback.onResult(result);
            }
        });
        RequestLoader2.getInstance().addRequest(request);
    }

    public void addTeamMembers(final String tag, final ResultCallback callback) {
        // The team list is loaded only when the IM check succeeds, and the data string it returns
        // is passed to the loader; on failure the callback is never called.
        IMManager.getInstance().getMessageCache().checkImAvailable(context, new cn.norvavio.work.impub.ResultCallback() {
            @Override
            public void onResult(boolean success, String data) {
                if (success)
                    TeamListLoader.getInstance().loadTeamList(false, data, tag, new TeamListLoader.TeamListCallback() {
                        @Override
                        public void onTeamListResult(TeamListCache cache, List<TeamBean> teamList) {
                            // Only the cache is forwarded; the team list argument is dropped.
                            if (callback != null)
                                callback.onResult(cache);
                        }
                    });
            }
        });
    }

    public void removeTeamMembers(final String tag, final ResultCallback callback) {
        // Same as addTeamMembers but asks the loader with true as the first argument.
        IMManager.getInstance().getMessageCache().checkImAvailable(context, new cn.norvavio.work.impub.ResultCallback() {
            @Override
            public void onResult(boolean success, String data) {
                if (success)
                    TeamListLoader.getInstance().loadTeamList(true, data, tag, new TeamListLoader.TeamListCallback() {
                        @Override
                        public void onTeamListResult(TeamListCache cache, List<TeamBean> teamList) {
                            if (callback != null)
                                callback.onResult(cache);
                        }
                    });
            }
        });
    }
}
