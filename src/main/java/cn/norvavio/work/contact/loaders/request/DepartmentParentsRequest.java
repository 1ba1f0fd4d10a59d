/*
 * Fetches the ancestor chain of one department from the department info endpoint, with withParents
 * set. The ancestors are collected as Department2 entries in a DepartmentParentsResult. Two
 * sources fill the same result type. parseResponse maps the server's "parents" array.
 * requestNetwork reads parent rows from the provider's department-parent list through
 * queryDepartments. Every entry is inserted at the front of the list, so the stored order is the
 * reverse of the order read. loadLocal always reports false through validateResult.
 */
package cn.norvavio.work.contact.loaders.request;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import cn.norvavio.work.base.contacts.dataloader.result.ResultBase2;
import cn.norvavio.work.base.contacts.util.ContactUriBuilder;
import cn.norvavio.work.base.util.EscapeUtils;
import cn.norvavio.work.contact.database.beans.Department2;
import cn.norvavio.work.contact.loaders.request.result.BaseResult;
import cn.norvavio.work.contact.loaders.request.serverbeans.Department;
import cn.norvavio.work.contact.providers.ProviderUris;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

public class DepartmentParentsRequest extends ContactRequest {

    private String departmentId;

    public DepartmentParentsRequest(String departmentId) {
        super();
        this.departmentId = departmentId;
        String uri;
        uri = "/department/info";
        this.url = String.format(CONTACT_BASE_URL, uri);
        addStringParam("department", this.departmentId);
        // withParents is sent as the string "true".
        addStringParam("withParents", Boolean.toString(true));
    }

    protected DepartmentParentsResult createParentsResult() {
        return new DepartmentParentsResult();
    }

    /**
     * Reads every row of the provider's parent list for departmentId and copies the _id and title
     * columns into Department2 entries.
     */
    protected void queryDepartments(Context context, DepartmentParentsResult result) {
        Cursor query = null;
        try {
            try {
                Uri uri = ContactUriBuilder.buildIdUriFromString(Uri.parse(ProviderUris.departmentParentListPath), departmentId);
                query = query(context, uri, null, null, null, null);
                if (query != null) {
                    // getColumnIndex returns -1 for a missing column, and the getString calls
                    // below would then throw. The catch prints the exception and keeps any entries
                    // already added.
                    int idIndex = query.getColumnIndex("_id");
                    int nameIndex = query.getColumnIndex("title");
                    while (query.moveToNext()) {

                        // This local shadows the field: it holds the row's own id, not the
                        // department being queried.
                        String departmentId = query.getString(idIndex);
                        String name = query.getString(nameIndex);

                        Department2 department = new Department2();
                        department.setContactId(departmentId);
                        department.setName(name);

                        result.addDepartment(department);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            // Runs whether or not reading failed part way, so the cursor is released in both
            // cases.
            if (query != null) {
                query.close();
            }
        }
    }

    protected void parseResponse(Response response, DepartmentParentsResult result) {
        JsonObject json = parseJson(response, result);
        if (json != null && json.has("parents")) {
            JsonArray jsa = json.getAsJsonArray("parents");
            Department[] departments = getGson().fromJson(jsa, new TypeToken<Department[]>() {
            }.getType());
            // A null or empty array adds nothing.
            if (departments != null) {
                if (departments.length != 0) {
                    for (Department dp : departments) {
                        Department2 dt = new Department2();
                        dt.setContactId(dp.getId());
                        dt.setUiContactType(dp.getType());
                        String name = dp.getName();
                        // Null or empty names leave the name unset. Non-empty names pass through
                        // EscapeUtils.unescapeEntities first.
                        if (!TextUtils.isEmpty(name)) {
                            name = EscapeUtils.unescapeEntities(name);
                            dt.setName(name);
                        }
                        dt.setPortrait(dp.getAvatar());
                        result.addDepartment(dt);
                    }
                }
            }
        }
    }

    protected boolean validateResult(Context context, DepartmentParentsResult result) {
        return false;
    }

    @Override
    protected void onResponse(Response response, ResultBase2 result) {
        parseResponse(response, ((DepartmentParentsResult) result));
    }

    @Override
    protected boolean loadLocal(Context context, ResultBase2 result) {
        return validateResult(context, ((DepartmentParentsResult) result));
    }

    @Override
    protected void requestNetwork(Context context, ResultBase2 result) {
        // Fills the result from the local provider, not from a server reply.
        queryDepartments(context, ((DepartmentParentsResult) result));
    }

    @Override
    protected ResultBase2 createResult() {
        return createParentsResult();
    }

    public static class DepartmentParentsResult extends BaseResult {

        /**
         * Created lazily by getDepartments, so it stays null until the first addition or read.
         */
        private List<Department2> departments;

        public void addDepartment(Department2 department) {
            if (department != null) {
                // Insertion at index 0 reverses the input order: parents read as [A, B, C] are
                // stored as [C, B, A]. Null entries are dropped.
                getDepartments().add(0, department);
            }
        }

        @Override
        public boolean hasData() {
            return departments != null && departments.size() > 0;
        }

        public DepartmentParentsResult copy() {
            DepartmentParentsResult copy = copyFieldsTo(new DepartmentParentsResult());
            // new ArrayList copies the list itself, but both results share the same Department2
            // objects.
            if (departments != null) {
                copy.departments = new ArrayList<>(departments);
            }
            return copy;
        }

        @Override
        public void clear() {
            // A null or empty list has nothing to clear; the list object itself is kept for reuse.
            if (hasData()) {
                departments.clear();
            }
        }

        public List<Department2> getDepartments() {
            if (departments == null) {
                departments = new ArrayList<Department2>();
            }
            return departments;
        }

        @Override
        public ResultBase2 duplicate() {
            return copy();
        }
    }
}
