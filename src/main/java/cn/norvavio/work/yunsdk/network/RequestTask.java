/*
 * Executes one SDK request synchronously over OkHttp. It signs the YunRequest, builds an OkHttp
 * request with a body chosen from the request's payload and sends it. It then records the server
 * clock from the Date header and either parses a result or turns the failure into an exception.
 * Failures go to YunRetryPolicy, and retries re-run execute() recursively, sharing retryCount and
 * the mutated request. The RequestContext supplies the client, the callback, the progress listener
 * fed by the inner ProgressRequestBody, and the cancel handle checked before sending and after
 * failure.
 */
package cn.norvavio.work.yunsdk.network;

import android.text.TextUtils;

import cn.norvavio.work.yunsdk.ClientException;
import cn.norvavio.work.yunsdk.ServiceException;
import cn.norvavio.work.yunsdk.callback.ProgressListener;
import cn.norvavio.work.yunsdk.common.Logger;
import cn.norvavio.work.yunsdk.common.util.HttpDate;
import cn.norvavio.work.yunsdk.common.util.RequestParamBuilder;
import cn.norvavio.work.yunsdk.internal.ResponseParsers;
import cn.norvavio.work.yunsdk.internal.YunRequest;
import cn.norvavio.work.yunsdk.internal.YunResponseParser;
import cn.norvavio.work.yunsdk.internal.YunRetryPolicy;
import cn.norvavio.work.yunsdk.internal.YunRetryType;
import cn.norvavio.work.yunsdk.model.YunBaseResult;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import org.json.JSONObject;

public class RequestTask<T extends YunBaseResult> implements Callable {
  private OkHttpClient httpClient;
  private YunRequest request;
  private YunResponseParser<T> responseParser;
  private RequestContext context;
  /**
   * Number of retries made so far; it is a field so each recursive execute() passes the growing
   * count to the retry policy.
   */
  private int retryCount = 0;
  private YunRetryPolicy retryHandler;

  public RequestTask(YunRequest request, YunResponseParser responseParser,
                      RequestContext context, int maxRetryCount) {
    this.responseParser = responseParser;
    this.request = request;
    this.context = context;
    this.httpClient = context.getClient();
    this.retryHandler = new YunRetryPolicy(maxRetryCount);
  }

