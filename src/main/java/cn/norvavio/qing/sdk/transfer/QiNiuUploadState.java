/*
 * Holds the progress of a resumable Qiniu upload: the next byte offset, the ctx of the last chunk,
 * the host for the next chunk, and one ctx for each finished block. It converts to and from JSON
 * so that progress can be saved and restored. The uploader drives the package-private setters and
 * addCtx as chunks are confirmed, and getCtxs joins the block contexts for the final file request.
 */
package cn.norvavio.qing.sdk.transfer;

import cn.norvavio.qing.sdk.data.AbstractData;
import cn.norvavio.qing.sdk.log.QingLog;
import cn.norvavio.qing.sdk.util.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Upload state that used to resume large file.
 */
public class QiNiuUploadState extends AbstractData {

    private static final long serialVersionUID = -1862779206427559420L;
    // defines the next offset that should upload.
    private long offset = 0;

    // defines the last ctx that has received from the server.
    private String lastCtx;
    // defines the next host that should use in the next request.
    private String nextHost;

    // defines all block context.
    private ArrayList<String> ctxs = null;

    public static QiNiuUploadState fromJson(String json) throws JSONException {
        QiNiuUploadState uploadState = new QiNiuUploadState();
        JSONObject jsonObject = new JSONObject(json);

        // offset and next_host are required, and getLong or getString throws JSONException when
        // either is missing. last_ctx falls back to an empty string, and ctxs may be absent.
        uploadState.setOffset(jsonObject.getLong("offset"));
        uploadState.setLastCtx(jsonObject.optString("last_ctx"));
        uploadState.setNextHost(jsonObject.getString("next_host"));

        JSONArray ctxJsonArray = jsonObject.optJSONArray("ctxs");
        if(ctxJsonArray != null){
            // Block contexts are kept in saved order, because the final request lists them in
            // block order.
            for(int i = 0; i < ctxJsonArray.length(); i++){
                uploadState.addCtx(ctxJsonArray.getString(i));
            }
        }

        return uploadState;
    }

    void addCtx(String ctx) {
        if (ctxs == null) {
            ctxs = new ArrayList<String>();
        }

        ctxs.add(ctx);
    }


    /**
     * Returns null while no block has finished. Otherwise it returns the contexts joined by
     * commas, such as "a,b,c" for three blocks.
     */
    public String getCtxs() {
        String[] a = null;
        if (ctxs == null) {
            return null;
        } else {
            a = new String[ctxs.size()];
        }

        return Util.join(',', ctxs.toArray(a));
    }

    public String getLastCtx() {
        return lastCtx;
    }

    public String getNextHost() {
        return nextHost;
    }

    public long getOffset() {
        return offset;
    }

    void setLastCtx(String ctx) {
        lastCtx = ctx;
    }

    void setNextHost(String host) {
        nextHost = host;
    }

    void setOffset(long offset){
        this.offset = offset;
    }

    public String toJson() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("offset", offset);
            // A null value leaves the key out, since org.json's put removes a key when given null.
            jsonObject.put("last_ctx", lastCtx);
            jsonObject.put("next_host", nextHost);

            if(ctxs != null) {
                jsonObject.put("ctxs", new JSONArray(ctxs));
            }
        } catch (JSONException e) {
            // On failure this only logs, and whatever fields were already added are still
            // returned.
            QingLog.e(e, "can not convert to json.");
        }

        return jsonObject.toString();
    }
}
