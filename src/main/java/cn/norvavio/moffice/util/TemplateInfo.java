/*
 * Template description that Gson can read and write, with a field-by-field copy that also serves
 * as its clone.
 */
package cn.norvavio.moffice.util;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TemplateInfo
        implements Cloneable {
    @Expose
    @SerializedName(value = "name")
    public String name;
    @Expose
    @SerializedName(value = "file")
    public String file;
    public String path;
    public String label;
    @Expose
    @SerializedName(value = "type")
    public String type;
    @Expose
    @SerializedName(value = "edit")
    public boolean editable;

    public TemplateInfo copy() {
        TemplateInfo newFileItem = new TemplateInfo();
        newFileItem.name = this.name;
        newFileItem.file = this.file;
        newFileItem.path = this.path;
        newFileItem.label = this.label;
        newFileItem.type = this.type;
        newFileItem.editable = this.editable;
        return newFileItem;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Returns copy() instead of calling Object.clone, so no CloneNotSupportedException is
        // actually thrown.
        return copy();
    }
}
