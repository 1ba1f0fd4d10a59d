/*
 * Serves as the single entry point of the cloud SDK: most public methods wrap their arguments in a
 * task, attach the caller's callback and add it to a task queue. They return the task id at once,
 * and the result arrives later through the callback. A global queue runs work that needs no user,
 * and one user queue exists per server and user id, cached weakly. setUserSession picks the
 * current user queue and start/stop run both, so user-queue methods throw IllegalStateException
 * until both have been called. Account methods such as login, binding and profile updates call the
 * account API synchronously instead.
 */
package cn.norvavio.qing.sdk;

import android.net.Uri;
import android.text.TextUtils;

import cn.norvavio.qing.sdk.cloud.dao.CurrentFileCacheDao;
import cn.norvavio.qing.sdk.cloud.dao.FileCacheDao;
import cn.norvavio.qing.sdk.cloud.dao.LocalFileDao;
import cn.norvavio.qing.sdk.cloud.entry.CurrentFileCacheItem;
import cn.norvavio.qing.sdk.cloud.entry.FileCacheItem;
import cn.norvavio.qing.sdk.cloud.file.FileCache;
import cn.norvavio.qing.sdk.cloud.roaminglist.CollectedRoamingRecords;
import cn.norvavio.qing.sdk.cloud.roaminglist.RoamingRecord;
import cn.norvavio.qing.sdk.cloud.task.ITaskCallback;
import cn.norvavio.qing.sdk.cloud.task.OnFileUploadListener;
import cn.norvavio.qing.sdk.cloud.task.SyncStatusListener;
import cn.norvavio.qing.sdk.cloud.task.Task;
import cn.norvavio.qing.sdk.cloud.task.TaskQueue;
import cn.norvavio.qing.sdk.cloud.task.UserTask;
import cn.norvavio.qing.sdk.cloud.task.UserTaskQueue;
import cn.norvavio.qing.sdk.cloud.task.tasks.CheckCdKeyTask;
import cn.norvavio.qing.sdk.cloud.task.tasks.CheckUploadFileTask;
import cn.norvavio.qing.sdk.cloud.task.tasks.ClearCacheTask;
import cn.norvavio.qing.sdk.cloud.task.tasks.CopyFilesTask;
import cn.norvavio.qing.sdk.cloud.task.tasks.CreateGroupTask;
import cn.norvavio.qing.sdk.cloud.task.tasks.CreateRoamingRecordFor3rdTask;
import cn.norvavio.qing.sdk.cloud.task.tasks.DeleteCacheFileTask;
import cn.norvavio.qing.sdk.cloud.task.tasks.DeleteDeviceTask;
import cn.norvavio.qing.sdk.cloud.task.tasks.DeleteFilesTask;
import cn.norvavio.qing.sdk.cloud.task.tasks.DeleteRoamingRecordTask;
import cn.norvavio.qing.sdk.cloud.task.tasks.DirDevicesTask;
import cn.norvavio.qing.sdk.cloud.task.tasks.FileHasNewVersionTask;
import cn.norvavio.qing.sdk.cloud.task.tasks.GetCacheRemoteListByOpvTask;
import cn.norvavio.qing.sdk.cloud.task.tasks.GetCollectionRoamingListTask;
import cn.norvavio.qing.sdk.cloud.task.tasks.GetGroupInfoTask;
import cn.norvavio.qing.sdk.cloud.task.tasks.GetGroupJoinInfoTask;
import cn.norvavio.qing.sdk.cloud.task.tasks.GetLicenseTask;
import cn.norvavio.qing.sdk.cloud.task.tasks.GetLocalFailMessageTask;
import cn.norvavio.qing.sdk.cloud.task.tasks.GetLocalListTask;
import cn.norvavio.qing.sdk.cloud.task.tasks.GetMyGroupTask;
import cn.norvavio.qing.sdk.cloud.task.tasks.GetRemoteListByOpvTask;
import cn.norvavio.qing.sdk.cloud.task.tasks.GetRoamingFileThumbnailTask;
import cn.norvavio.qing.sdk.cloud.task.tasks.GetRoamingRecordByKeyTask;
import cn.norvavio.qing.sdk.cloud.task.tasks.GetRoamingSwitchTask;
import cn.norvavio.qing.sdk.cloud.task.tasks.GetUserInfoTask;
import cn.norvavio.qing.sdk.cloud.task.tasks.HasCollectionRoamingRecordTask;
import cn.norvavio.qing.sdk.cloud.task.tasks.HasTmpFileTask;
import cn.norvavio.qing.sdk.cloud.task.tasks.ImportFileTask;
import cn.norvavio.qing.sdk.cloud.task.tasks.IsRoamingFileTask;
import cn.norvavio.qing.sdk.cloud.task.tasks.IsTmpFileTask;
import cn.norvavio.qing.sdk.cloud.task.tasks.ListFilesTask;
import cn.norvavio.qing.sdk.cloud.task.tasks.ListGroupRootFilesTask;
import cn.norvavio.qing.sdk.cloud.task.tasks.ListPrivateSpaceRootTask;
import cn.norvavio.qing.sdk.cloud.task.tasks.LogoutTask;
import cn.norvavio.qing.sdk.cloud.task.tasks.MarkFavoriteRoamingRecordTask;
import cn.norvavio.qing.sdk.cloud.task.tasks.ModifyGroupTask;
import cn.norvavio.qing.sdk.cloud.task.tasks.MoveFilesTask;
import cn.norvavio.qing.sdk.cloud.task.tasks.NewCacheFileTask;
import cn.norvavio.qing.sdk.cloud.task.tasks.OpenFileTask;
import cn.norvavio.qing.sdk.cloud.task.tasks.QrLoginTask;
import cn.norvavio.qing.sdk.cloud.task.tasks.RenameCacheFileTask;
import cn.norvavio.qing.sdk.cloud.task.tasks.RenameFileTask;
import cn.norvavio.qing.sdk.cloud.task.tasks.SaveFileTask;
import cn.norvavio.qing.sdk.cloud.task.tasks.SearchFilesTask;
import cn.norvavio.qing.sdk.cloud.task.tasks.SearchGroupFilesTask;
import cn.norvavio.qing.sdk.cloud.task.tasks.SearchRoamingInfosTask;
import cn.norvavio.qing.sdk.cloud.task.tasks.SetRoamingSwitchTask;
import cn.norvavio.qing.sdk.cloud.task.tasks.UpdateEventsTask;
import cn.norvavio.qing.sdk.cloud.task.tasks.UpdateUnreadEventsCountTask;
import cn.norvavio.qing.sdk.cloud.task.tasks.UploadFileTask;
import cn.norvavio.qing.sdk.cloud.task.tasks.UploadFileToPrivateSpaceTask;
import cn.norvavio.qing.sdk.cloud.task.userresource.DeleteUserResourceTask;
import cn.norvavio.qing.sdk.cloud.task.userresource.DirUserResourceTask;
import cn.norvavio.qing.sdk.cloud.task.userresource.DownloadUserResourceTask;
import cn.norvavio.qing.sdk.cloud.task.userresource.GetUserResourceTask;
import cn.norvavio.qing.sdk.data.AccountCompanyInfo;
import cn.norvavio.qing.sdk.data.AccountUserInfo;
import cn.norvavio.qing.sdk.data.CdKeyInfo;
import cn.norvavio.qing.sdk.data.DeviceInfo;
import cn.norvavio.qing.sdk.data.FileInfo;
import cn.norvavio.qing.sdk.data.GroupInfo;
import cn.norvavio.qing.sdk.data.GroupJoinInfo;
import cn.norvavio.qing.sdk.data.LicenseInfo;
import cn.norvavio.qing.sdk.data.NewFileItem;
import cn.norvavio.qing.sdk.data.QrLoginInfo;
import cn.norvavio.qing.sdk.data.ResourceInfo;
import cn.norvavio.qing.sdk.data.SpaceInfo;
import cn.norvavio.qing.sdk.data.VipInfo;
import cn.norvavio.qing.sdk.data.events.Statusinfo;
import cn.norvavio.qing.sdk.exception.AccountApiError;
import cn.norvavio.qing.sdk.exception.QingApiError;
import cn.norvavio.qing.sdk.exception.QingException;
import cn.norvavio.qing.sdk.internal.SdkHelper;
import cn.norvavio.qing.sdk.net.ApiResponse;
import cn.norvavio.qing.sdk.net.QiNiuResponse;
import cn.norvavio.qing.sdk.param.JSONParam;
import cn.norvavio.qing.sdk.session.AppKeyPair;
import cn.norvavio.qing.sdk.session.Session;
import cn.norvavio.qing.sdk.transfer.QiNiuThumUploadRequest;
import cn.norvavio.qing.sdk.util.LoginLogUtil;
import cn.norvavio.qing.sdk.util.Util;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpStatus;

