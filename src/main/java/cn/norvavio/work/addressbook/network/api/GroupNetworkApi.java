/*
 * Calls the company cloud server's group endpoints for the address book: creating, reading,
 * renaming and deleting groups, and reading, adding, changing or removing their members. Every
 * public method follows one pattern: a RequestBuilder gets the session cookie and the common
 * headers, a URL template is filled with ids and sometimes paging or type query parameters, the
 * verb is set, and RequestExecutor.execute returns a Response. applyResponse copies the HTTP
 * status into a ResultBase subtype and decides whether the body is read. The body text goes first
 * to ResultErrors.applyErrorJson, and only if that does not take it is it parsed with Gson, for
 * the methods that return data. One shared instance is kept, and getInstance replaces it when the
 * cloud server URL no longer matches the one its URL fields were built from.
 */
package cn.norvavio.work.addressbook.network.api;

import android.text.TextUtils;
import android.util.Log;

import cn.norvavio.work.addressbook.network.request.RequestBuilder;
import cn.norvavio.work.addressbook.network.request.RequestExecutor;
import cn.norvavio.work.addressbook.network.utils.CommonHeaders;
import cn.norvavio.work.addressbook.network.utils.GsonHelper;
import cn.norvavio.work.addressbook.task.ResultErrors;
import cn.norvavio.work.addressbook.converter.AddressBookConverter;
import cn.norvavio.work.base.contacts.addressbook.team.GroupApi;
import cn.norvavio.work.base.contacts.addressbook.model.network.ServerGroup;
import cn.norvavio.work.base.contacts.addressbook.model.network.ServerGroupMember;
import cn.norvavio.work.base.contacts.addressbook.model.network.ServerGroupDetail;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.ResultBase;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.UserRoleItem;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.GroupResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.ServerGroupDetailResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.GroupMemberResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.GroupMemberListResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.UserRoleListResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.GroupListResult;
import cn.norvavio.work.base.datastorage.SessionStorage;
import cn.norvavio.work.base.util.CompanySettingsUtils;
import cn.norvavio.work.impub.network.bean.Chatroom;

import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Arrays;

import okhttp3.Response;

public class GroupNetworkApi implements GroupApi {

    /**
     * Shared instance handed out by getInstance. It is replaced whenever the cloud server URL
     * differs from the baseUrl it captured, so a caller that keeps an old reference keeps sending
     * to the old host.
     */
    private static GroupNetworkApi instance;

    /**
     * These URLs are built with each instance from the server host at that moment; getInstance
     * makes a new instance when the host has changed since. groupByIdUrl, groupUrl and
     * groupInfoUrl share one path, as do the three member URLs.
     */
    private final String baseUrl = getBaseUrl();
    private final String selfGroupsUrl = getBaseUrl() + "/v1/companies/self/groups";
    /**
     * The only template here with the /u prefix, apart from groupBriefUrl and memberBriefUrl.
     * createGroup posts to it with no id in the path.
     */
    private final String selfGroupsPublicUrl = getBaseUrl() + "/u/v1/companies/self/groups";
    /**
     * Each %s is filled by String.format with String.valueOf of an id. For example, group 42 gives
     * the base URL followed by /v1/groups/42. deleteGroup uses this one, and the update methods
     * use groupUrl.
     */
    private final String groupByIdUrl = getBaseUrl() + "/v1/groups/%s";
    private final String groupUrl = getBaseUrl() + "/v1/groups/%s";
    /**
     * Takes the group id first and then the user id, so getMember(7, 99) requests
     * /v1/groups/7/members/99. memberDeleteUrl and memberUpdateUrl are filled in the same order.
     */
    private final String memberUrl = getBaseUrl() + "/v1/groups/%s/members/%s";
    private final String memberDeleteUrl = getBaseUrl() + "/v1/groups/%s/members/%s";
    private final String memberUpdateUrl = getBaseUrl() + "/v1/groups/%s/members/%s";
    /**
     * Used by both addMembers and removeMembers, which send POST to the same URL and differ only
     * in the parameter key that carries the id array.
     */
    private final String membersBatchUrl = getBaseUrl() + "/v1/groups/%s/members/batch";
    private final String groupMembersUrl = getBaseUrl() + "/v1/groups/%s/members";
    private final String companyGroupsUrl = getBaseUrl() + "/v1/companies/self/groups";
    private final String groupInfoUrl = getBaseUrl() + "/v1/groups/%s";
    /**
     * Filled with the session's userid in listUserGroups, not with a method argument.
     */
    private final String userGroupsUrl = getBaseUrl() + "/v1/companies/self/users/%s/groups";
    private final String groupCountUrl = getBaseUrl() + "/v1/companies/self/groups/count";
    /**
     * listMembers appends offset and limit to this path through appendParam.
     */
    private final String groupMemberPageUrl = getBaseUrl() + "/v1/groups/%s/members";
    private final String memberCountUrl = getBaseUrl() + "/v1/groups/%s/members/count";
    private final String groupBriefUrl = getBaseUrl() + "/u/v1/groups/%s/brief";
    /**
     * %S upper-cases the formatted argument, which leaves a decimal group id unchanged.
     */
    private final String memberBriefUrl = getBaseUrl() + "/u/v1/groups/%S/members/brief";
    private final String selfMemberUrl = getBaseUrl() + "/v1/groups/%s/members/self";

