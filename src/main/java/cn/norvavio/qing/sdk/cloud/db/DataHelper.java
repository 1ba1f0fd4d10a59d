/*
 * Maps the rows of one SQLite table, chosen by a subclass, to and from entry objects that carry a
 * row id. On top of that mapping it offers insert, update, delete and select, each select or
 * delete filtering by column equality. Subclasses supply the table name and two conversions:
 * getContentValues for writes and getItem for reads. Every operation opens the database through
 * DBHelper.getInstance with the stored application context. A row id of -1 marks an entry as not
 * yet stored: insert requires it, update and delete reject it, and a successful insert writes the
 * new id back into the entry.
 */
package cn.norvavio.qing.sdk.cloud.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import cn.norvavio.qing.sdk.cloud.entry.BaseEntry;
import cn.norvavio.qing.sdk.log.QingLog;

import java.util.LinkedList;

/**
 * 对数据库操作的封装
 */
public abstract class DataHelper<D extends BaseEntry> {

    /**
     * Application context captured in the constructor and passed to DBHelper.getInstance on every
     * database access.
     */
    private Context mContext;

    /**
     * Converts an entry into column values; called on each insert and update, and again to build
     * the log message of a failed insert.
     */
    protected abstract ContentValues getContentValues(D item);

    /**
     * Builds one entry from the cursor's current row; selectItems calls it once per row.
     */
    protected abstract D getItem(Cursor cursor);

    protected abstract String getTableName();

    public DataHelper(Context context) {
        // Keeps the application-wide context instead of the passed one, so the helper does not
        // hold on to a shorter-lived component.
        mContext = context.getApplicationContext();
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * 插入项目，插入成功，在Item中会设置rowId
     * 
     * @return 返回插入的rowId
     */
    public long insert(D item) {
        long rowId = -1;
        ensureNotNull(item);
        // An entry that already carries a row id was stored before; inserting it again would add a
        // second row.
        if (-1 != item.getRowId()) {
            throw new IllegalArgumentException("already inserted.");
        }

        try {
            rowId = insertItem(item);
            item.setRowId(rowId);
        } catch (SQLException e) {
            // On failure rowId stays -1 and the entry's own row id is left unchanged, so callers
            // detect failure by comparing the result with -1.
            QingLog.e(e, "fail to insert item: " + getContentValues(item));
        }
        return rowId;
    }

    /**
     * 插入项目，数据库有对应记录会update，没有会insert
     */
    public boolean insertOrUpdate(D item) {
        ensureNotNull(item);
        // A stored row id selects the update path, and success means exactly one row matched its
        // "_id".
        if (item.getRowId() != -1) {
            return 1 == updateItem(String.valueOf(item.getRowId()), item);
        } else {
            // insertOrThrow reports failure by exception, which this path turns into false without
            // logging.
            try {
                long rowId = insertItem(item);
                item.setRowId(rowId);
                return rowId != -1;
            } catch (SQLException e) {
                return false;
            }
        }
    }

    public boolean update(D item) {
        ensureNotNull(item);
        if (-1 == item.getRowId()) {
            throw new IllegalArgumentException("item is not exist in db");
        }
        // True only when exactly one row with this _id was changed; zero means no such row exists.
        return 1 == updateItem(String.valueOf(item.getRowId()), item);
    }

    public boolean delete(long rowId) {
        if (-1 == rowId) {
            throw new IllegalArgumentException("item is not exist in db");
        }
        String[] columns = {
            "_id"
        };
        String[] args = {
            String.valueOf(rowId)
        };
        // Deletes by the "_id" primary key; true only when exactly one row was removed.
        return 1 == deleteItems(columns, args);
    }

    public LinkedList<D> selectAll(String userId, String server) {
        String[] columns = {
                "server", "userid"
        };
        String[] args = {
                userId, server
        };
        return selectItems(columns, args);
    }

    public int deleteAll(String userId, String server) {
        String[] columns = {
                "server", "userid"
        };
        String[] args = {
                userId, server
        };
        return deleteItems(columns, args);
    }

    public D selectByColumn(String userId, String server, String column, String val) {
        String[] columns = {
                "server", "userid", column
        };
        String[] args = {
                userId, server, val
        };
        LinkedList<D> items = selectItems(columns, args);
        if (null == items || items.isEmpty()) {
            return null;
        } else {
            // Returns the first matching row; any further matches are ignored.
            return items.peek();
        }
    }

    public int deleteByColumn(String userId, String server, String column, String val) {
        String[] columns = {
                "server", "userid", column
        };
        String[] args = {
                userId, server, val
        };
        return deleteItems(columns, args);
    }

    /**
     * 简单的selection构造（query中的selection、selectionArgs），目前只支持简单的and连接过滤
     * 
     * @param columns selection要过滤的field
     */
    protected String buildSelection(String[] columns) {
        // Joins each column as "name=?" separated by " and ". For example,
        // {"server","userid","guid"} gives "server=? and userid=? and guid=?", and the args bind
        // to the placeholders by position. An empty array yields null, which SQLite treats as no
        // WHERE clause, so every row matches.
        String selection = null;
        int size = columns.length;
        if (0 != size) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < size; ++i) {
                builder.append(columns[i]).append("=?");
                if (i != columns.length - 1) {
                    builder.append(" ").append("and").append(" ");
                }
            }
            selection = builder.toString();
        }
        return selection;
    }

    protected LinkedList<D> selectItems(String[] columns, String[] args) {
        SQLiteDatabase db = DBHelper.getInstance(getContext()).getReadableDatabase();
        LinkedList<D> items = new LinkedList<D>();
        // A null projection returns all columns, which getItem then reads by name.
        Cursor cursor = db.query(getTableName(), null, buildSelection(columns), args, null, null,
                null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    items.add(getItem(cursor));
                }
            } finally {
                cursor.close();
            }
        }
        return items;
    }

    protected int deleteItems(String[] columns, String[] args) {
        SQLiteDatabase db = DBHelper.getInstance(getContext()).getWritableDatabase();
        // Returns the number of rows removed.
        int rowNum = db.delete(getTableName(), buildSelection(columns), args);
        return rowNum;
    }

    /**
     * 单纯insert到数据库。注：并不考虑rowid相关
     * 
     * @return 返回插入的rowId
     */
    protected long insertItem(D item) throws SQLException {
        SQLiteDatabase db = DBHelper.getInstance(getContext()).getWritableDatabase();
        ContentValues values = getContentValues(item);
        // insertOrThrow throws SQLException instead of returning -1 on failure; the new row id is
        // not written into the entry here, so callers must set it themselves.
        long rowId = db.insertOrThrow(getTableName(), null, values);
        return rowId;
    }

    protected int updateItem(String rowId, D item) {
        SQLiteDatabase db = DBHelper.getInstance(getContext()).getWritableDatabase();
        ContentValues values = getContentValues(item);
        // Matches the single row by its "_id" primary key and returns the number of rows changed.
        int rowNum = db.update(getTableName(), values, "_id=?", new String[] {
            rowId
        });
        return rowNum;
    }

    private static void ensureNotNull(Object item) {
        if (item == null) {
            throw new IllegalArgumentException("item is null!");
        }
    }
}
