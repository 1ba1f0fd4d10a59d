/*
 * Builds the view of one department: its direct subdepartments and its members, where each member
 * can carry contact tags for selected mimetype ids. requestNetwork fills the result from the local
 * content provider. It queries departments whose parent is departmentId, then the member list,
 * then runs one data query per member through loadContactTags. onResponse fills the same result
 * from the server JSON instead, mapping subdepartments and members. When mimetypeIds is set,
 * onResponse keeps only members that have an e-mail or phone of a requested type. The request asks
 * the server to include people of subdepartments.
 */
package cn.norvavio.work.contact.loaders.request;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import cn.norvavio.work.base.contacts.util.ContactUriBuilder;
import cn.norvavio.work.base.util.EscapeUtils;
import cn.norvavio.work.contact.database.beans.BaseContact;
import cn.norvavio.work.contact.database.beans.ContactTag;
import cn.norvavio.work.contact.database.beans.Department2;
import cn.norvavio.work.contact.database.beans.Job;
import cn.norvavio.work.contact.loaders.request.result.DepartmentMembersResult;
import cn.norvavio.work.contact.loaders.request.serverbeans.Department;
import cn.norvavio.work.contact.loaders.request.serverbeans.DepartmentMember;
import cn.norvavio.work.contact.providers.ProviderUris;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

public class DepartmentMembersRequest extends ContactRequest<DepartmentMembersResult> {

  /**
   * Projection for the subdepartment query in requestNetwork; its names must match the column
   * lookups made there.
   */
  String[] departmentColumns = { "server_id", "title", "portrait_path", "is_star", "type" };
  /**
   * Projection for the member query in requestNetwork.
   */
  String[] memberColumns = { "contact_id", "display_name", "portrait_path" };

  private String departmentId;
  /**
   * Mimetype ids whose tags a member should carry; null or empty means no tags are loaded and
   * onResponse applies no member filtering.
   */
  private int[] mimetypeIds;

  public DepartmentMembersRequest(String departmentId, int... mimetypeIds) {
    this.departmentId = departmentId;
    this.mimetypeIds = mimetypeIds;
    // Runs last because initRequest reads departmentId when it adds the request parameter.
    initRequest();
  }

  /**
   * Appends one ContactTag for each matching data row of the contact, using data1 as the tag name
   * and any non-null data2 to data5 as its members.
   */
  private void loadContactTags(Context context, BaseContact contact) {
    String contactId = contact.getContactId();
    if (TextUtils.isEmpty(contactId)) {
      return;
    }

    // There is nothing to select when no mimetype ids were given, so no query runs.
    boolean needLoad = mimetypeIds != null && mimetypeIds.length != 0;
    if (!needLoad) {
      return;
    }

    StringBuilder sb = new StringBuilder();
    sb.append("contact_id").append("=").append(contactId);
    sb.append(" AND ");
    String orderBy = null;
    int len = mimetypeIds.length;
    // Builds the selection. For example, contact 42 with ids {1, 2} gives contact_id=42 AND
    // (mimetype_id=1 OR mimetype_id=2), sorted by mimetype_id ascending. A single id 1 gives
    // contact_id=42 AND mimetype_id=1 with no sort order.
    if (len == 1) {
      sb.append("mimetype_id").append("=").append(mimetypeIds[0]);
    } else {
      orderBy = "mimetype_id ASC";
      sb.append("(");
      for (int i = 0; i < len; i++) {
        sb.append("mimetype_id").append("=").append(mimetypeIds[i]);
        if (i != len - 1) {
          sb.append(" OR ");
        }
      }
      sb.append(")");
    }

    Uri uri = Uri.parse(ProviderUris.contactsDataPath);
    // The projection is null and the selection embeds the values directly rather than passing them
    // as selection arguments.
    Cursor cursor =
        query(context, uri, null, sb.toString(), null,
          orderBy);
    if (cursor != null) {
      try {
        int mimetypeIdIdx = cursor.getColumnIndex("mimetype_id");
        int data1Idx = cursor.getColumnIndex("data1");
        int data2Idx = cursor.getColumnIndex("data2");
        int data3Idx = cursor.getColumnIndex("data3");
        int data4Idx = cursor.getColumnIndex("data4");
        int data5Idx = cursor.getColumnIndex("data5");
        while (cursor.moveToNext()) {
          // Rows are skipped entirely when the cursor has no mimetype_id column.
          if (mimetypeIdIdx != -1) {
            ContactTag tag = new ContactTag();
            int mimetypeId = cursor.getInt(mimetypeIdIdx);
            String data1 = cursor.getString(data1Idx);
            String data2 = cursor.getString(data2Idx);
            String data3 = cursor.getString(data3Idx);
            String data4 = cursor.getString(data4Idx);
            String data5 = cursor.getString(data5Idx);
            tag.setId(mimetypeId);
            tag.setName(data1);
            // Members are set only when at least one of data2 to data5 is non-null, and nulls are
            // dropped; for example, data2=null with data3=x gives members [x].
            if (!(data2 == null && data3 == null && data4 == null && data5 == null)) {
              List<String> members = new ArrayList<String>();
              if (data2 != null) {
                members.add(data2);
              }
              if (data3 != null) {
                members.add(data3);
              }
              if (data4 != null) {
                members.add(data4);
              }
              if (data5 != null) {
                members.add(data5);
              }
              tag.setMembers(members);
            }
            contact.addData(tag);
          }
        }
      } catch (Exception e) {
        // Any failure while reading ends the loop; tags already added stay on the contact.
        e.printStackTrace();
      } finally {
        // Closed in finally so the cursor is released even after an exception.
        cursor.close();
      }
    }
  }

