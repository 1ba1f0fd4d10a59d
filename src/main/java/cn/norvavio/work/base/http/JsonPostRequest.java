package cn.norvavio.work.base.http;

import android.util.Log;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A JSON POST sent on the calling thread: url(url), field(name, value) for each body field,
 * header(name, value) for each header, then execute() for the reply.
 */
public class JsonPostRequest {
    private static final String TAG = "JsonPostRequest";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private String url;
    private final JSONObject body = new JSONObject();
    private final Map<String, String> headers = new LinkedHashMap<String, String>();

    public JsonPostRequest url(String url) {
        this.url = url;
        return this;
    }

    /**
     * A body field; arrays (int[], String[]) go as JSON arrays.
     */
    public JsonPostRequest field(String key, Object value) {
        try {
            body.put(key, JSONObject.wrap(value));
        } catch (JSONException e) {
            throw new IllegalArgumentException("bad field " + key, e);
        }
        return this;
    }

    /**
     * A header; a null value leaves it out.
     */
    public JsonPostRequest header(String name, String value) {
        if (value != null) {
            headers.put(name, value);
        }
        return this;
    }

    /**
     * Posts and reads the reply as a JSON object; null when the post fails or the reply is no
     * JSON object.
     */
    public JSONObject execute() {
        Request.Builder builder = new Request.Builder().url(url).post(RequestBody.create(JSON, body.toString()));
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        try {
            Response response = cn.norvavio.work.base.util.b.OkHttp2Client.get().newCall(builder.build()).execute();
            return new JSONObject(response.body().string());
        } catch (IOException | JSONException e) {
            Log.w(TAG, "post " + url + " failed", e);
            return null;
        }
    }
}
