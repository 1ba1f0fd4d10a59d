/*
 * Wraps the address-book REST endpoints behind the AddressBookApi interface as a process-wide
 * singleton, which is rebuilt whenever the configured cloud server URL changes. Each method
 * follows the same path. It builds a RequestBuilder carrying a session cookie and formats a URL
 * template with ids and query values. It then waits on RequestExecutor.execute, which hands back
 * the Response directly, and fills a ResultBase subclass. applyResponse records the HTTP status
 * and guards body access, and in most methods ResultErrors.applyErrorJson sees the body before
 * Gson maps it into model objects. List endpoints also turn the response Date header into a delta
 * value through IncOperationUtils, while the two search methods call the portal server and unwrap
 * a results array.
 */
package cn.norvavio.work.addressbook.network.api;

import android.text.TextUtils;
import android.util.Log;

import cn.norvavio.work.addressbook.R;
import cn.norvavio.work.addressbook.converter.AddressBookConverter;
import cn.norvavio.work.addressbook.network.request.RequestBuilder;
import cn.norvavio.work.addressbook.network.request.RequestExecutor;
import cn.norvavio.work.addressbook.network.utils.GsonHelper;
import cn.norvavio.work.addressbook.network.utils.IncOperationUtils;
import cn.norvavio.work.addressbook.prefs.DataHelper;
import cn.norvavio.work.addressbook.task.ResultErrors;
import cn.norvavio.work.base.BaseApplication;
import cn.norvavio.work.base.contacts.addressbook.model.network.ParentDepartmentInfo;
import cn.norvavio.work.base.contacts.addressbook.model.network.ServerCompany;
import cn.norvavio.work.base.contacts.addressbook.model.network.ServerDepartment;
import cn.norvavio.work.base.contacts.addressbook.model.network.ServerDepartmentMember;
import cn.norvavio.work.base.contacts.addressbook.model.network.ServerUser;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.DepartmentListResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.DepartmentMemberListResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.DepartmentNodeListResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.DepartmentResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.FavoriteListResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.ParentDeptListResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.ResultBase;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.ResultCompany;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.SearchUserListResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.StatusResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.UserDetailResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.UserListResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.UserResult;
import cn.norvavio.work.base.contacts.addressbook.model.ui.ParentDeptNode;
import cn.norvavio.work.base.contacts.addressbook.model.ui.SearchUserNode;
import cn.norvavio.work.base.contacts.addressbook.model.ui.UserDetailNode;
import cn.norvavio.work.base.contacts.addressbook.team.AddressBookApi;
import cn.norvavio.work.base.datastorage.SessionStorage;
import cn.norvavio.work.base.util.CompanySettingsUtils;
import cn.norvavio.work.base.util.EscapeUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Response;

/**
 * Keeps no per-request state: every method creates its own RequestBuilder and result object, so
 * the only data shared between calls are the URL strings fixed at construction and the static
 * instance.
 */
public class AddressBookApiClient implements AddressBookApi {
    /**
     * Replaced rather than changed in place when the base URL changes, so code still holding an
     * earlier reference keeps requesting the URLs built at that time.
     */
    private static AddressBookApiClient instance;

    /**
     * These URLs are built with each instance from the cloud server URL in CompanySettingsUtils;
     * getInstance makes a new instance when that URL has changed since.
     */
    private final String selfCompanyUrl = getBaseUrl() + "/v1/companies/self";

    private final String selfCompanyDeptsUrl = getBaseUrl()
            + "/v1/companies/self/depts";

    private final String selfUserDeptsUrl = getBaseUrl() +
            "/v1/companies/self/users/self/depts";

    /**
     * Shared by getDeptUsers, getAllDeptUsers and getDeptUsersDelta; the %s takes the department
     * id and the paged or delta variants add their parameters with appendQuery, e.g. id "12",
     * offset 0, limit 50 gives .../v1/depts/12/users?offset=0&limit=50.
     */
    private final String deptUsersUrl = getBaseUrl()
            + "/v1/depts/%s/users";

    /**
     * Formatted with the numeric user id by both getUser and getUserWithSession, so the two differ
     * only in where the session cookie comes from.
     */
    private final String userDetailUrl = getBaseUrl() +
            "/v1/users/%s";

    private final String selfCompanyMembersUrl = getBaseUrl() +
            "/v1/companies/self/members";

    private final String selfCompanyMemberUrl = getBaseUrl() +
            "/v1/companies/self/members/%s";

    /**
     * getDeptMembers appends offset and limit to this path; getDeptMembersDelta formats the
     * identical template held in deptMembersDeltaUrl and appends a delta parameter instead.
     */
    private final String deptMembersUrl = getBaseUrl()
            + "/v1/depts/%s/members";

    /**
     * getSubDepartments requests this path with no query string; deptSubDeptsDeltaUrl below holds
     * the same template and gets a delta parameter added.
     */
    private final String deptSubDeptsUrl = getBaseUrl() +
            "/v1/depts/%s/depts"; //dept departments

    /**
     * The single %s takes the entity type string; addFavorite and deleteFavorite both post to this
     * path and differ only in which parameters they put on the request.
     */
    private final String favoriteEntityUrl = getBaseUrl() +
            "/v1/users/self/favorites/%s";

    /**
     * Two placeholders, filled by addFavoriteEntry with the entity type and then the entity id,
     * e.g. type "3" and id 42 give .../favorites/3/42.
     */
    private final String favoriteEntityItemUrl = getBaseUrl() +
            "/v1/users/self/favorites/%s/%s";

    private final String favoriteFolderUrl = getBaseUrl() +
            "/v1/users/self/favorites/%s";

    //get favorite list
    private final String favoritesListUrl = getBaseUrl() +
            "/u/v1/users/self/favorites";

    /**
     * updateFavorite puts the numeric id into the first %s and the time string into the second
     * exactly as passed, with no encoding.
     */
    private final String favoriteItemPairUrl = getBaseUrl() +
            "/v1/users/self/favorites/%s/%s";