    /**
     * Holds the fully qualified class name and is used as the log tag when reading a response body
     * fails.
     */
    private String logTag = getClass().getName();

    /**
     * Called only from the URL initializers above and getInstance.
     */
    private static String getBaseUrl() {
        // Read fresh on every call. That lets getInstance compare the live host with the baseUrl
        // captured when the current instance was built.
        return CompanySettingsUtils.getInstance().getCloudServerUrl();
    }

    public static GroupNetworkApi getInstance() {
        // The outer check skips the lock when the instance is current. The inner recheck stops two
        // threads that both saw a stale instance from each building one. TextUtils.equals counts
        // two nulls as equal, so a null host matches an instance built with a null host.
        if (instance == null || !TextUtils.equals(instance.baseUrl, getBaseUrl())) {
            synchronized (GroupNetworkApi.class) {
                if (instance == null || !TextUtils.equals(instance.baseUrl, getBaseUrl())) {
                    // The field initializers run here and call getBaseUrl again, so the new
                    // instance's URLs reflect the host at the time it is built.
                    instance = new GroupNetworkApi();
                }
            }
        }
        return instance;
    }

    // Appends a query parameter, joining with '&' when the URL already has a query string
    private String appendParam(String url, String name, String value) {
        // Name and value are appended as given, with no escaping. The callers in this class pass
        // only numbers turned into strings.
        StringBuilder builder = new StringBuilder(url);
        // Uses > 0 rather than >= 0, so a mark at index 0 is treated as absent. For example,
        // ".../members" becomes ".../members?offset=0", and a second call gives
        // ".../members?offset=0&limit=20".
        if (url.indexOf(63) > 0) {
            builder.append("&").append(name).append("=").append(value);
        } else {
            builder.append("?").append(name).append("=").append(value);
        }
        return builder.toString();
    }

    /**
     * Sends the session as a single Cookie header whose value is the current session token. It is
     * read on every request, so a new token is picked up without rebuilding the instance. A null
     * token is appended as the text null.
     */
    private void addSidCookie(RequestBuilder request) {
        StringBuilder builder = new StringBuilder();
        builder.append("wps_sid=");
        builder.append(SessionStorage.getSession().token);
        request.addHeader("Cookie", builder.toString());
    }

    /**
     * Generic so one helper serves every result subtype. When there is a Response, its status code
     * is recorded. It returns true only if there is also a body. With a null Response the result
     * keeps its default fields and the caller returns it untouched.
     */
    private <T extends ResultBase> boolean applyResponse(T result, Response response) {
        if (response != null) {
            result.setStatusCode(response.code());
            if (response.body() != null) {
                return true;
            }
        }
        return false;
    }

