/*
 * Exposes the per-user team table through a content provider. URIs for the team list, a single
 * team and a raw query are matched to codes, then routed to private helpers that read or write
 * SQLite through getDatabase. getDatabase picks the helper for whichever user is logged in, so
 * every call reaches that user's database file. Single-team inserts are upserts keyed by the id
 * column and guarded by update_time, and bulk inserts do the same inside one transaction.
 * Successful single-team writes and deletes are reported to the team listener held by IMManager.
 */
package cn.norvavio.work.impub.team.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import cn.norvavio.work.base.contacts.session.SessionHolder;
import cn.norvavio.work.base.util.log.FliedDef;
import cn.norvavio.work.base.util.log.LogHelper;
import cn.norvavio.work.impub.IMManager;
import cn.norvavio.work.impub.team.message.TeamAction;
import cn.norvavio.work.impub.team.message.TeamEvent;

public class TeamContentProvider extends ContentProvider {
    private static final String TAG = TeamContentProvider.class.getName();

    private static final int QUERY_TEAM = 600;
    private static final int QUERY_TEAM_DETAIL = 601;
    private static final int QUERY_TEAM_MEMBER = 700;
    private static final int QUERY_RAW_SQL_TEAM = 702;

    private TeamDatabaseHelper dbHelper;
    /**
     * Shared by all instances. Patterns are added in registerUris, and match maps a URI to one of
     * the codes above, or to NO_MATCH (-1) when nothing fits.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Inserts the team when no row has this id and otherwise updates it. Returns 0 after an
     * insert, -1 on any failure, or the number of rows the update changed. The update applies only
     * when the stored update_time is older than the current time: a stored 5000 with the clock at
     * 7000 gives 1, while a stored time ahead of the clock gives 0.
     */
    private int upsertTeam(Uri uri, ContentValues values) {
        int ret = -1;
        SQLiteDatabase db = getDatabase().getWritableDatabase();

        String teamId = (String) values.get("id");
        String name = (String) values.get("name");
        Long updateTime = (Long) values.get("update_time");
        Object creatTime = values.get("create_at");

        // the stored row is compared against the current time in either case
        if(updateTime != null && updateTime != 0) {
            updateTime = System.currentTimeMillis();
        } else {
            updateTime = System.currentTimeMillis();
        }

        // An empty or missing id returns -1 before any query runs.
        if (TextUtils.isEmpty(teamId)) {
            return ret;
        }

        StringBuffer rawQueryBuffer = new StringBuffer();
        rawQueryBuffer.append("select _id from team where ").append("id=?");

        Cursor c = null;
        try {
            // The existence check and the write run inside one transaction, so the lookup and the
            // write happen as one unit.
            db.beginTransaction();

            String teamRawQueryBuffer = rawQueryBuffer.toString();
            String[] regRawQueryBufferSelectionArgs = new String[]{teamId};
            c = db.rawQuery(teamRawQueryBuffer, regRawQueryBufferSelectionArgs);
            if (c == null || c.getCount() <= 0) {
                LogHelper.logDebug(FliedDef.TEAMUPDATE, TAG + " insertTeam: id" + teamId +"| name:" + name);
                // SQLiteDatabase.insert returns -1 when a constraint fails, for example when name
                // is absent, because that column is NOT NULL.
                ret = (db.insert("team", null, values) != -1) ? 0 : -1;
            } else {
                // Dropping id keeps it out of the SET clause, and the row is found through the
                // WHERE clause instead. The caller's ContentValues loses its id key.
                values.remove("id");
                LogHelper.logDebug(FliedDef.TEAMUPDATE, TAG + " update: id" + teamId +"| name:" + name + "|String.valueOf(updateTime):" + updateTime + "|createTime:" + creatTime);
                ret = db.update("team", values, "id=? AND update_time < ?",
                        new String[] { teamId, String.valueOf(updateTime) });
            }

            // Without this mark, endTransaction rolls the write back, which is what happens
            // whenever the catch block runs.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, "Error inserting " + values, e);
            ret = -1;
        } finally {
            c.close();
            db.endTransaction();
        }
        return ret;
    }

