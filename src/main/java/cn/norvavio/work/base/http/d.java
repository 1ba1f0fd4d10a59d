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
 * A JSON POST sent on the calling thread: a(url), a(name, Object) for each body field,
 * a(name, String) for each header, then b() for the reply.
 */
public class d {
    private static final String TAG = "d";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private String url;
    private final JSONObject body = new JSONObject();
    private final Map<String, String> headers = new LinkedHashMap<String, String>();

    public d a(String url) {
        this.url = url;
        return this;
    }

    /**
     * A body field; arrays (int[], String[]) go as JSON arrays.
     */
    public d a(String key, Object value) {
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
    public d a(String name, String value) {
        if (value != null) {
            headers.put(name, value);
        }
        return this;
    }

    /**
     * Posts and reads the reply as a JSON object; null when the post fails or the reply is no
     * JSON object.
     */
    public JSONObject b() {
        Request.Builder builder = new Request.Builder().url(url).post(RequestBody.create(JSON, body.toString()));
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        try {
            Response response = cn.norvavio.work.base.util.b.a.b().newCall(builder.build()).execute();
            return new JSONObject(response.body().string());
        } catch (IOException | JSONException e) {
            Log.w(TAG, "post " + url + " failed", e);
            return null;
        }
    }
}