    @Override
    public ResultBase updateGroupType(long groupId) {
        RequestBuilder request = new RequestBuilder();
        addSidCookie(request);

        // The group id goes into the path and is also sent as the id parameter below.
        String url = String.format(groupUrl, String.valueOf(groupId));

        CommonHeaders.fillHeaders(request.getHeaders());

        request.putParam("id", groupId);
        request.putParam("type", 3);

        request.setUrl(url);

        request.delete();

        // A null Response here is handled by applyResponse, so nothing below dereferences it
        // unless applyResponse returned true.
        Response response = RequestExecutor.execute(request.getRequest());

        ResultBase result = new ResultBase();
        if (applyResponse(result, response)) {
            String json = null;

            try {
                // OkHttp's string() reads the whole body and closes it, so each body can be read
                // only once.
                json = response.body().string();
            } catch (IOException e) {
                // On failure json stays null and falls into the empty branch, so the result
                // carries only the HTTP status.
                Log.e(logTag, e.getMessage());
            }

            // Three outcomes: an empty body, an error payload that ResultErrors.applyErrorJson
            // writes into the result, or a success body that this call does not parse. The
            // returned ResultBase carries only status and error fields.
            if (TextUtils.isEmpty(json)) {
                // IGNORE
            } else if (ResultErrors.applyErrorJson(result, json)) {
                // IGNORE
            } else {
                result = result;
                // IGNORE
            }
        }

        return result;
    }

    @Override
    public ResultBase getMember(long groupId, long userId) {
        RequestBuilder request = new RequestBuilder();
        addSidCookie(request);

        // Issues a GET for one member. The returned ResultBase holds the status and any error, but
        // no member data.
        String url = String.format(memberUrl, String.valueOf(groupId), String.valueOf(userId));

        CommonHeaders.fillHeaders(request.getHeaders());

        request.setUrl(url);
        request.get();

        Response response = RequestExecutor.execute(request.getRequest());

        ResultBase result = new ResultBase();
        if (applyResponse(result, response)) {
            String json = null;

            try {
                json = response.body().string();
            } catch (IOException e) {
                Log.e(logTag, e.getMessage());
            }

            if (TextUtils.isEmpty(json)) {
                // IGNORE
            } else if (ResultErrors.applyErrorJson(result, json)) {
                // IGNORE
            } else {
                result = result;
                // IGNORE
            }
        }

        return result;
    }


    @Override
    public ResultBase addMembers(long groupId, long[] userIds) {
        RequestBuilder request = new RequestBuilder();
        addSidCookie(request);

        String url = String.format(membersBatchUrl, String.valueOf(groupId));

        // The id array goes out under the key put. This key is the only difference from the
        // request built by removeMembers.
        request.putParam("put", userIds);

        CommonHeaders.fillHeaders(request.getHeaders());

        request.setUrl(url);
        request.post();

        Response response = RequestExecutor.execute(request.getRequest());

        ResultBase result = new ResultBase();
        if (applyResponse(result, response)) {
            String json = null;

            try {
                json = response.body().string();
            } catch (IOException e) {
                Log.e(logTag, e.getMessage());
            }

            if (TextUtils.isEmpty(json)) {
                // IGNORE
            } else if (ResultErrors.applyErrorJson(result, json)) {
                // IGNORE
            } else {
                result = result;
                // IGNORE
            }
        }

        return result;
    }

    @Override
    public ResultBase updateGroupAvatar(ServerGroup serverGroup) {
        RequestBuilder request = new RequestBuilder();
        addSidCookie(request);

        // serverGroup must be non-null. Only its id and avatar are sent, and its other fields are
        // ignored.
        String url = String.format(groupUrl, String.valueOf(serverGroup.getId()));

        CommonHeaders.fillHeaders(request.getHeaders());

        request.putParam("id", serverGroup.getId());
        request.putParam("avatar", serverGroup.getAvatar());

        request.setUrl(url);

        request.delete();

        Response response = RequestExecutor.execute(request.getRequest());

        ResultBase result = new ResultBase();
        if (applyResponse(result, response)) {
            String json = null;

            try {
                json = response.body().string();
            } catch (IOException e) {
                Log.e(logTag, e.getMessage());
            }

            if (TextUtils.isEmpty(json)) {
                // IGNORE
            } else if (ResultErrors.applyErrorJson(result, json)) {
                // IGNORE
            } else {
                result = result;
                // IGNORE
            }
        }

        return result;
    }

