/*
 * Downloads the department tree from the contact server and writes it into the local departments
 * and department-members tables. A full load, or an incremental load whose view-permission cookie
 * changed, clears stored data and bulk-writes every department and member through one
 * ContentBatchWriter, recording the top company's id and name. An ordinary incremental load
 * applies each department's add, delete or modify operation one by one through the content
 * resolver. onBeforeLoad adds the stored watermark and cookie before the request goes out.
 * parseResponse parses the body and lets handleError turn server error codes into result states;
 * only then does handleResponse save data, the watermark and the cookie.
 */
package cn.norvavio.work.contact.loaders.request;

import cn.norvavio.work.base.contacts.dataloader.result.ResultBase2;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import cn.norvavio.work.base.BaseApplication;
import cn.norvavio.work.base.TimeLogThread;
import cn.norvavio.work.base.contacts.dataloader.ContentBatchWriter;
import cn.norvavio.work.base.contacts.dataloader.IResponseCtrl;
import cn.norvavio.work.base.contacts.util.DebugLog;
import cn.norvavio.work.base.util.EscapeUtils;
import cn.norvavio.work.base.util.http.OkHttpManager;
import cn.norvavio.work.base.util.log.FliedDef;
import cn.norvavio.work.base.util.log.LogHelper;
import cn.norvavio.work.contact.common.ContactStorage;
import cn.norvavio.work.contact.common.PersistentKey;
import cn.norvavio.work.contact.loaders.request.jsonpasre.AllDepartmentParser;
import cn.norvavio.work.contact.loaders.request.result.ContactFilterResult;
import cn.norvavio.work.contact.loaders.request.serverbeans.Department;
import cn.norvavio.work.contact.loaders.request.serverbeans.DepartmentMember;
import cn.norvavio.work.contact.providers.ProviderUris;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

class AllDepartmentsRequest extends ContactRequest {
    /**
     * Target used when saveAllDepartments switches the shared writer from the departments table to
     * the members table.
     */
    private static final Uri memberUri = Uri.parse(ProviderUris.departmentMemberPath);
    /**
     * Fixed at construction; chooses between the incremental path and the full-download path in
     * initRequest, onBeforeLoad and handleResponse.
     */
    private boolean incremental;
    /**
     * Created in initRequest and retargeted between tables in saveAllDepartments, so writes
     * through it must not interleave between the two tables.
     */
    private ContentBatchWriter loader = null;
    /**
     * Single scratch object reused by applyDepartment for every department; toDepartmentValues
     * clears it before each use.
     */
    private ContentValues cachedValues = new ContentValues();

    /**
     * Defaults to a full, non-incremental download.
     */
    AllDepartmentsRequest() {
        this(false);
    }

    AllDepartmentsRequest(boolean incremental) {
        this.incremental = incremental;
        // Must run after incremental is assigned, because initRequest reads it for needLocalBeforeNet
        // and the "incremental" parameter.
        initRequest();
    }

    /**
     * Clears the scratch values first so columns from a previous department never carry over, then
     * maps the server fields onto departments columns and returns the same object it was given.
     */
    private ContentValues toDepartmentValues(ContentValues scratch, Department department) {
        scratch.clear();
        String name = EscapeUtils.unescapeEntities(department.getName()); //部门名称要反转义
        LogHelper.logDebug(FliedDef.NORMAL, "AllDepartmentsRequest :before:" + department.getName() + "|after:" + name);
        scratch.put("title", name);
        scratch.put("server_id", department.getId());
        scratch.put("parent_id", department.getParent());
        scratch.put("portrait_path", department.getAvatar());
        scratch.put("create_time", department.getCreateDate());
        scratch.put("type", department.getType());
        return scratch;
    }

