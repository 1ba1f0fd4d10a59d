/*
 * Loads one user's detail from the account service's /user/detail endpoint and mirrors it into the
 * contacts content provider. onResponse parses the JSON into a Contact: user fields, contact
 * informations grouped by type into ContactTags, and each work plus the main work as Jobs with
 * departments. saveContact, reached through loadLocal, writes that Contact as a contact row and
 * data rows, then deletes data rows of types the reply lacks. loadLocalContact, reached through
 * requestNetwork, rebuilds a Contact from the same provider paths. All provider reads and data-row
 * writes key on contactId, and the found flag set by the result callback decides what the
 * network-error handler returns.
 */
package cn.norvavio.work.contact.loaders.request;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;

import cn.norvavio.work.base.contacts.dataloader.IResponseCtrl;
import cn.norvavio.work.base.contacts.dataloader.RequestBase;
import cn.norvavio.work.base.contacts.dataloader.result.ResultBase2;
import cn.norvavio.work.base.contacts.util.ContactUriBuilder;
import cn.norvavio.work.base.util.EscapeUtils;
import cn.norvavio.work.contact.database.beans.ContactTag;
import cn.norvavio.work.contact.database.beans.Contact;
import cn.norvavio.work.contact.database.beans.Department2;
import cn.norvavio.work.contact.database.beans.Job;
import cn.norvavio.work.contact.loaders.request.result.ContactDetailInfoResult;
import cn.norvavio.work.contact.loaders.request.serverbeans.ContactInformation;
import cn.norvavio.work.contact.loaders.request.serverbeans.Department;
import cn.norvavio.work.contact.loaders.request.serverbeans.DepartmentMember;
import cn.norvavio.work.contact.loaders.request.serverbeans.User;
import cn.norvavio.work.contact.providers.ProviderUris;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import okhttp3.Response;

public class UserDetailRequest extends ContactRequest<ContactDetailInfoResult> {

    /**
     * Sent as the userId parameter and used as the key for every provider query and as contact_id
     * of each written data row.
     */
    private String contactId;
    /**
     * Kept for addWorkInfo, which has no Context parameter but falls back to loadDepartmentNames
     * when a work comes without departments.
     */
    private Context context;
    /**
     * Only ever set to true, by responseListener. Nothing here resets it, so one qualifying result
     * keeps it true for the life of this request.
     */
    private boolean found;

    /**
     * The user id is kept in contactId because the provider reads and the data-row writes below key
     * on it, not on the id parsed from the response.
     */
    public UserDetailRequest(String userId, final Context context) {
        this.context = context;
        this.contactId = userId;
        // Built from ACCOUNT_BASE_URL instead of through requestPath (which formats
        // CONTACT_BASE_URL), while getModuleType still reports CONTACT.
        url = String.format(ACCOUNT_BASE_URL, "/user/detail");
        addStringParam("userId", contactId);
        
        setPreviewLocal(true);
        // Both fields are already assigned at this point, because Java runs instance field
        // initializers before the constructor body.
        addResultCallbackWithFlag(responseListener, true);
        addHandlerWithFlag(errorHandler, true);
    }

    /**
     * Empty override, so the base class's prepare is not run for this request.
     */
    @Override
    public void prepare(Context context) {
    }

    private IResponseCtrl.ResultCallback<ContactDetailInfoResult> responseListener = new IResponseCtrl.ResultCallback<ContactDetailInfoResult>() {
        @Override
        public void onResult(ContactDetailInfoResult b) {
            // A result counts only if it is of an extra result type, is ok and carries data. Any
            // other result leaves found as it was.
            if (ResultBase2.ResultType.isExtra(b.getResultType()) && b.isOk() && b.hasData()) {
                found = true;
            }
        }
    };

    private IResponseCtrl.ResponseHandler errorHandler = new IResponseCtrl.ResponseHandler() {
        @Override
        public boolean onNetworkError(RequestBase request) {
            // Starts the shared contact loader on every network error, then returns found. The
            // answer is therefore true only if a qualifying result was already delivered.
            ContactLoaderFactory.getSharedLoader().startLoading();
            return found;
        }

    };