    private final String deptListUrl = getBaseUrl() +
            "/u/v1/companies/self/depts/%s/list";

    //dept
    private final String deptUrl = getBaseUrl() +
            "/v1/depts/%s";

    private final String companyDeptsUrl = getBaseUrl() +
            "/v1/companies/%s/depts";

    //delta version of getSubdepartments
    private final String deptSubDeptsDeltaUrl = getBaseUrl() +
            "/v1/depts/%s/depts";

    //delta version of getDeptMembers
    private final String deptMembersDeltaUrl = getBaseUrl() +
            "/v1/depts/%s/members";

    private final String userBaseUrl = getBaseUrl() +
            "/v1/users/%s";

    /**
     * getUserDetail formats its user id string into this /u/ path rather than into userDetailUrl,
     * and expects a UserDetailNode back.
     */
    private final String userBriefUrl = getBaseUrl() +
            "/u/v1/companies/self/users/%s/brief";

    private final String userDeptsUrl = getBaseUrl() +
            "/v1/companies/self/users/%s/depts";

    /**
     * getParentDepartments expects a ParentDepartmentInfo object from this path, carrying
     * comma-separated department ids and a slash-separated name path.
     */
    private final String deptParentPathUrl = getBaseUrl() +
            "/u/v1/companies/self/depts/%s/list";

    /**
     * Tag for the Log.e calls made when reading a response body fails; set once in the constructor
     * to the runtime class name.
     */
    private String logTag;
    /**
     * Snapshot of the base URL that getInstance compares against the current setting; like the URL
     * fields above it is assigned by a field initializer, which runs before the constructor body.
     */
    private final String baseUrl = getBaseUrl();

    /**
     * Private so that instances come only from getInstance, which decides when a new one is
     * needed.
     */
    private AddressBookApiClient() {
        logTag = this.getClass().getName();
    }

    /**
     * Double-checked creation: the unlocked test skips synchronization on the common path where
     * the instance exists and its baseUrl still equals the configured one; a changed server URL
     * builds a fresh instance whose URL fields all use the new base.
     */
    public static AddressBookApiClient getInstance() {
        if (instance == null || !TextUtils.equals(instance.baseUrl, getBaseUrl())) {
            synchronized (AddressBookApiClient.class) {
                // Re-tested under the class lock so two threads that both saw a missing or stale
                // instance do not each build one; the second thread finds the fresh instance and
                // returns it.
                if (instance == null || !TextUtils.equals(instance.baseUrl, getBaseUrl())) {
                    instance = new AddressBookApiClient();
                }
            }
        }
        return instance;
    }

    /**
     * Picks the separator by whether a '?' already appears after the first character, so calls
     * chain: "/users" with offset 0 becomes "/users?offset=0", then limit 20 makes
     * "/users?offset=0&limit=20". Names and values are joined as given, without URL encoding.
     */
    private String appendQuery(String url, String name, String val) {
        return url.indexOf('?') > 0 ? url + "&" + name + "=" + val : url + "?" + name + "=" + val;
    }

    /**
     * Reads the session token at each call, so every request carries whatever session is current
     * when it is built, not one captured when the client was created.
     */
    private void setSessionCookie(RequestBuilder builder) {
        builder.addHeader("Cookie", "wps_sid=" + SessionStorage.getSession().token);
    }

    /**
     * Stores code() as the status code whenever a response exists, even when there is no body.
     * Returns true only when body() is non-null, which is the guard every caller relies on before
     * reading the body.
     */
    private <T extends ResultBase> boolean applyResponse(T result, Response resp) {
        if (resp != null) {
            result.setStatusCode(resp.code());
            return resp.body() != null;
        }
        return false;
    }

    /**
     * Static so it can run inside field initializers and inside the static getInstance, both of
     * which need the current cloud server URL.
     */
    private static String getBaseUrl() {
        return CompanySettingsUtils.getInstance().getCloudServerUrl();
    }

    /**
     * Fallback for searchUsers: reports status 200 with an empty, mutable user list, so callers
     * see "no matches" instead of an error when parsing or the request fails.
     */
    private SearchUserListResult emptyUserResult() {
        SearchUserListResult result = new SearchUserListResult();
        result.setStatusCode(200);
        result.setUsers(new ArrayList<SearchUserNode>());
        return result;
    }

    /**
     * Counterpart of emptyUserResult for searchDepartments: status 200 and an empty node list,
     * returned whenever that search fails to parse or throws.
     */
    private DepartmentNodeListResult emptyDeptResult() {
        DepartmentNodeListResult result = new DepartmentNodeListResult();
        result.setStatusCode(200);
        result.setDepartmentNodes(new ArrayList<>());
        return result;
    }

    /**
     * Sends a GET to favoriteItemPairUrl with the id and time string, and returns a plain
     * ResultBase. A missing response or body leaves a fresh object whose status is unset or just
     * the HTTP code.
     */
    @Override
    public ResultBase updateFavorite(int id, String time) {
        RequestBuilder requestBuilder = new RequestBuilder();
        setSessionCookie(requestBuilder);
        String url = String.format(favoriteItemPairUrl, String.valueOf(id), time);
        requestBuilder.setUrl(url);
        requestBuilder.get();

        Response response = RequestExecutor.execute(requestBuilder.getRequest());

        ResultBase resultObj = new ResultBase();
        if (applyResponse(resultObj, response)) {
            String responseData = null;
            try {
                responseData = response.body().string();
            } catch (IOException e) {
                Log.e(logTag, e.getMessage());
            }

            if (!TextUtils.isEmpty(responseData)) {
                // A true return from applyErrorJson means the body was taken as an error and
                // recorded on resultObj, so the success parsing inside is skipped; every method
                // that checks it follows this rule.
                if (!ResultErrors.applyErrorJson(resultObj, responseData)) {
                    // 204 carries no body to parse
                    if (resultObj.getStatusCode() != 204) {
                        // Gson builds a new ResultBase that replaces resultObj, so the status code
                        // applyResponse stored stays only on the discarded object and the returned
                        // one holds whatever the JSON supplied.
                        resultObj = GsonHelper.getExposeGson().fromJson(responseData,
                                ResultBase.class);
                    }
                }
            }
        }
        return resultObj;
    }