    /**
     * A null department is ignored. A null context falls back to the application instance, which
     * is what saveDepartments always relies on.
     */
    private void applyDepartment(Context context, Department department) {
        if (department == null) {
            return;
        }
        Uri uri = Uri.parse(ProviderUris.departmentsPath);
        if (context == null) {
            context = BaseApplication.getInstance();
        }
        // operation: 0 = add, 1 = delete, 2 = modify
        switch (department.getOperation()) {
            case 0:
                // Only inserted rows get is_update_search set; updated rows keep their existing
                // value.
                ContentValues values = toDepartmentValues(cachedValues, department);
                values.put("is_update_search", true);
                context.getContentResolver().insert(uri, values);
                break;
            // Deletes every row whose server_id matches; an id with no matching row deletes
            // nothing.
            case 1:
                StringBuilder arg = new StringBuilder();
                arg.append("server_id").append("=?");
                String[] sId = {department.getId()};
                context.getContentResolver().delete(uri, arg.toString(), sId);
                break;
            case 2:
                values = toDepartmentValues(cachedValues, department);
                StringBuilder update = new StringBuilder();
                update.append("server_id").append("=?");
                String[] id = {department.getId()};
                context.getContentResolver().update(uri, values, update.toString(), id);
                break;

            // Any other operation code leaves the table unchanged.
            default:
                break;
        }
    }

    /**
     * Only queues the row; nothing reaches the table until the writer is flushed.
     */
    private void saveDepartment(ContentBatchWriter loader, Department department) {
        ContentValues values = loader.takeScratchValues(true);
        toDepartmentValues(values, department);
        loader.add(values);
    }

    /**
     * Queues into whatever table the writer currently targets, so the caller must point it at
     * memberUri first.
     */
    private void saveMember(ContentBatchWriter load, DepartmentMember departmentMember) {
        ContentValues values = load.takeScratchValues(true);
        values.put("department_id", departmentMember.getDepartment()); //部门ID
        values.put("contact_id", departmentMember.getUserId()); //用户ID
        values.put("career_date", departmentMember.getCareerDate()); //入职日期
        values.put("job", departmentMember.getJob());
        values.put("note", departmentMember.getNote());
        values.put("is_parttime", departmentMember.isPartTime());
        values.put("portrait_path", departmentMember.getAvatar());
        values.put("display_name", departmentMember.getRealName());
        load.add(values);
    }

    /**
     * Incremental path: a null response or an empty department list leaves the result untouched,
     * so no watermark is stored afterwards. Otherwise the department watermark is copied to the
     * result without the -1 check that saveAllDepartments applies.
     */
    private void saveDepartments(AllDepartmentParser.Response response, final ContactFilterResult result) {
        if (response != null && response.getDepartments().size() != 0) {
            int count = response.getDepartments().size();
            DebugLog.logIf(true, "Departments' count : " + count);
            for (Department dep : response.getDepartments()) {
                applyDepartment(null, dep);
            }
            long updateTime = response.getDepartmentWatermark();
            result.setFiltered(true);
            result.setWatermark(updateTime);
        }
    }

    /**
     * Departments are written and flushed first, then members. If the department list is null or
     * empty, the company check is skipped and members are still saved.
     */
    private void saveAllDepartments(AllDepartmentParser.Response response, final ContactFilterResult result) {
        loader.setTarget(BaseApplication.getInstance().getContentResolver(), getDepartmentsUri()); //选择表
        boolean companyFound = false; //判断是否更新了企业信息
        //保存公司信息
        String topId = response.getTop() != null ? response.getTop() : null;
        //保存部门信息
        if (response.getDepartments() != null && response.getDepartments().size() != 0) {
            int count = response.getDepartments().size();
            DebugLog.logIf(true, "Departments' count : " + count);
            for (Department dep : response.getDepartments()) {
                final String depId = dep.getId(); //部门ID
                final String depName = dep.getName(); //部门名
                if (depId != null) {
                    // A matching department stores the company name and id in encrypted storage.
                    // When several departments match, the last one wins.
                    if (depId.equals(topId)) { //企业ID
                        ContactStorage.getInstance().putEncryptedString(PersistentKey.COMPANY_NAME, depName);
                        Log.e("COMPANY_ID", "COMPANY_ID:" + depId);
                        ContactStorage.getInstance().putEncryptedString(PersistentKey.COMPANY_ID, depId);
                        companyFound = true;
                    }
                }
                // Every department is queued, including the company one.
                saveDepartment(loader, dep);
            }
            // Flushing before the company check means the department rows are written even when
            // the result is then marked DATA_ERROR.
            loader.flush();

            // Without a company, the method returns before saving members and before setting any
            // watermark on the result.
            if (!companyFound) {
                result.setState(IResponseCtrl.State.DATA_ERROR);
                return;
            }

            //保存部门更新时间
            long updateTime = response.getDepartmentWatermark();
            // -1 means no watermark. watermark is then left untouched, and handleResponse stores
            // only a non-zero watermark.
            if (updateTime != -1) {
                result.setFiltered(true);
                result.setWatermark(updateTime);
            }
            // withDetails is set by handleResponse only on a permission change, so only that path
            // logs the count.
            if (result.isWithDetails()) {
                TimeLogThread.getInstance().log("Permission Changed, Current departments' count is " + count);
            }
        }

        //保存成员信息
        if (response.getMembers() != null && response.getMembers().size() != 0) {
            // The department rows are already flushed by this point, so the new target applies
            // only to member rows.
            loader.setTarget(BaseApplication.getInstance().getContentResolver(), memberUri);
            DepartmentMember[] members = response.getMembers().toArray(new DepartmentMember[0]);
            if (members.length > 0) {
                for (DepartmentMember member : members) {
                    saveMember(loader, member);
                }
                loader.flush();

                //保存部门成员更新时间
                long updateTime = response.getMembersWatermark();
                if (updateTime != -1) {
                    ContactStorage.getInstance().putLong(PersistentKey.MEMBERS_WATER_LEVEL, updateTime);
                }
            }
        }
    }