    /**
     * The team id comes from the last path segment, and where and selectionArgs are not used.
     * Returns the number of rows removed.
     */
    private int deleteTeam(Uri uri, String where, String[] selectionArgs) {
        SQLiteDatabase db = getDatabase().getWritableDatabase();
        LogHelper.logDebug(FliedDef.TEAMUPDATE, TAG + " delete:" + uri.getLastPathSegment());
        return db.delete("team", "id = ?", new String[] { uri.getLastPathSegment() });
    }

    /**
     * Upserts every entry in one transaction and returns values.length once all are written. An
     * entry without an id, or any exception, ends the transaction without marking it successful,
     * so the whole batch rolls back and 0 is returned. Each update compares against the entry's
     * own update_time: an entry stamped 9000 replaces a stored 8000 row but not a stored 9000 one.
     */
    private int bulkUpsertTeams(Uri uri, ContentValues[] values) {
        SQLiteDatabase db = getDatabase().getWritableDatabase();
        Cursor c = null;
        db.beginTransaction();
        for (ContentValues value : values) {
            String teamId = (String) value.get("id");
            Long updateTime = (Long) value.get("update_time");
            if (TextUtils.isEmpty(teamId)) {
                db.endTransaction();
                return 0;
            }

            StringBuffer rawQueryBuffer = new StringBuffer();
            rawQueryBuffer.append("select _id from team where ").append("id=?");

            try {
                String teamRawQueryBuffer = rawQueryBuffer.toString();
                String[] regRawQueryBufferSelectionArgs = new String[]{teamId};
                c = db.rawQuery(teamRawQueryBuffer, regRawQueryBufferSelectionArgs);
                if (c == null || c.getCount() <= 0) {
                    // The insert result is not checked, so the batch still commits when one insert
                    // returns -1.
                    db.insert("team", null, value);
                } else {
                    db.update("team", value, "id=? AND update_time < ?",
                            new String[] { teamId, String.valueOf(updateTime) });
                }
            }  catch (Exception e) {
                Log.e(TAG, "Error inserting " + values, e);
                db.endTransaction();
                return 0;
            } finally {
                c.close();
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();

        return values.length;
    }

    /**
     * Reads every column of the team table, because the projection is not applied.
     */
    private Cursor queryTeams(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return getDatabase().getReadableDatabase().query("team", null, selection, selectionArgs, null, null, sortOrder);
    }

    /**
     * Authority string used when registering URI patterns: the app package name followed by
     * .TeamContentProvider.
     */
    public static String getAuthority(Context context) {
        return context.getPackageName() + ".TeamContentProvider";
    }

    /**
     * Writes one row into the member table named after the last path segment. It uses replace,
     * which overwrites a row that clashes on a unique key. Returns 0 on success and -1 otherwise.
     */
    private int insertTeamMember(Uri uri, ContentValues value) {
        int ret = -1;
        SQLiteDatabase db = getDatabase().getWritableDatabase();
        String teamId = uri.getLastPathSegment();
        if (TextUtils.isEmpty(teamId))
            return ret;

        try {
            ret = (db.replace("teamMember_" + teamId, null, value) != -1) ? 0 : -1;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage().toString());
        }

        return ret;
    }

    /**
     * Returns the single team row whose id equals the last path segment. The selection, projection
     * and sort arguments are ignored.
     */
    private Cursor queryTeamMember(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return getDatabase().getReadableDatabase().query("team", null, "id = ?", new String[] { uri.getLastPathSegment() }, null, null, null);
    }

    private void registerUris() {
        final String authority = getAuthority(getContext());
        URI_MATCHER.addURI(authority, "team", QUERY_TEAM);
        URI_MATCHER.addURI(authority, "team/*", QUERY_TEAM_DETAIL);
        URI_MATCHER.addURI(authority, "teamRawQuery", QUERY_RAW_SQL_TEAM);
    }

    /**
     * Reads the member table for the team in the last path segment, using the same name that
     * insertTeamMember writes to. Returns null for an empty segment.
     */
    private Cursor queryTeamMemberTable(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = getDatabase().getReadableDatabase();
        String teamId = uri.getLastPathSegment();
        if (TextUtils.isEmpty(teamId))
            return null;

        return db.query(TeamMemberTable.getMemberTableName(teamId), null, selection, selectionArgs, null, null, sortOrder);
    }

    /**
     * Runs the whole string as one SQL statement with no bound arguments.
     */
    public Cursor queryRawSql(String sql) {
        SQLiteDatabase db = getDatabase().getReadableDatabase();
        return db.rawQuery(sql, null);
    }

    @Override
    public boolean onCreate() {
        registerUris();
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        // Unmatched URIs fall through and return a null cursor.
        switch (URI_MATCHER.match(uri)) {
            case QUERY_TEAM:
                cursor = queryTeams(uri, projection, selection, selectionArgs, sortOrder);
                break;
            case QUERY_TEAM_DETAIL:
                cursor = queryTeamMember(uri, projection, selection, selectionArgs, sortOrder);
                break;
            case QUERY_TEAM_MEMBER:
                cursor = queryTeamMemberTable(uri, projection, selection, selectionArgs, sortOrder);
                break;
            case QUERY_RAW_SQL_TEAM:
                // For the raw-query URI, the selection parameter carries a complete SQL statement
                // rather than a WHERE clause.
                cursor = queryRawSql(selection);
                break;
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The URI passed in is returned unchanged whatever the outcome. Event code 1 is sent for
        // any result other than -1, including an update that changed no rows.
        switch (URI_MATCHER.match(uri)) {
            case QUERY_TEAM_DETAIL:
                final int retDetail = upsertTeam(uri, values);
                if (retDetail != -1) {
                    IMManager.getInstance().getTeamListener().onTeamEvent(new TeamEvent(uri.getLastPathSegment(), 1));
                }
                break;
            case QUERY_TEAM_MEMBER:
                final int ret = insertTeamMember(uri, values);
                if (ret != -1) {
                    IMManager.getInstance().getTeamListener().onTeamAction(new TeamAction(uri.getLastPathSegment(), (String)values.get("userId"), 1));
                }
            default:
                break;
        }
        return uri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int retDel = -1;
        // Only the single-team URI deletes anything; any other URI returns -1.
        switch (URI_MATCHER.match(uri)) {
            case QUERY_TEAM_DETAIL:
                retDel = deleteTeam(uri, selection, selectionArgs);
                if (retDel != -1) {
                    IMManager.getInstance().getTeamListener().onTeamEvent(new TeamEvent(uri.getLastPathSegment(), 2));
                }
        }
        return retDel;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        switch (URI_MATCHER.match(uri)) {
            case QUERY_TEAM:
                bulkUpsertTeams(uri, values);
                break;
            default:
                break;
        }

        return values.length;
    }

    /**
     * Synchronized so concurrent callers share one helper. The helper is replaced whenever its
     * file name differs from the one built from the logged-in user id; for example, user 42 needs
     * wps_teams_42.db. With no logged-in session nothing changes, and the previously held helper
     * is returned, which is null if none was ever created.
     */
    public synchronized TeamDatabaseHelper getDatabase() {
        SessionHolder.SessionState state = SessionHolder.getState();
        if (state == null || !state.isLoggedIn() || state.getSession() == null) {
            Log.e(TAG, "Current Session is null!");
        } else {
            String peerId = state.getSession().userid;
            if (dbHelper == null || !dbHelper.getDatabaseName().equals(TeamDatabaseHelper.buildDatabaseFileName(peerId))) {
                dbHelper = TeamDatabaseHelper.getInstance((getContext()), peerId);
            }
        }

        return dbHelper;
    }
}
