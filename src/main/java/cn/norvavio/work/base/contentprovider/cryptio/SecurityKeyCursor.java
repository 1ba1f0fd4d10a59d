/*
 * Read-only cursor with one column, "security_key", and one row whose value is looked up in a
 * shared map each time it is read. With no map set, it reports zero rows and every column as null.
 */
package cn.norvavio.work.base.contentprovider.cryptio;

import android.database.AbstractCursor;
import android.support.v4.util.SimpleArrayMap;

public class SecurityKeyCursor extends AbstractCursor {

    private String[] columnNames = new String[] { "security_key" };
    private SimpleArrayMap<String, String> values;

    private boolean isOutOfRange(int column) {
        // Valid indexes run from 0 to columnNames.length - 1, which here leaves only 0.
        if (column >= 0 && column < columnNames.length) {
            return false;
        } else {
            return true;
        }
    }

    public SecurityKeyCursor withValues(SimpleArrayMap<String, String> values) {
        this.values = values;
        return this;
    }

    @Override
    public String[] getColumnNames() {
        return columnNames;
    }

    @Override
    public int getCount() {
        if (values == null) {
            return 0;
        }
        // There is always exactly one row once a map is set, even if the key is absent; in that
        // case getString returns null and isNull returns true.
        return 1;
    }

    @Override
    public double getDouble(int column) {
        return 0;
    }

    @Override
    public float getFloat(int column) {
        return 0;
    }

    @Override
    public int getInt(int column) {
        return 0;
    }

    @Override
    public long getLong(int column) {
        return 0;
    }

    @Override
    public short getShort(int column) {
        return 0;
    }

    @Override
    public String getString(int column) {
        if (isOutOfRange(column) || values == null) {
            return null;
        } else {
            return values.get(columnNames[column]);
        }
    }

    @Override
    public boolean isNull(int column) {
        if (isOutOfRange(column) || values == null) {
            return true;
        } else {
            return !values.containsKey(columnNames[column]);
        }
    }
}
