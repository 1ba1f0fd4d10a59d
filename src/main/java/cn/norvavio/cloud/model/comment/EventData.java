/*
 * Holds the file and comment details of one comment event, read from its "data" object with
 * optString and optLong, so missing keys give "" or 0.
 */
package cn.norvavio.cloud.model.comment;

import org.json.JSONObject;

public class EventData {
    private String fileName;
    private String fileVersion;
    private Long fileSize;
    private String extension;
    private String parentId;
    private String parentName;

    private String commentContent;

    public EventData(JSONObject jsonObject) {
        fileName = jsonObject.optString("fname");
        fileVersion = jsonObject.optString("fver");
        // optLong gives 0 when "fsize" is missing or not numeric, so this boxed field is never
        // null after construction.
        fileSize = jsonObject.optLong("fsize");
        extension = jsonObject.optString("ext");
        parentId = jsonObject.optString("parentid");
        parentName = jsonObject.optString("parent_name");

        commentContent = jsonObject.optString("comment_content");
    }

    /**
     * What the event was about: the file's name.
     */
    public String getDetail() {
        return fileName;
    }

    public String getFileVersion() {
        return fileVersion;
    }

    public String getCommentContent() {
        return commentContent;
    }
}
