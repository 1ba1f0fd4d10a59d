/*
 * Turns a JSON response holding a departments array into Department2 objects in a
 * DepartmentsResult, then writes them as rows to the departments content provider. onResponse
 * clears any earlier data, parses the body and fills the result. loadLocal reads that same list
 * back out of the result and maps each entry to provider columns. Subclasses choose the result
 * type and can change the write target through getDepartmentsUri or add columns through
 * addExtraValues.
 */
package cn.norvavio.work.contact.loaders.request;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import cn.norvavio.work.base.contacts.dataloader.ContentBatchWriter;
import cn.norvavio.work.base.util.EscapeUtils;
import cn.norvavio.work.base.util.log.FliedDef;
import cn.norvavio.work.base.util.log.LogHelper;
import cn.norvavio.work.contact.database.beans.Department2;
import cn.norvavio.work.contact.loaders.request.result.DepartmentsResult;
import cn.norvavio.work.contact.loaders.request.serverbeans.Department;
import cn.norvavio.work.contact.providers.ProviderUris;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import okhttp3.Response;

/**
 * 部门列表基类，用以抽象Department表字段
 */
public abstract class DepartmentListRequest<D extends DepartmentsResult> extends ContactRequest<D> {

  @Override
  protected void onResponse(Response response, D result) {
    // Clears leftovers so that a reused result holds only this response's departments.
    if (result.hasData()) {
      result.reset();
    }

    JsonObject object = parseJson(response, result);
    if (object != null) {
      parseDepartments(object, result);
    }
  }

  protected void parseDepartments(JsonObject object, D result) {
    if (object.has("departments")) {
      JsonArray array = object.getAsJsonArray("departments");
      Department[] departments =
          getGson().fromJson(array, new TypeToken<Department[]>() {
          }.getType());
      // A missing key, a null array or an empty array leaves the result empty, so loadLocal later
      // writes nothing.
      if (departments != null && departments.length != 0) {
        for (Department department : departments) {
          Department2 dept = new Department2();
          dept.setContactId(department.getId());
          dept.setPortrait(department.getAvatar());
          String departmentName = department.getName();
          // Names are entity-unescaped only when non-empty; an empty or null name leaves the
          // Department2 name unset.
          if (!TextUtils.isEmpty(departmentName)) {
            departmentName = EscapeUtils.unescapeEntities(departmentName);
            dept.setName(departmentName);
          }
          dept.setPath(department.getParent());
          dept.setUiContactType(department.getType());
          result.addDepartment(dept);
        }
      }
    }
  }

  @Override
  protected boolean loadLocal(Context context, D result) {
    boolean isLoaded = false;
    // Returns false without touching the provider when the result has no departments.
    if (result.hasData()) {
      // Generate content values
      List<Department2> departments = result.getDepartments();
      Uri uri = getDepartmentsUri();
      int len = departments.size();
      ContentBatchWriter writer = new ContentBatchWriter(context.getContentResolver(), uri);
      for (int i = 0; i < len; i++) {
        Department2 dept = departments.get(i);
        ContentValues values = writer.takeScratchValues(true);
        String deptName = dept.getName();
        deptName = EscapeUtils.unescapeEntities(deptName);
        LogHelper.logDebug(FliedDef.NORMAL, "DepartmentsRequest :before:" + dept.getName()
            + "|after:" + deptName);
        values.put("title", deptName);
        values.put("server_id", dept.getContactId());
        values.put("parent_id", dept.getPath());
        values.put("portrait_path", dept.getPortrait());
        values.put("type", dept.getUIContactType());
        // The hook runs after the standard columns are put, so a subclass can add columns or
        // overwrite any of them for the same row.
        addExtraValues(values, dept);
        writer.add(values);
      }
      // Called once, after every row has been handed to the writer.
      writer.flush();
      isLoaded = true;
    }
    return isLoaded;
  }

  protected Uri getDepartmentsUri() {
    return Uri.parse(ProviderUris.departmentsPath);
  }

  /**
   * Empty by default; override it to put extra columns into each row.
   */
  protected void addExtraValues(ContentValues values, Department2 dept) {
  }

  @Override
  protected void requestNetwork(Context context, D result) {
  }
}
