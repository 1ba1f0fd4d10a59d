/*
 * Request that sends a new document's name, signature, secret key and rights to the doc/new
 * endpoint and parses the reply into a WSSInfo inside a WSSInfoDataLoader.
 */
package wps.cn.security.request;

import com.google.gson.JsonObject;

import java.util.List;

import okhttp3.Response;

import cn.norvavio.work.base.contacts.session.SessionHolder;
import wps.cn.security.request.result.WSSInfo;
import wps.cn.security.request.result.WSSInfoDataLoader;
import wps.cn.security.request.result.WSSRight;

public class CreateDocRequest extends SecurityRequest<WSSInfoDataLoader> {
    private static String docNewPath = "/api/v4/doc/new";

    protected WSSInfoDataLoader newInfoLoader() {
        return new WSSInfoDataLoader();
    }

    public CreateDocRequest(String name, String sign, String key, List<WSSRight> rights) {
        // The session token goes in a wps_sid cookie; getSession() is dereferenced here, so a
        // session must already exist when the request is built.
        addHeader("cookie", "wps_sid=" + SessionHolder.getState().getSession().token);
        addStringParam("docname", name);
        addStringParam("docsign", sign);
        addStringParam("docsecretkey", key);
        addParam("docrights", rights);
        // The base URL is fixed at construction, so later changes to the web-office setting don't
        // affect a request already built.
        prefixBaseUrl(docNewPath);
        disableToken();
    }

    @Override
    protected void onResponse(Response response, WSSInfoDataLoader data) {
        handleResponse(response, data);
    }

    protected void handleResponse(Response response, WSSInfoDataLoader data) {
        // Clears any earlier result first, so a reused loader never keeps stale info if this parse
        // fails.
        if (data.hasData()) {
            data.reset();
        }

        JsonObject json = parseJson(response, data);
        // With no usable JSON, the loader is left reset and no WSSInfo is set.
        if (null == json) {
            return;
        }
        data.setWssInfo(getGson().fromJson(json, WSSInfo.class));
    }

    @Override
    protected WSSInfoDataLoader createResult() {
        return newInfoLoader();
    }
}