    /**
     * Pages through a department's users with offset and limit query parameters. On success it
     * fills both the user list and a delta value taken from the server's Date header.
     */
    @Override
    public UserListResult getDeptUsers(String deptId, int offset, int limit) {
        RequestBuilder requestBuilder = new RequestBuilder();
        setSessionCookie(requestBuilder);
        String url = String.format(deptUsersUrl, String.valueOf(deptId));
        url = appendQuery(url, "offset", String.valueOf(offset));
        url = appendQuery(url, "limit", String.valueOf(limit));
        requestBuilder.setUrl(url);
        requestBuilder.get();
        Response response = RequestExecutor.execute(requestBuilder.getRequest());

        UserListResult resultObj = new UserListResult();
        if (applyResponse(resultObj, response)) {
            String responseData = null;
            try {
                responseData = response.body().string();
            } catch (IOException e) {
                Log.e(logTag, e.getMessage());
            }

            if (!TextUtils.isEmpty(responseData)) {
                if (!ResultErrors.applyErrorJson(resultObj, responseData)) {
                    ServerUser[] users;
                    try {
                        // A body that is not a JSON array of users raises JsonSyntaxException and
                        // becomes an empty array, so by the list alone a malformed reply looks the
                        // same as an empty page.
                        users = GsonHelper.getPlainGson().fromJson(responseData,
                                ServerUser[].class);
                    } catch (JsonSyntaxException e) {
                        users = new ServerUser[0];
                    }

                    try {
                        // The server's Date header, parsed by IncOperationUtils.parseServerTime,
                        // becomes the delta stored on the result; any failure here is only
                        // printed, so a result can carry users but no delta.
                        String date = response.header("Date");
                        if (!TextUtils.isEmpty(date)) {
                            long delta = IncOperationUtils.parseServerTime(date);
                            resultObj.setDelta(delta);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Arrays.asList wraps the parsed array in a fixed-size list backed by it;
                    // callers that need to add or remove users must copy it first.
                    resultObj.setUsers(Arrays.asList(users));
                }
            }
        }

        return resultObj;
    }

    /**
     * Fetches the direct child departments of deptId in one unpaged request.
     */
    @Override
    public DepartmentListResult getSubDepartments(String deptId) {
        RequestBuilder requestBuilder = new RequestBuilder();
        setSessionCookie(requestBuilder);
        String url = String.format(deptSubDeptsUrl, String.valueOf(deptId));
        requestBuilder.setUrl(url);
        requestBuilder.get();
        Response response = RequestExecutor.execute(requestBuilder.getRequest());

        DepartmentListResult resultObj = new DepartmentListResult();
        if (applyResponse(resultObj, response)) {
            String responseData = null;
            try {
                responseData = response.body().string();
            } catch (IOException e) {
                Log.e(logTag, e.getMessage());
            }
            // Unlike getDeptUsers, the Date header is read before the body checks, so the delta is
            // set even when the body is empty or turns out to be an error.
            try {
                String date = response.header("Date");
                if (!TextUtils.isEmpty(date)) {
                    long delta = IncOperationUtils.parseServerTime(date);
                    resultObj.setDelta(delta);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!TextUtils.isEmpty(responseData)) {
                if (!ResultErrors.applyErrorJson(resultObj, responseData)) {
                    //handle sub departments
                    ServerDepartment[] subDepartments;
                    try {
                        subDepartments = GsonHelper.getPlainGson().fromJson(responseData,
                                ServerDepartment[].class);
                    } catch (JsonSyntaxException e) {
                        subDepartments = new ServerDepartment[0];
                    }
                    resultObj.setDepartments(Arrays.asList(subDepartments));
                }
            }
        }

        return resultObj;
    }

    /**
     * Same request as getSubDepartments plus a delta query parameter carrying versionSeq. Here the
     * Date-based delta is stored only when the body parsed as a success.
     */
    public DepartmentListResult getSubDepartmentsDelta(String deptId, long versionSeq, int p,
                                                       int s) {
        RequestBuilder requestBuilder = new RequestBuilder();
        setSessionCookie(requestBuilder);
        String url = String.format(deptSubDeptsDeltaUrl, String.valueOf(deptId));
        // versionSeq goes out as its decimal string, e.g. 1700 gives ".../depts?delta=1700"; the
        // reply is parsed as an ordinary department array.
        url = appendQuery(url, "delta", String.valueOf(versionSeq));
        requestBuilder.setUrl(url);
        requestBuilder.get();
        Response response = RequestExecutor.execute(requestBuilder.getRequest());

        DepartmentListResult resultObj = new DepartmentListResult();
        if (applyResponse(resultObj, response)) {
            String responseData = null;
            try {
                responseData = response.body().string();
            } catch (IOException e) {
                Log.e(logTag, e.getMessage());
            }

            if (!TextUtils.isEmpty(responseData)) {
                if (!ResultErrors.applyErrorJson(resultObj, responseData)) {
                    //handle sub departments
                    ServerDepartment[] subDepartments;
                    try {
                        subDepartments = GsonHelper.getPlainGson().fromJson(responseData,
                                ServerDepartment[].class);
                    } catch (JsonSyntaxException e) {
                        subDepartments = new ServerDepartment[0];
                    }

                    //solve delta
                    try {
                        String date = response.header("Date");
                        if (!TextUtils.isEmpty(date)) {
                            long delta = IncOperationUtils.parseServerTime(date);
                            resultObj.setDelta(delta);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    resultObj.setDepartments(Arrays.asList(subDepartments));
                }
            }
        }
        return resultObj;
    }

    /**
     * Posts entity_id and entity_type as request parameters to the type-specific favorites path,
     * returning a StatusResult.
     */
    public StatusResult addFavorite(String entity_type, long eid) {
        RequestBuilder requestBuilder = new RequestBuilder();
        setSessionCookie(requestBuilder);
        String url = String.format(favoriteEntityUrl, entity_type);
        requestBuilder.putParam("entity_id", eid);
        requestBuilder.putParam("entity_type", entity_type);
        requestBuilder.setUrl(url);
        requestBuilder.post();

        Response response = RequestExecutor.execute(requestBuilder.getRequest());

        StatusResult resultObj = new StatusResult();
        if (applyResponse(resultObj, response)) {
            String responseData = null;
            try {
                responseData = response.body().string();
            } catch (IOException e) {
                Log.e(logTag, e.getMessage());
            }

            if (!TextUtils.isEmpty(responseData)) {
                if (!ResultErrors.applyErrorJson(resultObj, responseData)) {
                    // A 204 status leaves resultObj as filled by applyResponse; any other status
                    // with a non-error body replaces it with the object Gson parses, which does
                    // not carry over the stored status.
                    if (resultObj.getStatusCode() != 204) {
                        resultObj = GsonHelper.getPlainGson().fromJson(responseData,
                                StatusResult.class);
                    }
                }
            }
        }
        return resultObj;
    }

    /**
     * Loads one user by numeric id with the stored session. A syntax error yields an empty
     * ServerUser rather than a null user, so callers always find a user object after a successful,
     * non-error body.
     */
    @Override
    public UserResult getUser(long userId) {
        RequestBuilder requestBuilder = new RequestBuilder();
        setSessionCookie(requestBuilder);
        String url = String.format(userDetailUrl, String.valueOf(userId));
        requestBuilder.setUrl(url);
        requestBuilder.get();
        Response response = RequestExecutor.execute(requestBuilder.getRequest());

        UserResult resultObj = new UserResult();
        if (applyResponse(resultObj, response)) {
            String responseData = null;
            try {
                responseData = response.body().string();
            } catch (IOException e) {
                Log.e(logTag, e.getMessage());
            }

            if (!TextUtils.isEmpty(responseData)) {
                if (!ResultErrors.applyErrorJson(resultObj, responseData)) {
                    ServerUser serverUser;
                    try {
                        serverUser = GsonHelper.getPlainGson().fromJson(responseData,
                                ServerUser.class);
                    } catch (JsonSyntaxException e) {
                        // An empty ServerUser stands in for an unparseable body, so getUser() is
                        // non-null here but its fields are whatever the model defaults to.
                        serverUser = new ServerUser();
                    }
                    resultObj.setUser(serverUser);
                }
            }
        }

        return resultObj;
    }

    /**
     * Same endpoint as getUser but authenticates with the session string passed in, so it can run
     * before or apart from the stored session.
     */
    @Override
    public UserResult getUserWithSession(long userId, String session) {
        RequestBuilder requestBuilder = new RequestBuilder();
        requestBuilder.addHeader("Cookie", "wps_sid=" + session);
        String url = String.format(userDetailUrl, String.valueOf(userId));
        requestBuilder.setUrl(url);
        requestBuilder.get();
        Response response = RequestExecutor.execute(requestBuilder.getRequest());

        UserResult resultObj = new UserResult();
        if (applyResponse(resultObj, response)) {
            String responseData = null;
            try {
                responseData = response.body().string();
            } catch (IOException e) {
                Log.e(logTag, e.getMessage());
            }

            // No applyErrorJson call here: an error body is handed straight to Gson as a
            // ServerUser, and the status code from applyResponse is the only error signal left.
            if (!TextUtils.isEmpty(responseData)) {
                ServerUser serverUser;
                try {
                    serverUser = GsonHelper.getPlainGson().fromJson(responseData,
                            ServerUser.class);
                } catch (JsonSyntaxException e) {
                    serverUser = new ServerUser();
                }
                resultObj.setUser(serverUser);
            }
        }

        return resultObj;
    }

    /**
     * Loads the current user's own company from selfCompanyUrl. Like getUser, it substitutes an
     * empty ServerCompany when the body cannot be parsed.
     */
    @Override
    public ResultCompany getCompany() {
        RequestBuilder requestBuilder = new RequestBuilder();
        setSessionCookie(requestBuilder);
        requestBuilder.setUrl(selfCompanyUrl);
        requestBuilder.get();
        Response response = RequestExecutor.execute(requestBuilder.getRequest());

        ResultCompany resultObj = new ResultCompany();
        if (applyResponse(resultObj, response)) {
            String responseData = null;
            try {
                responseData = response.body().string();
            } catch (IOException e) {
                Log.e(logTag, e.getMessage());
            }

            if (!TextUtils.isEmpty(responseData)) {
                if (!ResultErrors.applyErrorJson(resultObj, responseData)) {

                    ServerCompany serverCompany;
                    try {
                        serverCompany = GsonHelper.getPlainGson().fromJson(responseData,
                                ServerCompany.class);
                    } catch (JsonSyntaxException e) {
                        serverCompany = new ServerCompany();
                    }
                    resultObj.setServerCompany(serverCompany);
                }
            }
        }

        return resultObj;
    }

    /**
     * Same as getDeptUsers but without offset or limit, asking the endpoint for the whole
     * department in one response.
     */
    @Override
    public UserListResult getAllDeptUsers(String deptId) {
        RequestBuilder requestBuilder = new RequestBuilder();
        setSessionCookie(requestBuilder);
        String url = String.format(deptUsersUrl, String.valueOf(deptId));
        requestBuilder.setUrl(url);
        requestBuilder.get();
        Response response = RequestExecutor.execute(requestBuilder.getRequest());

        UserListResult resultObj = new UserListResult();
        if (applyResponse(resultObj, response)) {
            String responseData = null;
            try {
                responseData = response.body().string();
            } catch (IOException e) {
                Log.e(logTag, e.getMessage());
            }

            if (!TextUtils.isEmpty(responseData)) {
                if (!ResultErrors.applyErrorJson(resultObj, responseData)) {
                    ServerUser[] users;
                    try {
                        users = GsonHelper.getPlainGson().fromJson(responseData,
                                ServerUser[].class);
                    } catch (JsonSyntaxException e) {
                        users = new ServerUser[0];
                    }

                    try {
                        String date = response.header("Date");
                        if (!TextUtils.isEmpty(date)) {
                            long delta = IncOperationUtils.parseServerTime(date);
                            resultObj.setDelta(delta);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    resultObj.setUsers(Arrays.asList(users));
                }
            }
        }

        return resultObj;
    }

    /**
     * p and s are sent as the offset and limit query parameters, e.g. p=100, s=50 requests
     * ".../members?offset=100&limit=50".
     */
    public DepartmentMemberListResult getDeptMembers(String deptId, int p, int s) {
        RequestBuilder requestBuilder = new RequestBuilder();
        setSessionCookie(requestBuilder);
        String url = String.format(deptMembersUrl, String.valueOf(deptId));
        url = appendQuery(url, "offset", String.valueOf(p));
        url = appendQuery(url, "limit", String.valueOf(s));
        requestBuilder.setUrl(url);
        requestBuilder.get();
        Response response = RequestExecutor.execute(requestBuilder.getRequest());

        DepartmentMemberListResult resultObj = new DepartmentMemberListResult();
        if (applyResponse(resultObj, response)) {
            String responseData = null;
            try {
                responseData = response.body().string();
            } catch (IOException e) {
                Log.e(logTag, e.getMessage());
            }

            if (!TextUtils.isEmpty(responseData)) {
                if (!ResultErrors.applyErrorJson(resultObj, responseData)) {
                    // The delta is set before the members are parsed but still only inside the
                    // success branch, so an error body leaves the delta unset.
                    try {
                        String date = response.header("Date");
                        if (!TextUtils.isEmpty(date)) {
                            long delta = IncOperationUtils.parseServerTime(date);
                            resultObj.setDelta(delta);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    ServerDepartmentMember[] members;
                    try {
                        members = GsonHelper.getPlainGson().fromJson(responseData,
                                ServerDepartmentMember[].class);
                    } catch (JsonSyntaxException e) {
                        members = new ServerDepartmentMember[0];
                    }
                    resultObj.setMembers(Arrays.asList(members));
                }
            }
        }

        return resultObj;
    }

    /**
     * Requests the member path with a delta query of versionSeq. As in getSubDepartments, the Date
     * header is applied as soon as a body exists, before checking for an error.
     */
    public DepartmentMemberListResult getDeptMembersDelta(String deptId, long versionSeq, int p,
                                                          int s) {
        RequestBuilder requestBuilder = new RequestBuilder();
        setSessionCookie(requestBuilder);
        String url = String.format(deptMembersDeltaUrl, String.valueOf(deptId));
        url = appendQuery(url, "delta", String.valueOf(versionSeq));
        requestBuilder.setUrl(url);
        requestBuilder.get();
        Response response = RequestExecutor.execute(requestBuilder.getRequest());

        DepartmentMemberListResult resultObj = new DepartmentMemberListResult();
        if (applyResponse(resultObj, response)) {
            String responseData = null;
            try {
                responseData = response.body().string();
            } catch (IOException e) {
                Log.e(logTag, e.getMessage());
            }

            try {
                String date = response.header("Date");
                if (!TextUtils.isEmpty(date)) {
                    long delta = IncOperationUtils.parseServerTime(date);
                    resultObj.setDelta(delta);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!TextUtils.isEmpty(responseData)) {
                if (!ResultErrors.applyErrorJson(resultObj, responseData)) {
                    ServerDepartmentMember[] members;
                    try {
                        members = GsonHelper.getPlainGson().fromJson(responseData,
                                ServerDepartmentMember[].class);
                    } catch (JsonSyntaxException e) {
                        members = new ServerDepartmentMember[0];
                    }
                    resultObj.setMembers(Arrays.asList(members));
                }
            }
        }

        return resultObj;
    }

    /**
     * Delegates to deleteFavorite with the fixed entity type string "4" and the folder id as
     * entity_id.
     */
    @Override
    public StatusResult deleteFavoriteFolder(long folderId) {
        return deleteFavorite("4", folderId);
    }

    /**
     * Delegates to addFavorite with entity type "4" and the user id; the user name is not sent.
     */
    @Override
    public StatusResult addFavoriteUser(long userId, String userName) {
        return addFavorite("4", userId);
    }

    /**
     * Posts to the same type-specific favorites path as addFavorite but puts only entity_id on the
     * request, not entity_type.
     */
    public StatusResult deleteFavorite(String entity_type, long farvoriteId) {
        RequestBuilder requestBuilder = new RequestBuilder();
        setSessionCookie(requestBuilder);
        String url = String.format(favoriteEntityUrl, entity_type);
        requestBuilder.putParam("entity_id", farvoriteId);
        requestBuilder.setUrl(url);
        requestBuilder.post();

        Response response = RequestExecutor.execute(requestBuilder.getRequest());

        StatusResult resultObj = new StatusResult();
        if (applyResponse(resultObj, response)) {
            String responseData = null;
            try {
                responseData = response.body().string();
            } catch (IOException e) {
                Log.e(logTag, e.getMessage());
            }

            if (!TextUtils.isEmpty(responseData)) {
                if (!ResultErrors.applyErrorJson(resultObj, responseData)) {
                    if (resultObj.getStatusCode() != 204) {
                        resultObj = GsonHelper.getPlainGson().fromJson(responseData,
                                StatusResult.class);
                    }
                }
            }
        }

        return resultObj;
    }

    /**
     * Fetches the current user's departments from selfUserDeptsUrl and keeps the first one as the
     * primary department.
     */
    @Override
    public DepartmentResult getPrimaryDept() {
        RequestBuilder requestBuilder = new RequestBuilder();
        setSessionCookie(requestBuilder);
        requestBuilder.setUrl(selfUserDeptsUrl);
        requestBuilder.get();
        Response response = RequestExecutor.execute(requestBuilder.getRequest());

        DepartmentResult resultObj = new DepartmentResult();
        // Early returns keep resultObj as it is at each failed stage: no response leaves the
        // status unset, an empty body keeps just the HTTP status, and an error body keeps what
        // applyErrorJson recorded.
        if (!applyResponse(resultObj, response)) {
            return resultObj;
        }

        String responseData = null;
        try {
            responseData = response.body().string();
        } catch (IOException e) {
            Log.e(logTag, e.getMessage());
        }

        if (TextUtils.isEmpty(responseData)) {
            return resultObj;
        }

        if (ResultErrors.applyErrorJson(resultObj, responseData)) {
            return resultObj;
        }

        ServerDepartment[] primaryDepartment;
        try {
            primaryDepartment = GsonHelper.getPlainGson().fromJson(responseData,
                    ServerDepartment[].class);
        } catch (JsonSyntaxException e) {
            primaryDepartment = new ServerDepartment[0];
        }

        // Returns null rather than resultObj when the array is empty; an unparseable body also
        // lands here because it becomes an empty array. Callers must therefore handle both a null
        // result and a result with an error status.
        if (primaryDepartment == null || primaryDepartment.length <= 0) {
            return null;
        }

        // only the first department of the array is used
        resultObj.setDepartment(primaryDepartment[0]);

        return resultObj;
    }

    /**
     * Goes through addFavoriteEntry with entity type "4", so the folder id becomes the last
     * segment of favoriteEntityItemUrl.
     */
    @Override
    public StatusResult addFavoriteFolder(long folderId) {
        return addFavoriteEntry("4", folderId);
    }

    /**
     * Goes through addFavoriteEntry with entity type "3" and the file id; the file name is not
     * part of the request.
     */
    @Override
    public StatusResult addFavoriteItem(long fileId, String fileName) {
        return addFavoriteEntry("3", fileId);
    }

    /**
     * Builds the path from the entity type and id and sends it with requestBuilder.head(); the
     * long id is turned into its decimal text by %s.
     */
    public StatusResult addFavoriteEntry(String entityType, long entityId) {
        RequestBuilder requestBuilder = new RequestBuilder();
        setSessionCookie(requestBuilder);
        String url = String.format(favoriteEntityItemUrl, entityType, entityId);
        requestBuilder.setUrl(url);
        requestBuilder.head();

        Response response = RequestExecutor.execute(requestBuilder.getRequest());

        StatusResult resultObj = new StatusResult();
        if (applyResponse(resultObj, response)) {
            String responseData = null;
            try {
                responseData = response.body().string();
            } catch (IOException e) {
                Log.e(logTag, e.getMessage());
            }

            if (!TextUtils.isEmpty(responseData)) {
                if (!ResultErrors.applyErrorJson(resultObj, responseData)) {
                    if (resultObj.getStatusCode() != 204) {
                        resultObj = GsonHelper.getPlainGson().fromJson(responseData,
                                StatusResult.class);
                    }
                }
            }
        }

        return resultObj;
    }

    /**
     * Searches users by name on the portal server within the current company. Any exception in
     * building, sending or reading the request is caught by the outer handler and turned into the
     * empty 200 result.
     */
    @Override
    public SearchUserListResult searchUsers(String keyword, int offset, int limit) {
        try {
            String url = CompanySettingsUtils.getInstance().getPortalServerUrl();
            long companyId = DataHelper.getInstance().getCompanyId();
            String encodeKeyword = EscapeUtils.urlEncode(keyword);

            // Placeholders in order: portal base URL, company id, offset, limit and the encoded
            // keyword; e.g. company 7, offset 0, limit 20 and keyword "li" give
            // ".../namesearch/api/7/users/find?offset=0&limit=20&keywords=li&ignore_depts=false".
            String formatUrl = "%s/namesearch/api/%s/users/find?offset=%d&limit=%d&keywords=%s&ignore_depts=false";
            String searchUrl = String.format(formatUrl, url, companyId, offset, limit,
                    encodeKeyword);

            RequestBuilder builder = new RequestBuilder();
            builder.addHeader("Cookie", "wps_sid=" + SessionStorage.getSession().token);
            builder.setUrl(searchUrl);
            builder.get();
            Response response = RequestExecutor.execute(builder.getRequest());

            SearchUserListResult userListResult = new SearchUserListResult();
            if (applyResponse(userListResult, response)) {
                String responseData = null;
                try {
                    responseData = response.body().string();
                } catch (IOException e) {
                    Log.e(logTag, e.getMessage());
                }

                if (!TextUtils.isEmpty(responseData)) {
                    if (!ResultErrors.applyErrorJson(userListResult, responseData)) {
                        SearchUserNode[] users;
                        try {
                            // The body must be a JSON object whose "results" member holds the
                            // array; a non-object body makes getAsJsonObject throw
                            // IllegalStateException, which only the outer catch handles.
                            JsonArray jsonArray = new JsonParser().parse(responseData)
                                    .getAsJsonObject()
                                    .getAsJsonArray("results");
                            users = GsonHelper.getPlainGson().fromJson(jsonArray,
                                    SearchUserNode[].class);
                        } catch (JsonSyntaxException e) {
                            // A syntax error abandons userListResult, including its real HTTP
                            // status, and returns the empty 200 result instead.
                            return emptyUserResult();
                        }

                        // Gson returns null for a null JsonElement, which happens when "results"
                        // is absent; that case becomes an empty mutable list instead of a null
                        // list.
                        if (users == null) {
                            userListResult.setUsers(new ArrayList<SearchUserNode>());
                        } else {
                            userListResult.setUsers(Arrays.asList(users));
                        }
                    }
                }
            }
            return userListResult;
        } catch (Exception e) {
            e.printStackTrace();
            return emptyUserResult();
        }
    }

    /**
     * Fetches the brief user record for userId. When no UserDetailNode can be parsed it marks the
     * result with status 610 instead of setting a detail.
     */
    @Override
    public UserDetailResult getUserDetail(String userId) {
        RequestBuilder requestBuilder = new RequestBuilder();
        setSessionCookie(requestBuilder);
        String url = String.format(userBriefUrl, String.valueOf(userId));
        requestBuilder.setUrl(url);
        requestBuilder.get();
        Response response = RequestExecutor.execute(requestBuilder.getRequest());

        UserDetailResult resultObj = new UserDetailResult();
        if (applyResponse(resultObj, response)) {
            String responseData = null;
            try {
                responseData = response.body().string();
            } catch (IOException e) {
                Log.e(logTag, e.getMessage());
            }

            if (!TextUtils.isEmpty(responseData)) {
                if (!ResultErrors.applyErrorJson(resultObj, responseData)) {
                    UserDetailNode userDetail = null;
                    try {
                        userDetail = GsonHelper.getPlainGson().fromJson(responseData,
                                UserDetailNode.class);
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }

                    // Replaces the error message with the localized string resource when the error
                    // code equals 40001600; this runs whether or not a detail was parsed.
                    if (resultObj.getErrorCode() == 40001600) {
                        //此用户不存在当前公司
                        resultObj.setErrorMessage(BaseApplication.getInstance().getString(R.string.error_company_member_not_found));
                    }

                    // userDetail is null both after a JsonSyntaxException and when the body is the
                    // JSON literal null, and both cases get the 610 status.
                    if (userDetail == null) {
                        //无效的 member data 呈现 member not found
                        resultObj.setStatusCode(610);
                    } else {
                        resultObj.setUserDetail(userDetail);
                    }
                }
            }
        }

        return resultObj;
    }

    /**
     * Sends a GET to deptUrl for the department id. Only a non-200 reply is parsed, and then as a
     * ResultBase that may carry an error code.
     */
    public ResultBase deleteDept(String deptId) {
        RequestBuilder requestBuilder = new RequestBuilder();
        setSessionCookie(requestBuilder);
        String url = String.format(deptUrl, deptId);
        requestBuilder.setUrl(url);
        requestBuilder.get();
        ResultBase resultBase = new ResultBase();
        Response response = RequestExecutor.execute(requestBuilder.getRequest());
        if (applyResponse(resultBase, response)) {
            String responseData = null;
            try {
                responseData = response.body().string();
            } catch (IOException e) {
                Log.e(logTag, e.getMessage());
            }

            // A 200 reply skips parsing entirely, so the returned ResultBase holds just the status
            // code.
            if (response.code() != 200) {
                try {
                    // The parsed object replaces resultBase. A null or empty body makes Gson
                    // return null here, and then the fresh ResultBase is kept.
                    ResultBase parsed = GsonHelper.getExposeGson().fromJson(responseData,
                            ResultBase.class);
                    if (parsed != null) {
                        resultBase = parsed;
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }

            // Maps error code 40000800 to the localized department-not-found message from the app
            // resources; other codes keep whatever message the parsed JSON carried.
            if (resultBase.getErrorCode() == 40000800) {
                resultBase.setErrorMessage(BaseApplication.getInstance().getResources().getString(R.string.error_department_not_found));
            }

            // Set last because the parsed object replaces resultBase and has no status of its own;
            // this makes the returned object always carry the HTTP code.
            resultBase.setStatusCode(response.code());
        }

        return resultBase;
    }

    /**
     * Requests a department's users with a delta query of versionSeq. Unlike the other list
     * methods, it hands the body to applyErrorJson without first checking that it is non-empty.
     */
    public UserListResult getDeptUsersDelta(String deptId, long versionSeq) {
        RequestBuilder requestBuilder = new RequestBuilder();
        setSessionCookie(requestBuilder);
        String url = String.format(deptUsersUrl, String.valueOf(deptId));
        url = appendQuery(url, "delta", String.valueOf(versionSeq));
        requestBuilder.setUrl(url);
        requestBuilder.get();
        Response response = RequestExecutor.execute(requestBuilder.getRequest());

        UserListResult resultObj = new UserListResult();
        if (applyResponse(resultObj, response)) {
            String responseData = null;
            try {
                responseData = response.body().string();
            } catch (IOException e) {
                Log.e(logTag, e.getMessage());
            }

            // Both the user list and the Date-based delta are updated only on this non-error path,
            // so an error reply leaves the caller's previous sync time untouched.
            if (!ResultErrors.applyErrorJson(resultObj, responseData)) {
                //成功返回数据,非错误才更新time和userList
                ServerUser[] users;
                try {
                    users = GsonHelper.getPlainGson().fromJson(responseData,
                            ServerUser[].class);
                } catch (JsonSyntaxException e) {
                    users = new ServerUser[0];
                }
                resultObj.setUsers(Arrays.asList(users));

                //handle delta
                try {
                    String date = response.header("Date");
                    if (!TextUtils.isEmpty(date)) {
                        long delta = IncOperationUtils.parseServerTime(date);
                        resultObj.setDelta(delta);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (TextUtils.isEmpty(responseData)) {

                }
            }
        }

        return resultObj;
    }

    /**
     * Loads the current user's favorites from favoritesListUrl. A successful body becomes the
     * whole FavoriteListResult, not a field inside it.
     */
    @Override
    public FavoriteListResult getFavoriteList() {
        RequestBuilder requestBuilder = new RequestBuilder();
        setSessionCookie(requestBuilder);
        String url = String.format(favoritesListUrl);
        requestBuilder.setUrl(url);
        requestBuilder.get();
        Response response = RequestExecutor.execute(requestBuilder.getRequest());

        FavoriteListResult resultObj = new FavoriteListResult();
        if (applyResponse(resultObj, response)) {
            // Captured before parsing because the Gson-built object replaces resultObj and would
            // otherwise lose the HTTP status.
            int statusCode = response.code();
            String responseData = null;
            if (response != null) {
                try {
                    responseData = response.body().string();
                } catch (IOException e) {
                    Log.e(logTag, e.getMessage());
                }
            }
            if (!TextUtils.isEmpty(responseData)
                    && !ResultErrors.applyErrorJson(resultObj, responseData)) {
                try {
                    // On JsonSyntaxException resultObj keeps the original instance, which already
                    // has its status from applyResponse, and the line after sets it again.
                    resultObj = GsonHelper.getPlainGson().fromJson(responseData,
                            FavoriteListResult.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                // Restores the HTTP status on the object Gson produced, e.g. a 200 reply yields a
                // parsed favorites list whose getStatusCode() is 200.
                resultObj.setStatusCode(statusCode);

            }
        }

        return resultObj;
    }

    /**
     * Searches departments by name on the portal server and converts the hits to UI nodes with
     * AddressBookConverter. Any failure collapses to the empty 200 result.
     */
    @Override
    public DepartmentNodeListResult searchDepartments(String keyword, int offset, int limit) {
        try {

            String encodeKeyword = EscapeUtils.urlEncode(keyword);

            // Unlike the user search, the path carries no company id; the placeholders are the
            // portal base URL, offset, limit and the encoded keyword.
            String formatUrl = "%s/namesearch/api/departments/find?offset=%d&limit=%d&keywords" +
                    "=%s&ignore_depts=false";
            String searchUrl = String.format(formatUrl, CompanySettingsUtils.getInstance()
                    .getPortalServerUrl(), offset, limit, encodeKeyword);

            RequestBuilder builder = new RequestBuilder();
            builder.addHeader("Cookie", "wps_sid=" + SessionStorage.getSession().token);
            builder.setUrl(searchUrl);
            builder.get();
            Response response = RequestExecutor.execute(builder.getRequest());

            DepartmentNodeListResult deptListResult = new DepartmentNodeListResult();
            if (applyResponse(deptListResult, response)) {
                String responseData = null;
                try {
                    responseData = response.body().string();
                } catch (IOException e) {
                    Log.e(logTag, e.getMessage());
                }

                if (!TextUtils.isEmpty(responseData)) {
                    if (!ResultErrors.applyErrorJson(deptListResult, responseData)) {
                        ServerDepartment[] departments;
                        try {
                            // Expects an object with a "results" array, the same shape as the user
                            // search; a non-object body throws an exception that the outer catch
                            // turns into the empty result.
                            JsonArray jsonArray = new JsonParser().parse(responseData)
                                    .getAsJsonObject()
                                    .getAsJsonArray("results");
                            departments = GsonHelper.getPlainGson().fromJson(jsonArray,
                                    ServerDepartment[].class);
                        } catch (JsonSyntaxException e) {
                            return emptyDeptResult();
                        }

                        // If "results" is missing, Gson returns null and Arrays.asList throws
                        // NullPointerException, which the outer catch turns into emptyDeptResult.
                        List<ServerDepartment> deptList = Arrays.asList(departments);

                        // The UI receives converted nodes, not raw ServerDepartment objects, so
                        // this result holds only what AddressBookConverter.toDepartmentNodes
                        // keeps.
                        deptListResult.setDepartmentNodes(AddressBookConverter.toDepartmentNodes
                                (deptList));
                    }
                }

            }
            return deptListResult;
        } catch (Exception e) {
            e.printStackTrace();
            return emptyDeptResult();
        }
    }

    /**
     * Builds the chain of parent departments for deptId by pairing the ids and the path names the
     * server returns. It returns null when either string is missing.
     */
    @Override
    public ParentDeptListResult getParentDepartments(String deptId) {
        RequestBuilder requestBuilder = new RequestBuilder();
        setSessionCookie(requestBuilder);
        String url = String.format(deptParentPathUrl, deptId);
        requestBuilder.setUrl(url);
        requestBuilder.get();
        Response response = RequestExecutor.execute(requestBuilder.getRequest());

        ParentDeptListResult resultObj = new ParentDeptListResult();
        if (!applyResponse(resultObj, response)) {
            return resultObj;
        }

        String responseData = null;
        try {
            responseData = response.body().string();
        } catch (IOException e) {
            Log.e(logTag, e.getMessage());
        }

        if (TextUtils.isEmpty(responseData)) {
            return resultObj;
        }

        if (ResultErrors.applyErrorJson(resultObj, responseData)) {
            return resultObj;
        }

        ParentDepartmentInfo parentDeptInfo;
        try {
            parentDeptInfo = GsonHelper.getPlainGson().fromJson(responseData,
                    ParentDepartmentInfo.class);
        } catch (JsonSyntaxException e) {
            parentDeptInfo = new ParentDepartmentInfo();
        }

        //解析 deptPath 部门数据
        if (null == parentDeptInfo || null == parentDeptInfo.getDeptIds()
            || null == parentDeptInfo.getPathName()) {
            // Null rather than resultObj: an unparseable body becomes an empty
            // ParentDepartmentInfo, whose id and name strings are then null, so it also ends here.
            return null;
        }

        // Ids and names are matched by position, e.g. ids "1,2,3" with path "A/B/C" give nodes
        // (1,A), (2,B), (3,C). The name path must split into at least as many parts as the ids, or
        // pathNameArray[i] throws ArrayIndexOutOfBoundsException.
        String[] deptIdArray = parentDeptInfo.getDeptIds().split(",");
        String[] pathNameArray = parentDeptInfo.getPathName().split("/");
        List<ParentDeptNode> pathNodes = new ArrayList<>();
        // Nodes are added in the order the server lists the ids, so the returned list keeps that
        // path order.
        for (int i = 0; i < deptIdArray.length; i++) {
            ParentDeptNode node = new ParentDeptNode();
            node.setDepartmentId(deptIdArray[i]);
            node.setPathName(pathNameArray[i]);
            pathNodes.add(node);
        }
        ParentDeptNode deptNode = new ParentDeptNode();
        deptNode.setDepartmentId(parentDeptInfo.getDeptId());
        deptNode.setPathName(pathNameArray[pathNameArray.length - 1]);

        // Only pathNodes is stored on the result; the list is a new ArrayList, so callers may
        // modify it.
        resultObj.setParentDepts(pathNodes);

        return resultObj;
    }
}
