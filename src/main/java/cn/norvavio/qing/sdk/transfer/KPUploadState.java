/*
 * Resume state of one block upload: the byte offset reached, an upload id and the commit metas
 * collected so far. It is saved with the upload config and reapplied through setContinue. It
 * converts to and from JSON, and only code in this package can change its fields.
 */
package cn.norvavio.qing.sdk.transfer;

import cn.norvavio.qing.sdk.data.AbstractData;
import cn.norvavio.qing.sdk.log.QingLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KPUploadState extends AbstractData {
    private static final long serialVersionUID = 452804332056869851L;


    /**
     * Starts at 0, so a fresh state means nothing has been sent yet.
     */
    private long offset = 0L;
    private String upload_id = null;
    /**
     * Stays null until the first meta is added; the getters report null and 0 for that case.
     */
    private ArrayList<String> commit_metas = null;


    /**
     * Rebuilds a state from toJson output. "offset" is required and getLong throws JSONException
     * without it, while "upload_id" and "commit_metas" are optional.
     */
    public static KPUploadState fromJson(String json) throws JSONException {
        KPUploadState state = new KPUploadState();
        JSONObject jsonObject = new JSONObject(json);
        state.setOffset(jsonObject.getLong("offset"));
        state.setUploadId(jsonObject.optString("upload_id"));

        JSONArray jsonArray = jsonObject.optJSONArray("commit_metas");
        if ( null != jsonArray ) {
            for ( int i = 0; i < jsonArray.length(); ++i ) {
                state.addCommitMeta(jsonArray.getString(i));
            }
        }

        return state;
    }

    void addCommitMeta(String commitMeta) {
        if ( null == commit_metas ) {
            commit_metas = new ArrayList<String>();
        }
        commit_metas.add(commitMeta);
    }

    /**
     * Returns a new array on each call, or null when no meta was ever added.
     */
    public String[] getCommitMetas() {
        return null == commit_metas ? null : commit_metas.toArray(new String[commit_metas.size()]);
    }

    public int getCommitMetasCount() {
        return null == commit_metas ? 0 : commit_metas.size();
    }

    public long getOffset() {
        return offset;
    }

    public String getUploadId() {
        return upload_id;
    }

    public boolean hasCommitMetas() {
        return null != commit_metas && !commit_metas.isEmpty();
    }

    void setOffset(long offset) {
        this.offset = offset;
    }

    void setUploadId(String uploadId) {
        this.upload_id = uploadId;
    }

    /**
     * Writes offset and upload_id, and adds "commit_metas" only once the list exists, which
     * fromJson treats as optional.
     */
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("offset", this.offset);
            jsonObject.put("upload_id", this.upload_id);
            if ( null != commit_metas ) {
                jsonObject.put("commit_metas", new JSONArray(this.commit_metas));
            }
        }catch (JSONException e) {
            // A conversion failure is logged and whatever was already put is returned, so the call
            // never throws.
            QingLog.e(e, "can not convert to json.");
        }
        return jsonObject.toString();
    }

}
