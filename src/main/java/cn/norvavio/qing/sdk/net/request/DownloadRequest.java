package cn.norvavio.qing.sdk.net.request;

import cn.norvavio.qing.sdk.ProgressListener;
import cn.norvavio.qing.sdk.exception.QingException;
import cn.norvavio.qing.sdk.exception.QingHttpException;
import cn.norvavio.qing.sdk.exception.QingIoException;
import cn.norvavio.qing.sdk.exception.QingLocalStorageFullException;
import cn.norvavio.qing.sdk.net.DefaultRetryPolicy;
import cn.norvavio.qing.sdk.net.NetworkResponse;
import cn.norvavio.qing.sdk.net.Request;
import cn.norvavio.qing.sdk.net.entity.ReadProgressHttpEntity;
import cn.norvavio.qing.sdk.net.internal.RequestProgressListener;
import cn.norvavio.qing.sdk.util.HttpHeaderParser;
import cn.norvavio.qing.sdk.util.Util;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;

/**
 * Base for requests whose body is streamed into parseContent. Only 200 and 206 are parsed.
 * Progress can be tracked on the raw network bytes and separately on what the parser consumes.
 */
public abstract class DownloadRequest<T> extends Request<T> {

    private ProgressListener mNetworkProgressListener;
    private ProgressListener mParseProgressListener;

    public DownloadRequest(int method, String url) {
        super(method, url);
        // Downloads use the transfer retry policy rather than the one Request would otherwise
        // have.
        setRetryPolicy(DefaultRetryPolicy.newTransferRetryPolicy());
    }

    /**
     * Creates a new request with the GET method.
     * 
     * @param url URL of the request to make
     */
    public DownloadRequest(String url) {
        this(Method.GET, url);
    }

    /**
     * Wrap an existing {@code HttpEntity} with progress tracking, progress won't track if listener is
     * null.
     * 
     * @param entity {@code HttpEntity} to be wrapped
     * @param listener progress listener.
     * @return progress-tracking {@code HttpEntity}.
     */
    private HttpEntity wrapEntity(HttpEntity entity, ProgressListener listener) {
        HttpEntity wrappedEntity = entity;
        if (listener != null) {
            // The RequestProgressListener wrapper makes a false from onProgress cancel this
            // request too, not only the read.
            wrappedEntity = new ReadProgressHttpEntity(entity, new RequestProgressListener(this,
                    listener));
        }
        return wrappedEntity;
    }

    /**
     * Override this method to decorate or modify network response input stream.
     * 
     * @param wrapped HttpEntity to be decorated.
     * @return HttpEntity which decorated or modified supplied HttpEntity.
     */
    protected HttpEntity decorate(HttpEntity wrapped) {
        return wrapped;
    }

    /**
     * Get network progress listener which will be called back when network raise up progress.
     * Default, it return null which means we cannot callback anything.
     * 
     * @return
     */
    public ProgressListener getNetworkProgressListener() {
        return mNetworkProgressListener;
    }

    /**
     * Get parse progress listener which will be called back when {@link #parseContent(InputStream, long)}
     * raise up progress. Default, it return null which means we cannot callback anything.
     * 
     * @return
     */
    public ProgressListener getParseProgressListener() {
        return mParseProgressListener;
    }

    /**
     * Subclasses must implement this to parse the raw network response and return an appropriate
     * response type.
     * 
     * @param in the input stream
     * @param length size of the input stream
     * @return response.
     * @throws IOException
     * @throws QingException
     */
    protected abstract T parseContent(InputStream in, long length) throws IOException,
            QingException;

    @Override
    protected T parseNetworkResponse(NetworkResponse response) throws QingException, IOException {
        // 206 is the expected answer after setRange. Any other status has its body read as text,
        // using the charset from the headers, and carried in the exception.
        if (response.statusCode != HttpStatus.SC_OK && response.statusCode != HttpStatus.SC_PARTIAL_CONTENT) {
            String body = Util.entityToString(response.entity, HttpHeaderParser.parseCharset(response.headers));
            throw new QingHttpException(response.statusCode, body, response.headers);
        }
        HttpEntity entity = response.entity;
        // Order matters. The network listener wraps the raw entity, before decorate() changes it.
        // The parse listener wraps the decorated result. If decorate() unzipped the body, the
        // network listener would count compressed bytes and the parse listener decompressed ones.
        if (entity != null) {
            entity = wrapEntity(entity, getNetworkProgressListener());
            entity = decorate(entity);
            entity = wrapEntity(entity, getParseProgressListener());
        }
        if (entity != null) {
            InputStream in = entity.getContent();
            if (in != null) {
                try {
                    // The length comes from the outermost entity. After decoration it can differ
                    // from the network length or be -1.
                    return parseContent(in, entity.getContentLength());
                } catch (IOException e) {
                    // Every IOException becomes a QingIoException, except those Util reports as
                    // local storage being full.
                    if (Util.isLocalStorageFullSpace(e)) {
                        throw new QingLocalStorageFullException();
                    }
                    throw new QingIoException(e);
                } finally {
                    // The stream is closed and the request aborted whether parsing returns or
                    // throws.
                    Util.silentlyClose(in);
                    abortRequest();
                }
            }
        }
        // Reached when there is no entity or its content stream is null.
        throw new QingIoException("response body is empty!!!");
    }

    /**
     * Specify network progress listener which will be called back when network raise up progress.
     * Default, it return null which means we cannot callback anything.
     * 
     * @param listener progress listener.
     */
    public void setNetworkProgressListener(ProgressListener listener) {
        this.mNetworkProgressListener = listener;
    }

    /**
     * Specify parse progress listener which will be called back when {@link #parseContent(InputStream, long)}
     * raise up progress. Default, it return null which means we cannot callback anything.
     * 
     * @param listener progress listener.
     */
    public void setParseProgressListener(ProgressListener listener) {
        this.mParseProgressListener = listener;
    }

    /**
     * Set http range header, [start, end]
     * 
     * @param start start of range.
     * @param end end of range. if end is not positive, then let it be unspecified, and server will return
     *            [start, end-of-entity]
     */
    public void setRange(long start, long end) {
        // setRange(100, 199) gives "bytes=100-199". setRange(100, 0) gives "bytes=100-", open to
        // the end. start is not checked.
        String range = "bytes=" + Long.toString(start) + "-";
        if (end > 0) {
            range += Long.toString(end);
        }
        // The old Range header is removed first so repeated calls do not stack Range headers.
        removeHeader("Range");
        addHeader("Range", range);
    }

}