/**
 * <p>
 * QingService 网盘SDK接口服务，此类不可创建对象，可通过此类的 {@link #getInstance()} 方法获得一个单例。
 * </p>
 * <p>
 * 大部分接口以任务形式加入任务队列异步执行，返回任务ID，结果通过回调返回。
 * </p>
 */
public class QingService {

    /**
     * Whether start() has run without a later stop(); it is read under the instance lock before
     * either queue is handed out, so enqueuing before start() throws IllegalStateException.
     */
    private boolean mStarted = false;

    /**
     * Server and session last applied by setUserSession, compared there to skip a switch that
     * changes nothing; the server comes from the configured login server, not from the caller.
     */
    private String mServer;
    private Session mSession;

    /**
     * Queue of the current user, or null until setUserSession gets a non-null session while a
     * non-empty login server is configured; findTask and cancelAll only see this user queue, and
     * start/stop only run this one.
     */
    private UserTaskQueue mUserTaskQueue;

    /**
     * 所有的缓存的用户任务队列
     */
    private final HashMap<String, WeakReference<UserTaskQueue>> mCachedTaskQueue = new HashMap<>();

    /**
     * 全局任务队列，可执行与用户Session无关的任务
     */
    private final TaskQueue mGlobalTaskQueue = new TaskQueue();

    /**
     * Private so the only instance is the one held by InstanceHolder.
     */
    private QingService() {
    }

    /**
     * 拼接服务访问URl
     *
     * @param url       URl
     * @param appId     appId
     * @param isDevicePad 是否为Pad客户端
     * @return 拼接后的URl
     */
    public static String appendQingParameter(String url, String appId, boolean isDevicePad) {
        // Parameters are added after any query the given URL already has, in a fixed order, with
        // the locale parameters supplied by SdkHelper.
        final Uri uri = Uri.parse(url);
        Uri.Builder builder = uri.buildUpon();
        builder.appendQueryParameter("appid", appId);
        // For example isDevicePad true adds device=tablet and false adds device=mobile.
        builder.appendQueryParameter("device", isDevicePad ? "tablet" : "mobile"); // pad or mobile
        builder.appendQueryParameter("isandroidapp", "true");
        builder.appendQueryParameter("deviceid", SdkHelper.getDeviceId());
        builder.appendQueryParameter("devicename", Util.getDeviceName());
        SdkHelper.appendLocale(builder);

        // The three app fields are optional: each is left out entirely when the config returns
        // null for it, rather than sent empty.
        String appName = QingSdk.getConfig().getAppName();
        if (appName != null)
            builder.appendQueryParameter("appname", appName);
        String appVersion = QingSdk.getConfig().getAppVersion();
        if (appVersion != null)
            builder.appendQueryParameter("appversion", appVersion);
        String appChannel = QingSdk.getConfig().getAppChannel();
        if (appChannel != null)
            builder.appendQueryParameter("appchannel", appChannel);

        builder.appendQueryParameter("platform", SdkHelper.getPlatform());
        builder.appendQueryParameter("platformlanguage", SdkHelper.getPlatformLanguage());
        return builder.toString();
    }

    /**
     * 寻找或创建用户任务队列
     *
     * @param server  云服务器地址
     * @param session 用户Session
     * @return 用户任务队列
     */
    private synchronized UserTaskQueue findOrCreateUserTaskQueue(String server, Session session) {
        // A null session or empty server yields null, which setUserSession stores as the current
        // queue, so later getTaskQueue calls throw until a valid session is set.
        if (session == null || TextUtils.isEmpty(server))
            return null;
        // The key joins server and user id, e.g. server S and user 7 give "[S]:[7]", so the same
        // user on another server gets a separate queue; Locale.US keeps the format independent of
        // the device locale.
        String key = String.format(Locale.US, "[%s]:[%s]", server, session.getUserId());

        UserTaskQueue taskQueue = null;
        // Entries hold weak references: a queue that nothing else references any more may be
        // collected, in which case get() returns null and a fresh queue replaces it under the same
        // key.
        WeakReference<UserTaskQueue> ref = mCachedTaskQueue.get(key);
        if (ref != null)
            taskQueue = ref.get();

        if (taskQueue == null) {
            taskQueue = new UserTaskQueue();
            mCachedTaskQueue.put(key, new WeakReference<>(taskQueue));
        }

        return taskQueue;
    }

    /**
     * Looks in the global queue first, then the current user queue; tasks still held by other
     * cached user queues are not found, so cancel and setTaskCallback do nothing for them.
     */
    private synchronized Task findTask(long id) {
        Task task = mGlobalTaskQueue.find(id);
        if (task == null && mUserTaskQueue != null)
            task = mUserTaskQueue.find(id);
        return task;
    }

