/*
 * Reads the first line of a contact package, a comma-separated list of field names, and maps each
 * column to a value parser taken from a static table keyed by field name. parse fills
 * columnFormats so that column i holds the parser for the i-th name. The typed getters then read
 * the current value straight from the table's parser for their name. Because columnFormats holds
 * the very same parser objects as the table, a value held by a column parser is what the matching
 * getter returns. The table is shared by every instance of the class.
 */
package cn.norvavio.work.contact.loaders.request.analysispackage;

import android.text.TextUtils;

import cn.norvavio.work.base.contacts.common.analysispackage.TokenSource;
import cn.norvavio.work.base.contacts.common.analysispackage.dataformat.ArrayParser;
import cn.norvavio.work.base.contacts.common.analysispackage.dataformat.BaseParser;
import cn.norvavio.work.base.contacts.common.analysispackage.dataformat.BooleanParser;
import cn.norvavio.work.base.contacts.common.analysispackage.dataformat.IntParser;
import cn.norvavio.work.base.contacts.common.analysispackage.dataformat.LongParser;
import cn.norvavio.work.base.contacts.common.analysispackage.dataformat.StringParser;
import cn.norvavio.work.base.util.log.FliedDef;
import cn.norvavio.work.base.util.log.LogHelper;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class ContactFieldsParser extends TokenSource {

    /**
     * Static, so every instance shares it. parseFieldNames also adds a StringParser here for each
     * unknown field name, so the table grows with every new name it sees. Each getter below casts
     * its entry to the parser type registered here, so changing a type here means changing that
     * getter as well.
     */
    public static HashMap<String, BaseParser> formatters = new HashMap<String, BaseParser>(15){ {

        put("department", new StringParser());
        put("userId", new StringParser());
        put("partTime", new BooleanParser());
        put("job", new StringParser());
        put("note", new StringParser());
        put("careerDate", new LongParser());
        put("modifyDate", new LongParser());
        put("watermark", new LongParser());
        put("realName", new StringParser());
        put("nickname", new StringParser());
        put("emails", new ArrayParser(StringParser.class));
        put("phones", new ArrayParser(StringParser.class));
        put("company", new StringParser());
        put("avatar", new StringParser());
        put("operation", new IntParser());
        }
    };
    /**
     * Holds one parser per column, in header order. An entry stays null when that column's name is
     * empty.
     */
    private BaseParser[] columnFormats = null;// 字段格式

    /**
     * 准备字段解析Format
     * @return false, 解析失败
     */
    private boolean prepareColumns(int count) {
        // A count of zero or less means there is nothing to parse, so the caller reports failure.
        if (count <= 0) {
            return false;
        }

        // When the column count matches the previous header, the array is reused after clearing,
        // so no parser from the previous header stays in a column. Any other count allocates a
        // fresh array.
        if (columnFormats != null && count == columnFormats.length) {
            Arrays.fill(columnFormats, null);
        }
        else {
            columnFormats = new BaseParser[count];
        }
        return true;
    }

    /**
     * 解析逗号分隔的字段名，为每一列找到对应的解析器
     */
    private boolean parseFieldNames(String names) {
        // String.split drops trailing empty strings. So "a,,b" gives three keys with an empty
        // middle one, while ",," gives no keys and the method returns false.
        String[] keys = names.split(",");
        int count = 0;
        if (keys != null) {
            count = keys.length;
        }
        if (count == 0 || !prepareColumns(count)) {
            return false;
        }

        for (int i = 0; i < count; i++) {
            String k = keys[i];
            // An empty name leaves columnFormats[i] null, so later columns keep their header
            // positions.
            if (TextUtils.isEmpty(k))
                continue;
            columnFormats[i] = formatters.get(k);
            if (null == columnFormats[i]) {
                BaseParser p = new StringParser(); // 如果不认识的字段，那么用StringParse去解析，并且需要将加到MAP里
                formatters.put(k, p);
                columnFormats[i] = p;
            }
        }
        return true;
    }

    /**
     * Only the first line is consumed, leaving the reader at the line after it. On an empty stream
     * readLine yields null and split throws, which the catch turns into false.
     */
    public boolean parse(BufferedReader reader) {
        try {
            String line = reader.readLine();
            LogHelper.logDebug(FliedDef.INCREMENT, "filedNames:" + line);
            return parseFieldNames(line);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    public BaseParser[] getColumnFormats() {
        return columnFormats;
    }

    /**
     * Each getter returns the value the shared parser for its key currently holds, whether or not
     * that key appeared in the last parsed header.
     */
    public String getDepartment() {
        return ((StringParser) formatters.get("department")).getValue();
    }

    public String getUserId() {
        return ((StringParser) formatters.get("userId")).getValue();
    }

    public Boolean getPartTime() {
        return ((BooleanParser) formatters.get("partTime")).getValue();
    }

    public String getJob() {
        return ((StringParser) formatters.get("job")).getValue();
    }

    public String getNote() {
        return ((StringParser)formatters.get("note")).getValue();
    }

    public Long getCareerDate() {
        return ((LongParser) formatters.get("careerDate")).getValue();
    }

    public String getRealName() {
        return ((StringParser) formatters.get("realName")).getValue();
    }

    public String getAvatar() {
        return ((StringParser) formatters.get("avatar")).getValue();
    }

    public Integer getOperation() {
        return ((IntParser) formatters.get("operation")).getValue();
    }

    public ArrayList<String> getEmails() {
        return (ArrayList) ((ArrayParser) formatters.get("emails")).getValue();
    }

    public ArrayList<String> getPhones() {
        return (ArrayList) ((ArrayParser) formatters.get("phones")).getValue();
    }
}