    /***
     * @param result
     * @return return true if handled
     */
    private boolean handleError(final AllDepartmentParser.Response response, final ContactFilterResult result) {
        boolean handle = false;
        String errorMsg = null;
        int errorCode = 0;
        if (response == null) {
            handle = true;
        } else {
            errorMsg = response.getErrorMessage();
        }
        if (errorMsg == null) {
            errorMsg = "";
        }
        if (response != null) {
            errorCode = response.getErrorCode();
            // Codes -1001, -1006, -1007 and -1000 also call onErrorCode. Codes -11, -4002 and
            // -4003 also call retry(1).
            switch (errorCode) {
                case 0:
                    handle = false;
                    break;
                case -1001: {
                    handle = true;
                    result.setState(IResponseCtrl.State.TOKEN_EXPIRED);
                    onErrorCode(errorCode);
                }
                break;
                case -1006: {
                    handle = true;
                    result.setState(IResponseCtrl.State.ERASED_TOKEN);
                    onErrorCode(errorCode);
                }
                break;
                case -1007: {
                    handle = true;
                    result.setState(IResponseCtrl.State.TOKEN_LOGOUT);
                    onErrorCode(errorCode);
                }
                break;
                case -1002: {
                    handle = true;
                    result.setState(IResponseCtrl.State.USER_NOT_EXIST);
                }
                break;
                case -1005: {
                    handle = true;
                    result.setState(IResponseCtrl.State.THIRD_PART_ERROR);
                }
                break;
                case -1000: {
                    handle = true;
                    result.setState(IResponseCtrl.State.INVALID_TOKEN);
                    onErrorCode(errorCode);
                }
                break;
                case -1008: {
                    handle = true;
                    result.setState(IResponseCtrl.State.DEVICE_IN_BLACKLIST);
                }
                break;
                case -7: {//未知异常
                    handle = true;
                    result.setState(IResponseCtrl.State.UNKNOWN_THROWABLE);
                }
                break;
                case -5: { //非法参数
                    handle = true;
                    result.setState(IResponseCtrl.State.ILLEGAL_ARGUMENT);
                }
                break;
                case -11: { //数据不存在
                    handle = true;
                    result.setState(IResponseCtrl.State.EMPTY_RESULT_DATA_ACCESS_EXCEPTION);
                    retry(1);
                }
                break;
                case -4001: { //部门不存在
                    handle = true;
                    result.setState(IResponseCtrl.State.DEPARTMENT_NOT_FOUND);
                }
                break;
                case -4002: { //目标用户不可见
                    handle = true;
                    result.setState(IResponseCtrl.State.TARGET_USER_INVISIBLE);
                    retry(1);
                }
                break;
                case -11002: {
                    handle = true;
                    result.setState(IResponseCtrl.State.USER_INVISIBLE_SUBSCRIBE);
                }
                break;
                case -4003: {//目标部门影藏
                    handle = true;
                    result.setState(IResponseCtrl.State.TARGET_DEPARTMENT_INVISIBLE);
                    retry(1);
                }
                break;
                case -8001: {
                    handle = true;
                    result.setState(IResponseCtrl.State.NOTIFICATION_IM_ERROR);
                }
                break;
                case -3001: {
                    handle = true;
                    result.setState(IResponseCtrl.State.CONTACT_NOT_FOUND);
                }
                break;
                case -3002: {
                    handle = true;
                    result.setState(IResponseCtrl.State.USER_ALREADY_EXIST);
                }
                break;
                // Any code not listed, including positive ones, is handled as UNKNOWN_THROWABLE.
                default: {
                    result.setState(IResponseCtrl.State.UNKNOWN_THROWABLE);
                    handle = true;
                }
            }
        }

        // Logging happens only for a non-null response, so the null case stays silent.
        if (handle && response != null) {
            String logInfo = String.format(" \n Request Error: User: %s, URL: %s, \n ErrorCode: %s, ErrorType:%s, \n ErrorMessage: %s \n",
                    userId, url, errorCode, result.getState(), errorMsg);
            Log.e(getClass().getSimpleName(), logInfo);
            TimeLogThread.getInstance().log(logInfo);
        }

        return handle;
    }