    /**
     * Used by the methods that need no user session (QR login and code verification), so they work
     * before setUserSession but still require start().
     */
    private synchronized TaskQueue getGlobalTaskQueue() {
        if (!mStarted) {
            throw new IllegalStateException("QingService has not started, call QingService.start() first.");
        }
        return mGlobalTaskQueue;
    }

    /**
     * The instance is created lazily by the holder class on the first call.
     */
    public static QingService getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Maps a resource id to its cached local file: converts the id to a local id when needed,
     * finds the current-file cache record for it, then the file cache record by that record's
     * guid, and asks FileCache for the file. Returns null when either record is missing or any
     * step throws.
     */
    public static File getLocalTemp(String resId, Session session) {

        // Both table lookups are keyed by the configured login server together with the session
        // passed in.
        String server = getServer();
        File file = null;
        try {
            // 现在的resId保存的未必是否guid，可能是localId,现在统一转换localId
            if (!Util.isLocalId(resId)) {
                // Ids that are not already local ids are mapped through the local file table for
                // this server and user.
                resId = LocalFileDao.getLocalId(getServer(), session.getUserId(), resId);
            }
            CurrentFileCacheItem currentItem = CurrentFileCacheDao.getItem(server, session, resId);
            // No current-file record means there is nothing cached for this id, so null is
            // returned.
            if (currentItem == null) {
                return file;
            }

            // 查询缓存表
            FileCacheItem cacheItem = FileCacheDao.getItemByGuid(server, session, currentItem.getGuid());
            if (cacheItem == null) {
                return file;
            }
            // FileCache turns the cache record into a File for this server and session.
            file = FileCache.getFile(server, session, cacheItem);
        } catch (Exception e) {
            // Exceptions are printed and swallowed; since the file is only assigned at the last
            // step, a failure anywhere leaves the result null.
            e.printStackTrace();
        }

        if (file != null && file.exists()) {
        }

        return file;
    }

    /**
     * Builds the mobile login page on the account server, not the login server, and then adds the
     * common client parameters through appendQingParameter.
     */
    public static String getMobileLoginUrl(String appId, boolean isDevicePad) {
        Uri.Builder builder = Uri.parse(QingSdk.getAccountServer()).buildUpon();
        builder.appendEncodedPath("mobile/login");
        String url = builder.toString();
        url = appendQingParameter(url, appId, isDevicePad);
        return url;
    }

    /**
     * The help page lives on the login server; isPad chooses the pad or mobile page, and only the
     * locale parameters are appended, not the full client parameter set.
     */
    public static String getRoamingHelpUrl(boolean isPad) {
        Uri.Builder builder = Uri.parse(getServer()).buildUpon();
        if (isPad)
            builder.appendEncodedPath("help/roamingPad.html");
        else
            builder.appendEncodedPath("help/roamingMobile.html");
        SdkHelper.appendLocale(builder);
        return builder.toString();
    }

    /**
     * Read from the config on every call, so a changed login server takes effect the next time
     * setUserSession or getLocalTemp runs.
     */
    private static String getServer() {
        return QingSdk.getConfig().getLoginServer();
    }

    /**
     * 获取当前用户任务队列
     *
     * @return 当前用户任务队列
     * @throws IllegalStateException queue未初始化或未开始运行
     */
    private synchronized UserTaskQueue getTaskQueue() {
        // Two preconditions, checked in this order: a user queue must exist (a non-null session
        // set while a login server is configured), and the service must be started.
        if (mUserTaskQueue == null)
            throw new IllegalStateException("must call QingSdk.getConfig().setLoginServer() & QingService.setUserSession() first.");
        if (!mStarted)
            throw new IllegalStateException("QingService has not started, call QingService.start() first.");
        return mUserTaskQueue;
    }

    /**
     * Null-tolerant string equality: two nulls are equal, a single null is unequal to any string,
     * and otherwise equals() decides.
     */
    private static boolean isEqual(String l, String r) {
        return (l == r) || (l != null ? l.equals(r) : r.equals(l));
    }

    /**
     * Synchronous password login: first probes the server and fails fast with QingException if it
     * does not answer, then logs in and returns the session from the response. A failed login
     * throws AccountApiError carrying the server's result string; the returned session has no user
     * info yet, so callers attach it.
     */
    private Session performLogin(String server, String userName, String password) throws QingException {
        LoginLogUtil.i("prepare do login server=" + server);
        {
            LoginLogUtil.i("server=" + server + " to checkServerConnected...");
            // The probe's response lives only in this block, so the same name can hold the login
            // response below.
            ApiResponse response = AccountAPI.checkServerConnected(server);
            if (!response.isOk())
                throw new QingException(server + "is invalid.");
        }

        LoginLogUtil.i("do login now...");
        // Only reached once the server has answered the probe.
        ApiResponse response = AccountAPI.login(server, userName, password);
        if (!response.isOk()) {
            LoginLogUtil.i("login account error : " + response.result);
            throw new AccountApiError(response.result);
        }
        return (Session) response.data;
    }

    /**
     * Same two-step flow as performLogin, but the second step is the third-party login, with
     * provider, open id, access token, type and bind flag passed straight through.
     */
    private Session performThirdLogin(String server, String provide, String openId, String accessToken, String type, boolean hasBind) throws QingException {
        LoginLogUtil.i("prepare do third login server=" + server);
        {
            LoginLogUtil.i("server=" + server + " to checkServerConnected...");
            ApiResponse response = AccountAPI.checkServerConnected(server);
            if (!response.isOk()) {
                LoginLogUtil.i("server=" + server + " is invalid.");
                throw new QingException(server + "is invalid.");
            }
        }

        LoginLogUtil.i("do third login now...");
        ApiResponse response = AccountAPI.loginFromThirdParty(server, provide, openId, accessToken, type, hasBind);
        if (!response.isOk()) {
            LoginLogUtil.i("login account error : " + response.result);
            throw new AccountApiError(response.result);
        }
        return (Session) response.data;
    }

    /**
     * Logs in with the credentials, binds the mobile or email with the verification code under the
     * new session, then attaches user info from the same server. Each step throws on failure, so
     * no session is returned unless all three succeed.
     */
    public Session bindAccount(String server, final String username, final String password, final String mobile, final String email, final String verificationCode, final String type) throws QingException {
        Session session = performLogin(server, username, password);
        LoginLogUtil.i("login success, bind account now...");
        // Binding uses the sid of the session just created, on the same server the login went to.
        ApiResponse response = AccountAPI.bindAccount(server, session.getWpsSid(), mobile, email, verificationCode, type);
        if (!response.isOk()) {
            LoginLogUtil.i("bind account error : " + response.result);
            throw new AccountApiError(response.result);
        }
        LoginLogUtil.i("login success, getUserInfo now...");
        AccountUserInfo userInfo = getUserInfo(server, session);
        session.setUser(userInfo);
        return session;
    }

