/*
 * Serves contacts, departments, department memberships, per-contact data rows, recent contacts and
 * recent groups from a SQLCipher database through the ContentProvider insert, query, update,
 * delete and call entry points. Each entry point matches the URI against the patterns that
 * onCreate registers, then calls a helper for one table; when no selection is given, that helper
 * takes a row id from the URI. Inserts are upserts keyed on server_id. Inserting a membership or a
 * recent contact also creates or refreshes the related contacts row, and inserting a recent group
 * writes a team row. Text search runs against a separate search database, attached under the alias
 * search, when that database exists; otherwise it falls back to LIKE queries, and the search
 * results gain per-character match columns. A background SearchIndexThread rebuilds or extends
 * that index on request and reports success back through searchIndexReady.
 */
package cn.norvavio.work.contact.providers;

import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import cn.norvavio.work.base.TimeLogThread;
import cn.norvavio.work.base.contacts.util.ContactUriBuilder;
import cn.norvavio.work.base.contacts.uris.ContactsCleanEvent;
import cn.norvavio.work.base.util.ObjectPools;
import cn.norvavio.work.base.util.log.FliedDef;
import cn.norvavio.work.base.util.log.LogHelper;
import cn.norvavio.work.contact.database.ContactsDBHelper;
import cn.norvavio.work.contact.database.PinyinIndexBuilder;
import cn.norvavio.work.contact.database.SearchDBHelper;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Pattern;

import net.sqlcipher.Cursor;
import net.sqlcipher.MatrixCursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;
import net.sqlcipher.database.SQLiteQueryBuilder;

public class ContactsProvider extends BaseContentProvider {

    private static final String TAG = "ContactsProvider";

    // Contacts Data Search Define
    private static final int SEARCH = 103;

    /**
     * Match codes returned by uriMatcher and used as switch labels, so they must stay distinct;
     * the hundreds digit groups them by table: 1xx contacts, 2xx contacts_data, 3xx departments,
     * 4xx department_member, 5xx the recent lists.
     */
    private static final int CONTACTS = 100;
    private static final int CONTACT_ID = 101;

    private static final int DEPARTMENTS = 300;
    private static final int DEPARTMENT_ID = 301;
    private static final int DEPARTMENT_DETAIL = 302;
    private static final int DEPARTMENT_PARENT_LIST = 303;
    private static final int DEPARTMENT_FILTER_LIST = 304;
    private static final int ALL_MEMBER_LIST = 305;
    private static final int ALL_MEMBER_COUNT = 306;

    private static final int DEPARTMENT_MEMBER = 400;
    private static final int INNER_DEPARTMENT_MEMBER = 401;
    private static final int DEPARTMENT_JOIN_INNER_DEPARTMENT_MEMBER = 403;

    private static final int CONTACTS_DATA = 200;
    private static final int CONTACTS_DATA_ID = 201;
    private static final int CONTACTS_DATA_ITEM = 202;

    private static final int LAST_CONTACTS = 500;
    private static final int LAST_CONTACT_ID = 501;
    private static final int LAST_GROUPS = 502;

    /**
     * Columns read back when checking whether a row with a given server_id already exists in
     * contacts, last_contacts or last_groups.
     */
    private static final String[] idProjection = { "_id",
                                                   "server_id" };
    /**
     * Column map for the last_contacts LEFT JOIN contacts query; server_id carries the
     * last_contacts prefix because both joined tables have that column, while name, portrait and
     * department columns come from the contacts side.
     */
    private static final ProjectionMap lastContactsProjectionMap =
            ProjectionMap
                    .builder()
                    .addColumn("last_contacts.server_id")
                    .addColumn("contacts_times")
                    .addColumn("last_contact_time")
                    .addColumn("is_sync_server")
                    .addColumn("contacts_type")
                    .addColumn("display_name")
                    .addColumn("portrait_path")
                    .addColumn("portrait_path_hd")
                    .addColumn("department_id")
                    .addColumn("department_title").build();

    /**
     * Column map for queryLastGroups, which reads last_groups alone.
     */
    private static final ProjectionMap lastGroupsProjectionMap = ProjectionMap
            .builder().addColumn("last_groups.server_id")
            .addColumn("contacts_times")
            .addColumn("last_contact_time")
            .addColumn("is_sync_server")
            .addColumn("contacts_type").build();

    private static final ProjectionMap contactsProjectionMap =
            ProjectionMap.builder()
                    .addColumn("contacts.server_id")
                    .addColumn("job_number")
                    .addColumn("display_name")
                    .addColumn("nickname")
                    .addColumn("sex")
                    .addColumn("portrait_path")
                    .addColumn("portrait_path_hd")
                    .addColumn("careerDate")
                    .addColumn("birthday")
                    .addColumn("signature")
                    .addColumn("interests")
                    .addColumn("contacts.department_id")
                    .addColumn("contacts.department_title").build();
    private static final ProjectionMap departmentMemberProjectionMap =
            ProjectionMap.builder()
                    .addColumn("department_member.contact_id")
                    .addColumn("department_member.department_id")
                    .addColumn("job")
                    .addColumn("note")
                    .addColumn("career_date").build();
    private static final ProjectionMap contactsDataProjectionMap =
            ProjectionMap.builder()
                    .addColumn("contacts_data.contact_id")
                    .addColumn("mimetype_id")
                    .addColumn("data1")
                    .addColumn("data2")
                    .addColumn("data3")
                    .addColumn("data4")
                    .addColumn("data5").build();

    private static final ProjectionMap departmentsProjectionMap =
            ProjectionMap.builder().addColumn("departments.server_id")
                    .addColumn("departments.title")
                    .addColumn("parent_id")
                    .addColumn("portrait_path")
                    .addColumn("is_star")
                    .addColumn("star_time")
                    .addColumn("type")
                    .addColumn("is_sync_server")
                    .addColumn("update_time")
                    .addColumn("create_time").build();
    /**
     * Union of the department_member and departments column maps, used by
     * queryDepartmentMemberJoin where the two tables are joined.
     */
    private static final ProjectionMap departmentMemberJoinProjectionMap =
            ProjectionMap.builder().addAll(departmentMemberProjectionMap)
                    .addAll(departmentsProjectionMap).build();

    /**
     * Shared by every instance of the provider; registerUris fills it from onCreate, and query,
     * insert, update and delete read it to pick a handler.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(
            UriMatcher.NO_MATCH);
    /**
     * The authority is derived from the application package, e.g. package a.b gives
     * a.b.contactsProvider, so the registered patterns only match URIs built with that same
     * package name.
     */
    public static String getAuthority(Context context) {
        return context.getPackageName() + ".contactsProvider";
    }



    /**
     * Start value for the parent walk in queryDepartmentPath; it only has to differ from
     * departmentRoot so that the loop runs at least once.
     */
    private static final String departmentUnknown = "unknown";
    /**
     * parent_id value at which queryDepartmentPath stops climbing.
     */
    private static final String departmentRoot = "root";
    /**
     * Column layout of the cursor built by queryDepartmentDetail; the last column is filled with 0
     * or 1 for sub-department rows and with 6 for member rows.
     */
    public static final String[] detailColumns =
            new String[]{"_id",
                    "title",
                    "portrait_path", "is_star",
                    "department_detail_type"};

    /**
     * Context captured in onCreate and used later by attachSearchDatabase to locate the search
     * database file.
     */
    private Context context8;
    /**
     * Chooses between the full-text index path and the LIKE fallback in both search entry points.
     * initDatabaseHelper rewrites it, the rebuild listener sets it on success, and method_clear
     * clears it.
     */
    private boolean searchIndexReady;
    /**
     * One-entry cache holding the last department id and title that getDepartmentTitle found, so
     * asking again for the same department needs no query.
     */
    private Pair<String, String> cachedDepartment;
    /**
     * Background worker that rebuilds the search index and adds single entries; it is created and
     * started in onCreate, which every search and index request relies on having run.
     */
    private SearchIndexThread searchIndexThread;

    /**
     * Supplies fresh ContentValues objects to valuesPool.
     */
    private ObjectPools.PoolFactory<ContentValues> valuesFactory =
            new ObjectPools.PoolFactory<ContentValues>() {
                @Override
                public ContentValues create() {
                    return new ContentValues();
                }
            };

    /**
     * Scratch ContentValues reused for the secondary writes that seed contacts rows, team rows and
     * contact department updates. Callers clear each acquired object before use, because a
     * released object can still hold earlier keys, and release it when done.
     */
    private ObjectPools.SimplePool<ContentValues> valuesPool = ObjectPools
            .create(valuesFactory, 5);