  public T execute() throws Exception {
    Call call = null;
    Response httpResponse = null;
    Request httpRequest = null;
    Exception exception = null;

    try {
      Logger.debug("[call] - ");
      // Signing runs again on every attempt, including retries.
      RequestParamBuilder.signRequest(request);

      if (context.getCancelHandle().isCanceled()) { // check before new url request
        // The catch below wraps this as a ClientException, and it is later flagged as cancelled.
        throw new InterruptedIOException("This task is cancelled!");
      }

      Request.Builder builder = new Request.Builder();
      builder = builder.url(request.buildUrl());
      Map<String, String> headers = request.getHeaders();
      for (String key : headers.keySet()) {
        // Null header values are logged and skipped because OkHttp's addHeader rejects null.
        if (headers.get(key) != null) {
          builder = builder.addHeader(key, headers.get(key));
        } else {
          Logger.error("ensure value of " + key + " is not null");
        }
      }
      // This header value becomes the media type of whichever body is built below.
      String contentType = headers.get("Content-Type");

      // GET and HEAD send no body. POST, PUT and DELETE use the first payload present, in this
      // order: raw bytes, a multipart file upload, a stream of the declared length, and otherwise
      // the extras serialized as a JSON object.
      switch (request.getMethod()) {
        case GET:
          builder = builder.get();
          break;
        case POST:
        case PUT:
        case DELETE: {

          //如果上传的是文件bytes形式
          if (request.getBody() != null) {
              ProgressRequestBody requestBody = new ProgressRequestBody(request.getBody(), contentType, context.getProgressListener());
              builder = builder.method(request.getMethod().toString(), requestBody);
          } else if (request.getContentType() != null) {
              // 上传文件
              File file = new File(request.getContentType());
              RequestBody fileBody = new ProgressRequestBody(file, contentType, context.getProgressListener());
              // 构造RequestBody
              MultipartBody.Builder formBuilder = new MultipartBody.Builder("KsoLiveCenterFormBoundary9h4b8n7f36857j");
              // Extras become plain text form fields, each value converted with String.valueOf,
              // before the file part is appended.
              formBuilder.setType(MultipartBody.FORM);
              if (!request.getExtras().isEmpty()) {
                  for (Map.Entry<String, Object> entry : request.getExtras().entrySet()) {
                      formBuilder.addFormDataPart(entry.getKey(), String.valueOf(entry.getValue()));
                  }
              }
              formBuilder.addFormDataPart(request.getHost(), file.getName(), fileBody);
              builder = builder.method(request.getMethod().toString(), formBuilder.build());
          } else if (request.getBodyStream() != null) {
              // At most getContentLength() bytes are read from the stream, and the same value is
              // reported as the body length.
              ProgressRequestBody requestBody = new ProgressRequestBody(request.getBodyStream(), request.getContentLength(), contentType, context.getProgressListener());
              builder = builder.method(request.getMethod().toString(), requestBody);
          } else {
              MediaType pico = MediaType.parse(request.getHeaders().get("Content-Type"));
              // Example: extras {a=1} become the body {"a":1}, sent with the Content-Type header's
              // media type.
              String gson = new JSONObject(request.getExtras()).toString();
              builder = builder.method(request.getMethod().toString(), RequestBody.create(pico, gson));
          }
          break;
        }
        case HEAD:
          builder = builder.head();
          break;
      }
      // The tag lets interceptors and other OkHttp hooks read the YunRequest from the built
      // request.
      builder.tag(new RequestTag(request));
      httpRequest = builder.build();

      if (Logger.isEnabled()) {
        Logger.debug("request url: " + httpRequest.url());
        Headers headersInRequest = httpRequest.headers();
        Map<String, List<String>> headderMap = headersInRequest.toMultimap();
        for (String headerKey : headderMap.keySet()) {
          List<String> headerValue = headderMap.get(headerKey);
          // Only the first value of a repeated header is logged.
          Logger.debug("requestHeader " + headerKey + ": " + headerValue.get(0));
        }
      }

      call = httpClient.newCall(httpRequest);
      // The call is registered before execute() so a concurrent cancel() can abort the blocking
      // call.
      context.getCancelHandle().setCall(call);
      httpResponse = call.execute();

      if (Logger.isEnabled()) {
        Logger.debug("response code: " + httpResponse.code() + " for url: " + httpRequest.url());
        Headers headersInResponse = httpResponse.headers();
        Map<String, List<String>> headderMap = headersInResponse.toMultimap();
        for (String headerKey : headderMap.keySet()) {
          List<String> headerValue = headderMap.get(headerKey);
          Logger.debug("responseHeader " + headerKey + ": " + headerValue.get(0));
        }
      }
    } catch (Exception e) {
      Logger.error("Encounter local exception: " + e.toString());
      if (Logger.isEnabled()) {
        e.printStackTrace();
      }
      // Every local failure, including cancellation, is wrapped as a ClientException with the
      // original as its cause.
      exception = new ClientException(e.getMessage(), e);
    }

    if (httpResponse != null) {
      // The server's Date is stored through HttpDate even for error responses; a missing or
      // unparsable header is ignored.
      String serverTime = httpResponse.header("Date");
      try {
        HttpDate.setServerTime(HttpDate.parseDate(serverTime).getTime());
      } catch (Exception e) {
        //ignore this date format error
      }
    }

    T result;
    try {
      // A redirect repoints the request at the decoded Location URL and returns nothing here; the
      // new base URL is used only if the retry policy below asks for another attempt.
      if (exception == null && httpResponse.isRedirect()) {
        String locationUrl = URLDecoder.decode(httpResponse.header("Location"));
        request.setBaseUrl(locationUrl);
        request.setSubPath(null);
      } else if (exception == null && (httpResponse.code() == HttpURLConnection.HTTP_NOT_AUTHORITATIVE || httpResponse.code() >= HttpURLConnection.HTTP_MULT_CHOICE)) {
        exception = ResponseParsers.buildNotSupportedException(httpResponse,
            httpRequest.method().equals("HEAD"));
      } else if (exception == null) {
        // Parsing happens only with no local failure and a status below 300 other than 203; an
        // IOException while parsing lands in the catch below.
        result = responseParser.parse(httpResponse);
        if (context.getCallback() == null) {
          return result;
        }
        try {
          context.getCallback().onSuccess(context.getRequest(), result);
        } catch (Exception e) {
          // a failing callback does not change the result
        }
        return result;
      }
    } catch (IOException e) {
      exception = new ClientException(e.getMessage(), e);
    }

    // Cancellation is checked on both the call and the handle, so a cancel before or during the
    // call yields a ClientException marked as cancelled that keeps the original cause.
    if ((call != null && call.isCanceled()) || context.getCancelHandle().isCanceled()) {
      exception = new ClientException("Task is cancelled!", exception.getCause(), true);
    }

    //retry
    YunRetryType retryType = retryHandler.shouldRetry(exception, retryCount);
    Logger.error("[run] - retry, retry type: " + retryType);
    // A plain retry re-runs the whole attempt, rebuilding and re-signing the request; retryCount
    // goes up by one and is passed to the policy on the next failure.
    if (retryType == YunRetryType.YunRetryTypeShouldRetry) {
      retryCount++;
      return execute();
    } else if (retryType == YunRetryType.YunRetryTypeShouldFixedTimeSkewedAndRetry) {
      // For clock skew, the server's Date replaces the request's Date header before retrying, so
      // the next attempt sends the server's time.
      if (httpResponse != null && !TextUtils.isEmpty(httpResponse.header("Date"))) {
        request.getHeaders().put("Date", httpResponse.header("Date"));
      }
      retryCount++;
      return execute();
    } else {
      // With no retry left, the callback gets the exception in the matching argument, and the same
      // exception is thrown to the caller.
      if (exception instanceof ClientException) {
        if (context.getCallback() != null) {
          context.getCallback().onError(context.getRequest(), (ClientException) exception, null);
        }
      } else {
        if (context.getCallback() != null) {
          context.getCallback().onError(context.getRequest(), null, (ServiceException) exception);
        }
      }
      throw exception;
    }
  }