    /**
     * Third-party variant of bindAccount: the login step always gets hasBind false, then binding
     * and user info follow exactly as in bindAccount.
     */
    public Session bindThirdPartyAccount(String server, String provide, String openId, String accessToken, String type, final String mobile, final String email, final String verificationCode, final String verificationType) throws QingException {
        Session session = performThirdLogin(server, provide, openId, accessToken, type, false);
        LoginLogUtil.i("third login success, bind account now...");
        ApiResponse response = AccountAPI.bindAccount(server, session.getWpsSid(), mobile, email, verificationCode, verificationType);
        if (!response.isOk()) {
            LoginLogUtil.i("bind account error : " + response.result);
            throw new AccountApiError(response.result);
        }
        LoginLogUtil.i("third login success, getUserInfo now...");
        AccountUserInfo userInfo = getUserInfo(server, session);
        session.setUser(userInfo);
        return session;
    }

    /**
     * 取消指定的任务
     *
     * @param taskId taskId
     */
    public void cancel(long taskId) {
        // Unknown ids, and ids held by a user queue that is no longer current, are ignored without
        // error.
        Task task = findTask(taskId);
        if (task != null)
            task.cancel();
    }

    /**
     * 取消所有未执行或执行中的任务
     */
    public synchronized void cancelAll() {
        // Unlike the enqueue methods, this needs neither start() nor a session; it cancels
        // whatever the two queues hold.
        mGlobalTaskQueue.cancelAll();
        if (mUserTaskQueue != null)
            mUserTaskQueue.cancelAll();
    }

    /**
     * Like every enqueue method here, throws IllegalStateException when there is no current user
     * queue or the service is stopped; otherwise the returned id can be passed to cancel or
     * setTaskCallback.
     */
    public long checkUploadFile(String localId, String contentHash, String name, String parentId, ITaskCallback<Void> callback) {
        CheckUploadFileTask task = new CheckUploadFileTask(localId, contentHash, name, parentId);
        task.setCallback(callback);
        return getTaskQueue().add(task).getId();
    }

    public long clearCache(boolean needNotifyUser, ITaskCallback<Void> callback) {
        ClearCacheTask task = new ClearCacheTask(needNotifyUser);
        task.setCallback(callback);
        return getTaskQueue().add(task).getId();
    }

    /**
     * Single-file convenience: wraps the guid in a one-element array and delegates to copyFiles,
     * returning that task's id.
     */
    public long copyFile(String groupId, String guid, String destGroupId, String destParentId, ITaskCallback<Void> callback) {
        return copyFiles(groupId, new String[]{guid}, destGroupId, destParentId, callback);
    }

    public long copyFiles(String groupId, String[] guids, String destGroupId, String destParentId, ITaskCallback<Void> callback) {
        CopyFilesTask task = new CopyFilesTask(groupId, guids, destGroupId, destParentId);
        task.setCallback(callback);
        return getTaskQueue().add(task).getId();
    }

    public long createGroup(String groupName, ITaskCallback<GroupInfo> callback) {
        CreateGroupTask task = new CreateGroupTask(groupName);
        task.setCallback(callback);
        return getTaskQueue().add(task).getId();
    }

    public long createRoamingRecordFor3rd(String localFilePath, long flag, String appKey, String appSecret, JSONParam jsonParam, String recordType, ITaskCallback<String> callback) {
        CreateRoamingRecordFor3rdTask task = new CreateRoamingRecordFor3rdTask(localFilePath, flag, appKey, appSecret, jsonParam, recordType);
        task.setCallback(callback);
        return getTaskQueue().add(task).getId();
    }

    /**
     * Single-file form of deleteFiles, built the same way as copyFile.
     */
    public long deletFile(String groupId, String guid, ITaskCallback<Void> callback) {
        return deleteFiles(groupId, new String[]{guid}, callback);
    }

    public long deleteCacheFile(String infoKey, ITaskCallback<Void> callback) {
        DeleteCacheFileTask task = new DeleteCacheFileTask(infoKey);
        task.setCallback(callback);
        return getTaskQueue().add(task).getId();
    }

    public long deleteDevice(String deviceId, ITaskCallback<Void> callback) {
        DeleteDeviceTask task = new DeleteDeviceTask(deviceId);
        task.setCallback(callback);
        return getTaskQueue().add(task).getId();
    }

    public long deleteFiles(String groupId, String[] guids, ITaskCallback<Void> callback) {
        DeleteFilesTask task = new DeleteFilesTask(groupId, guids);
        task.setCallback(callback);
        return getTaskQueue().add(task).getId();
    }

    public long deleteRoamingRecord(String key, ITaskCallback<Void> callback) {
        DeleteRoamingRecordTask task = new DeleteRoamingRecordTask(key);
        task.setCallback(callback);
        return getTaskQueue().add(task).getId();
    }

    public long deleteUserResource(String resourceId, String resourceType, ITaskCallback<Void> callback) {
        // The task constructor takes the type before the id, the reverse of this method's
        // parameter order.
        DeleteUserResourceTask task = new DeleteUserResourceTask(resourceType, resourceId);
        task.setCallback(callback);
        return getTaskQueue().add(task).getId();
    }

    public long dirDevices(ITaskCallback<ArrayList<DeviceInfo>> callback) {
        DirDevicesTask task = new DirDevicesTask();
        task.setCallback(callback);
        return getTaskQueue().add(task).getId();
    }

    public long dirUserResource(String resourceType, ITaskCallback<ArrayList<ResourceInfo>> callback) {
        DirUserResourceTask task = new DirUserResourceTask(resourceType);
        task.setCallback(callback);
        return getTaskQueue().add(task).getId();
    }

    public long downloadUserResource(String resourceId, String resourceType, File tempFile, ITaskCallback<Void> callback) {
        // As with deletion, the task receives resourceType first; tempFile is handed to the task
        // as the download target.
        DownloadUserResourceTask task = new DownloadUserResourceTask(resourceType, resourceId, tempFile);
        task.setCallback(callback);
        return getTaskQueue().add(task).getId();
    }

    public long fileHasNewVersion(String infoKey, ITaskCallback<Boolean> callback) {
        FileHasNewVersionTask task = new FileHasNewVersionTask(infoKey);
        task.setCallback(callback);
        return getTaskQueue().add(task).getId();
    }

    /**
     * Paging arguments and fluid pass through unchanged; startIndex is a boxed Long, so null can
     * reach the task.
     */
    public long getCollectionRoamingRecords(boolean getMore, Long startIndex, int pageSize, int pageCount, String fluid, ITaskCallback<CollectedRoamingRecords> callback) {
        GetCollectionRoamingListTask task = new GetCollectionRoamingListTask(getMore, startIndex, pageSize, pageCount, fluid);
        task.setCallback(callback);
        return getTaskQueue().add(task).getId();
    }