    public boolean isFound() {
        return found;
    }

    @Override
    protected void onResponse(Response response, ContactDetailInfoResult result) {
        // Drops data from an earlier run. If the body doesn't parse to an object, nothing else is
        // set and the result stays empty.
        if (result.hasData()) {
            result.reset();
        }
        JsonObject jo = parseJson(response, result);
        if (jo != null) {
            Contact contact = new Contact();
            if (jo.has("user")) {
                JsonObject jUser = jo.getAsJsonObject("user");
                User user = this.getGson().fromJson(jUser, User.class);
                // A user object that deserializes to null aborts the whole parse, so no contact is
                // set even if the other sections are present.
                if (user == null) {
                    return;
                }
                contact.setContactId(user.getUserId());
                contact.setName(user.getRealName());
                // isMale is checked first; if neither check holds, the sex is unknown.
                contact.setSex(user.isMale() ? Contact.SEX.male : (user.isFemale() ? Contact.SEX.female : Contact.SEX.unknown));
                contact.setJobNumber(user.getEmployeeId());
                contact.setPortrait(user.getAvatar());
                contact.setBirthday(user.getBirthday());
                contact.setNickname(user.getNickname());
                contact.setRemark(user.getStatusMessage());
                contact.setDescription(user.getDescription());
            }
            if (jo.has("contactInformations")) {
                List<ContactTag> infos = contact.getDatas();
                JsonArray jContactInfo = null;
                try {
                    // getAsJsonArray throws when the value is not an array. The exception is
                    // logged, the array stays null and the section is skipped.
                    jContactInfo = jo.getAsJsonArray("contactInformations");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (jContactInfo != null) {
                    ContactInformation[] contactInformations = this.getGson().fromJson(jContactInfo, new TypeToken<ContactInformation[]>() {
                    }.getType());
                    if (contactInformations != null && contactInformations.length > 0) {
                        SparseArray<ContactTag> sparseArray = new SparseArray<ContactTag>();
                        ContactTag tag;
                        // Entries are grouped by type: the first of each type creates the tag with
                        // its number as the name, and later ones are appended to members. For
                        // (1,"a"), (1,"b"), (2,"c"), (1,"d") this gives tag 1 named "a" with
                        // members ["b","d"], and tag 2 named "c" with no member list.
                        for (ContactInformation ci : contactInformations) {
                            int type = ci.getType();
                            tag = sparseArray.get(type);
                            if (tag == null) {
                                tag = new ContactTag();
                                tag.setId(type);
                                tag.setName(ci.getNumber());
                                infos.add(tag);
                                sparseArray.put(type, tag);
                            } else {
                                List<String> members = tag.getMembers();
                                if (members == null) {
                                    members = new ArrayList<String>();
                                    tag.setMembers(members);
                                }
                                members.add(ci.getNumber());
                            }
                        }
                        // The sparse array is only a per-call index by type. The tags were already
                        // added to the list returned by getDatas.
                        sparseArray.clear();
                    }
                }
            }

            // Works are parsed first so that the main-work check below can see their departments
            // among the contact's jobs.
            parseWorks(contact, jo);

            if (jo.has("mainWork")) {
                JsonObject jMainWork = jo.getAsJsonObject("mainWork");
                if (jMainWork != null) {
                    boolean mainDepExist = false;
                    DepartmentMember mainWork = this.getGson().fromJson(jMainWork, DepartmentMember.class);

                    if (mainWork != null) {
                        List<Job> mJobs = contact.getJobs();
                        // Looks for a job already added from works whose department id equals the
                        // main work's department.
                        for (Job job : mJobs) {
                            if (job.getDepartment().getContactId().equals(mainWork.getDepartment())) {
                                mainDepExist = true;
                                break;
                            }
                        }

                        // The main work becomes a job only when no existing job has its
                        // department, using the top-level departments array for names. For
                        // example, with works in d1 and d2, a main work in d2 adds nothing, while
                        // one in d3 adds a third job.
                        if (!mainDepExist) {
                            Department[] depArray = null;
                            if (jo.has("departments")) {
                                JsonArray jDepArray = null;
                                try {
                                    jDepArray = jo.getAsJsonArray("departments");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (jDepArray != null) {
                                    depArray = this.getGson().fromJson(jDepArray, Department[].class);
                                }
                            }
                            addWorkInfo(contact, mainWork, depArray);
                        }
                    }
                }
            }

            // Reached only when the body parsed and no null user aborted the parse. A reply with
            // none of the sections still sets an empty Contact.
            result.setContact(contact);
        }
    }

    @Override
    public boolean shouldCache() {
        return true;
    }

    @Override
    protected ContactDetailInfoResult createResult() {
        return new ContactDetailInfoResult();
    }

    @Override
    protected boolean loadLocal(Context context, ContactDetailInfoResult result) {
        // Writes the parsed contact into the provider. Returns false only when the result has no
        // data, and true on every other path.
        return saveContact(context, result);
    }

    @Override
    protected void requestNetwork(Context context, ContactDetailInfoResult result) {
        // Fills the result from the provider instead of doing any network work itself.
        loadLocalContact(context, result);
    }

    /**
     * contact stays null until some query returns rows, and each reader creates it on its first
     * rows. If nothing is stored for contactId, the result is given a null contact.
     */
    protected void loadLocalContact(Context context, ContactDetailInfoResult result) {
        Contact contact = null;
        contact = readBasicInfo(context, contact);
        contact = readExtraFields(context, contact);
        // Department records must be read before loadDepartmentNames, which walks the jobs this
        // step creates.
        contact = readDepartmentRecords(context, contact);
        loadDepartmentNames(context, contact);
        result.setContact(contact);
    }

    protected boolean saveContact(Context context, ContactDetailInfoResult result) {
        if (!result.hasData()) {
            return false;
        }
        Contact contact = result.getContact();
        Uri contentUri = Uri.parse(ProviderUris.contactsPath);

        // Seven columns are written. Nickname, description and birthday parsed in onResponse are
        // not among them.
        ContentValues values = new ContentValues();
        values.put("job_number", contact.getJobNumber());
        values.put("display_name", contact.getName());
        // Stored as the enum's int value; readBasicInfo maps it back with SEX.fromValue.
        int sex = contact.getSex().getValue();
        values.put("sex", sex);
        values.put("server_id", contact.getContactId());
        values.put("portrait_path", contact.getPortrait());
        values.put("interests", contact.getHobby());
        values.put("signature", contact.getRemark());
        context.getContentResolver().insert(contentUri, values);

        // Rows are inserted under contactId, while the delete further down is keyed by the contact's
        // own id.
        List<ContactTag> infos = result.getContact().getDatas();
        int size = infos.size();
        List<Integer> types = null;
        if (size > 0) {
            types = new LinkedList<Integer>();
            Uri uri = Uri.parse(ProviderUris.contactsDataPath);
            // One ContentValues per tag, so bulkInsert writes all data rows in one call. types
            // collects each tag's id for the delete below.
            ContentValues[] valuesArray = new ContentValues[size];
            ContactTag item = null;
            for (int i = 0; i < size; i++) {
                item = infos.get(i);
                values = new ContentValues();
                values.put("contact_id", this.contactId);
                values.put("mimetype_id", item.getId());
                types.add(item.getId());

                values.put("data1", item.getName());
                // Members map in order onto data2 to data5, so at most four are kept. A tag named
                // "a" with members ["b","d"] becomes data1 "a", data2 "b", data3 "d".
                try {
                    List<String> contacts = item.getMembers();
                    if (contacts != null) {
                        int count = contacts.size();
                        if (count > 0) {
                            if (count >= 1) {
                                values.put("data2", contacts.get(0));
                            }
                            if (count >= 2) {
                                values.put("data3", contacts.get(1));
                            }
                            if (count >= 3) {
                                values.put("data4", contacts.get(2));
                            }
                            if (count >= 4) {
                                values.put("data5", contacts.get(3));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Stored in finally, so even if reading the members throws, the row is still
                    // inserted with the columns already put.
                    valuesArray[i] = values;
                }
            }
            context.getContentResolver().bulkInsert(uri, valuesArray);
        }
        // Every known data type not present in the reply is deleted. With all types [1,2,3] and
        // reply types [1], the clause is "mimetype_id IN (2,3)". If the reply had no tags, types
        // is null and every known type is deleted.
        LinkedList<Integer> allTypes = ContactInformation.getAllDataType();
        if (types != null && types.size() > 0) {
            allTypes.removeAll(types);
        }
        Uri uri = Uri.parse(ProviderUris.contactsDataItemPath);
        uri = ContactUriBuilder.buildIdUriFromString(uri, contact.getContactId());
        StringBuffer sb = new StringBuffer();
        sb.append("mimetype_id").append(" IN ").append("(");
        for (Integer i : allTypes) {
            sb.append(i).append(",");
        }
        // Checked before deleteCharAt, which on an empty list would remove the "(" itself and
        // leave a malformed clause. In that case nothing is deleted.
        if (allTypes.isEmpty()) {
            return true;
        }
        sb.deleteCharAt(sb.length() - 1);
        sb.append(")");
        context.getContentResolver().delete(uri, sb.toString(), null);
        return true;
    }

    /**
     * Reads the contact row for contactId. Returns the given contact, created only if there are
     * rows. A missing column makes getString throw; the exception is caught and the fields read so
     * far are kept.
     */
    private Contact readBasicInfo(Context context, Contact contact) {
        Uri u = Uri.parse(ProviderUris.contactItemPath);
        u = ContactUriBuilder.buildIdUriFromString(u, this.contactId);
        Cursor cursor = query(context, u, null, null, null, null);
        if (cursor != null) {
            try {
                // With no rows, contact is returned as passed in, which is null on the first read
                // in loadLocalContact.
                if (cursor.getCount() != 0) {
                    if (contact == null) {
                        contact = new Contact();
                    }

                    int columnContactId = cursor.getColumnIndex("server_id");
                    int columnName = cursor.getColumnIndex("display_name");
                    int columnJobNumber = cursor.getColumnIndex("job_number");
                    int columnSex = cursor.getColumnIndex("sex");
                    int columnPortrait = cursor.getColumnIndex("portrait_path");
                    int columnInterests = cursor.getColumnIndex("interests");
                    int columnRemark = cursor.getColumnIndex("signature");
                    int columnBirthday = cursor.getColumnIndex("birthday");

                    // Each row overwrites the same contact, so with several rows the last row's
                    // values remain.
                    while (cursor.moveToNext()) {
                        String cId = cursor.getString(columnContactId);
                        String name = cursor.getString(columnName);
                        String jobNumber = cursor.getString(columnJobNumber);
                        Contact.SEX sex = Contact.SEX.fromValue(cursor.getInt(columnSex));
                        String portrait = cursor.getString(columnPortrait);
                        String hobby = cursor.getString(columnInterests);
                        String remark = cursor.getString(columnRemark);
                        long birthday = cursor.getLong(columnBirthday);

                        contact.setContactId(cId);
                        contact.setName(name);
                        contact.setJobNumber(jobNumber);
                        contact.setSex(sex);
                        contact.setPortrait(portrait);
                        contact.setHobby(hobby);
                        contact.setRemark(remark);
                        contact.setBirthday(birthday);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return contact;
    }

    /**
     * Each element of works is read as an object with a "work" member and an optional
     * "departments" array. Each non-null work becomes one Job through addWorkInfo.
     */
    private void parseWorks(Contact contact, JsonObject jo) {
        if (jo.has("works")) {
            JsonArray jWorks = null;
            try {
                jWorks = jo.getAsJsonArray("works");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (jWorks != null) {
                // Deserialized as JsonObject[] so that each element's two members can be read
                // separately.
                JsonObject[] jsonWorks = this.getGson().fromJson(jWorks, new TypeToken<JsonObject[]>() {
                }.getType());

                for (JsonObject job : jsonWorks) {
                    JsonObject jWork = job.getAsJsonObject("work");

                    DepartmentMember work = null;
                    if (job != null) {
                        work = this.getGson().fromJson(jWork, DepartmentMember.class);
                    }

                    // A work without a departments array passes null, which makes addWorkInfo take
                    // department names from the provider instead.
                    JsonArray jDepArray = null;
                    try {
                        jDepArray = job.getAsJsonArray("departments");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Department[] depArray = null;
                    if (jDepArray != null) {
                        depArray = this.getGson().fromJson(jDepArray, new TypeToken<Department[]>() {
                        }.getType());
                    }

                    // Works that deserialize to null are skipped.
                    if (work != null) {
                        addWorkInfo(contact, work, depArray);
                    }
                }
            }
        }
    }

    /**
     * Builds one Job from a membership: title, primary when not part-time, career date, note, and
     * a Department2 keyed by the member's department id. The depArray entry with that id supplies
     * the department's name, type and avatar. Every other entry is added as an extra id-to-name
     * pair. For department d2 with entries d1 "Sales" and d2 "East", the department is named
     * "East" and gets extra d1 to "Sales".
     */
    private void addWorkInfo(Contact contact, DepartmentMember worker, Department[] depArray) {
        if (worker == null) {
            return;
        }
        Job jobObj = new Job();
        String dep = worker.getDepartment();
        Department2 mainDep = new Department2();
        mainDep.setContactId(dep);
        jobObj.setTitle(worker.getJob());
        jobObj.setPrimary(!worker.isPartTime());
        jobObj.setJoinTime(worker.getCareerDate());
        jobObj.setCode(worker.getNote());

        if (depArray != null) {
            for (Department department : depArray) {
                if (department.getId().equals(dep)) {
                    String name = department.getName();
                    // An empty name is not set. Non-empty names pass through
                    // EscapeUtils.unescapeEntities first.
                    if (!TextUtils.isEmpty(name)) {
                        mainDep.setName(EscapeUtils.unescapeEntities(name));
                    }
                    mainDep.setUiContactType(department.getType());
                    mainDep.setPortrait(department.getAvatar());
                } else {
                    String id = department.getId();
                    String name = department.getName();
                    if (!TextUtils.isEmpty(name)) {
                        name = EscapeUtils.unescapeEntities(name);
                    }
                    mainDep.addExtra(id, name);
                }
            }
        } else {
            // Without departments, names come from the provider using the stored context and are
            // applied to the jobs the contact already has. This job is added afterwards, so its
            // own department gets no extras here.
            loadDepartmentNames(context, contact);
        }
        jobObj.setDepartment(mainDep);
        contact.addJob(jobObj);
    }

    /**
     * Reads one ContactTag per data row of contactId. data1 becomes the name and data2 to data5 the
     * members.
     */
    private Contact readExtraFields(Context context, Contact contact) {
        Uri uri = Uri.parse(ProviderUris.contactsDataItemPath);
        uri = ContactUriBuilder.buildIdUriFromString(uri, this.contactId);
        Cursor cursor = query(context, uri, null, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.getCount() != 0) {
                    if (contact == null) {
                        contact = new Contact();
                    }
                    int columnType = cursor.getColumnIndex("mimetype_id");
                    int columnData1 = cursor.getColumnIndex("data1");
                    int columnData2 = cursor.getColumnIndex("data2");
                    int columnData3 = cursor.getColumnIndex("data3");
                    int columnData4 = cursor.getColumnIndex("data4");
                    int columnData5 = cursor.getColumnIndex("data5");

                    while (cursor.moveToNext()) {
                        // Checked on each row; without the column the row adds no tag.
                        if (cursor.getColumnIndex("mimetype_id") != -1) {
                            ContactTag ci = new ContactTag();
                            int type = cursor.getInt(columnType);
                            String data1 = cursor.getString(columnData1);
                            String data2 = cursor.getString(columnData2);
                            String data3 = cursor.getString(columnData3);
                            String data4 = cursor.getString(columnData4);
                            String data5 = cursor.getString(columnData5);

                            ci.setId(type);
                            ci.setName(data1);
                            // Only non-null columns become members, in data2 to data5 order,
                            // matching how saveContact writes them. A row with all four null keeps
                            // members null.
                            if (data2 != null || data3 != null || data4 != null || data5 != null) {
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
                                ci.setMembers(members);
                            }
                            contact.addData(ci);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return contact;
    }

    /**
     * Reads one Job per department membership row of contactId, with the row's department fields
     * attached.
     */
    private Contact readDepartmentRecords(Context context, Contact contact) {
        Uri uri = Uri.parse(ProviderUris.departmentMemberDepartmentsPath);
        uri = ContactUriBuilder.buildIdUriFromString(uri, this.contactId);
        Cursor cursor = query(context, uri, null, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.getCount() != 0) {
                    if (contact == null) {
                        contact = new Contact();
                    }

                    int columnPrjId = cursor.getColumnIndex("server_id");
                    int columnTitle = cursor.getColumnIndex("title");
                    int columnParentId = cursor.getColumnIndex("parent_id");
                    int columnPortrait = cursor.getColumnIndex("portrait_path");
                    int columnIsStar = cursor.getColumnIndex("is_star");
                    int columnStarTime = cursor.getColumnIndex("star_time");
                    int columnType = cursor.getColumnIndex("type");
                    int columnUpdateTime = cursor.getColumnIndex("update_time");
                    int columnCreateTime = cursor.getColumnIndex("create_time");
                    int columnJob = cursor.getColumnIndex("job");
                    int columnNote = cursor.getColumnIndex("note");
                    int columnCareerDate = cursor.getColumnIndex("career_date");

                    // Each row appends a new Job with its own Department2 to the contact, after
                    // any jobs already present.
                    while (cursor.moveToNext()) {
                        Department2 dep = new Department2();
                        dep.setContactId(cursor.getString(columnPrjId));
                        dep.setName(cursor.getString(columnTitle));
                        dep.setPath(cursor.getString(columnParentId));
                        dep.setPortrait(cursor.getString(columnPortrait));
                        // Starred only when is_star is exactly 1.
                        dep.setStarred(cursor.getInt(columnIsStar) == 1);
                        dep.setCreateTime(cursor.getLong(columnStarTime));
                        dep.setUiContactType(cursor.getInt(columnType));
                        dep.setModifyTime(cursor.getLong(columnUpdateTime));
                        dep.setSyncTime(cursor.getLong(columnCreateTime));
                        Job job = new Job();
                        job.setDepartment(dep);
                        job.setTitle(cursor.getString(columnJob));
                        job.setCode(cursor.getString(columnNote));
                        job.setJoinTime(cursor.getLong(columnCareerDate));
                        contact.addJob(job);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return contact;
    }

    /**
     * For each job, queries departmentParentListPath with the job's department id and adds each
     * row's _id and title as an extra on that department. Does nothing for a null contact or an
     * empty job list.
     */
    private void loadDepartmentNames(Context context, Contact contact) {
        if (contact != null) {
            List<Job> jobs = contact.getJobs();
            if (jobs != null && jobs.size() != 0) {
                for (int i = 0; i < jobs.size(); i++) {
                    Job job = jobs.get(i);
                    Department2 department = job.getDepartment();
                    String targetId = department.getContactId();
                    Uri uriTwo = Uri.parse(ProviderUris.departmentParentListPath);
                    Uri u = ContactUriBuilder.buildIdUriFromString(uriTwo, targetId);
                    Cursor departmentCursor = query(context, u, null, null, null, null);
                    if (departmentCursor != null) {
                        try {
                            while (departmentCursor.moveToNext()) {
                                // Column indexes are looked up on every row. A missing column
                                // makes getString throw, which is logged and ends the scan for
                                // this job only, because the try sits inside the job loop.
                                int columnId = departmentCursor.getColumnIndex("_id");
                                int columnName = departmentCursor.getColumnIndex("title");
                                String nameId = departmentCursor.getString(columnId);
                                String name = departmentCursor.getString(columnName);
                                // Skips empty titles and the literal string "null".
                                if (!TextUtils.isEmpty(name) && !"null".equals(name)) {
                                    department.addExtra(nameId, name);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (departmentCursor != null) {
                                departmentCursor.close();
                            }
                        }
                    }
                }
            }
        }
    }
}