    /**
     * Number of searches currently using the attached search database. attachSearchDatabase issues
     * ATTACH only when the count is 0, and detachSearchDatabase issues DETACH only when it falls
     * back to 0, so overlapping searches share one attachment.
     */
    private int attachCount = 0;
    /**
     * Guards attachCount and the ATTACH and DETACH statements, so two threads cannot both see a
     * count of 0 and attach twice.
     */
    private Lock attachLock = new ReentrantLock();

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (method.equals("method_filter") && extras != null) {
            Serializable obj = extras.getSerializable("SearchData");
            // Only a SearchData instance is processed; a missing value or any other type leaves
            // extras untouched, and extras is returned as given.
            if (obj != null
                    && (obj instanceof cn.norvavio.work.contact.providers.SearchData)) {
                SearchData searchData = (SearchData) obj;
                String allContactSelection = searchData.getContactSelection();
                Cursor cursor;
                // When data rows are requested, the contact search joins contacts_data, so the
                // mimetype filter is appended here. E.g. the selection display_name<>'' with data
                // type 2 becomes display_name<>'' AND contacts_data.mimetype_id=2, and a null
                // selection becomes contacts_data.mimetype_id=2.
                if (searchData.isHasData()) {
                    if (allContactSelection != null)
                        allContactSelection =
                                allContactSelection
                                        + " AND contacts_data.mimetype_id="
                                        + searchData.getDataType();
                    else
                        allContactSelection =
                                "contacts_data.mimetype_id="
                                        + searchData.getDataType();
                }
                // isHasData is passed in the isAllLatin position, and that flag is what makes both
                // search paths join contacts_data, so the mimetype condition above can resolve.
                cursor =
                        queryFilteredContacts(searchData.getFilter(),
                                searchData.isHasData(),
                                searchData.getContactProjection(),
                                allContactSelection,
                                searchData.getContactSelectionArgs(),
                                searchData.getContactSortOrder());
                // The department search uses the same filter text but its own projection,
                // selection, arguments and order.
                Cursor dc =
                        queryContactsBySearch(
                                searchData.getFilter(),
                                searchData.getDepartmentProjection(),
                                searchData.getDepartmentSelection(),
                                searchData.getDepartmentSelectionArgs(),
                                searchData.getDepartmentSortOrder());

                searchData.setContactCursor(cursor);
                searchData.setDepartmentCursor(dc);
                // Both cursors go back to the caller inside the SearchData object stored in the
                // returned extras; either cursor can be null, e.g. when the filter is empty or is
                // the literal text null.
                extras.putSerializable("SearchData", searchData);
            }
        } else if (method.equals("method_clear")) {
            // The contacts tables are cleared before the search indexes, listeners are then
            // notified through TimeLogThread, and searchIndexReady is reset so that searches use
            // LIKE queries until initDatabaseHelper or a rebuild sets it again.
            getDatabaseHelper2().clearAllTables();
            initDatabaseHelper().clearIndexes();
            TimeLogThread.getInstance().log("Inner clean DB data!!!");
            TimeLogThread.getInstance().dispatchMessage(ContactsCleanEvent.create());
            searchIndexReady = false;
            // method_clear returns null rather than the incoming extras.
            extras = null;
        } else {
            extras = super.call(method, arg, extras);
        }
        return extras;
    }

    /**
     * Handles an insert on the SEARCH URI. initDatabaseHelper first hands the search helper to
     * searchIndexThread, then a full rebuild is queued against the readable contacts database. The
     * rebuild runs on the worker thread, and its listener sets searchIndexReady on success. The
     * method always returns null, so that insert reports no URI.
     */
    private Uri rebuildSearchIndex() {
        initDatabaseHelper();
        SQLiteDatabase sdb =
                getDatabaseHelper2().getReadableDatabase(getDatabaseKey());
        searchIndexThread.requestRebuild(sdb, true);
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = super.delete(uri, selection, selectionArgs);
        return count;
    }

    @Override
    protected int deleteInTransaction(Uri uri, String selection,
            String[] selectionArgs) {
        switch (uriMatcher.match(uri)) {
        case CONTACTS:
        case CONTACT_ID:
            deleteContact(uri, selection, selectionArgs);
            break;
        case CONTACTS_DATA_ID:
            deleteContactData(uri, selection, selectionArgs);
            break;
        case DEPARTMENT_ID:
        case DEPARTMENTS:
            deleteDepartment(uri, selection, selectionArgs);
            break;
        case INNER_DEPARTMENT_MEMBER:
        case DEPARTMENT_MEMBER:
            deleteDepartmentMember(uri, selection, selectionArgs);
            break;
        }
        return 0;
    }

    /**
     * Deletes from department_member only when a selection is given; a null selection is logged,
     * deletes nothing and yields 0, so a bare URI cannot empty the table.
     */
    private int deleteDepartmentMember(Uri uri, String selection,
            String[] selectionArgs) {
        int count = 0;
        if (selection == null) {
            Log.w(TAG, "delete contact failure,missing selection!");
        } else {
            SQLiteDatabase db =
                    getDatabaseHelper2().getWritableDatabase(getDatabaseKey());
            count =
                    db.delete("department_member", selection,
                            selectionArgs);
        }
        return count;
    }

    /**
     * With no selection, the department's server_id is taken from the URI, e.g. an id of d7
     * becomes server_id=? with [d7]; if the URI carries no id either, nothing is deleted and 0 is
     * returned. An explicit selection is used as given, and the URI id is then ignored.
     */
    private int deleteDepartment(Uri uri, String selection,
            String[] selectionArgs) {
        int count = 0;
        if (selection == null) {
            String departmentId = ContactUriBuilder.parseId(uri);
            if (TextUtils.isEmpty(departmentId)) {
                Log.w(TAG, "delete contact failure,missing selection!");
                return count;
            }
            selection = "server_id=?";
            selectionArgs = new String[]{departmentId};
        }
        SQLiteDatabase db =
                getDatabaseHelper2().getWritableDatabase(getDatabaseKey());
        count = db.delete("departments", selection, selectionArgs);
        return count;
    }

    /**
     * Always narrows the delete to the contact id parsed from the URI, by appending contact_id=?
     * to any caller selection.
     */
    private int deleteContactData(Uri uri, String selection,
            String[] selectionArgs) {
        String contactId = ContactUriBuilder.parseId(uri);
        // An empty id is only logged; the method continues with it as the bound contact_id value.
        if (TextUtils.isEmpty(contactId))
            Log.w(TAG, "delete contact's data failure, missing user Id!");
        String[] iId = new String[]{contactId};
        // The caller's selection is put in parentheses so an OR inside it stays grouped under the
        // contact filter. E.g. selection mimetype_id=? with args [5] and id u1 gives
        // (mimetype_id=?) AND contact_id=? with args [5, u1].
        if (selection != null) {
            StringBuffer stringBuffer = new StringBuffer("(");
            stringBuffer.append(selection).append(")").append(" AND ")
                    .append("contact_id=?");
            selection = stringBuffer.toString();
            // The id argument goes last because its placeholder comes last in the combined clause;
            // with no caller args, the id array is used alone.
            if (selectionArgs != null) {
                int length = selectionArgs.length;
                int idLength = iId.length;
                String[] newSelectionArgs = new String[length + idLength];
                System.arraycopy(selectionArgs, 0, newSelectionArgs, 0, length);
                System.arraycopy(iId, 0, newSelectionArgs, length, idLength);
                selectionArgs = newSelectionArgs;
            }else {
                selectionArgs = iId;
            }

        } else {
            selection = "contact_id=?";
            selectionArgs = iId;
        }
        SQLiteDatabase db = getDatabaseHelper2().getWritableDatabase(getDatabaseKey());
        return db.delete("contacts_data", selection, selectionArgs);
    }

    /**
     * Uses the same id fallback as deleteDepartment, but against the contacts table.
     */
    private int deleteContact(Uri uri, String selection,
            String[] selectionArgs) {
        int count =0;
        if (selection == null) {
            String contactId = ContactUriBuilder.parseId(uri);
            if (TextUtils.isEmpty(contactId)) {
                Log.w(TAG, "delete contact failure,missing selection!");
                return count;
            }
            selection = "server_id=?";
            selectionArgs = new String[] { contactId };
        }
        SQLiteDatabase db = getDatabaseHelper2().getWritableDatabase(getDatabaseKey());
        count = db.delete("contacts", selection, selectionArgs);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is declared for any URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return super.insert(uri, values);
    }

    @Override
    protected Uri insertInTransaction(Uri uri, ContentValues values) {
        final int match = uriMatcher.match(uri);
        Uri returnValue = null;
        switch (match) {
        case CONTACT_ID:
        case CONTACTS:
            returnValue = insertContact(uri, values);
            break;
        case CONTACTS_DATA:
            returnValue = insertContactsData(uri, values);
            break;
        case DEPARTMENTS:
        case DEPARTMENT_ID:
            returnValue = insertDepartment(uri, values);
            break;
        case INNER_DEPARTMENT_MEMBER:
        case DEPARTMENT_MEMBER:
            returnValue = insertDepartmentMember(uri, values);
            break;
        case LAST_CONTACT_ID:
        case LAST_CONTACTS:
            returnValue = insertLastContact(uri, values);
            break;
        case LAST_GROUPS:
            returnValue = insertLastGroup(uri, values);
            break;
        case SEARCH:
            returnValue = rebuildSearchIndex();
            break;
        }
        return returnValue;
    }

    /**
     * Upserts a contact keyed on server_id, taken from the URI or else from the values. A server
     * id and a non-empty display_name are both required; otherwise null is returned and nothing is
     * written. New rows get pinyin columns that PinyinIndexBuilder derives from display_name, and
     * also a search index entry when is_update_search is true. Updates write the values as given
     * and do not regenerate the pinyin.
     */
    private Uri insertContact(Uri uri, ContentValues values) {
        Uri insertUri = null;
        String serverId = ContactUriBuilder.parseId(uri);
        if (TextUtils.isEmpty(serverId))
            serverId = values.getAsString("server_id");
        if (TextUtils.isEmpty(serverId)) {
            Log.d(TAG, "ServerID is null on insert contact!");
            return null;
        }
        String displayName =
                values.getAsString("display_name");
        if (TextUtils.isEmpty(displayName)) {
            Log.d(TAG, "Display is null on insert contact where serverId="
                    + serverId);
            return null;
        }
        SQLiteDatabase db =
                getDatabaseHelper2().getWritableDatabase(getDatabaseKey());
        String[] args = new String[] { serverId };
        Boolean isUpdate =
                values.getAsBoolean("is_update_search");
        // The flag is read and then removed, so the update or insert below does not send it to
        // contacts as a column.
        values.remove("is_update_search");
        Cursor cursor =
                db.query("contacts", idProjection,
                        "server_id=?", args, null, null,
                        null);
        int localId = -1;
        try {
            // An existing row for the server_id means an update; no row means an insert.
            if (cursor.moveToFirst()) {
                db.update("contacts", values, "server_id=?",
                        args);
                localId = cursor.getInt(cursor.getColumnIndex("_id"));
            } else {
                db.insert(
                        "contacts", null,
                        PinyinIndexBuilder.fillPinyinValues(values, "display_name", true));
                // Only new contacts are queued for indexing; a false or missing flag skips it.
                if (isUpdate != null && isUpdate) {
                    updateSearchIndex(serverId,
                            values.getAsString("display_name"));
                }
            }
        } catch (Exception ex) {
            // Database failures are logged and swallowed, so the caller still gets a URI even when
            // nothing was written.
            Log.e(TAG, ex.getMessage(), ex);
        } finally {
            cursor.close();
        }
        // With a null URI, as in the internal calls from insertLastContact and
        // insertDepartmentMember, the id URI is built on ProviderUris.contactsPath instead.
        Uri urlWithoutId = uri;
        if (urlWithoutId == null)
            urlWithoutId = Uri.parse(ProviderUris.contactsPath);
        insertUri = ContactUriBuilder.buildIdUriFromString(urlWithoutId, serverId);

        return insertUri;
    }

    /**
     * Replaces all rows for a contact_id and mimetype_id pair with the new values: existing rows
     * for the pair are deleted before the insert. contact_id, mimetype_id and data1 must all be
     * present; otherwise null is returned and nothing changes.
     */
    private Uri insertContactsData(Uri uri, ContentValues values) {
        SQLiteDatabase db = getDatabaseHelper2().getWritableDatabase(getDatabaseKey());
        String contactId = values.getAsString("contact_id");
        String mimetypeId = values.getAsString("mimetype_id");
        String data1 = values.getAsString("data1");
        if (contactId == null || mimetypeId == null || data1 == null) {
            return null;
        }
        Uri dataUri = null;
        Cursor c = null;
        String sql =
                "select _id from contacts_data where "
                        + "contact_id=? and mimetype_id=?";
        String[] selectionArgs = { contactId, mimetypeId };
        try {
            c = db.rawQuery(sql, selectionArgs);
            // The count only decides whether a delete is needed; the insert follows either way.
            if (c.getCount() != 0) {
                db.delete("contacts_data", "contact_id=? and mimetype_id=?",
                        selectionArgs);
            }
            db.insert("contacts_data", null, values);
        } catch (Exception e) {
            Log.e(TAG, "Error inserting " + values, e);
            return dataUri;
        }finally {
            if (c != null) {
                c.close();
            }
        }
        Uri urlWithoutId = uri;
        if (urlWithoutId == null)
            urlWithoutId = Uri.parse(ProviderUris.contactsDataPath);
        // The returned URI carries the contact id, not the new row's id.
        dataUri = ContactUriBuilder.buildIdUriFromString(urlWithoutId, contactId);
        return dataUri;
    }

    /**
     * Upserts a recent-contact entry keyed on server_id. display_name and portrait_path are never
     * written to last_contacts. For a new entry that has a display name, they are used to create
     * or refresh the matching contacts row, and queryLastContacts reads them back through its join
     * with contacts.
     */
    public Uri insertLastContact(Uri uri, ContentValues values) {
        Uri insert = null;
        String serverId = ContactUriBuilder.parseId(uri);
        if (TextUtils.isEmpty(serverId))
            serverId = values.getAsString("server_id");
        if (TextUtils.isEmpty(serverId))
            return null;
        SQLiteDatabase db =
                getDatabaseHelper2().getWritableDatabase(getDatabaseKey());
        String[] args = new String[] { serverId };
        Cursor cursor =
                db.query("last_contacts", idProjection,
                        "server_id=?", args, null, null,
                        null);
        int localId = -1;
        try {
            // An existing entry gets only its recent-contact fields updated; the name and portrait
            // are dropped, and the contacts row is left unchanged.
            if (cursor.moveToFirst()) {
                values.remove("portrait_path");
                values.remove("display_name");
                db.update("last_contacts", values,
                        "server_id=?", args);
                localId = cursor.getInt(cursor.getColumnIndex("_id"));
            } else {
                String displayName =
                        values.getAsString("display_name");
                String portraitPath =
                        values.getAsString("portrait_path");
                // A portrait without a display name acquires and releases a pooled object but
                // writes nothing, because insertContact is only called when a name is present.
                if (displayName != null || portraitPath != null) {
                    ContentValues localValue = valuesPool.acquire();
                    localValue.clear();
                    localValue.put("server_id", serverId);
                    if (displayName != null) {
                        localValue.put("display_name",
                                displayName);
                        localValue.put("portrait_path",
                                portraitPath);
                        // server_id is supplied inside localValue because no item URI is passed.
                        // insertContact requires display_name, which the check just above
                        // guarantees.
                        insertContact(null, localValue);
                    }
                    // The pooled object is released whether or not insertContact ran.
                    valuesPool.release(localValue);
                }
                // Removed before the insert so that neither column reaches last_contacts.
                values.remove("portrait_path");
                values.remove("display_name");
                db.insert("last_contacts", null, values);
            }
        } catch (Exception e) {
            // Unlike insertContact, this method returns null on failure.
            Log.w(TAG, "Error inserting " + values, e);
            return null;
        } finally {
            cursor.close();
        }

        Uri urlWithout = uri;
        if (urlWithout == null)
            urlWithout = Uri.parse(ProviderUris.lastContactsPath);
        insert = ContactUriBuilder.buildIdUriFromString(urlWithout, serverId);
        return insert;
    }

    /**
     * Same upsert as insertLastContact, against last_groups. The difference is that a new group's
     * display name and portrait are written straight into the team table, under the columns id,
     * name and avatar, instead of going through insertContact.
     */
    public Uri insertLastGroup(Uri uri, ContentValues values) {
        Uri insert = null;
        String serverId = ContactUriBuilder.parseId(uri);
        if (TextUtils.isEmpty(serverId))
            serverId = values.getAsString("server_id");
        if (TextUtils.isEmpty(serverId))
            return null;
        SQLiteDatabase db =
                getDatabaseHelper2().getWritableDatabase(getDatabaseKey());
        String[] args = new String[] { serverId };
        Cursor cursor =
                db.query("last_groups", idProjection,
                        "server_id=?", args, null, null,
                        null);
        int localId = -1;
        try {
            if (cursor.moveToFirst()) {
                values.remove("portrait_path");
                values.remove("display_name");
                db.update("last_groups", values,
                        "server_id=?", args);
                localId = cursor.getInt(cursor.getColumnIndex("_id"));
            } else {
                String displayName =
                        values.getAsString("display_name");
                String portraitPath =
                        values.getAsString("portrait_path");
                if (displayName != null || portraitPath != null) {
                    ContentValues localValue = valuesPool.acquire();
                    localValue.clear();
                    localValue.put("id", serverId);
                    if (displayName != null) {
                        localValue.put("name",
                                displayName);
                        localValue.put("avatar",
                                portraitPath);
                        // The team table is not checked for an existing row before this insert.
                        db.insert("team", null, localValue);
                    }
                    valuesPool.release(localValue);
                }
                values.remove("portrait_path");
                values.remove("display_name");
                db.insert("last_groups", null, values);
            }
        } catch (Exception e) {
            Log.w(TAG, "Error inserting " + values, e);
            return null;
        } finally {
            cursor.close();
        }

        Uri urlWithout = uri;
        if (urlWithout == null)
            urlWithout = Uri.parse(ProviderUris.lastGroupsPath);
        insert = ContactUriBuilder.buildIdUriFromString(urlWithout, serverId);
        return insert;
    }

    /**
     * Upserts a department keyed on server_id; both the id and a non-empty title are required. New
     * rows get pinyin columns derived from the title. When is_update_search is true, a department
     * index entry is also queued with the readable contacts database.
     */
    private Uri insertDepartment(Uri uri, ContentValues values) {
        SQLiteDatabase db =
                getDatabaseHelper2().getWritableDatabase(getDatabaseKey());
        String serverId = ContactUriBuilder.parseId(uri);
        if (TextUtils.isEmpty(serverId))
            serverId = values.getAsString("server_id");
        if (TextUtils.isEmpty(serverId)) {
            Log.d(TAG, "ServerID is null on insert department");
            return null;
        }
        String title = values.getAsString("title");
        if (TextUtils.isEmpty(title)) {
            Log.d(TAG, "Title is null on insert department where serverId="
                    + serverId);
            return null;
        }
        LogHelper.logDebug(FliedDef.NORMAL, "ContactsProvider department title:" + title);
        String[] args = new String[] { serverId };
        Boolean isUpdate =
                values.getAsBoolean("is_update_search");
        // The flag is removed so that it is not written as a departments column.
        values.remove("is_update_search");

        Cursor cursor = null;
        int localId = -1;
        try {
            cursor =
                    db.query("departments", null, "server_id=?", args,
                            null, null, null);
            if (cursor.moveToFirst()) {
                // On update, a missing, empty or literal null parent_id is dropped, so the stored
                // parent is kept instead of being overwritten; the insert branch below does not
                // apply this filter.
                String parentId = values.getAsString("parent_id");
                if(parentId == null || parentId.equals("null") || parentId.equals("")){
                    values.remove("parent_id");
                }

                db.update("departments", values, "server_id=?",
                        args);
                localId = cursor.getInt(cursor.getColumnIndex("_id"));
            } else {
                db.insert("departments", null,
                        PinyinIndexBuilder.fillPinyinValues(values, "title", false));
                if (isUpdate != null && isUpdate) {
                    updateSearchIndexDb(serverId,
                            title);
                }
            }
        } catch (Exception e) {
            // Errors are logged, and the URI is still returned.
            Log.e(TAG, e.getMessage(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        Uri urlWithoutId = uri;
        if (urlWithoutId == null)
            urlWithoutId = Uri.parse(ProviderUris.departmentsPath);
        Uri insertUri = ContactUriBuilder.buildIdUriFromString(urlWithoutId, serverId);
        return insertUri;
    }

    /**
     * Records that a contact belongs to a department, keyed on the contact_id and department_id
     * pair; both are required, otherwise null is returned. For a new pair, the contact's row is
     * first created or refreshed with its name, portrait, department id and department title, and
     * then the membership row is inserted. For an existing pair, the row is rewritten only when
     * job changes.
     */
    private Uri insertDepartmentMember(Uri uri, ContentValues values) {
        Uri insertUri = null;
        SQLiteDatabase db =
                getDatabaseHelper2().getWritableDatabase(getDatabaseKey());
        String contactId =
                values.getAsString("contact_id");
        String department =
                values.getAsString("department_id");
        if (contactId == null || department == null) {
            return insertUri;
        }
        long id = 0; // 获取插入auto_increment id
        String[] selectionArgs = { contactId, department };
        Cursor cursor = null;
        try {
            cursor =
                    db.rawQuery("select job from department_member where contact_id=? and department_id=?",
                            selectionArgs);
            if (cursor.moveToFirst()) {
                String job =
                        cursor.getString(cursor
                                .getColumnIndex("job"));
                // Only a changed job triggers an update; if job is unchanged, the other fields in
                // values are not written. TextUtils.equals treats two nulls as equal, so null
                // against null counts as no change.
                if (!TextUtils.equals(job,
                        values.getAsString("job"))) {
                    // Keys that belong to the contacts row, plus the index flag, are removed so
                    // that only membership columns reach department_member.
                    values.remove("display_name");
                    values.remove("portrait_path");
                    values.remove("is_update_search");
                    db.update("department_member", values,
                            "contact_id=? and department_id=?", selectionArgs);
                }
            } else {
                // 插入联系人
                String departmentTitle = getDepartmentTitle(department);
                // departmentTitle comes from getDepartmentTitle and is null when the department is
                // not stored yet; in that case the contact is written with a null
                // department_title.
                ContentValues localValues = valuesPool.acquire();
                localValues.clear();
                String displayName =
                        values.getAsString("display_name");
                String portraitPath =
                        values.getAsString("portrait_path");
                localValues.put("server_id", contactId);
                localValues.put("display_name", displayName);
                localValues.put("portrait_path", portraitPath);
                localValues.put("department_id", department);
                localValues
                        .put("department_title",
                                departmentTitle);
                // The search flag is forwarded so that insertContact can queue an index entry when
                // it creates a new contact.
                Boolean isUpdate =
                        values.getAsBoolean("is_update_search");
                if (isUpdate != null) {
                    localValues.put("is_update_search", isUpdate);
                }
                // If display_name is empty, insertContact writes nothing, yet the membership row
                // below is still inserted. If the contact already exists, insertContact overwrites
                // its name, portrait and department fields.
                insertContact(null, localValues);
                valuesPool.release(localValues);

                values.remove("display_name");
                values.remove("portrait_path");
                values.remove("is_update_search");
                // id stays 0 when the pair already existed or an exception occurred, so the
                // returned URI is then built with 0 instead of a row id.
                id = db.insert("department_member", null, values);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        Uri urlWithoutId = uri;
        if (urlWithoutId == null)
            urlWithoutId = Uri.parse(ProviderUris.departmentMemberPath);

        insertUri = ContactUriBuilder.buildIdUri(urlWithoutId, id);
        return insertUri;
    }

    /**
     * Department entries are queued together with the readable contacts database, whereas
     * updateSearchIndex passes only the contact id and name.
     */
    private void updateSearchIndexDb(String serverId, String title) {
        initDatabaseHelper();
        SQLiteDatabase sdb =
                getDatabaseHelper2().getReadableDatabase(getDatabaseKey());
        searchIndexThread.requestDepartmentIndex(sdb, serverId, title);
    }

    /**
     * initDatabaseHelper runs first, in this method and in updateSearchIndexDb, so that
     * searchIndexThread holds a search helper before the request is queued.
     */
    private void updateSearchIndex(String serverId, String displayName) {
        initDatabaseHelper();
        searchIndexThread.requestContactIndex(serverId, displayName);
    }

    // Registers the URI patterns served by this provider.
    private void registerUris() {
        String authority = ContactsProvider.getAuthority(getContext());
        uriMatcher.addURI(authority, "contacts", CONTACTS);
        uriMatcher.addURI(authority, "contacts/item/*", CONTACT_ID);
        // The bare filter path and filter/<text> both map to SEARCH; queries use the last path
        // segment as the search text.
        uriMatcher.addURI(authority, "contacts/filter", SEARCH);
        uriMatcher.addURI(authority, "contacts/filter/*", SEARCH);

        uriMatcher.addURI(authority, "contacts_data", CONTACTS_DATA);
        // The item, phone and email literals are registered before the two-wildcard pattern.
        // UriMatcher tries sibling patterns in the order they were added, so contacts_data/item/x
        // maps to CONTACTS_DATA_ID and not to CONTACTS_DATA_ITEM.
        uriMatcher.addURI(authority, "contacts_data/item/*",CONTACTS_DATA_ID);
        uriMatcher.addURI(authority, "contacts_data/phone/*",CONTACTS_DATA_ITEM);
        uriMatcher.addURI(authority, "contacts_data/email/*",CONTACTS_DATA_ITEM);
        uriMatcher.addURI(authority, "contacts_data/*/*",CONTACTS_DATA_ITEM);

        uriMatcher.addURI(authority, "departments", DEPARTMENTS);
        uriMatcher.addURI(authority, "departments/item/*", DEPARTMENT_ID);
        uriMatcher.addURI(authority, "departments/detail/*", DEPARTMENT_DETAIL);
        uriMatcher.addURI(authority, "departments/parent_list/*",
                DEPARTMENT_PARENT_LIST);
        uriMatcher.addURI(authority, "departments/filter/*",
                DEPARTMENT_FILTER_LIST);
        uriMatcher.addURI(authority, "departments/all_member_list/*",
                ALL_MEMBER_LIST);
        uriMatcher.addURI(authority, "departments/all_member_count/*",
                ALL_MEMBER_COUNT);
        uriMatcher.addURI(authority, "department_member", DEPARTMENT_MEMBER);
        uriMatcher.addURI(authority, "department_member/departments/*",
                DEPARTMENT_JOIN_INNER_DEPARTMENT_MEMBER);
        uriMatcher.addURI(authority, "department_member/*",
                INNER_DEPARTMENT_MEMBER);

        uriMatcher.addURI(authority, "last_contacts", LAST_CONTACTS);
        uriMatcher.addURI(authority, "last_contacts/*", LAST_CONTACT_ID);
        uriMatcher.addURI(authority, "last_groups", LAST_GROUPS);
    }

    @Override
    protected SQLiteOpenHelper getDatabaseHelper() {
            // Returns the same helper that getDatabaseHelper2 supplies to every method in this
            // class.
            return getDatabaseHelper2();
    }

    /**
     * Synchronized, so concurrent searches do not interleave this setup. Each call initialises the
     * search database, recomputes searchIndexReady from whether that database exists, and passes
     * the helper to searchIndexThread. When there is no helper instance, the flag is left
     * unchanged and null is returned.
     */
    private synchronized SearchDBHelper initDatabaseHelper() {
        SearchDBHelper.initDatabase();
        SearchDBHelper searchDBHelper = SearchDBHelper.getInstance();
        if (searchDBHelper != null)
            searchIndexReady = searchDBHelper.databaseExists();
        if (searchDBHelper != null) {
            searchIndexThread.setDatabaseHelper(searchDBHelper);
        }
        return searchDBHelper;
    }

    /**
     * Called before every database access: copyDatabaseIfNeeded runs each time, and then the
     * current helper is returned. Because the method is synchronized, these calls are serialised
     * across the threads the provider is called on.
     */
    private synchronized ContactsDBHelper getDatabaseHelper2() {
        ContactsDBHelper.copyDatabaseIfNeeded();
        return ContactsDBHelper.getCurrent();
    }

    @Override
    public boolean onCreate() {
        // The order matters: URIs are registered and the context is stored before the worker is
        // created and started, so the matcher, context8 and searchIndexThread are all set before
        // Android delivers any query, insert, update or delete.
        Log.d("ContactsProvider", "onCreat");
        registerUris();
        this.context8 = getContext();
        searchIndexThread = new SearchIndexThread();
        searchIndexThread
                .setListener(new SearchIndexThread.Listener() {

                    @Override
                    public void onIndexRebuilt(SQLiteDatabase database, boolean isOK) {
                        // Only a successful rebuild sets the flag; after a failed rebuild, the
                        // flag keeps whatever initDatabaseHelper last computed.
                        if (isOK) {
                            searchIndexReady = true;
                        }
                    }

                    // Results for single contact entries are ignored.
                    @Override
                    public void onContactIndexed(String contactId, String searchText,
                            boolean isOK) {
                    }

                });
        searchIndexThread.start();
        return super.onCreate();
    }

    @Override
    public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return queryByUri(uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return super.update(uri, values, selection, selectionArgs);
    }

    /**
     * Returns a cursor with one row and one column, count, holding the member total from
     * DepartmentMemberCounter as a string, e.g. 12 becomes "12". A URI without a last segment
     * returns null.
     */
    public Cursor queryAllMemberCount(Uri uri) {
        String departmentId = uri.getLastPathSegment();
        if (departmentId == null || "".equals(departmentId)) {
            return null;
        }
        SQLiteDatabase db =
                getDatabaseHelper2().getWritableDatabase(getDatabaseKey());
        int count = DepartmentMemberCounter.countMembers(db, departmentId);
        MatrixCursor countCursor = new MatrixCursor(new String[]{"count"});
        countCursor.addRow(new String[]{String.valueOf(count)});
        return countCursor;
    }

    /**
     * Members are collected into a map whose keys fill contact_id and whose values fill
     * display_name, so each contact id appears at most once. An empty map returns null rather than
     * an empty cursor, and HashMap iteration gives the rows in no particular order.
     */
    public Cursor queryAllMemberList(Uri uri) {
        String departmentId = uri.getLastPathSegment();
        if (departmentId == null || "".equals(departmentId)) {
            return null;
        }
        HashMap<String, String> contacts = new HashMap<String, String>();
        SQLiteDatabase db =
                getDatabaseHelper2().getWritableDatabase(getDatabaseKey());
        DepartmentMemberCounter.countMembers(db, departmentId, contacts);
        if (contacts.size() == 0) {
            return null;
        }
        String[] colums =
                new String[] { "contact_id",
                        "display_name" };
        MatrixCursor cursor = new MatrixCursor(colums);
        Object[] values = new Object[colums.length];
        for (Map.Entry<String, String> entry : contacts.entrySet()) {
            values[0] = entry.getKey();
            values[1] = entry.getValue();
            cursor.addRow(values);
        }
        return cursor;
    }

    public Cursor queryByUri(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        // Central query dispatch. The filter URIs use the final path segment as the search text,
        // and any unmatched URI, including CONTACTS_DATA_ITEM, returns null.
        Cursor cursor = null;
        switch (uriMatcher.match(uri)) {
        case DEPARTMENT_DETAIL:
            cursor = queryDepartmentDetail(uri, projection);
            break;
        case DEPARTMENT_PARENT_LIST:
            cursor = queryDepartmentPath(uri);
            break;
        case DEPARTMENT_FILTER_LIST:
            cursor =
                    queryContactsBySearch(uri.getLastPathSegment(), projection,
                            selection, selectionArgs, sortOrder);
            break;
        case SEARCH:
            cursor =
                    queryFilteredContacts(uri.getLastPathSegment(), false,
                            projection, selection, selectionArgs, sortOrder);
            break;
        case ALL_MEMBER_COUNT:
            cursor = queryAllMemberCount(uri);
            break;
        case ALL_MEMBER_LIST:
            cursor = queryAllMemberList(uri);
            break;
         // 数据库contacts表查询
        case CONTACTS:
        case CONTACT_ID:
            cursor =queryContacts(uri, projection, selection, selectionArgs, sortOrder);
            break;
            //数据库departments表查询
        case DEPARTMENTS:
        case DEPARTMENT_ID:
            cursor = queryViewDepartments(uri,projection,selection, selectionArgs, sortOrder);
            break;
        case CONTACTS_DATA:
        case CONTACTS_DATA_ID:
            cursor = queryContactsData(uri, projection, selection,selectionArgs, sortOrder);
            break;
            // 数据库department_member表查询
        case DEPARTMENT_MEMBER:
        case INNER_DEPARTMENT_MEMBER:
            cursor = queryDepartmentMembers(uri, projection, selection, selectionArgs, sortOrder);
            break;
        case DEPARTMENT_JOIN_INNER_DEPARTMENT_MEMBER:
            cursor = queryDepartmentMemberJoin(uri, projection, selection, selectionArgs, sortOrder);
            break;
            // 数据库last_contacts表查询
        case LAST_CONTACTS:
        case LAST_CONTACT_ID:
            cursor = queryLastContacts(uri,projection,selection,selectionArgs, sortOrder);
            break;
            // 数据库last_groups表查询
        case LAST_GROUPS:
            cursor = queryLastGroups(uri, projection,selection, selectionArgs, sortOrder);
            break;
        }
        return cursor;
    }

    /**
     * Department search entry point. The filter is trimmed, and a null, empty or literal null
     * filter returns a null cursor. The phone-number check takes precedence over the Latin check,
     * so a filter recognised as a phone number is never treated as Latin.
     */
    private Cursor queryContactsBySearch(String filter, String[] projection,
            String selection, String[] selectionArgs, String sortOrder) {
        if (filter != null) {
            filter = filter.trim();
        }
        Cursor cursor = null;
        if (!TextUtils.isEmpty(filter) && !"null".equals(filter)) {
            // Called before searchIndexReady is read, so the flag reflects whether the search
            // database exists right now.
            initDatabaseHelper();
            boolean isPhoneNumber = PinyinIndexBuilder.isPhoneNumber(filter);
            boolean isLatinFilter = !isPhoneNumber && PinyinIndexBuilder.isAllLatin(filter);
            if (searchIndexReady)
                cursor =
                        this.queryDepartmentsWithSearchIndex(filter,
                                isLatinFilter, isPhoneNumber, projection,
                                selection, selectionArgs, sortOrder);
            else
                cursor =
                        this.queryDepartmentsLike(filter, isLatinFilter,
                                projection, selection, selectionArgs,
                                sortOrder);
        }

        return cursor;
    }

    /**
     * Fallback department search used when no search index is ready. A Latin filter matches the
     * start of name_pinyin or the start of any space-separated word in it: zs gives zs% and % zs%.
     * Any other filter matches title anywhere, e.g. dev gives %dev%.
     */
    private Cursor queryDepartmentsLike(String condition, boolean isLatinFilter,
            String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        MatrixCursor cursor = null;
        try {
            SQLiteDatabase db =
                    getDatabaseHelper2().getReadableDatabase(getDatabaseKey());
            String query = null;
            String[] likeArgs;
            if (isLatinFilter) {
                query = "name_pinyin like ? or name_pinyin like ?";
                likeArgs = new String[]{condition + "%", "% " + condition + "%"};
            }else {
                query = "title like ?";
                likeArgs = new String[]{"%" + condition + "%"};
            }
            // The caller's clause is wrapped in parentheses so its OR terms stay grouped; the LIKE
            // placeholders come first, matching the argument order that concatArgs produces.
            if (!TextUtils.isEmpty(selection)) {
                query = "(" + query + ") AND (" + selection + ")";
            }
            Cursor localCursor =
                    db.query("departments", projection, query, concatArgs(likeArgs, selectionArgs),
                            null, null, sortOrder, null);
            // Rows are annotated with match columns computed against title.
            cursor =
                    this.addPinyinMatchColumns(isLatinFilter, condition,
                            localCursor,
                            "title");
        } catch (Exception e) {
            // Any error is logged, and the method returns null.
            Log.d(TAG, e.getMessage());
        }
        return cursor;
    }

    // The bound LIKE arguments come first, followed by the caller's selection arguments.
    private static String[] concatArgs(String[] first, String[] second) {
        // With no second array, the first is returned as is; first must be non-null. E.g. [zs%, %
        // zs%] and [1] give [zs%, % zs%, 1].
        if (second == null) {
            return first;
        }
        String[] merged = new String[first.length + second.length];
        System.arraycopy(first, 0, merged, 0, first.length);
        System.arraycopy(second, 0, merged, first.length, second.length);
        return merged;
    }

    /**
     * Runs a full-text search over search.department_search_index and joins the matching
     * department ids back onto departments. The search database is attached before the SQL is
     * built and detached in finally, which also covers the early null return for phone numbers.
     */
    private Cursor queryDepartmentsWithSearchIndex(String filter,
            boolean isLatinFilter, boolean isPhoneNumber, String[] projection,
            String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db =
                getDatabaseHelper2().getReadableDatabase(getDatabaseKey());
        this.attachSearchDatabase(db, "search");

        try {
            StringBuilder query = new StringBuilder();
            final String DISTINCT_CONTACT_ID = "snippet_contact_id";
            final String CONTACTS_INDEX_INNER_JOIN =
                    "departments JOIN (SELECT department_server_id AS "
                            + DISTINCT_CONTACT_ID + ",PARENT_PATH"
                            + " FROM search.department_search_index WHERE ";
            query.append(CONTACTS_INDEX_INNER_JOIN);
            // For a Latin filter, the MATCH expression is bound as a parameter. Otherwise the text
            // from buildQuery is inlined as the subquery's WHERE condition, so for that case it
            // must form a complete condition on its own.
            if (isLatinFilter) {
                Log.d(TAG, "It is latin filter:" + filter);
                query.append("department_search_index MATCH ?");
            }
            // Phone numbers are not searched in the department index; the finally block still
            // detaches.
            if (isPhoneNumber) {
                return null;
            }
            String matchFilter =
                    PinyinIndexBuilder.buildQuery(
                            filter,
                            PinyinIndexBuilder.QueryFormatter.DEFAULT,
                            isLatinFilter);
            String[] queryArgs = selectionArgs;
            // The MATCH value goes before the caller's arguments because its placeholder sits in
            // the FROM subquery, which comes ahead of the WHERE clause built from selection.
            if (isLatinFilter) {
                queryArgs = concatArgs(new String[]{matchFilter}, selectionArgs);
            } else {
                query.append(matchFilter);
            }
            // For a Latin filter, the finished table expression reads: departments JOIN (SELECT
            // department_server_id AS snippet_contact_id,PARENT_PATH FROM
            // search.department_search_index WHERE department_search_index MATCH ?) ON
            // (server_id=snippet_contact_id).
            query.append(") ON (server_id="
                    + DISTINCT_CONTACT_ID + ')');

            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables(query.toString());
            Cursor cursorOrigin =
                    builder.query(db, projection, selection, queryArgs,
                            null, null, sortOrder, null);
            Cursor cursor =
                    addPinyinMatchColumns(isLatinFilter, filter, cursorOrigin,
                            "title");
            return cursor;
        } finally {
            this.detachSearchDatabase(db, "search");
        }
    }

    /**
     * Contact search entry point, with the same trimming and null rules as queryContactsBySearch.
     * isAllLatin comes from the caller (hasData in call, false for the SEARCH URI) and only
     * controls the contacts_data join; the phone and Latin checks are recomputed from the filter.
     */
    private Cursor queryFilteredContacts(String filter, boolean isAllLatin,
            String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        if (filter != null) {
            filter = filter.trim();
        }
        Cursor cursor = null;
        if (!TextUtils.isEmpty(filter) && !"null".equals(filter)) {
            initDatabaseHelper();
            boolean isPhoneNumber = PinyinIndexBuilder.isPhoneNumber(filter);
            boolean isLatinFilter = !isPhoneNumber && PinyinIndexBuilder.isAllLatin(filter);
            // Note the argument order in the fallback call: queryContactsLike receives isAllLatin
            // first, in its isLatinFilter parameter that controls the join, and the computed Latin
            // result third, in its isPhoneNumber parameter that selects the pinyin LIKE.
            if (searchIndexReady)
                cursor =
                        this.queryContactsWithSearchIndex(filter,
                                isPhoneNumber, isLatinFilter, isAllLatin,
                                projection, selection, selectionArgs,
                                sortOrder);
            else
                cursor =
                        this.queryContactsLike(isAllLatin, filter,
                                isLatinFilter, projection, selection,
                                selectionArgs, sortOrder);
        }

        return cursor;
    }

    /**
     * Same structure as the department index query, over search.search_index keyed by
     * contact_server_id. When isAllLatin is set, contacts_data is joined on contact_id=server_id
     * so that a mimetype condition in selection can apply; each joined data row then produces its
     * own result row.
     */
    private Cursor queryContactsWithSearchIndex(String filter,
            boolean isPhoneNumber, boolean isLatinFilter, boolean isAllLatin,
            String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        SQLiteDatabase db =
            getDatabaseHelper2().getReadableDatabase(getDatabaseKey());

        this.attachSearchDatabase(db, "search");

        try {
            StringBuilder query = new StringBuilder();
            final String DISTINCT_CONTACT_ID = "snippet_contact_id";
            final String CONTACTS_INDEX_INNER_JOIN =
                    "contacts JOIN (SELECT contact_server_id AS "
                            + DISTINCT_CONTACT_ID
                            + " FROM search.search_index WHERE ";
            query.append(CONTACTS_INDEX_INNER_JOIN);
            if (isLatinFilter) {
                Log.d(TAG, "It is latin filter:" + filter);
                query.append("search_index MATCH ?");
            }
            // Phone-number filters return null here as well; the finally block still detaches the
            // search database.
            if (isPhoneNumber) {
                return null;
            }
            String matchFilter =
                    PinyinIndexBuilder.buildQuery(
                            filter,
                            PinyinIndexBuilder.QueryFormatter.DEFAULT,
                            isLatinFilter);
            String[] queryArgs = selectionArgs;
            if (isLatinFilter) {
                queryArgs = concatArgs(new String[]{matchFilter}, selectionArgs);
            } else {
                query.append(matchFilter);
            }
            query.append(") ON (server_id="
                    + DISTINCT_CONTACT_ID + ')');
            if (isAllLatin) {
                query.append(" JOIN contacts_data ON contact_id=server_id");
            }
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables(query.toString());
            Cursor cursorMsg = builder.query(db, projection, selection, queryArgs, null, null,
                            sortOrder, null);
            // Match columns are computed on display_name.
            Cursor cursor = addPinyinMatchColumns(isLatinFilter, filter, cursorMsg, "display_name");
            return cursor;
        } finally {
            this.detachSearchDatabase(db, "search");
        }
    }

    /**
     * Fallback contact search using LIKE. The first flag adds the contacts_data join. The third
     * flag chooses a prefix or word-start match on name_pinyin (filter zs gives zs% and % zs%)
     * over a substring match on display_name, and the same flag is passed on to
     * addPinyinMatchColumns.
     */
    private Cursor queryContactsLike(boolean isLatinFilter, String filter,
            boolean isPhoneNumber, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = null;

        try {
            SQLiteDatabase db =
                    getDatabaseHelper2().getReadableDatabase(getDatabaseKey());
            StringBuilder query = new StringBuilder();
            query.append("contacts");
            if (isLatinFilter) {
                query.append(" JOIN contacts_data ON contact_id=server_id");
            }
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables(query.toString());
            String queryString = null;
            String[] likeArgs;
            if(isPhoneNumber){
                queryString = "name_pinyin like ? or name_pinyin like ?";
                likeArgs = new String[]{filter + "%", "% " + filter + "%"};
            }else{
                queryString = "display_name like ?";
                likeArgs = new String[]{"%" + filter + "%"};
            }
            // The caller's clause is wrapped and ANDed, with the LIKE arguments placed ahead of
            // its arguments.
            if(!TextUtils.isEmpty(selection)){

            	queryString = "(" + queryString + ") AND (" + selection + ")";
            }
            Cursor hqCursor = builder.query(db, projection, queryString, concatArgs(likeArgs, selectionArgs), null,
                            null, sortOrder, null);
            cursor = addPinyinMatchColumns(isPhoneNumber, filter, hqCursor,
                    "display_name");
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
        }
        return cursor;
    }

    /**
     * Copies every row of cursor into a MatrixCursor with two extra columns, match_detail_hanzhi
     * and match_detail, and closes the input cursor. match_detail holds a 1 or 0 per character of
     * the matched text, as set by the PinyinIndexBuilder match helpers, or -1 when no text was
     * tried. Callers pass their Latin result as the first flag. Returns null for a null cursor,
     * for a filter that normalises to nothing, or on any exception.
     */
    private MatrixCursor addPinyinMatchColumns(boolean isPhoneNumber,
            String filter, Cursor cursor, String titleColumn) {
        if (cursor == null) {
            return null;
        }
        MatrixCursor result = null;
        try {
            // 拼音检索
            String normalizedFilter = null;
            {
                normalizedFilter = PinyinIndexBuilder
                        .normalizeName(filter);
                StringBuilder p1 = new StringBuilder();
                StringBuilder p3 = new StringBuilder();
                StringBuilder p2 = new StringBuilder();
                // Spaces are removed before the patterns are built, so each pattern step is one
                // filter character. An empty result closes the cursor and returns null.
                char[] ca = normalizedFilter.replace(" ", "").toCharArray();
                if (ca.length <= 0) {
                    cursor.close();
                    return null;
                }
                for (int i = 0; i < ca.length; i++) {
                    char first = ca[i];
                    p2.append(first);
                    p2.append("[\\s]?");
                    p2.append("[_]*");
                    if (i != 0) {
                        p1.append("[\\s]");
                        p1.append("(");
                        p1.append(first);
                        p1.append(")");
                    }
                    p1.append("[^\\s]*");
                    p1.append("[\\s]?");
                    p3.append("(");
                    p3.append(first);
                    p3.append(")");
                    p3.append("[^\\w\\d\\u4e00-\\u9fa5]*");
                }
                normalizedFilter = "(" + normalizedFilter + ")";
                Pattern simplePattern = Pattern.compile(p3.toString(),
                        38);
                Pattern completePattern = Pattern.compile("([\\s]+"
                        + p2.toString() + ")|(^" + p2.toString() + ")", 38);
                Pattern firstCharPattern = Pattern.compile("[\\s]+("
                        + ca[0] + ")" + p1.toString() + "|(^" + ca[0] + ")"
                        + p1.toString(), 38);

                // Append extra columns to the cursor and generate highlight
                String[] cols = cursor.getColumnNames();
                // The output columns are the input columns followed by match_detail_hanzhi, with
                // match_detail as the last column.
                String[] extraCols = new String[cols.length + 2];
                System.arraycopy(cols, 0, extraCols, 0, cols.length);
                extraCols[extraCols.length - 1] = "match_detail";
                extraCols[extraCols.length - 2] = "match_detail_hanzhi";
                // extraValues is reused for each row.
                Object[] extraValues = new Object[extraCols.length];
                result = new MatrixCursor(extraCols);

                while (cursor.moveToNext()) {
                    // Besides the title column, the input cursor must provide name_pinyin and
                    // name_type, because both are read for every row.
                    String name =
                            cursor.getString(cursor
                                    .getColumnIndex(titleColumn));
                    String pinyin =
                            cursor.getString(cursor
                                    .getColumnIndex("name_pinyin"));
                    int nameType =
                            cursor.getInt(cursor
                                    .getColumnIndex("name_type"));

                    // 多音字
                    boolean needProcessPinyin = false;
                    // Matching switches to name_pinyin only for rows whose name_type is 1 and only
                    // when the caller's flag is set; that pinyin may then hold several |-separated
                    // variants.
                    if (nameType == 1
                            && isPhoneNumber) {
                        needProcessPinyin = true;
                    }
                    String processString = name;
                    if (needProcessPinyin) {
                        processString = pinyin;
                    }
                    boolean hasPolyphone = false;
                    if (needProcessPinyin && processString.indexOf('|') != -1)
                        hasPolyphone = true;

                    boolean searchMatch[] = null;
                    // Without variants, one flag per character of the chosen text is filled by
                    // matchAndMarkWithFallback, with the pinyin flag passed along.
                    if (!hasPolyphone) {
                        searchMatch =
                                new boolean[processString
                                        .length()];
                        // 匹配拼音字符以及名字字符
                        PinyinIndexBuilder.matchAndMarkWithFallback(
                                    searchMatch, simplePattern,
                                    completePattern, firstCharPattern,
                                    processString, needProcessPinyin);
                    }else {
                        // Each non-empty variant is tried with matchAndMark, and the first that
                        // matches becomes processString. If none matches, searchMatch keeps the
                        // flags of the last variant tried and processString keeps the full
                        // |-joined text; -1 results only when every variant is empty.
                        String[] multiPinyin = processString.split("\\|");
                        for (String str : multiPinyin) {
                            if (TextUtils.isEmpty(str)) {
                                continue;
                            }
                            searchMatch =
                                    new boolean[str.length()];
                            // 多音字匹配文本单元
                            if (PinyinIndexBuilder
                                    .matchAndMark(searchMatch,
                                            completePattern,
                                            firstCharPattern, str)) {
                                processString = str;
                                break;
                            }
                        }
                    }
                    // E.g. the flags true, false, true give the string 101.
                    StringBuilder textMatch = new StringBuilder();
                    if (searchMatch == null) {
                        textMatch.append("-1");
                    } else {
                        for (boolean m : searchMatch) {
                            textMatch.append(m ? "1" : "0");
                        }
                    }
                    // Every original column is copied as a string by position. name_pinyin is
                    // replaced by the matched variant when variants were tried, and otherwise by
                    // the text before the first |, e.g. zhang|chang gives zhang.
                    for (int i = 0; i < extraValues.length - 2; i++) {
                        String columnName = extraCols[i];
                        if ("name_pinyin".equals(columnName)) {
                            if (hasPolyphone) {
                                extraValues[i] = processString;
                            } else {
                                if (pinyin.indexOf('|') > 0) {
                                    extraValues[i] =
                                            pinyin.substring(0,
                                                    pinyin.indexOf('|'));
                                } else {
                                    extraValues[i] = pinyin;
                                }

                            }
                        } else {
                            extraValues[i] = cursor.getString(i);
                        }

                    }
                    String detail = textMatch.toString();
                    extraValues[extraValues.length - 1] = detail;
                    // match_detail_hanzhi is written only when the row was matched on pinyin;
                    // buildHighlightSnippet maps match_detail back onto the name's characters to
                    // produce it.
                    if (needProcessPinyin)
                        extraValues[extraValues.length - 2] = buildHighlightSnippet(
                                        detail, pinyin, name);

                    result.addRow(extraValues);
                }
            }
        } catch (Exception e) {
            // Any failure discards the partial result; finally closes the input cursor in every
            // case.
            Log.e(TAG, e.getMessage(), e);
            result = null;
        } finally {
            cursor.close();
        }

        return result;
    }

    /**
     * Converts per-character flags computed on the pinyin into flags for the name's characters,
     * but only when matchesPolyphone holds for the name; otherwise the flags are returned
     * unchanged. The first flag is kept. For each later name character, a position in the pinyin
     * is found, searching from the last position used, and the flag at that position is appended.
     * The loop stops at the first position that is missing or falls outside the flags.
     */
    private String buildHighlightSnippet(String highlightString,
            String pinyin, String name) {
        if (PinyinIndexBuilder.matchesPolyphone(name)) {
            StringBuilder sb = new StringBuilder();
            sb.append(highlightString.charAt(0));
            int lastIdx = 1;
            int nameLength = name.length();
            for (int i = lastIdx; i < nameLength; i++) {
                String currentFilterChar =
                        String.valueOf(name.charAt(i)).toLowerCase();
                int currentIdx = -1;
                if (PinyinIndexBuilder.matchesPolyphone(currentFilterChar)) {
                    // Example: with the pinyin "zhang san" and a two-character name whose second
                    // character passes matchesPolyphone, the space is found at index 5, so the
                    // flag at index 6 is appended after the flag at index 0.
                    int blankIdx = pinyin.indexOf(" ", lastIdx);
                    currentIdx = blankIdx + 1;
                } else {
                    // A character that fails matchesPolyphone is located by its own lower-cased
                    // occurrence in the pinyin.
                    currentIdx = pinyin.indexOf(currentFilterChar, lastIdx);
                }
                if (currentIdx > -1 && currentIdx < highlightString.length()) {
                    sb.append(highlightString.charAt(currentIdx));
                    lastIdx = currentIdx + 1;
                } else {
                    break;
                }
            }
            return sb.toString();
        }
        return highlightString;
    }

    /**
     * An explicit selection takes precedence and the URI is ignored. With no selection, the
     * contact id from the URI filters contact_id; with neither, every contacts_data row is
     * returned.
     */
    private Cursor queryContactsData(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder){
        String whereClause = selection;
        String[] localSelectionArgs = selectionArgs;
        if (selection == null){
            String contactId = ContactUriBuilder.parseId(uri);
            if (!TextUtils.isEmpty(contactId)) {
                whereClause = "contact_id=?";
                localSelectionArgs = new String[]{contactId};
            }
        }
        SQLiteDatabase db = getDatabaseHelper2().getReadableDatabase(getDatabaseKey());
        return db.query("contacts_data", projection, whereClause, localSelectionArgs, null, null, sortOrder);
    }

    /**
     * Joins last_contacts to contacts on server_id so that each recent entry gets its name,
     * portrait and department from the contacts row. The LEFT JOIN keeps recent entries that have
     * no contact row, with those columns null. Requested columns go through
     * lastContactsProjectionMap.
     */
    private Cursor queryLastContacts(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder){
        String whereClause = selection;
        String[] localSelectionArgs = selectionArgs;
        if (selection == null){
            String contactId = ContactUriBuilder.parseId(uri);
            if (!TextUtils.isEmpty(contactId)) {
                whereClause = "server_id=?";
                localSelectionArgs = new String[]{contactId};
            }
        }
        SQLiteDatabase db = getDatabaseHelper2().getReadableDatabase(getDatabaseKey());
        String sb = "last_contacts" +
                " LEFT JOIN " +
                "contacts" +
                " ON " +
                "last_contacts.server_id" +
                "=" +
                "contacts.server_id";
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(sb);
        builder.setProjectionMap(lastContactsProjectionMap);
        return builder.query(db, projection, whereClause, localSelectionArgs,null, null, sortOrder, null);
    }

    /**
     * Same id fallback as the other query helpers, on last_groups alone with its own column map.
     */
    private Cursor queryLastGroups(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder){
        String whereClause = selection;
        String[] localSelectionArgs = selectionArgs;
        if (selection == null){
            String contactId = ContactUriBuilder.parseId(uri);
            if (!TextUtils.isEmpty(contactId)) {
                whereClause = "server_id=?";
                localSelectionArgs = new String[]{contactId};
            }
        }
        SQLiteDatabase db = getDatabaseHelper2().getReadableDatabase(getDatabaseKey());
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("last_groups");
        builder.setProjectionMap(lastGroupsProjectionMap);
        return builder.query(db, projection, whereClause, localSelectionArgs,null, null, sortOrder, null);

    }

    /**
     * Reads the view_departments view rather than the departments table, with the server_id
     * fallback from the URI.
     */
    private Cursor queryViewDepartments(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder){
        String whereClause = selection;
        String[] localSelectionArgs = selectionArgs;
        if (selection == null){
            String contactId = ContactUriBuilder.parseId(uri);
            if (!TextUtils.isEmpty(contactId)) {
                whereClause = "server_id=?";
                localSelectionArgs = new String[]{contactId};
            }
        }
        SQLiteDatabase db = getDatabaseHelper2().getReadableDatabase(getDatabaseKey());
        return db.query("view_departments", projection, whereClause, localSelectionArgs, null, null, sortOrder, null);

    }

    /**
     * Uses the explicit selection or else the server_id from the URI; with neither, every contact
     * is returned.
     */
    private Cursor queryContacts(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder){

        SQLiteDatabase db = getDatabaseHelper2().getReadableDatabase(getDatabaseKey());
        String whereClause = selection;
        String[] localSelectionArgs = selectionArgs;
        if (selection == null){
            String contactId = ContactUriBuilder.parseId(uri);
            if (!TextUtils.isEmpty(contactId)) {
                whereClause = "server_id=?";
                localSelectionArgs = new String[]{contactId};
            }
        }
        return db.query("contacts", projection, whereClause, localSelectionArgs, null, null, sortOrder, null);
    }

    /**
     * For department_member/departments/<id>, the id is treated as a contact id: the cursor lists
     * that contact's memberships, each joined with its department's columns. Memberships whose
     * department is missing still appear, with null department columns.
     */
    private Cursor queryDepartmentMemberJoin(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder){
        String whereClause = selection;
        String[] localSelectionArgs = selectionArgs;
        if (selection == null){
            String contactId = ContactUriBuilder.parseId(uri);
            if (!TextUtils.isEmpty(contactId)) {
                whereClause = "contact_id=?";
                localSelectionArgs = new String[]{contactId};
            }
        }
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        String joinString = "department_member LEFT OUTER JOIN departments ON "
                + "department_member.department_id=departments.server_id";
        builder.setTables(joinString);
        builder.setProjectionMap(departmentMemberJoinProjectionMap);
        SQLiteDatabase db = getDatabaseHelper2().getReadableDatabase(getDatabaseKey());
        return builder.query(db, projection,whereClause,localSelectionArgs,null,null, sortOrder);

    }

    /**
     * For department_member/<id>, the id is treated as a department id and filters
     * view_department_member by department_id.
     */
    private Cursor queryDepartmentMembers(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder){
        String whereClause = selection;
        String[] localSelectionArgs = selectionArgs;
        if (selection == null){
            String contactId = ContactUriBuilder.parseId(uri);
            if (!TextUtils.isEmpty(contactId)) {
                whereClause = "department_id=?";
                localSelectionArgs = new String[]{contactId};
            }
        }
        SQLiteDatabase db = getDatabaseHelper2().getReadableDatabase(getDatabaseKey());
        return db.query("view_department_member", projection,whereClause,localSelectionArgs,null,null, sortOrder,null);
    }

    @Override
    protected int updateInTransaction(Uri uri, ContentValues values,String selection,String[] selectionArgs) {
        switch (uriMatcher.match(uri)) {
            case CONTACT_ID:
            case CONTACTS: {
                updateContacts(uri, values, selection, selectionArgs);
                break;
            }
            case DEPARTMENT_ID:
            case DEPARTMENTS: {
                updateDepartments(uri, values, selection, selectionArgs);
                break;
            }
            case DEPARTMENT_MEMBER: {
                updateDepartmentMember(uri, values, selection, selectionArgs);
                break;
            }
            case LAST_CONTACT_ID:
            case LAST_CONTACTS: {
                updateLastContacts(uri, values, selection, selectionArgs);
                break;
            }
            case LAST_GROUPS:{
                updateLastGroups(uri, values, selection, selectionArgs);
                break;
            }
        }
        return 1;
    }

    /**
     * Resolves the target row as the other update helpers do: explicit selection first, else
     * server_id from the URI, else server_id from the values; with none of these, 0 is returned
     * and nothing is written. updateDepartmentMember also calls it, with a selection and a null
     * URI.
     */
    private int updateContacts(Uri uri, ContentValues values, String selection,String[] selectionArgs) {
        String whereClause = selection;
        String[] localSelectionArgs = selectionArgs;
        if (selection == null) {
            String serverId = ContactUriBuilder.parseId(uri);
            if (TextUtils.isEmpty(serverId))
                serverId = values.getAsString("server_id");
            if (TextUtils.isEmpty(serverId)) {
                Log.w("ContactsProvider","update contact failure,missing selection!");
                return 0;
            }
            whereClause = "server_id=?";
            localSelectionArgs = new String[] { serverId };
        }
        SQLiteDatabase db = getDatabaseHelper2().getWritableDatabase(getDatabaseKey());
        return db.update("contacts", values, whereClause, localSelectionArgs);
    }

    /**
     * Same id resolution as updateContacts, applied to departments.
     */
    private int updateDepartments(Uri uri, ContentValues values, String selection,String[] selectionArgs) {
        String whereClause = selection;
        String[] localSelectionArgs = selectionArgs;
        if (selection == null) {
            String serverId = ContactUriBuilder.parseId(uri);
            if (TextUtils.isEmpty(serverId))
                serverId = values.getAsString("server_id");
            if (TextUtils.isEmpty(serverId)) {
                Log.w("ContactsProvider","update contact failure,missing selection!");
                return 0;
            }
            whereClause = "server_id=?";
            localSelectionArgs = new String[] { serverId };
        }

        SQLiteDatabase db = getDatabaseHelper2().getWritableDatabase(getDatabaseKey());
        // As in insertDepartment, a null, empty or literal null parent_id is dropped so the stored
        // parent survives; this changes the caller's values object.
        if (values.getAsString("parent_id") == null
                || (values.getAsString("parent_id").equals("null"))
                ||(values.getAsString("parent_id").equals(""))) {
            values.remove("parent_id");
        }
        return db.update("departments", values, whereClause, localSelectionArgs);
    }

    /**
     * Same id resolution as updateContacts, applied to last_contacts.
     */
    private int updateLastContacts(Uri uri, ContentValues values, String selection,String[] selectionArgs) {
        String whereClause = selection;
        String[] localSelectionArgs = selectionArgs;
        if (selection == null) {
            String serverId = ContactUriBuilder.parseId(uri);
            if (TextUtils.isEmpty(serverId))
                serverId = values.getAsString("server_id");
            if (!TextUtils.isEmpty(serverId)) {
                whereClause = "server_id=?";
                localSelectionArgs = new String[] { serverId };
            } else {
                Log.w("ContactsProvider","update contact failure,missing selection!");
                return 0;
            }
        }
        SQLiteDatabase db = getDatabaseHelper2().getWritableDatabase(getDatabaseKey());
        return db.update("last_contacts", values,whereClause, localSelectionArgs);
    }

    /**
     * Same id resolution as updateContacts, applied to last_groups.
     */
    private int updateLastGroups(Uri uri, ContentValues values, String selection,String[] selectionArgs) {
        String whereClause = selection;
        String[] localSelectionArgs = selectionArgs;
        if (selection == null) {
            String serverId = ContactUriBuilder.parseId(uri);
            if (TextUtils.isEmpty(serverId))
                serverId = values.getAsString("server_id");
            if (!TextUtils.isEmpty(serverId)) {
                whereClause = "server_id=?";
                localSelectionArgs = new String[] { serverId };
            } else {
                Log.w("ContactsProvider", "update contact failure,missing selection!");
                return 0;
            }
        }
        SQLiteDatabase db = getDatabaseHelper2().getWritableDatabase(getDatabaseKey());
        return db.update("last_groups", values, whereClause, localSelectionArgs);
    }

    /**
     * With no selection, the row is found from contact_id and department_id in values; both are
     * then required, and -1 is returned if either is missing. With a selection and both ids in
     * values, a change of either id, compared with the values bound in the selection, also moves
     * the contact: the contacts row matching the old ids gets the new department_id and that
     * department's title.
     */
    private int updateDepartmentMember(Uri uri, ContentValues values, String selection,String[] selectionArgs) {
        String whereClause = selection;
        String[] localSelectionArgs = selectionArgs;
        String contactId = values.getAsString("contact_id");
        String departmentId = values.getAsString("department_id");
        if (selection == null) {
            if (contactId == null || departmentId == null) {
                Log.w("ContactsProvider","update DepartmentMember failure, missing selection!");
                return -1;
            }
            whereClause = "contact_id=? and department_id=?";
            localSelectionArgs = new String[] { contactId, departmentId };
        } else if (contactId != null && departmentId != null) {
            // The old ids are read from the selection text and its arguments, e.g. contact_id=?
            // and department_id=? with [u1, d1] gives u1 and d1.
            String contactIdValue =
                    findBoundValue(whereClause, selectionArgs,
                            "contact_id");
            String departmentIdValue =
                    findBoundValue(whereClause, selectionArgs,
                            "department_id");
            if (!contactId.equals(contactIdValue)
                    || !departmentId.equals(departmentIdValue)) {
                String[] idArgValues = {contactIdValue, departmentIdValue};
                ContentValues contentValues = valuesPool.acquire();
                contentValues.clear();
                String departmentName = getDepartmentTitle(departmentId);
                contentValues.put("department_id", departmentId);
                contentValues.put("department_title", departmentName);
                // The contact is matched by its old server_id and its old department_id, so a
                // contact currently recorded under another department is left unchanged.
                updateContacts(null, contentValues, "server_id=? and department_id=?", idArgValues);
                valuesPool.release(contentValues);
            }
        }
        SQLiteDatabase db = getDatabaseHelper2().getWritableDatabase(getDatabaseKey());
        // The membership row is updated with the full values, including any new ids.
        return db.update("department_member", values, whereClause,localSelectionArgs);
    }

    /**
     * Looks up a department's title by server_id, answering from cachedDepartment when the id
     * equals the cached one. Only found titles are cached, so a department that is not stored is
     * queried again next time and yields null.
     */
    private String getDepartmentTitle(String departmentId) {
        String departmentName = null;
        Cursor cursor = null;
        SQLiteDatabase db = getDatabaseHelper2().getReadableDatabase(getDatabaseKey());
        try {
            String selection = "server_id=?";
            if (cachedDepartment != null && cachedDepartment.first.equals(departmentId)) {
                departmentName = cachedDepartment.second;
            } else {
                cursor = db.query("departments", new String[]{"title"}, selection, new String[]{departmentId}, null, null, null);
                if (cursor.moveToFirst()) {
                    departmentName = cursor.getString(cursor.getColumnIndex("title"));
                }
                if (departmentName != null) {
                    cachedDepartment = Pair.create(departmentId, departmentName);
                }
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return departmentName;
    }

    /**
     * Extracts the value a where clause gives to column. Scanning starts after the column name; =,
     * quotes, backslashes and leading spaces are skipped, and characters are collected until a
     * space or ;. A collected ? is resolved to the matching selection argument, e.g.
     * contact_id='u1' gives u1.
     */
    private static String findBoundValue(String whereClause, String[] selectionArgs,
            String column) {
        StringBuilder build = new StringBuilder();
        int indexOf = whereClause.indexOf(column);
        if (indexOf != -1) { // 存在
            int length = whereClause.length() - 1; // 末尾序号
            // The +1 skips the character directly after the column name, normally =.
            int i = indexOf + column.length() + 1;
            while (i <= length) {
                char charAt = whereClause.charAt(i);
                if (charAt == ' ' && "".equals(build.toString())) {
                    i++;
                } else if (charAt == ';' || charAt == ' ') {
                    break;
                } else if (charAt == '=' || charAt == '\\') {
                    i++;
                } else if (charAt == '\'') {
                    i++;
                } else {
                    build.append(charAt);
                    i++;
                }
            }
            if ("?".equals(build.toString())) {
                // The argument index is the number of placeholders before the column.
                int argIndex = 0;
                // Worked example: in contact_id=? and department_id=?, the column department_id
                // starts at index 17 and one ? (at index 11) comes before it, so args[1] is
                // returned; contact_id starts at 0 with no ? before it, so args[0] is returned.
                for (int i2 = 1; i2 <= indexOf; i2++) {
                    if (whereClause.charAt(i2) == '?') {
                        argIndex++;
                    }
                }
                // With fewer arguments than that index requires, the literal ? is returned.
                if (argIndex < selectionArgs.length) {
                    return selectionArgs[argIndex];
                }
            }
        }
        // When the column does not occur, nothing has been collected and the returned text is
        // empty.
        return build.toString();
    }

    /**
     * Attaches the search database file under alias for the first of any overlapping searches and
     * only counts the later ones. Every call must be paired with detachSearchDatabase, as both
     * index queries do in finally. initDatabaseHelper runs before the file path is taken, and the
     * ATTACH statement uses the same key as the main database.
     */
    public void attachSearchDatabase(SQLiteDatabase db, String alias) {
        attachLock.lock();
        try {
            if (attachCount == 0) {
                Context context = context8;
                initDatabaseHelper();
                File path =
                        context.getDatabasePath(SearchDBHelper
                                .buildDatabaseName());
                String databasePath = path.getPath();
                db.execSQL("ATTACH DATABASE '" + databasePath + "' AS " + alias
                        + " KEY '" + getDatabaseKey() + "'");
            }
            attachCount += 1;
        } finally {
            attachLock.unlock();
        }
    }

    /**
     * Key used to open every SQLCipher database in this class and to attach the search database.
     */
    private String getDatabaseKey() {
        return DatabaseEncryptor.getDatabasePassword();
    }

    /**
     * Decrements the shared count and issues DETACH only when it reaches 0, so a search that
     * finishes early does not remove the alias from one that is still running.
     */
    public void detachSearchDatabase(SQLiteDatabase db, String alias) {
        attachLock.lock();
        try {
            attachCount -= 1;
            boolean canDetach = attachCount == 0;
            if (canDetach) {
                db.execSQL("DETACH " + alias);
            }
        } finally {
            attachLock.unlock();
        }
    }

    /**
     * Builds one cursor in the detailColumns layout: first the department's direct
     * sub-departments, taken from view_departments where parent_id is the id, then its members
     * from view_department_member. Sub-department rows put 0 in the last column when type is 0 and
     * 1 otherwise; member rows put 6 there and use contact_id as _id. values is reused for every
     * row.
     */
    private MatrixCursor queryDepartmentDetail(Uri uri, String[] projection) {
        SQLiteDatabase db =
                getDatabaseHelper2().getWritableDatabase(getDatabaseKey());
        String departmentId = ContactUriBuilder.parseId(uri);
        MatrixCursor matrixCursor = new MatrixCursor(detailColumns);
        Object[] values = new Object[detailColumns.length];
        Cursor departmentCursor =
                db.query("view_departments",
                        null,
                        "parent_id = ?", new String[]{String.valueOf(departmentId)}, null, null,
                        null, null);
        Cursor confMembersCursor =
                db.query("view_department_member", null,
                        "department_id = ?", new String[]{String.valueOf(departmentId)}, null, null, null,
                        null);
        // Both source cursors are opened before the try and closed together in finally; a read
        // error keeps the rows already added.
        try {
            while (departmentCursor.moveToNext()) {
                values[0] =
                        departmentCursor
                                .getString(departmentCursor
                                        .getColumnIndex("server_id"));
                values[1] =
                        departmentCursor
                                .getString(departmentCursor
                                        .getColumnIndex("title"));
                values[2] =
                        departmentCursor
                                .getString(departmentCursor
                                        .getColumnIndex("portrait_path"));
                values[3] =
                        departmentCursor
                                .getInt(departmentCursor
                                        .getColumnIndex("is_star"));
                int type =
                        departmentCursor.getInt(departmentCursor
                                .getColumnIndex("type"));
                values[4] =
                        type == 0 ? 0
                                : 1;
                matrixCursor.addRow(values);
            }

            while (confMembersCursor.moveToNext()) {
                values[0] =
                        confMembersCursor
                                .getString(confMembersCursor
                                        .getColumnIndex("contact_id"));
                values[1] =
                        confMembersCursor
                                .getString(confMembersCursor
                                        .getColumnIndex("display_name"));
                values[2] =
                        confMembersCursor
                                .getString(confMembersCursor
                                        .getColumnIndex("portrait_path"));
                values[3] =
                        confMembersCursor
                                .getInt(confMembersCursor
                                        .getColumnIndex("is_Star"));
                values[4] = 6;
                matrixCursor.addRow(values);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            departmentCursor.close();
            confMembersCursor.close();
        }
        return matrixCursor;
    }

    /**
     * Lists the ancestors of a department by following parent_id in view_departments, one row per
     * step from the direct parent upward, each holding the parent's id and parent_title. The walk
     * stops after adding a row whose parent_id is root, so the root entry is included, or earlier
     * if a department is not found.
     */
    public Cursor queryDepartmentPath(Uri uri) {
        MatrixCursor matrixCursor = null;
        String[] columns =
                new String[] { "_id", "title" };
        matrixCursor = new MatrixCursor(columns);
        String departmentId = ContactUriBuilder.parseId(uri);
        if (departmentId == null || "".equals(departmentId)) {
            return null;
        }
        String pId = departmentUnknown;
        SQLiteDatabase db =
                getDatabaseHelper2().getReadableDatabase(getDatabaseKey());
        String[] projection =
                new String[] { "parent_id", "parent_title" };
        String selection = "server_id=?";
        Object[] values = new Object[columns.length];
        // Worked example: for d3 with parent d2, and d2 with parent root, the first pass adds (d2,
        // title of d2) and the second adds (root, d2's parent_title); the loop then ends.
        while (!departmentRoot.equals(pId)) {
            String[] sArgs = new String[] { departmentId };
            Cursor cursor =
                    db.query("view_departments", projection, selection, sArgs,
                            null, null, null);
            // A missing department ends the walk with the rows already added; an unknown starting
            // id gives an empty cursor.
            if (!cursor.moveToNext()) {
                cursor.close();
                break;
            }
            pId =
                    cursor.getString(cursor
                            .getColumnIndex("parent_id"));
            String pName =
                    cursor.getString(cursor
                            .getColumnIndex("parent_title"));
            values[0] = pId;
            values[1] = pName;
            matrixCursor.addRow(values);
            cursor.close();
            departmentId = pId;
        }


        return matrixCursor;
    }

}