    /**
     * The callback receives the v3 GroupInfo type, not the GroupInfo imported above that
     * getMyGroups and createGroup use.
     */
    public long getGroupInfo(String groupId, ITaskCallback<cn.norvavio.qing.sdk.data.v3.GroupInfo> callback) {
        GetGroupInfoTask task = new GetGroupInfoTask(groupId);
        task.setCallback(callback);
        return getTaskQueue().add(task).getId();
    }

    public long getGroupJoinInfo(String code, ITaskCallback<GroupJoinInfo> callback) {
        GetGroupJoinInfoTask task = new GetGroupJoinInfoTask(code);
        task.setCallback(callback);
        return getTaskQueue().add(task).getId();
    }

    /**
     * 获取授权信息
     */
    public long getLicense(ITaskCallback<LicenseInfo> callback) {
        GetLicenseTask task = new GetLicenseTask();
        task.setCallback(callback);
        return getTaskQueue().add(task).getId();
    }

    /**
     * Reads the locally kept roaming records, paged by offset and limit and sorted by descending,
     * as a queued task rather than synchronously.
     */
    public long getLocalRoamingRecords(long offset, int limit, boolean descending, ITaskCallback<ArrayList<RoamingRecord>> callback) {
        GetLocalListTask task = new GetLocalListTask(offset, limit, descending);
        task.setCallback(callback);
        return getTaskQueue().add(task).getId();
    }

    /**
     * 获取本地漫游开关
     *
     * @return 若获取本地漫游开关时，合法的Session为空，则返回false
     */
    public synchronized boolean getLocalRoamingSwitch() {
        // Reads the per-user flag from the SDK config for the current session's user; false when
        // no session is set.
        return mSession != null && QingSdk.getConfig().isRoamingEnabled(mSession.getUserId());
    }

    public long getMyGroups(ITaskCallback<ArrayList<GroupInfo>> callback) {
        GetMyGroupTask task = new GetMyGroupTask();
        task.setCallback(callback);
        return getTaskQueue().add(task).getId();
    }

    /**
     * Synchronous call to the account server; the response data is cast unchecked to a string map,
     * and a failed response throws AccountApiError.
     */
    public HashMap<String, String> getPhoneAndEmail(String string) throws QingException {
        ApiResponse response = AccountAPI.getPhoneAndEmail(QingSdk.getAccountServer(), string);
        if (!response.isOk())
            throw new AccountApiError(response.result);
        return (HashMap<String, String>) response.data;
    }

    /**
     * useCache picks the task: true queues the task that reads the cached remote list, false the
     * one that fetches from the server; both take the same paging arguments and report through the
     * same callback.
     */
    public long getRemoteRoamingRecordsByOpv(boolean useCache, long offset, int limit, boolean descending, ITaskCallback<ArrayList<RoamingRecord>> callback) {
        // Typed as UserTask so either subclass shares the callback and enqueue lines below.
        UserTask task;
        if (useCache) {
            task = new GetCacheRemoteListByOpvTask(offset, limit, descending);
        } else {
            task = new GetRemoteListByOpvTask(offset, limit, descending);
        }
        task.setCallback(callback);
        return getTaskQueue().add(task).getId();
    }

    public long getRoamingFileThumbnail(String key, ITaskCallback<File> callback) {
        GetRoamingFileThumbnailTask task = new GetRoamingFileThumbnailTask(key);
        task.setCallback(callback);
        return getTaskQueue().add(task).getId();
    }

    public long getRoamingRecordByKey(String key, boolean getFullExtraInfo, boolean syncFromNet, ITaskCallback<RoamingRecord> callback) {
        GetRoamingRecordByKeyTask task = new GetRoamingRecordByKeyTask(key, getFullExtraInfo, syncFromNet);
        task.setCallback(callback);
        return getTaskQueue().add(task).getId();
    }

    public long getRoamingSwitch(ITaskCallback<Boolean> callback) {
        GetRoamingSwitchTask task = new GetRoamingSwitchTask();
        task.setCallback(callback);
        return getTaskQueue().add(task).getId();
    }

    /**
     * Exchanges an ssid on the account server for a session, then attaches user info from the same
     * server; the object returned is the same one that received the user info.
     */
    public Session getSession(String ssid) throws QingException {
        ApiResponse response = AccountAPI.getExchange(QingSdk.getAccountServer(), ssid);
        if (!response.isOk())
            throw new AccountApiError(response.result);
        Session session = (Session) response.data;
        AccountUserInfo userInfo = getUserInfo(QingSdk.getAccountServer(), session);
        session.setUser(userInfo);
        return (Session) response.data;
    }

    /**
     * Exchanges the ssid, binds the given contact under the resulting session, then attaches user
     * info; each step throws AccountApiError on failure, so a session is returned only when all
     * three succeed.
     */
    public Session getSessionAndBind(String ssid, final String mobile, final String email, final String verificationCode, final String verificationType) throws QingException {
        ApiResponse response = AccountAPI.getExchange(QingSdk.getAccountServer(), ssid);
        if (!response.isOk())
            throw new AccountApiError(response.result);

        Session session = (Session) response.data;
        ApiResponse bindResponse = AccountAPI.bindAccount(QingSdk.getAccountServer(), session.getWpsSid(), mobile, email, verificationCode, verificationType);
        if (!bindResponse.isOk())
            throw new AccountApiError(bindResponse.result);

        AccountUserInfo userInfo = getUserInfo(QingSdk.getAccountServer(), session);
        session.setUser(userInfo);
        return (Session) response.data;
    }

    /**
     * Looks up a session by sid on the account server without loading user info, unlike
     * getSession.
     */
    public Session getSessionByWpsSid(String wpsSid) throws QingException {
        ApiResponse response = AccountAPI.getSessionByWpsSid(QingSdk.getAccountServer(), wpsSid);
        if (!response.isOk())
            throw new AccountApiError(response.result);
        Session session = (Session) response.data;
        return (Session) response.data;
    }

    /**
     * The stored failure message is looked up by the file's sha1 and returned through the
     * callback.
     */
    public long getUploadFailMessage(String sha1, ITaskCallback<String> callback) {
        GetLocalFailMessageTask task = new GetLocalFailMessageTask(sha1);
        task.setCallback(callback);
        return getTaskQueue().add(task).getId();
    }

    public long getUserInfo(ITaskCallback<AccountUserInfo> callback) {
        GetUserInfoTask task = new GetUserInfoTask();
        task.setCallback(callback);
        return getTaskQueue().add(task).getId();
    }

