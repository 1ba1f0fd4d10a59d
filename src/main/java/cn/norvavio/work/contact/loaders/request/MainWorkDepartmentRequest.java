/*
 * Fetches the signed-in user's main work department and keeps its id in encrypted ContactStorage
 * under MAIN_WORK_DEPARTMENT_ID. prepare reads the currently stored id into mainWorkDepartmentId.
 * parseResponse compares that id with the department in the server's "departmentMember" object to
 * set departmentChanged. loadLocal then persists the new id through persistMainWorkDepartment.
 * requestNetwork only calls the empty prepareResult.
 */
package cn.norvavio.work.contact.loaders.request;

import android.content.Context;

import cn.norvavio.work.base.contacts.dataloader.result.ResultBase2;
import cn.norvavio.work.base.contacts.session.SessionHolder;
import cn.norvavio.work.contact.common.ContactStorage;
import cn.norvavio.work.contact.common.PersistentKey;
import cn.norvavio.work.contact.loaders.request.result.BaseResult;
import cn.norvavio.work.contact.loaders.request.serverbeans.DepartmentMember;

import com.google.gson.JsonObject;

import okhttp3.Response;

public class MainWorkDepartmentRequest extends ContactRequest {

    /**
     * Snapshot of the stored id taken in prepare. It is null before prepare runs or when nothing
     * is stored, so the comparison in parseResponse depends on prepare having run first.
     */
    private String mainWorkDepartmentId;

    public MainWorkDepartmentRequest() {
        super();
        String uri = "/department/mainwork";
        this.url = String.format(CONTACT_BASE_URL, uri);
        addStringParam("userId", SessionHolder.getUserId());
        // Marks this request as waiting to save; the constructor sets it for every instance.
        setWaitingSave(true);
    }

    protected MainWorkDepartmentResult createMainWorkResult() {
        return new MainWorkDepartmentResult();
    }

    protected void prepareResult(Context context, MainWorkDepartmentResult result) {

    }

    protected void parseResponse(Response response, MainWorkDepartmentResult result) {
        JsonObject json = parseJson(response, result);
        // Without the "departmentMember" key, member stays null and departmentChanged stays false.
        if (json != null && json.has("departmentMember")) {
            JsonObject jso = json.getAsJsonObject("departmentMember");
            DepartmentMember member = getGson().fromJson(jso, DepartmentMember.class);
            result.setMember(member);
            // Example: stored "d1" with server "d2" sets true, and stored "d1" with server "d1"
            // sets false. No stored id sets true for any server value.
            result.departmentChanged = mainWorkDepartmentId == null || !mainWorkDepartmentId.equals(member.getDepartment());
        }
    }

    @Override
    protected void onResponse(Response response, ResultBase2 result) {
        parseResponse(response, ((MainWorkDepartmentResult) result));
    }

    @Override
    protected boolean loadLocal(Context context, ResultBase2 result) {
        return persistMainWorkDepartment(context, ((MainWorkDepartmentResult) result));
    }

    @Override
    protected void requestNetwork(Context context, ResultBase2 result) {
        prepareResult(context, ((MainWorkDepartmentResult) result));
    }

    @Override
    public boolean shouldCache() {
        return true;
    }

    protected boolean persistMainWorkDepartment(Context context, MainWorkDepartmentResult result) {
        boolean persisted = false;
        // Returns true whenever the result has data, even when no write happens. For example, an
        // unchanged department returns true without touching storage. Without data it returns
        // false.
        if (result.hasData()) {
            // the stored id is only rewritten when the server reports a different department
            if (result.departmentChanged) {
                DepartmentMember currentMember = result.member;
                ContactStorage instance = ContactStorage.getInstance();
                instance.putEncryptedString(PersistentKey.MAIN_WORK_DEPARTMENT_ID, currentMember.getDepartment());
            }
            persisted = true;
        }
        return persisted;
    }

    @Override
    public void prepare(Context context) {
        super.prepare(context);
        ContactStorage instance = ContactStorage.getInstance();
        mainWorkDepartmentId = instance.getEncryptedString(PersistentKey.MAIN_WORK_DEPARTMENT_ID, null);
    }

    @Override
    protected ResultBase2 createResult() {
        return createMainWorkResult();
    }

    public static class MainWorkDepartmentResult extends BaseResult {

        private DepartmentMember member;
        /**
         * Set only by parseResponse; it decides whether persistMainWorkDepartment writes the id.
         */
        private boolean departmentChanged;

        public void setMember(DepartmentMember member) {
            this.member = member;
        }

        @Override
        public boolean hasData() {
            // True when a member was parsed or the department was flagged as changed.
            return member != null || departmentChanged;
        }

        public MainWorkDepartmentResult copy() {
            // The copy shares the same DepartmentMember reference.
            MainWorkDepartmentResult copy = copyFieldsTo(new MainWorkDepartmentResult());
            copy.member = member;
            copy.departmentChanged = departmentChanged;
            return copy;
        }

        @Override
        protected void clear() {
            // Both member and departmentChanged are reset, so hasData() returns false afterwards.
            member = null;
            departmentChanged = false;
        }

        @Override
        public ResultBase2 duplicate() {
            return copy();
        }
    }
}
