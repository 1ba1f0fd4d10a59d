/*
 * Reads "key:value" header lines until a blank line or the end of the stream, keeping version,
 * count, newestWatermark and viewPermissionCookie. Each getter returns what the last parse stored,
 * or the field's default if that key never appeared.
 */
package cn.norvavio.work.contact.loaders.request.analysispackage;

import android.text.TextUtils;

import cn.norvavio.work.base.contacts.common.analysispackage.Token;

import java.io.BufferedReader;

public class ContactPackageHeaderParser extends Token {

    private String version;
    private int count;
    private long newestWatermark;
    private String viewPermissionCookie;

    public String getVersion() {
        return version;
    }

    /**
     * Returns true on reaching a blank line or the end of the stream. Returns false for a null
     * reader or when a line throws, for example a count value that is not a number. In either
     * case, fields set by earlier lines keep their values.
     */
    public boolean parse(BufferedReader reader) {
        if (reader == null) {
            return false;
        }

        try {
            for (String line = null; (line = reader.readLine()) != null; ) {
                // 去掉行首空白
                line = line.replaceAll("^\\s*([^\\s]*)", "$1");
                // Only lines that split into exactly two parts count. A value that itself contains
                // a colon, such as "a:b:c", is skipped, and so are unknown keys.
                String[] params = line.trim().split(":");

                if (params.length == 2) {
                    String key = params[0];
                    if (null == key) {
                        continue;
                    }
                    String value = params[1];
                    if (TextUtils.isEmpty(value))
                        continue;

                    if ("version".equals(key.trim())) {
                        version = value.trim();
                    }
                    else if ("count".equals(key.trim())) {
                        count = Integer.valueOf(value.trim());
                    }
                    else if ("newestWatermark".equals(key.trim())) {
                        newestWatermark = Long.valueOf(value.trim());
                    }
                    else if ("viewPermissionCookie".equals(key.trim())) {
                        viewPermissionCookie = value.trim();
                    }
                }
                // The test runs on the line before trim. A whitespace-only line is already empty
                // after the regex, so it also ends the header.
                if (line.isEmpty()) {
                    break;
                }
            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    public int getCount() {
        return count;
    }

    public long getNewestWatermark() {
        return newestWatermark;
    }

    public String getViewPermissionCookie() {
        return viewPermissionCookie;
    }
}