    /**
     * Loads account details for the session from the configured account server. Only when that
     * server's type is "cn" are more calls made: company name, VIP info and space info. Any
     * failing call throws AccountApiError, except a space lookup whose result is
     * "CompanySpaceNotExist", which is tolerated; the response data is then stored as the space as
     * it is.
     */
    public AccountUserInfo getUserInfo(Session session) throws QingException {
        String server = QingSdk.getAccountServer();
        ApiResponse response = AccountAPI.getUserDetail(server, session.getWpsSid());
        if (!response.isOk())
            throw new AccountApiError(response.result);

        AccountUserInfo userInfo = (AccountUserInfo) response.data;

        String serverType = Resource.getTypeByAccountServer(server);
        // For example companyid 12 on a "cn" server adds the company name, while companyid 0 skips
        // that call but still fetches VIP and space info.
        if (serverType.equals("cn")) {
            if (userInfo.companyid > 0) {
                response = AccountAPI.getCompanyInfo(server, userInfo.companyid);
                if (!response.isOk())
                    throw new AccountApiError(response.result);

                userInfo.setCompanyName(((AccountCompanyInfo) response.data).name);
            }

            response = AccountAPI.getVipInfo(server, session.getUserId());
            if (!response.isOk())
                throw new AccountApiError(response.result);
            userInfo.setVipInfo((VipInfo) response.data);

            response = AccountAPI.getSpace(server, session.getUserId());
            // The comparison ignores case, so "companyspacenotexist" in any letter case also
            // passes.
            if (!response.isOk() && !"CompanySpaceNotExist".equalsIgnoreCase(response.result))
                throw new AccountApiError(response.result);
            userInfo.setSpace((SpaceInfo) response.data);
        }

        return userInfo;
    }

    /**
     * Same sequence as the overload above, but against the server given by the caller; login and
     * the bind methods pass the server they logged in to.
     */
    public AccountUserInfo getUserInfo(String server, Session session) throws QingException {
        ApiResponse response = AccountAPI.getUserDetail(server, session.getWpsSid());
        if (!response.isOk())
            throw new AccountApiError(response.result);

        AccountUserInfo userInfo = (AccountUserInfo) response.data;

        String serverType = Resource.getTypeByAccountServer(server);
        if (serverType.equals("cn")) {
            if (userInfo.companyid > 0) {
                response = AccountAPI.getCompanyInfo(server, userInfo.companyid);
                if (!response.isOk())
                    throw new AccountApiError(response.result);

                userInfo.setCompanyName(((AccountCompanyInfo) response.data).name);
            }

            response = AccountAPI.getVipInfo(server, session.getUserId());
            if (!response.isOk())
                throw new AccountApiError(response.result);
            userInfo.setVipInfo((VipInfo) response.data);

            response = AccountAPI.getSpace(server, session.getUserId());
            if (!response.isOk() && !"CompanySpaceNotExist".equalsIgnoreCase(response.result))
                throw new AccountApiError(response.result);
            userInfo.setSpace((SpaceInfo) response.data);
        }

        return userInfo;
    }

    public long getUserResource(String resourceId, String resourceType, ITaskCallback<ResourceInfo> callback) {
        GetUserResourceTask task = new GetUserResourceTask(resourceType, resourceId);
        task.setCallback(callback);
        return getTaskQueue().add(task).getId();
    }

    /**
     * Fetches a login URL from the account server and returns the response data as a string; a
     * failed response throws AccountApiError.
     */
    public String getXiaomiLoginUrl() throws QingException {
        ApiResponse response = AccountAPI.getXiaomiLoginUrl(QingSdk.getAccountServer());
        if (!response.isOk())
            throw new AccountApiError(response.result);
        return (String) response.data;
    }

    public long hasCollectionRoamingRecord(ITaskCallback<Boolean> callback) {
        HasCollectionRoamingRecordTask task = new HasCollectionRoamingRecordTask();
        task.setCallback(callback);
        return getTaskQueue().add(task).getId();
    }

    public long importFile(String localId, String parentId, ITaskCallback<String> callback) {
        ImportFileTask task = new ImportFileTask(localId, parentId);
        task.setCallback(callback);
        return getTaskQueue().add(task).getId();
    }

    public long isRoamingFile(String sha1, ITaskCallback<Boolean> callback) {
        IsRoamingFileTask task = new IsRoamingFileTask(sha1);
        task.setCallback(callback);
        return getTaskQueue().add(task).getId();
    }

    /**
     * Checks a single local id; the list overload below queues a different task that checks a list
     * of group ids.
     */
    public long isTmpFile(String localId, ITaskCallback<Boolean> callback) {
        IsTmpFileTask task = new IsTmpFileTask(localId);
        task.setCallback(callback);
        return getTaskQueue().add(task).getId();
    }

    public long isTmpFile(List<String> groupIds, ITaskCallback<Boolean> callback) {
        HasTmpFileTask task = new HasTmpFileTask(groupIds);
        task.setCallback(callback);
        return getTaskQueue().add(task).getId();
    }

    public long listFiles(String groupId, String parentId, Long offset, Long limit, String orderBy, String order, ITaskCallback<ArrayList<FileInfo>> callback) {
        ListFilesTask task = new ListFilesTask(parentId, null, offset, limit, orderBy, order);
        task.setCallback(callback);
        return getTaskQueue().add(task).getId();
    }

    public long listGroupRootFiles(String groupId, String userRelation, Long offset, Long limit, String orderBy, String order, ITaskCallback<ArrayList<FileInfo>> callback) {
        ListGroupRootFilesTask task = new ListGroupRootFilesTask(groupId, userRelation, offset, limit, orderBy, order);
        task.setCallback(callback);
        return getTaskQueue().add(task).getId();
    }

    public long listPrivateSpaceRootFiles(String fileType, Long offset, Long limit, String orderBy, String order, ITaskCallback<ArrayList<FileInfo>> callback) {
        ListPrivateSpaceRootTask task = new ListPrivateSpaceRootTask(fileType, offset, limit, orderBy, order);
        task.setCallback(callback);
        return getTaskQueue().add(task).getId();
    }

    /**
     * Password login followed by user info from the same server; the session is returned complete,
     * ready for setUserSession.
     */
    public Session login(String server, String username, String password) throws QingException {
        Session session = performLogin(server, username, password);
        LoginLogUtil.i("third login success, getUserInfo now...");
        AccountUserInfo userInfo = getUserInfo(server, session);
        session.setUser(userInfo);
        return session;
    }

    @Deprecated
    public long loginByQrcode(AppKeyPair appKeyPair, String loginMac, ITaskCallback<QrLoginInfo> callback) {
        // Runs on the global queue with the configured login server, so it needs start() but no
        // user session.
        QrLoginTask task = new QrLoginTask(getServer(), appKeyPair, loginMac);
        task.setCallback(callback);
        return getGlobalTaskQueue().add(task).getId();
    }


    /**
     * Third-party login with hasBind passed through, then user info from the same server.
     */
    public Session loginFromThirdParty(String server, String provide, String openId, String accessToken, String type, boolean hasBind) throws QingException {
        Session session = performThirdLogin(server, provide, openId, accessToken, type, hasBind);
        LoginLogUtil.i("third login success, getUserInfo now...");
        AccountUserInfo userInfo = getUserInfo(server, session);
        session.setUser(userInfo);
        return session;
    }