    /**
     * 清除所有已存在的数据
     */
    private void clearAllData() {
        // Drops the stored company id and name, asks the provider at the base uri to run its
        // method_clear call, then removes the package watermark and failed-download row count.
        ContactStorage.getInstance().removeKey(PersistentKey.COMPANY_ID);
        ContactStorage.getInstance().removeKey(PersistentKey.COMPANY_NAME);
        BaseApplication.getInstance().getContentResolver().call(Uri.parse(ProviderUris.baseUri), "method_clear", null, null);
        TimeLogThread.getInstance().log("Clean all contacts' data");
        ContactStorage.getInstance().removeKey(PersistentKey.MEMBERS_PACKAGE_WATER_LEVEL);
        ContactStorage.getInstance().removeKey(PersistentKey.FAILED_DOWNLOAD_PACKAGE_ROW_COUNT);
    }

    @Override
    protected Response execute(Request request) throws IOException {
        LogHelper.logDebug(FliedDef.NETWORK, "AllDepartmentsRequest executeRequest");
        return OkHttpManager.getClient().execute(request);
    }


    /**
     * Called from the constructor. Incremental requests load local data before the network.
     * withMembers is sent as the string "false", and the writer starts out targeting the
     * departments table.
     */
    void initRequest() {
        needLocalBeforeNet = incremental;
        url = String.format(ContactRequest.CONTACT_BASE_URL, "/department/tree");
        addStringParam("withMembers", Boolean.FALSE.toString());
        addParam("incremental", incremental); //增量更新
        setWaitingSave(true); //设置成可保存
        loader = new ContentBatchWriter(BaseApplication.getInstance().getContentResolver(), getDepartmentsUri()); //设置更新表
    }

    protected void onPrepare(Context context, ContactFilterResult result) {
    }

