package cn.norvavio.cloud.client;

import android.text.TextUtils;

import cn.norvavio.cloud.R;
import cn.norvavio.work.base.BaseApplication;
import cn.norvavio.work.base.ResourceUtil;
import cn.norvavio.work.yunsdk.ClientException;
import cn.norvavio.work.yunsdk.ServiceException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns an SDK failure into user-facing text. A service error takes precedence: its JSON body is
 * read for a message. Without one, a network cause of the client error is mapped to a connection
 * or timeout string. Anything still unresolved falls back to a generic retry text.
 * getDisplayMessage then swaps the space-full text for the cloud_file_recover_fail string.
 */
public class CloudErrorMessage {

    private ClientException clientException;
    private ServiceException serviceException;

    public CloudErrorMessage(ClientException clientException, ServiceException serviceException) {
        this.clientException = clientException;
        this.serviceException = serviceException;
    }

    /**
     * Reads "msg" from the JSON body. When "result" is "SpaceFull", the space-full string is
     * prefixed, so {"result":"SpaceFull","msg":"x"} yields that string followed by "x". An empty
     * msg falls back to the first non-empty msg in "faillist". If the body fails to parse before
     * any msg is read, message is still null and the raw exception text is returned.
     */
    private String parseServiceMessage(ServiceException exception) {
        String message = exception.getMessage();
        try {
            message = null;
            JSONObject json=new JSONObject(exception.getMessage());
            message = json.optString("msg");
            if ("SpaceFull".equalsIgnoreCase(json.optString("result"))) {
                message = ResourceUtil.getString(R.string.cloud_space_full) + message;
            } else if (TextUtils.isEmpty(message)) {
                JSONArray array = json.optJSONArray("faillist");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        message = array.getJSONObject(i).optString("msg");
                        if (!TextUtils.isEmpty(message)) {
                            break;
                        }
                    }
                }
            }
        } catch (JSONException jsonException) {
        }
        // Only null falls back here; an empty string from optString is returned as it is.
        return message == null ? exception.getMessage() : message;
    }

    public boolean isClientCancelled() {
        return clientException != null ? clientException.isCanceled() : false;
    }

    public String getMessage() {
        String message = null;
        if (serviceException != null) {
            message = parseServiceMessage(serviceException);
        } else if (clientException != null) {
            Throwable cause = clientException.getCause();
            // Any cause other than these four leaves message null, which yields the generic retry
            // text below.
            if (cause instanceof ConnectException || cause instanceof UnknownHostException) {
                message = BaseApplication.getInstance().getString(R.string.public_network_invalid);
            } else if (cause instanceof TimeoutException || cause instanceof SocketTimeoutException) {
                message = BaseApplication.getInstance().getString(R.string.public_network_connect_timeout);
            }
        }
        return message == null ? BaseApplication.getInstance().getString(R.string.base_try_again) : message;
    }

    public String getDisplayMessage() {
        String message = getMessage();
        if (!TextUtils.isEmpty(message)) {
            String origin = ResourceUtil.getString(R.string.cloud_space_full);
            if (message.contains(origin)) {
                message = message.replace(origin, ResourceUtil.getString(R.string.cloud_file_recover_fail));
            }
        }
        return message;
    }
}