  /**
   * Adds one tag of the given type from the member's phones (1) or e-mails (2) and reports whether
   * anything was added. Any other type, a null array or an empty array adds nothing.
   */
  private boolean addMemberData(BaseContact contact, DepartmentMember member, int type) {
    boolean isAdded = false;
    String[] items = null;
    switch (type) {
      // 1: phone numbers, 2: e-mail addresses
      case 1:
        items = member.getPhones();
        break;
      case 2:
        items = member.getEmails();
        break;
    }
    if (items != null) {
      int len = items.length;
      if (len > 0) {
        ContactTag tag = new ContactTag();
        tag.setId(type);
        // The first item becomes the tag name and the rest become its members; for example, phones
        // {a, b, c} give name a and members [b, c]. A single item leaves members unset.
        tag.setName(items[0]);
        if (len > 1) {
          ArrayList<String> members = new ArrayList<String>(4);
          for (int i = 1; i < len; i++) {
            members.add(items[i]);
          }
          tag.setMembers(members);
        }
        contact.addData(tag);
        isAdded = true;
      }
    }
    return isAdded;
  }

  /**
   * A linear scan of mimetypeIds that returns true at the first match and false when the array is
   * null or empty.
   */
  private boolean containsMimetype(int mimetypeId) {
    boolean contains = false;
    boolean needLoad = mimetypeIds != null && mimetypeIds.length != 0;
    int len = needLoad ? mimetypeIds.length : 0;
    if (needLoad) {
      for (int i = 0; i < len; i++) {
        if (mimetypeId == mimetypeIds[i]) {
          return true;
        }
      }
    }
    return contains;
  }

  private void initRequest() {
    // Targets the department members endpoint under CONTACT_BASE_URL, with the department id as a
    // parameter.
    url = String.format(CONTACT_BASE_URL, "/department/members");
    addStringParam("department", departmentId);
    // 是否包括子部门人员
    addStringParam("includeSubdepartments", Boolean.TRUE.toString());
  }

  @Override
  protected DepartmentMembersResult createResult() {
    return new DepartmentMembersResult();
  }

