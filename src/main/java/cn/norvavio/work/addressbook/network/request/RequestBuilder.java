/*
 * Collects a URL, headers and JSON parameters, then one of the verb methods builds an OkHttp
 * Request and stores it in the request field. post, put and delete serialize the parameters with
 * GsonHelper's expose Gson into a JSON body; get and head send no body. getRequest returns the
 * stored request and falls back to post when no verb method has run.
 */
package cn.norvavio.work.addressbook.network.request;

import cn.norvavio.work.addressbook.network.utils.GsonHelper;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class RequestBuilder {
    /**
     * Only post, put and delete write these into the body.
     */
    protected Map<String, Object> jsonParams = new HashMap<String, Object>();
    /**
     * A HashMap holds one value per name, so adding a header with an existing name replaces the
     * earlier value.
     */
    protected Map<String, String> headers = new HashMap<>();
    protected String url;
    /**
     * Each verb method replaces it; later setter calls change nothing until a verb method runs
     * again.
     */
    protected Request request;

    public RequestBuilder() {
    }

    public RequestBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    public RequestBuilder putParam(String key, Object value) {
        this.jsonParams.put(key, value);
        return this;
    }

    public RequestBuilder addHeader(String name, String value) {
        headers.put(name, value);
        return this;
    }

    /** Builds a POST request if none has been built yet. */
    public Request getRequest() {

        // After get or head has run, this returns that request rather than a POST.
        if (request == null) {
            post();
        }

        return request;
    }

    public RequestBuilder post() {
        // The map is serialized at build time, so an empty map sends "{}".
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), GsonHelper.getExposeGson().toJson(jsonParams));
        Request.Builder builder = new Request.Builder();

        for (String name : headers.keySet()) {
            builder.addHeader(name, headers.get(name));
        }

        // url must be set first, or OkHttp's builder throws.
        request = builder.url(url).post(body).build();
        return this;
    }

    public RequestBuilder put() {
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), GsonHelper.getExposeGson().toJson(jsonParams));
        Request.Builder builder = new Request.Builder();

        for (String name : headers.keySet()) {
            builder.addHeader(name, headers.get(name));
        }

        request = builder.url(url).put(body).build();
        return this;
    }

    /**
     * GET sends no body, so any params put with putParam are ignored here.
     */
    public RequestBuilder get() {
        Request.Builder builder = new Request.Builder();

        for (String name : headers.keySet()) {
            builder.addHeader(name, headers.get(name));
        }

        request = builder.url(url).get().build();
        return this;
    }

    /** A DELETE without a body (the params are not sent). */
    public RequestBuilder head() {
        Request.Builder builder = new Request.Builder();

        for (String name : headers.keySet()) {
            builder.addHeader(name, headers.get(name));
        }

        request = builder.url(url).delete().build();
        return this;
    }

    /** A PATCH with the params as its JSON body (the group and member updates). */
    public RequestBuilder delete() {
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), GsonHelper.getExposeGson().toJson(jsonParams));
        Request.Builder builder = new Request.Builder();

        for (String name : headers.keySet()) {
            builder.addHeader(name, headers.get(name));
        }

        request = builder.url(url).patch(body).build();
        return this;
    }

    /**
     * Returns the live map, so changes made through it affect the next build.
     */
    public Map<String, String> getHeaders() {
        return headers;
    }
}