    @Override
    public ResultBase updateMember(ServerGroupMember groupMember) {
        RequestBuilder request = new RequestBuilder();
        addSidCookie(request);

        CommonHeaders.fillHeaders(request.getHeaders());

        // The path takes its group and user ids from the member. The same ids are repeated as
        // parameters, along with the member's role under team_role and its type.
        String url = String.format(memberUpdateUrl, String.valueOf(groupMember.getGroupId()),
                String.valueOf(groupMember.getUserId()));

        request.putParam("group_id", groupMember.getGroupId());
        request.putParam("user_id", groupMember.getUserId());
        request.putParam("team_role", groupMember.getRole());
        request.putParam("type", groupMember.getType());

        request.setUrl(url);
        request.delete();

        Response response = RequestExecutor.execute(request.getRequest());

        ResultBase result = new ResultBase();
        if (applyResponse(result, response)) {
            String json = null;

            try {
                json = response.body().string();
            } catch (IOException e) {
                Log.e(logTag, e.getMessage());
            }

            if (TextUtils.isEmpty(json)) {
                // IGNORE
            } else if (ResultErrors.applyErrorJson(result, json)) {
                // IGNORE
            } else {
                result = result;
                // IGNORE
            }
        }

        return result;
    }

    @Override
    public ResultBase deleteGroup(String groupId) {
        RequestBuilder request = new RequestBuilder();
        addSidCookie(request);

        // groupId is already a String here. A null value passes through String.valueOf(Object) as
        // the text null, giving /v1/groups/null.
        String url = String.format(groupByIdUrl, String.valueOf(groupId));

        request.putParam("id", groupId);

        CommonHeaders.fillHeaders(request.getHeaders());

        request.setUrl(url);

        request.head();

        Response response = RequestExecutor.execute(request.getRequest());

        ResultBase result = new ResultBase();
        if (applyResponse(result, response)) {
            String json = null;

            try {
                json = response.body().string();
            } catch (IOException e) {
                Log.e(logTag, e.getMessage());
            }

            if (TextUtils.isEmpty(json)) {
                // IGNORE
            } else if (ResultErrors.applyErrorJson(result, json)) {
                // IGNORE
            } else {
                result = result;
                // IGNORE
            }
        }

        return result;
    }

    @Override
    public GroupResult createGroup(Chatroom chatroom) {
        RequestBuilder request = new RequestBuilder();
        addSidCookie(request);

        // Creates under the company's groups, so no group id is in the path, and the server's
        // reply supplies the new group.
        String url = selfGroupsPublicUrl;

        CommonHeaders.fillHeaders(request.getHeaders());

        request.putParam("type", chatroom.getType());
        request.putParam("name", chatroom.getSubject());
        request.putParam("avatar", chatroom.getAvatar());
        request.putParam("notice", chatroom.getDescription());
        // The chatroom's user ids are converted by AddressBookConverter.parseIds before being sent
        // as member_ids.
        request.putParam("member_ids", AddressBookConverter.parseIds(chatroom.getUserIds()));

        request.setUrl(url);
        request.post();

        Response response = RequestExecutor.execute(request.getRequest());

        GroupResult result = new GroupResult();
        if (applyResponse(result, response)) {
            String json = null;

            try {
                json = response.body().string();
            } catch (IOException e) {
                Log.e(logTag, e.getMessage());
            }

            if (TextUtils.isEmpty(json)) {
                // IGNORE
            } else if (ResultErrors.applyErrorJson(result, json)) {
                // IGNORE
            } else {
                ServerGroup group = null;
                // A 204 response carries no group to parse
                if (result.getStatusCode() != HttpURLConnection.HTTP_NO_CONTENT) {
                    try {
                        group = GsonHelper.getPlainGson().fromJson(json, ServerGroup.class);
                    } catch (JsonSyntaxException e) {
                        // A malformed body is marked with error code -100 and leaves group null,
                        // unlike the read methods, which substitute an empty object.
                        result.setErrorCode(-100);
                    }
                }

                // The group is null either after a 204 reply or after a parse failure. Callers
                // must check the status or the error code before using it.
                result.setGroup(group);
            }
        }

        return result;
    }

