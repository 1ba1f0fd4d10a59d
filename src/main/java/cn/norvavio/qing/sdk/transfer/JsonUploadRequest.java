/*
 * Issues a POST with a raw byte payload and parses the reply body as a JSON object. Any non-200
 * status becomes a QingHttpException.
 */
package cn.norvavio.qing.sdk.transfer;

import cn.norvavio.qing.sdk.ProgressListener;
import cn.norvavio.qing.sdk.exception.QingException;
import cn.norvavio.qing.sdk.exception.QingHttpException;
import cn.norvavio.qing.sdk.exception.QingParseException;
import cn.norvavio.qing.sdk.net.DefaultRetryPolicy;
import cn.norvavio.qing.sdk.net.NetworkResponse;
import cn.norvavio.qing.sdk.net.Request;
import cn.norvavio.qing.sdk.net.internal.WriteProgressHttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import cn.norvavio.qing.sdk.util.HttpHeaderParser;
import cn.norvavio.qing.sdk.util.Util;

import java.io.IOException;

import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUploadRequest extends Request<JSONObject>
{
    public JsonUploadRequest(String url, byte[] data, int size, ProgressListener listener)
    {
        super(Method.POST, url);
        // Uses the transfer retry policy from DefaultRetryPolicy rather than the request default.
        setRetryPolicy(DefaultRetryPolicy.newTransferRetryPolicy());

        // Only the first size bytes of data are sent, so a larger reusable buffer can be passed.
        ByteArrayEntity entity = new ByteArrayEntity(data, 0, size);
        entity.setContentType("application/octet-stream");

        if (null == listener) {
            setEntity(entity);
        } else {
            // Wrapping the entity lets the listener see bytes as they are written to the
            // connection.
            setEntity(new WriteProgressHttpEntity(this, entity, listener));
        }
    }

    @Override
    protected JSONObject parseNetworkResponse(NetworkResponse response) throws QingException, IOException
    {
        // The body is decoded before the status check, so the exception thrown on an error status
        // includes the server's text and headers.
        String charset = HttpHeaderParser.parseCharset(response.headers);
        String text = Util.entityToString(response.entity, charset);
        if (HttpStatus.SC_OK != response.statusCode) {
            throw new QingHttpException(response.statusCode, text, response.headers);
        }

        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            // A 200 response whose body is not valid JSON surfaces as a QingParseException.
            throw new QingParseException(e);
        }
    }
}