  @Override
  protected void requestNetwork(Context context, DepartmentMembersResult result) {
    // Clears earlier data so subdepartments and members are not added twice when the same result
    // is reused.
    if(result.hasData()){
      result.reset();
    }
    // Load subdepartments
    String selection =
        "parent_id = ? AND server_id != parent_id";
    String[] selectionArgs = new String[] { String.valueOf(departmentId) };
    Uri uri = Uri.parse(ProviderUris.departmentsPath);
    Cursor cursor = query(context, uri, departmentColumns, selection, selectionArgs, null);
    if (cursor != null) {
      try {
        int serverIdIdx = cursor.getColumnIndex("server_id");
        int titleIdx = cursor.getColumnIndex("title");
        int portraitPathIdx = cursor.getColumnIndex("portrait_path");
        int isStarIdx = cursor.getColumnIndex("is_star");
        int typeIdx = cursor.getColumnIndex("type");

        while (cursor.moveToNext()) {
          Department2 dept = new Department2();
          dept.setContactId(cursor.getString(serverIdIdx));
          dept.setName(cursor.getString(titleIdx));
          dept.setPortrait(cursor.getString(portraitPathIdx));
          // Any non-zero stored type maps to 1 and zero stays 0; is_star counts as starred only
          // when it equals 1.
          dept.setUiContactType(cursor.getInt(typeIdx) == 0 ? 0 : 1);
          dept.setStarred(cursor.getInt(isStarIdx) == 1);
          result.addDepartment(dept);
        }
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        if (cursor != null) {
          cursor.close();
        }
      }
    }

    // Load members
    uri = Uri.parse(ProviderUris.departmentMemberPath);
    // Members come from a URI built from departmentMemberPath and departmentId, ordered by
    // name_type descending and then name_pinyin ascending.
    cursor = query(context, ContactUriBuilder.buildIdUriFromString(uri, departmentId),
        memberColumns, null, null, "name_type DESC, name_pinyin ASC ");
    if (cursor != null) {
      try {
        int contactIdIdx = cursor.getColumnIndex("contact_id");
        int displayNameIdx = cursor.getColumnIndex("display_name");
        int portraitPathIdx = cursor.getColumnIndex("portrait_path");
        while (cursor.moveToNext()) {
          BaseContact contact = new BaseContact();
          contact.setContactId(cursor.getString(contactIdIdx));
          contact.setName(cursor.getString(displayNameIdx));
          contact.setPortrait(cursor.getString(portraitPathIdx));
          // Runs one extra data query per member, and only when mimetypeIds is non-empty.
          loadContactTags(context, contact);
          result.addMember(contact);
        }
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        if (cursor != null) {
          cursor.close();
        }
      }
    }
  }

  @Override
  protected void onResponse(Response response, DepartmentMembersResult result) {
    JsonObject object = parseJson(response, result);
    if (object != null) {
      // Subdepartment mapping also copies the create date into syncTime; names are
      // entity-unescaped only when non-empty.
      if (object.has("subdepartments")) {
        JsonArray element = object.getAsJsonArray("subdepartments");
        Department[] subdepartments =
            getGson().fromJson(element, new TypeToken<Department[]>() {
            }.getType());
        if (subdepartments != null) {
          for (Department department : subdepartments) {
            Department2 subdepartment = new Department2();
            subdepartment.setContactId(department.getId());
            subdepartment.setPortrait(department.getAvatar());
            String departmentName = department.getName();
            if (!TextUtils.isEmpty(departmentName)) {
              departmentName = EscapeUtils.unescapeEntities(departmentName);
              subdepartment.setName(departmentName);
            }
            subdepartment.setPath(department.getParent());
            subdepartment.setUiContactType(department.getType());
            subdepartment.setSyncTime(department.getCreateDate());
            result.addDepartment(subdepartment);
          }
        }
      }

      if (object.has("members")) {
        JsonArray memberElement = object.getAsJsonArray("members");
        if (memberElement != null) {
          DepartmentMember[] members =
              getGson().fromJson(memberElement, new TypeToken<DepartmentMember[]>() {
              }.getType());
          if (members != null) {
            for (DepartmentMember member : members) {
              // Each member becomes a contact with a single job whose department carries only an
              // id; primary is the inverse of the part-time flag.
              Job job = new Job();
              Department2 dept = new Department2();
              dept.setContactId(member.getDepartment());
              job.setDepartment(dept);
              job.setJoinTime(member.getCareerDate());
              job.setTitle(member.getJob());
              job.setCode(member.getNote());
              job.setPrimary(!member.isPartTime());

              BaseContact contact = new BaseContact();
              contact.setContactId(member.getUserId());
              contact.setPortrait(member.getAvatar());
              String displayName = member.getRealName();
              contact.setName(displayName);
              // The career date serves as both the job's join time and the contact's update time.
              contact.setUpdateTime(member.getCareerDate());
              contact.addJob(job);
              // Without requested mimetypes every member is kept. Otherwise a member is kept only
              // if it yields at least one e-mail or phone tag of a requested type.
              if (mimetypeIds == null || mimetypeIds.length == 0) {
                result.addMember(contact);
              } else {
                boolean isAdded = false;
                // 2: e-mail addresses
                if (containsMimetype(2)) {
                  isAdded |= addMemberData(contact, member, 2);
                }
                // 1: phone numbers
                if (containsMimetype(1)) {
                  isAdded |= addMemberData(contact, member, 1);
                }
                if (isAdded) {
                  result.addMember(contact);
                }
              }
            }
            // Sorted once, after all members are added, and only when the members array parsed to
            // non-null.
            result.sortMembers();
          }
        }
      }
    }
  }

  @Override
  protected boolean loadLocal(Context context, DepartmentMembersResult result) {
    // This request writes nothing to local storage.
    return false;
  }
}