    @Override
    public GroupMemberListResult listMembers(long groupId, int groupType, int offset, int limit) {
        RequestBuilder request = new RequestBuilder();
        addSidCookie(request);

        CommonHeaders.fillHeaders(request.getHeaders());

        String url = String.format(groupMemberPageUrl, String.valueOf(groupId));
        // With offset 0 and limit 50 the URL ends in /members?offset=0&limit=50.
        url = appendParam(url, "offset", String.valueOf(offset));
        url = appendParam(url, "limit", String.valueOf(limit));

        request.setUrl(url);
        request.get();

        Response response = RequestExecutor.execute(request.getRequest());

        GroupMemberListResult result = new GroupMemberListResult();
        if (applyResponse(result, response)) {
            String json = null;

            try {
                json = response.body().string();
            } catch (IOException e) {
                Log.e(logTag, e.getMessage());
            }

            if (TextUtils.isEmpty(json)) {
                // IGNORE
            } else if (ResultErrors.applyErrorJson(result, json)) {
                // IGNORE
            } else {
                ServerGroupMember[] groupMembers = null;
                try {
                    // Malformed JSON becomes an empty array, so setMembers gets an empty list
                    // rather than nothing. Arrays.asList returns a fixed-size list, so callers
                    // cannot add to it.
                    groupMembers = GsonHelper.getPlainGson().fromJson(json, ServerGroupMember[].class);
                } catch (JsonSyntaxException e) {
                    groupMembers = new ServerGroupMember[0];
                }
                result.setMembers(Arrays.asList(groupMembers));
            }
        }

        return result;
    }

    @Override
    public UserRoleListResult listMemberBriefs(int[] type, int offset, int limit, long groupId) {
        RequestBuilder request = new RequestBuilder();
        addSidCookie(request);

        CommonHeaders.fillHeaders(request.getHeaders());

        // Offset and limit are appended first, and then the optional type filters.
        String url = String.format(memberBriefUrl, String.valueOf(groupId));
        url = appendParam(url, "offset", String.valueOf(offset));
        url = appendParam(url, "limit", String.valueOf(limit));
        // Each type becomes a repeated type parameter. For example, {1, 2} gives
        // ...?offset=0&limit=20&type=1&type=2. A null or empty array adds no filter.
        if (type != null) {
            for (int t: type) {
                url = appendParam(url, "type", String.valueOf(t));
            }
        }

        request.setUrl(url);

        request.get();

        Response response = RequestExecutor.execute(request.getRequest());

        UserRoleListResult result = new UserRoleListResult();
        if (applyResponse(result, response)) {
            String json = null;

            try {
                json = response.body().string();
            } catch (IOException e) {
                Log.e(logTag, e.getMessage());
            }

            // The nested checks match the three-way branch used elsewhere. Only a non-empty body
            // that is not an error payload is parsed.
            if (!TextUtils.isEmpty(json)) {
                if (!ResultErrors.applyErrorJson(result, json)) {
                    UserRoleItem[] items = null;
                    try {
                        items = GsonHelper.getPlainGson().fromJson(json, UserRoleItem[].class);
                    } catch (JsonSyntaxException e) {
                        items = new UserRoleItem[0];
                    }
                    // On a parse failure this is an empty fixed-size list, so the result's user
                    // roles are set whenever a success body arrived.
                    result.setUserRoles(Arrays.asList(items));
                }
            }
        }

        return result;
    }

    @Override
    public GroupListResult listUserGroups(int[] type, int offset, int limit) {
        RequestBuilder request = new RequestBuilder();
        addSidCookie(request);

        CommonHeaders.fillHeaders(request.getHeaders());

        // The user id comes from the current session, so this lists groups of whoever is signed
        // in. String.format renders it with its string form.
        String url = String.format(userGroupsUrl, SessionStorage.getSession().userid);
        url = appendParam(url, "offset", String.valueOf(offset));
        url = appendParam(url, "limit", String.valueOf(limit));
        if (type != null) {
            for (int t: type) {
                url = appendParam(url, "type", String.valueOf(t));
            }
        }
        request.setUrl(url);

        request.get();

        Response response = RequestExecutor.execute(request.getRequest());

        GroupListResult result = new GroupListResult();
        if (applyResponse(result, response)) {
            String json = null;

            try {
                json = response.body().string();
            } catch (IOException e) {
                Log.e(logTag, e.getMessage());
            }

            // As in listMemberBriefs, an error payload leaves groups unset, while a malformed
            // success body sets an empty list.
            if (!TextUtils.isEmpty(json)) {
                if (!ResultErrors.applyErrorJson(result, json)) {
                    ServerGroup[] groups = null;
                    try {
                        groups = GsonHelper.getPlainGson().fromJson(json, ServerGroup[].class);
                    } catch (JsonSyntaxException e) {
                        groups = new ServerGroup[0];
                    }
                    result.setGroups(Arrays.asList(groups));
                }
            }
        }

        return result;
    }