  @Override
  public Object call() throws Exception {
    // Lets the task run on an ExecutorService, with the result or exception surfacing through the
    // Future.
    return execute();
  }

  /**
   * Request body that streams a file, a byte array or an input stream and reports cumulative bytes
   * written to the progress listener; the constructor used decides which single source is set.
   */
  class ProgressRequestBody extends RequestBody {
    private File file;
    private InputStream inputStream;
    private long contentLength;
    private String mediaType;
    private ProgressListener progressListener;
    private byte[] bytes;

    public ProgressRequestBody(File file, String mediaType, ProgressListener progressListener) {
      this.file = file;
      this.mediaType = mediaType;
      // The file length is captured at construction, so the body reports that size even if the
      // file changes before sending.
      this.contentLength = file.length();
      this.progressListener = progressListener;
    }

    public ProgressRequestBody(InputStream inputStream, long contentLength, String mediaType, ProgressListener progressListener) {
      this.inputStream = inputStream;
      this.mediaType = mediaType;
      this.contentLength = contentLength;
      this.progressListener = progressListener;
    }

    public ProgressRequestBody(byte[] bytes, String mediaType, ProgressListener progressListener) {
      this.bytes = bytes;
      this.mediaType = mediaType;
      this.contentLength = bytes.length;
      this.progressListener = progressListener;
    }

    @Override
    public MediaType contentType() {
      return MediaType.parse(this.mediaType);
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
      Source source = null;
      if (file != null) {
        source = Okio.source(file);
      } else if (bytes != null) {
        source = Okio.source(new ByteArrayInputStream(bytes));
      } else if (inputStream != null) {
        source = Okio.source(inputStream);
      }
      long total = 0;
      long read, currentSize = 0;
      // Copies in chunks of at most 2048 bytes, flushing each one and reporting the running total;
      // for example, 5000 bytes give progress 2048, 4096, then 5000.
      while (total < contentLength) {
        long remaining = contentLength - total;
        read = Math.min(remaining, 2 * 1024);
        currentSize = source.read(sink.buffer(), read);
        // A source that ends before contentLength stops the loop early, and the last progress
        // report then shows fewer bytes than the total.
        if (currentSize == -1) {
          break;
        }
        total += currentSize;
        sink.flush();
        if (progressListener != null) {
            progressListener.onProgress(context.getRequest(), total, contentLength);
        }
      }
      // Closing the source also closes a caller-supplied input stream.
      if (source != null) {
          source.close();
      }
    }

      @Override
      public long contentLength() throws IOException {
          // This value is reported to OkHttp as the body length; writeTo never writes more than
          // this.
          return contentLength;
      }
  }
}
