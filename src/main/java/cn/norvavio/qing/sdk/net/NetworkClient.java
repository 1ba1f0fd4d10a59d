/*
 * Runs a Request through an IHttpCaller in a loop until it yields a parsed result or throws. Each
 * pass checks for cancellation, lets subclasses prepare the request, and sends it. A 301 or 302
 * reply rewrites the request URL and loops; any other reply's status, headers and entity go to the
 * request's own parser. Failures go to innerOnException, which logs them and then either returns,
 * so the loop tries again, or rethrows. A received entity is consumed at the end of each pass.
 */
package cn.norvavio.qing.sdk.net;

import android.util.Log;

import cn.norvavio.qing.sdk.LoginErrorLog;
import cn.norvavio.qing.sdk.QingSdk;
import cn.norvavio.qing.sdk.exception.QingCancelException;
import cn.norvavio.qing.sdk.exception.QingException;
import cn.norvavio.qing.sdk.exception.QingIoException;
import cn.norvavio.qing.sdk.exception.QingNoConnectionException;
import cn.norvavio.qing.sdk.exception.QingTimeoutException;
import cn.norvavio.qing.sdk.log.QingLog;
import cn.norvavio.qing.sdk.util.LoginLogUtil;
import cn.norvavio.qing.sdk.util.Util;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.conn.ConnectTimeoutException;

public class NetworkClient {
    /**
     * Performs the actual HTTP exchange for every attempt this client makes.
     */
    protected final IHttpCaller mHttpCaller;
    // holds a reference to the request performed by this client.
    private Request<?> mRequest;

    public NetworkClient(IHttpCaller caller) {
        mHttpCaller = caller;
    }

    /**
     * Flattens response headers into a map; when a header name repeats, only its last value is
     * kept, and an empty array gives an empty map.
     */
    private static Map<String, String> convertHeaders(Header[] headers) {
        Map<String, String> result = new HashMap<>();
        for (Header header : headers) {
            result.put(header.getName(), header.getValue());
        }
        return result;
    }

    /**
     * Decides the fate of a failed attempt: returning normally lets the caller's loop try again,
     * otherwise ex is thrown. Cancellation is checked first, so a cancelled request surfaces as
     * QingCancelException rather than as the error that ended the attempt.
     */
    private static void innerOnException(Request<?> request, HttpResponse response,
                                         QingException ex, boolean retryable)
            throws QingException {
        throwIfCancelled(request);

        // Logging errors are swallowed; response is null when the failure came before any reply
        // arrived, so the status-code line would throw here.
        try {
            if (LoginErrorLog.isDoingLogin()) {
                LoginErrorLog.getInstance().addErrorLog(ex, request, response);
            }

            QingLog.e(ex, "exception: ", ex.toString());
            QingLog.e("%s", request.dump());
            QingLog.e("response headers: %d, %s",
                    response.getStatusLine().getStatusCode(),
                    convertHeaders(response.getAllHeaders()));
        } catch (Exception ignore) {
        }

        // A retry needs all three conditions: the error kind is retryable, the body can be sent
        // again (no body counts as repeatable), and the retry policy still allows another attempt.
        if (retryable) {
            if (request.isRepeatable()) {
                if (request.getRetryPolicy().retry(ex)) {
                    QingLog.v("retry this request.");
                    Log.i("qingSDK", "innerOnException_ retry:" + ex.getMessage());
                    return;
                }
            }
        }
        LoginLogUtil.i("login exception happen: " + ex.getSimpleName());
        throw ex;
    }

    /**
     * Called before sending and again after the reply arrives, so a cancel() from another thread
     * stops the loop at either point.
     */
    private static void throwIfCancelled(Request<?> request) throws QingException {
        if (request.isCancelled()) {
            QingLog.v("request is cancelled.");
            throw new QingCancelException("Request is cancelled");
        }
    }

    /**
     * Hook run before every attempt, including retries and redirects; it does nothing here.
     */
    protected void onPrepareRequest(Request<?> request) throws IOException {
    }

    public <T> T performRequest(Request<T> request) throws QingException {
        QingLog.v("start perform request");
        mRequest = request;
        HttpResponse httpResponse = null;
        HttpEntity entity = null;

        // Repeats for redirects and for retryable failures; the loop is left only by returning the
        // parsed result or by throwing.
        while (true) {
            try {
                throwIfCancelled(request);
                onPrepareRequest(request);

                if (QingSdk.getConfig().isDebugMode()) {
                    QingLog.d("%s", request.dump());
                }

                httpResponse = mHttpCaller.performRequest(request);

                StatusLine statusLine = httpResponse.getStatusLine();
                int statusCode = statusLine.getStatusCode();
                Map<String, String> headers = convertHeaders(httpResponse.getAllHeaders());
                entity = httpResponse.getEntity();

                QingLog.v("http status line: %s", statusLine);

                if (QingSdk.getConfig().isDebugMode()) {
                    QingLog.d("response headers: %s", headers);
                }

                throwIfCancelled(request);

                if (HttpStatus.SC_MOVED_TEMPORARILY == statusCode
                        || HttpStatus.SC_MOVED_PERMANENTLY == statusCode) {
                    // HashMap lookup is case-sensitive, so the lowercase header name is tried when
                    // the usual spelling is absent.
                    String rd = headers.get("Location");
                    if (rd == null) {
                        rd = headers.get("location"); //进行兼容
                    }
                    request.setUrl(rd);
                    QingLog.d("redirect to %s", rd);
                    continue;
                }

                NetworkResponse networkResponse = new NetworkResponse(statusCode, headers, entity);
                return request.parseNetworkResponse(networkResponse);

            } catch (SocketTimeoutException ex) {
                // Timeouts are always treated as retryable.
                innerOnException(request, httpResponse, new QingTimeoutException(ex), true);
            } catch (ConnectTimeoutException ex) {
                innerOnException(request, httpResponse, new QingTimeoutException(ex), true);
            } catch (MalformedURLException ex) {
                throw new RuntimeException("Bad URL: " + request.getUrl(), ex);
            } catch (IOException ex) {
                // A failure after a response arrived is reported as an I/O error; with no response
                // yet it counts as no connection. Both are retryable.
                if (httpResponse != null) {
                    innerOnException(request, httpResponse, new QingIoException(ex), true);
                } else {
                    innerOnException(request, httpResponse, new QingNoConnectionException(ex), true);
                }
            } catch (QingCancelException ex) {
                // Cancellation skips logging and the retry check and is rethrown as is.
                throw ex;
            } catch (QingException ex) {
                // Errors from the parser or the caller, and any other exception below, are logged
                // and rethrown without a retry.
                innerOnException(request, httpResponse, ex, false);
            } catch (Exception ex) {
                innerOnException(request, httpResponse, new QingException(ex), false);
            } finally {
                // Runs after parsing as well, so parseNetworkResponse must read everything it
                // needs from the entity before it returns.
                if (entity != null) {
                    Util.silentlyConsumeEntity(entity);
                }
            }

        }
    }

}