    @Override
    public ResultBase removeMember(long groupId, long userId) {
        RequestBuilder request = new RequestBuilder();
        addSidCookie(request);

        // Same path as getMember and updateMember. The verb set below is what distinguishes this
        // call.
        String url = String.format(memberDeleteUrl, String.valueOf(groupId),
                String.valueOf(userId));

        CommonHeaders.fillHeaders(request.getHeaders());

        request.setUrl(url);
        request.head();

        Response response = RequestExecutor.execute(request.getRequest());

        ResultBase result = new ResultBase();
        if (applyResponse(result, response)) {
            String json = null;

            try {
                json = response.body().string();
            } catch (IOException e) {
                Log.e(logTag, e.getMessage());
            }

            if (TextUtils.isEmpty(json)) {
                // IGNORE
            } else if (ResultErrors.applyErrorJson(result, json)) {
                // IGNORE
            } else {
                result = result;
                // IGNORE
            }
        }

        return result;
    }

    @Override
    public ResultBase removeMembers(long groupId, long[] userIds) {
        RequestBuilder request = new RequestBuilder();
        addSidCookie(request);

        String url = String.format(membersBatchUrl, String.valueOf(groupId));

        // Same batch URL and verb as addMembers. The id array is carried under delete instead of
        // put.
        request.putParam("delete", userIds);

        CommonHeaders.fillHeaders(request.getHeaders());

        request.setUrl(url);
        request.post();

        Response response = RequestExecutor.execute(request.getRequest());

        ResultBase result = new ResultBase();
        if (applyResponse(result, response)) {
            String json = null;

            try {
                json = response.body().string();
            } catch (IOException e) {
                Log.e(logTag, e.getMessage());
            }

            if (TextUtils.isEmpty(json)) {
                // IGNORE
            } else if (ResultErrors.applyErrorJson(result, json)) {
                // IGNORE
            } else {
                result = result;
                // IGNORE
            }
        }

        return result;
    }

    @Override
    public ResultBase updateGroupName(ServerGroup serverGroup) {
        RequestBuilder request = new RequestBuilder();
        addSidCookie(request);

        // Only the id and the new name are sent. Other fields of serverGroup are ignored, and it
        // must be non-null.
        String url = String.format(groupUrl, String.valueOf(serverGroup.getId()));

        CommonHeaders.fillHeaders(request.getHeaders());

        request.putParam("id", serverGroup.getId());
        request.putParam("name", serverGroup.getName());

        request.setUrl(url);

        request.delete();

        Response response = RequestExecutor.execute(request.getRequest());

        ResultBase result = new ResultBase();
        if (applyResponse(result, response)) {
            String json = null;

            try {
                json = response.body().string();
            } catch (IOException e) {
                Log.e(logTag, e.getMessage());
            }

            if (TextUtils.isEmpty(json)) {
                // IGNORE
            } else if (ResultErrors.applyErrorJson(result, json)) {
                // IGNORE
            } else {
                result = result;
                // IGNORE
            }
        }

        return result;
    }

    @Override
    public GroupResult getGroupInfo(long groupId) {
        RequestBuilder request = new RequestBuilder();
        addSidCookie(request);

        CommonHeaders.fillHeaders(request.getHeaders());

        // Uses groupInfoUrl, which has the same path as groupUrl, with a GET.
        String url = String.format(groupInfoUrl, String.valueOf(groupId));
        request.setUrl(url);

        request.get();

        Response response = RequestExecutor.execute(request.getRequest());

        GroupResult result = new GroupResult();
        if (applyResponse(result, response)) {
            String json = null;

            try {
                json = response.body().string();
            } catch (IOException e) {
                Log.e(logTag, e.getMessage());
            }

            if (!TextUtils.isEmpty(json)) {
                if (!ResultErrors.applyErrorJson(result, json)) {
                    ServerGroup group = null;
                    try {
                        group = GsonHelper.getPlainGson().fromJson(json, ServerGroup.class);
                    } catch (JsonSyntaxException e) {
                        // A malformed body yields an empty ServerGroup rather than null, and no
                        // error code is set. The result looks like a success with blank fields.
                        group = new ServerGroup();
                    }
                    result.setGroup(group);
                }
            }
        }

        return result;
    }