    /**
     * 登出
     *
     * @param callback 回调
     * @return 任务Id
     */
    public long logout(ITaskCallback<Void> callback) {
        // Logout is itself a user task, so it needs the current user queue; the service's own
        // session and queue are left in place here.
        LogoutTask task = new LogoutTask();
        task.setCallback(callback);
        return getTaskQueue().add(task).getId();
    }

    /**
     * isCollected chooses whether the record is marked or unmarked; the updated record comes back
     * through the callback.
     */
    public long markRoamingRecord(String key, boolean isCollected, ITaskCallback<RoamingRecord> callback) {
        MarkFavoriteRoamingRecordTask task = new MarkFavoriteRoamingRecordTask(key, isCollected);
        task.setCallback(callback);
        return getTaskQueue().add(task).getId();
    }

    public long modifyGroup(String groupId, String groupName, String description, ITaskCallback<cn.norvavio.qing.sdk.data.v3.GroupInfo> callback) {
        ModifyGroupTask task = new ModifyGroupTask(groupId, groupName, description);
        task.setCallback(callback);
        return getTaskQueue().add(task).getId();
    }

    public long moveFile(String groupId, String guid, String destGroupId, String destParentId, ITaskCallback<Void> callback) {
        return moveFiles(groupId, new String[]{guid}, destGroupId, destParentId, callback);
    }

    public long moveFiles(String groupId, String[] guids, String destGroupId, String destParentId, ITaskCallback<Void> callback) {
        MoveFilesTask task = new MoveFilesTask(groupId, guids, destGroupId, destParentId);
        task.setCallback(callback);
        return getTaskQueue().add(task).getId();
    }

    /**
     * suffix is handed to the task that creates the new cache file; the callback receives the
     * created item.
     */
    public long newCacheFile(String suffix, ITaskCallback<NewFileItem> callback) {
        NewCacheFileTask task = new NewCacheFileTask(suffix);
        task.setCallback(callback);
        return getTaskQueue().add(task).getId();
    }

    public long openFile(String guid, boolean isRoaming, String fileName, boolean immediatelyFlagEnabled, ITaskCallback<File> callback) {
        OpenFileTask task = new OpenFileTask(guid, isRoaming, fileName, immediatelyFlagEnabled);
        task.setCallback(callback);
        return getTaskQueue().add(task).getId();
    }

    /**
     * Listeners are registered on the current user queue by local id, so they stay with that queue
     * when setUserSession switches to another user.
     */
    public void registerFileUploadListener(String localId, OnFileUploadListener listener) {
        getTaskQueue().registerFileUploadListener(localId, listener);
    }

    public long renameCacheFile(String infoKey, String newName, ITaskCallback<String> callback) {
        RenameCacheFileTask task = new RenameCacheFileTask(infoKey, newName);
        task.setCallback(callback);
        return getTaskQueue().add(task).getId();
    }

    public long renameFile(String guid, String newName, ITaskCallback<Void> callback) {
        RenameFileTask task = new RenameFileTask(guid, newName);
        task.setCallback(callback);
        return getTaskQueue().add(task).getId();
    }

    public String requestRedirectUrlForLogin(String targetUrl) throws QingException {
        // Reads the session field directly, so setUserSession must have supplied a session first;
        // errors throw QingApiError with both result and message.
        ApiResponse response = AccountAPI.reqestRedirectUrlForLogin(QingSdk.getAccountServer(), mSession.getWpsSid(), targetUrl);
        if (!response.isOk())
            throw new QingApiError(response.result, response.msg);
        return (String) response.data;
    }

    public long saveFile(String sid, String guid, String destGroupId, String destParentId, boolean replaceIfNameExists, ITaskCallback<Void> callback) {
        SaveFileTask task = new SaveFileTask(sid, guid, destGroupId, destParentId, replaceIfNameExists);
        task.setCallback(callback);
        return getTaskQueue().add(task).getId();
    }

    public long searchFiles(String groupId, String[] fileTypes, Long offset, Long limit, String orderBy, String order, ITaskCallback<ArrayList<FileInfo>> callback) {
        SearchFilesTask task = new SearchFilesTask(groupId, fileTypes, offset, limit, orderBy, order);
        task.setCallback(callback);
        return getTaskQueue().add(task).getId();
    }

    public long searchGroupFiles(String groupId, String fileType, String[] userRelations, Long offset, Long limit, String orderBy, String order, ITaskCallback<ArrayList<FileInfo>> callback) {
        SearchGroupFilesTask task = new SearchGroupFilesTask(groupId, fileType, userRelations, offset, limit, orderBy, order);
        task.setCallback(callback);
        return getTaskQueue().add(task).getId();
    }

    public long searchRoamingRecords(String fileName, String[] fileTypes, String localPathLike, Long start, Long size, Long modifyTimeStart, ITaskCallback<ArrayList<RoamingRecord>> callback) {
        SearchRoamingInfosTask task = new SearchRoamingInfosTask(fileName, fileTypes, localPathLike, start, size, modifyTimeStart);
        task.setCallback(callback);
        return getTaskQueue().add(task).getId();
    }

    /**
     * 设置本地漫游开关
     *
     * @param enabled 是否可漫游
     */
    public synchronized void setLocalRoamingSwitch(boolean enabled) {
        // Ignored when no session is set; otherwise stored per user in the SDK config, matching
        // getLocalRoamingSwitch.
        if (mSession != null)
            QingSdk.getConfig().setRoamingEnabled(mSession.getUserId(), enabled);
    }

    /**
     * The server-side switch is a queued task, separate from the local switch above.
     */
    public long setRoamingSwitch(boolean enabled, ITaskCallback<Void> callback) {
        SetRoamingSwitchTask task = new SetRoamingSwitchTask(enabled);
        task.setCallback(callback);
        return getTaskQueue().add(task).getId();
    }

    public void setSyncStatusListener(SyncStatusListener listener) {
        getTaskQueue().setSyncStatusListener(listener);
    }

    /**
     * Replaces the callback of a task that findTask can see; returns false when the id is not
     * found in the global or current user queue.
     */
    public boolean setTaskCallback(long taskId, ITaskCallback<?> callback) {
        boolean result = false;
        Task task = findTask(taskId);
        if (task != null) {
            task.setCallback(callback);
            result = true;
        }
        return result;
    }