    /**
     * The response cookie becomes the result keyword. In incremental mode, the old cookie is the
     * one onBeforeLoad put into the params. A missing old or new cookie, or two that differ,
     * counts as a change. For example, old "a" and new "a" take the per-department path, while a
     * first incremental load with no stored cookie takes the full rewrite.
     */
    protected void handleResponse(AllDepartmentParser.Response response, ContactFilterResult result) {
        boolean permissionChanged = false;
        boolean incremental = this.incremental;
        result.setAscending(incremental);
        String newPermission = null;
        if (response.getViewPermissionCookie() != null) {
            newPermission = response.getViewPermissionCookie();
            result.setKeyword(newPermission);
        }
        if (incremental) {
            TimeLogThread.getInstance().log("-----------------------  Incremental OPT ---------------------- \r\n");
            TimeLogThread.getInstance().log("incremental departments");

            String oldPermission = null;
            if (getParamMap().containsKey("viewPermissionCookie")) {
                oldPermission = getParamMap().get("viewPermissionCookie").toString();
            }
            TimeLogThread.getInstance().log(String.format("Department's permission check : old permission is %s, new permission is %s.", oldPermission, newPermission));
            if (TextUtils.isEmpty(oldPermission) || TextUtils.isEmpty(newPermission) || !oldPermission.equals(newPermission)) {
                permissionChanged = true;
            }
            if (permissionChanged) {
                //如果增量下载时发现权限有变更则要清空所有部门并全部重新下载.
                LogHelper.logDebug(FliedDef.INCREMENT, "Start download  permission changed departments data!");
                // withDetails makes saveAllDepartments log the department count.
                result.setWithDetails(permissionChanged);
                // Everything is cleared before the full rewrite, so stale departments the user can
                // no longer see do not survive.
                clearAllData();
                saveAllDepartments(response, result);
                LogHelper.logDebug(FliedDef.INCREMENT, "Finish download all permission changed departments data!");
            } else {
                LogHelper.logDebug(FliedDef.INCREMENT, "Start download Incremental departments data!");
                saveDepartments(response, result);
                LogHelper.logDebug(FliedDef.INCREMENT, "Finish download all Incremental departments data!");
            }

        } else {
            LogHelper.logDebug(FliedDef.INCREMENT, "Start download All departments data!");
            saveAllDepartments(response, result);
            LogHelper.logDebug(FliedDef.INCREMENT, "Finish download all departments data!");

        }

        if (result.isOk()) {
            // A watermark of 0 is never stored; this is the value left on the result when no
            // watermark was set.
            if (result.getWatermark() != 0) {
                ContactStorage.getInstance().putLong(PersistentKey.DEPARTMENTS_WATER_LEVEL, result.getWatermark());
            }
        }
        // Stored after every response that reaches here, so the next incremental load compares
        // against this response's cookie.
        ContactStorage.getInstance().putEncryptedString(PersistentKey.DEPARTMENTS_VIEW_PERMISSION_COOKIE, result.getKeyword());
    }

    @Override
    protected void onResponse(Response response, ResultBase2 result) {
        parseResponse(response, (ContactFilterResult) result);
    }

    /**
     * Leftover data from an earlier run is reset first. An error response returns before anything
     * is saved, and the finally block closes the HTTP response even if parsing throws.
     */
    protected void parseResponse(Response response, ContactFilterResult result) {
        if (result.hasData()) {
            result.reset();
        }

        try {
            AllDepartmentParser.Response realResponse = AllDepartmentParser.parseAllDepartments(response.body().charStream());
            if (handleError(realResponse, result)) {
                return;
            }
            handleResponse(realResponse, result);
            LogHelper.logDebug(FliedDef.NORMAL, "respons:");
        } finally {
            response.close();
        }
    }

    @Override
    protected boolean loadLocal(Context context, ResultBase2 result) {
        return canSkip(context, (ContactFilterResult) result);
    }

    @Override
    protected void requestNetwork(Context context, ResultBase2 result) {
        onPrepare(context, (ContactFilterResult) result);
    }

    protected boolean canSkip(Context context, ContactFilterResult loader) {
        return false;
    }

    @Override
    protected ResultBase2 createResult() {
        return createFilterResult();
    }

    /**
     * Adds the stored watermark and permission cookie for incremental loads.
     */
    @Override
    public void onBeforeLoad(Context context) {
        if (incremental) {
            // -5 means no watermark is stored yet
            long departWatermark = ContactStorage.getInstance().getLong(PersistentKey.DEPARTMENTS_WATER_LEVEL, -5L);
            // Without a stored watermark, no clientWatermark parameter is sent.
            if (departWatermark != -5L) {
                addParam("clientWatermark", departWatermark);
            }

            String viewPermissionCookie = ContactStorage.getInstance().getEncryptedString(PersistentKey.DEPARTMENTS_VIEW_PERMISSION_COOKIE, null);
            // An empty cookie is not sent. handleResponse then finds no old permission and takes
            // the full-rewrite path.
            if (!TextUtils.isEmpty(viewPermissionCookie)) {
                addStringParam("viewPermissionCookie", viewPermissionCookie);
            }
        }
    }

    protected ContactFilterResult createFilterResult() {
        return new ContactFilterResult();
    }

    /**
     * Protected so that a subclass can point the department writes at another table; initRequest
     * and saveAllDepartments both read it.
     */
    protected Uri getDepartmentsUri() {
        return Uri.parse(ProviderUris.departmentsPath);
    }
}