    @Override
    public ResultBase updateGroupNotice(ServerGroup serverGroup) {
        RequestBuilder request = new RequestBuilder();
        addSidCookie(request);

        String url = String.format(groupUrl, String.valueOf(serverGroup.getId()));

        CommonHeaders.fillHeaders(request.getHeaders());

        request.putParam("id", serverGroup.getId());
        // Only the id and the notice text are sent. The other fields of serverGroup are ignored.
        request.putParam("notice", serverGroup.getNotice());

        request.setUrl(url);

        request.delete();

        Response response = RequestExecutor.execute(request.getRequest());

        ResultBase result = new ResultBase();
        if (applyResponse(result, response)) {
            String json = null;

            try {
                json = response.body().string();
            } catch (IOException e) {
                Log.e(logTag, e.getMessage());
            }

            if (TextUtils.isEmpty(json)) {
                // IGNORE
            } else if (ResultErrors.applyErrorJson(result, json)) {
                // IGNORE
            } else {
                result = result;
                // IGNORE
            }
        }

        return result;
    }

    @Override
    public ServerGroupDetailResult getGroupBrief(long groupId) {
        RequestBuilder request = new RequestBuilder();
        addSidCookie(request);

        CommonHeaders.fillHeaders(request.getHeaders());

        // Requests the /u brief form of the group, parsed into ServerGroupDetail rather than
        // ServerGroup.
        String url = String.format(groupBriefUrl, String.valueOf(groupId));
        request.setUrl(url);

        request.get();

        Response response = RequestExecutor.execute(request.getRequest());

        ServerGroupDetailResult result = new ServerGroupDetailResult();
        if (applyResponse(result, response)) {
            String json = null;

            try {
                json = response.body().string();
            } catch (IOException e) {
                Log.e(logTag, e.getMessage());
            }

            if (!TextUtils.isEmpty(json)) {
                if (!ResultErrors.applyErrorJson(result, json)) {
                    ServerGroupDetail groupDetail = null;
                    try {
                        groupDetail = GsonHelper.getPlainGson().fromJson(json, ServerGroupDetail.class);
                    } catch (JsonSyntaxException e) {
                        // As in getGroupInfo, a parse failure gives an empty detail object and no
                        // error code.
                        groupDetail = new ServerGroupDetail();
                    }
                    result.setDetail(groupDetail);
                }
            }
        }

        return result;
    }

    @Override
    public GroupMemberResult getSelfMember(long groupId) {
        RequestBuilder request = new RequestBuilder();
        addSidCookie(request);

        CommonHeaders.fillHeaders(request.getHeaders());

        // No user id is sent. The path ends in members/self, and the request identifies the
        // session only through the cookie added above.
        String url = String.format(selfMemberUrl, String.valueOf(groupId));
        request.setUrl(url);

        request.get();

        Response response = RequestExecutor.execute(request.getRequest());

        GroupMemberResult result = new GroupMemberResult();
        if (applyResponse(result, response)) {
            String json = null;

            try {
                json = response.body().string();
            } catch (IOException e) {
                Log.e(logTag, e.getMessage());
            }

            if (!TextUtils.isEmpty(json)) {
                if (!ResultErrors.applyErrorJson(result, json)) {
                    ServerGroupMember groupMember = null;
                    try {
                        groupMember = GsonHelper.getPlainGson().fromJson(json, ServerGroupMember.class);
                    } catch (JsonSyntaxException e) {
                        // A malformed body gives an empty member, so the member is non-null
                        // whenever a non-error body arrived.
                        groupMember = new ServerGroupMember();
                    }

                    result.setMember(groupMember);
                }
            }
        }

        return result;
    }
}