    /**
     * 设置用户Session
     *
     * @param session 用户Session
     */
    public synchronized void setUserSession(Session session) {
        // The server is read from config here, so calling again after the login server changes
        // switches queues even with the same session object.
        String server = getServer();
        // The session is compared by identity, so an equal but distinct Session object still
        // causes a switch.
        if (isEqual(server, mServer) && session == mSession)
            return;

        mServer = server;
        mSession = session;

        // The previous queue is stopped only while the service runs; stop() has already stopped it
        // otherwise.
        if (mUserTaskQueue != null && mStarted)
            mUserTaskQueue.stop();

        // With a null session or empty server this becomes null, and user-queue methods then throw
        // until a valid session is set.
        mUserTaskQueue = findOrCreateUserTaskQueue(server, session);
        if (mUserTaskQueue != null) {
            // setUser is called before start, so the queue runs with the new server and session.
            mUserTaskQueue.setUser(server, session);
            if (mStarted)
                mUserTaskQueue.start();
        }
    }

    /**
     * 启动QingService异步任务调用机制
     * <p>
     * QingService在结束后，可以多次重复使用。
     * </p>
     */
    public synchronized void start() {
        // Idempotent: the global queue starts first, then the user queue if one exists; a later
        // setUserSession starts a new user queue itself while the service runs.
        if (!mStarted) {
            mGlobalTaskQueue.start();
            if (mUserTaskQueue != null)
                mUserTaskQueue.start();
            mStarted = true;
        }
    }

    /**
     * 暂停QingService异步任务调用机制
     * <p>
     * QingService在结束后，可以多次重复使用。
     * </p>
     */
    public synchronized void stop() {
        // Stops in the reverse order of start and clears the flag, so start() can run both queues
        // again later.
        if (mStarted) {
            if (mUserTaskQueue != null)
                mUserTaskQueue.stop();
            mGlobalTaskQueue.stop();
            mStarted = false;
        }
    }

    public void unregisterAllFileUploadListener() {
        getTaskQueue().unregisterAllFileUploadListener();
    }

    public void unregisterFileUploadListener(String localId) {
        getTaskQueue().unregisterFileUploadListener(localId);
    }

    /**
     * cursor and the opvs array pass straight to the task; the callback receives a Statusinfo.
     */
    public long updataUnreadEventsCount(long cursor, String[] opvs, ITaskCallback<Statusinfo> callback) {
        UpdateUnreadEventsCountTask task = new UpdateUnreadEventsCountTask(cursor, opvs);
        task.setCallback(callback);
        return getTaskQueue().add(task).getId();
    }

    /**
     * Like the other profile updates below, this calls the account server synchronously with the
     * session's sid and either throws QingApiError with result and message or returns true; it
     * never returns false.
     */
    public boolean updateAddressInfo(Session session, String province, String city, String district, final String address) throws QingException {
        ApiResponse response = AccountAPI.updateAddressInfo(QingSdk.getAccountServer(), session.getWpsSid(), province, city, district, address);
        if (!response.isOk())
            throw new QingApiError(response.result, response.msg);
        return true;
    }

    public long updateUnreadEventsInfo(ITaskCallback<Statusinfo> callback) {
        UpdateEventsTask task = new UpdateEventsTask();
        task.setCallback(callback);
        return getTaskQueue().add(task).getId();
    }

    /**
     * Three steps: ask the account server for an upload value (failure throws), upload the cropped
     * image with it through the network client, and commit the returned key with the image hash
     * and length. Returns false instead of throwing when the upload status is not 200, the key is
     * empty, or the commit fails.
     */
    public boolean updateUserAvatar(String wpsSid, File croppedImg, int imgHash, int imgLength) throws QingException {
        ApiResponse response = AccountAPI.requestUploadAvatar(QingSdk.getAccountServer(), wpsSid);
        if (!response.isOk())
            throw new AccountApiError(response.result);
        QiNiuThumUploadRequest request = new QiNiuThumUploadRequest(croppedImg, (String) response.data);
        // This request goes through the shared network client rather than the account API, and its
        // HTTP status is checked directly.
        QiNiuResponse upload = ServerAPI.getNetworkClient().performRequest(request);
        boolean success = false;
        if (upload.httpStatus == HttpStatus.SC_OK) {
            String key = (String) upload.data;
            if (!TextUtils.isEmpty(key)) {
                response = AccountAPI.commitAvatar(QingSdk.getAccountServer(), wpsSid, key, imgHash, imgLength, 0, 0);
                success = response.isOk();
            }
        }
        return success;
    }

    /**
     * userBirthday is passed through unchanged as a long to the account API.
     */
    public boolean updateUserBirthday(Session session, long userBirthday) throws QingException {
        ApiResponse response = AccountAPI.updateBirthtime(QingSdk.getAccountServer(), session.getWpsSid(), userBirthday);
        if (!response.isOk())
            throw new QingApiError(response.result, response.msg);
        return true;
    }

    public boolean updateUserGender(Session session, String gender) throws QingException {
        ApiResponse response = AccountAPI.updateGender(QingSdk.getAccountServer(), session.getWpsSid(), gender);
        if (!response.isOk())
            throw new QingApiError(response.result, response.msg);
        return true;
    }

    public boolean updateUserJobHobbies(Session session, final String job, final String hobbies, final String industry) throws QingException {
        ApiResponse response = AccountAPI.updateJobHobbies(QingSdk.getAccountServer(), session.getWpsSid(), job, hobbies, industry);
        if (!response.isOk())
            throw new QingApiError(response.result, response.msg);
        return true;
    }

    public boolean updateUserNickname(Session session, String nickname) throws QingException {
        ApiResponse response = AccountAPI.updateUserNickName(QingSdk.getAccountServer(), session.getWpsSid(), nickname);
        if (!response.isOk())
            throw new QingApiError(response.result, response.msg);
        return true;
    }

    /**
     * charset and replaceIfNameExists pass to the upload task; the callback receives a string
     * result.
     */
    public long uploadFile(String localId, String parentId, String fileName, String charset, boolean replaceIfNameExists, ITaskCallback<String> callback) {
        UploadFileTask task = new UploadFileTask(localId, parentId, fileName, charset, replaceIfNameExists);
        task.setCallback(callback);
        return getTaskQueue().add(task).getId();
    }

    public long uploadFileToPrivateSpace(String localId, String parentId, String fileName, boolean replaceIfNameExists, ITaskCallback<String> callback) {
        // The task takes fileName before parentId, the reverse of this method's parameter order.
        UploadFileToPrivateSpaceTask task = new UploadFileToPrivateSpaceTask(localId, fileName, parentId, replaceIfNameExists);
        task.setCallback(callback);
        return getTaskQueue().add(task).getId();
    }

    /**
     * Runs on the global queue, so a code can be checked before any user session is set, though
     * start() is still required.
     */
    public long verifyByCode(String keyCode, ITaskCallback<CdKeyInfo> callback) {
        CheckCdKeyTask task = new CheckCdKeyTask(keyCode);
        task.setCallback(callback);
        return getGlobalTaskQueue().add(task).getId();
    }

    /**
     * Holder idiom: the JVM initialises this class, and with it the single instance, on the first
     * getInstance call, and class initialisation makes that creation thread-safe.
     */
    private static class InstanceHolder {
        public static QingService instance = new QingService();
    }
}
