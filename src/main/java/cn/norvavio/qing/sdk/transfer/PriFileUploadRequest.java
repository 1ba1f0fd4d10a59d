/*
 * Posts one local file as multipart/form-data, with key, access key id, Policy, Signature and
 * x-kss-newfilename-in-body set to true ahead of the file part. The form text is built up front
 * and the exact length is worked out before sending. The file is streamed from disk in writeTo,
 * and an optional progress listener wraps the entity. A 200 reply is parsed as JSON and its
 * newfilename value is returned; a body that is not JSON becomes QingParseException, and any other
 * status becomes QingHttpException with the body.
 */
package cn.norvavio.qing.sdk.transfer;

import android.util.Log;

import cn.norvavio.qing.sdk.ProgressListener;
import cn.norvavio.qing.sdk.exception.QingException;
import cn.norvavio.qing.sdk.exception.QingHttpException;
import cn.norvavio.qing.sdk.exception.QingParseException;
import cn.norvavio.qing.sdk.net.KPResponse;
import cn.norvavio.qing.sdk.net.KPResponseExtractor;
import cn.norvavio.qing.sdk.net.KPResult;
import cn.norvavio.qing.sdk.net.NetworkResponse;
import cn.norvavio.qing.sdk.net.Request;
import cn.norvavio.qing.sdk.net.internal.WriteProgressHttpEntity;
import cn.norvavio.qing.sdk.util.HttpHeaderParser;
import cn.norvavio.qing.sdk.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Random;

import org.apache.http.HttpStatus;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class PriFileUploadRequest extends Request<KPResponse<String>> {
	
	private static final String TAG = "qingSDKPriFileUploadRequest ";

	private static final String BOUNDARY = "KsoLiveCenterFormBoundary9h4b8n7f36857j";
	
	private class MultipartEntity extends AbstractHttpEntity {
        
        /**
         * One file part; its header values and the copy length are fixed when it is added.
         */
        class FileInfo {
            
            private static final int MAX_BUFFER_SIZE = 0x1000;// 最大缓存大小，4K
            public String mContentType;
            public String mField;
            public String mFilename;
            public File mFile;
            public long mLength;
            
            public FileInfo(String field, String filename, File file, long length) {
                mContentType = "application/octet-stream";
                mField = field;
                mFilename = filename;
                mFile = file;
                mLength = length;
            }
            
            /**
             * The template is 82 characters, so 74 remain after the -8. Field "file", filename
             * "a.jpg", the 24-character content type, a 32-character boundary and a 1000-byte file
             * give 74 + 32 + 1000 + 2 + 4 + 24 + 5 = 1141.
             */
            public long length() {
                return fileTpl.length() - 8 + mBoundary.length() + mFile.length()
                        + 2 + mField.getBytes().length + mContentType.length()
                        + mFilename.getBytes().length;
            }
            
            public void writeTo(OutputStream os) throws IOException {
                os.write(String
                        .format(fileTpl, mBoundary, mField, mFilename,
                                mContentType).getBytes());
                os.flush();
                FileInputStream fis = new FileInputStream(mFile);
                try {
                    byte[] buf = new byte[MAX_BUFFER_SIZE];
                    // A negative length copies until end of file; otherwise the copy stops at
                    // mLength bytes or at end of file, whichever comes first.
                    if (mLength < 0) {
                        for (;;) {
                            final int size = fis.read(buf);
                            if (size == -1) {
                                break;
                            }
                            os.write(buf, 0, size);
                        }
                    } else {
                        long len = mLength;
                        while (len > 0) {
                            final int size = fis.read(buf, 0,
                                    (int) Math.min(MAX_BUFFER_SIZE, len));
                            if (-1 == size) {
                                break;
                            }
                            os.write(buf, 0, size);
                            len -= size;
                        }
                    }
                    // CRLF closes this part before the next boundary line.
                    os.write("\r\n".getBytes());
                    os.flush();
                } finally {
                    Util.silentlyClose(fis);
                }
            }
        }
        
        private String mBoundary;
        private StringBuffer mData;
        private ArrayList<FileInfo> mFiles;
        
        private String fileTpl = "--%s\r\nContent-Disposition: form-data;"
                + "name=\"%s\";filename=\"%s\"\r\nContent-Type: %s\r\n\r\n";
        
        public MultipartEntity() {
            mData = new StringBuffer();
            mFiles = new ArrayList<FileInfo>();
            // A random 32-character boundary for each entity, shared by the header and every part.
            mBoundary = getRandomString(32);
            contentType = new BasicHeader("Content-Type",
                    "multipart/form-data; boundary=" + mBoundary);
        }

        /**
         * Appends raw text with no boundary or part headers, so the caller must supply a fully
         * formatted part.
         */
        public void addField(String data) {
        	mData.append(data);
        }
        
        public void addField(String field, String data) {
            mData.append(String
                    .format("--%s\r\nContent-Disposition: form-data; name=\"%s\"\r\n\r\n%s\r\n",
                            mBoundary, field, data));
        }
        
        public void addFile(String field, File file) {
            // The length is taken from the file when it is added, and writeTo copies no more than
            // that.
            mFiles.add(new FileInfo(field, file.getName(), file, file.length()));
        }
        
        @Override
        public InputStream getContent() throws IOException,
                IllegalStateException {
            return null;
        }
        
        @Override
        public long getContentLength() {
            long length = mData.toString().getBytes().length;
            for (FileInfo run : mFiles) {
                length += run.length();
            }
            // The closing delimiter adds the boundary plus 6 bytes for "--", "--" and CRLF.
            length += mBoundary.length() + 6;
            
            return length;
        }
        
        @Override
        public boolean isRepeatable() {
            return false;
        }

        @Override
        public boolean isStreaming() {
            return false;
        }
        
        @Override
        public void writeTo(OutputStream os) throws IOException {
            os.write(mData.toString().getBytes());
            os.flush();
            for (FileInfo run : mFiles) {
                run.writeTo(os);
            }
            os.write((("--" + mBoundary) + "--\r\n").getBytes());
            os.flush();
        	// The output stream is closed after the closing delimiter.
        	os.close();
        }
        
    }
	
    private MultipartEntity mEntity;

	public PriFileUploadRequest(String target, String policy, String signature, String key, String KSSAccessKeyId, 
			File body, ProgressListener handler) {
		super(Method.POST, target);
		
		mEntity = new MultipartEntity();
		// Text fields go out in this order, before the file part.
		mEntity.addField("key", key);
		mEntity.addField("KSSAccessKeyId", KSSAccessKeyId);
		mEntity.addField("Policy", policy);
		mEntity.addField("Signature", signature);
		mEntity.addField("x-kss-newfilename-in-body","true");
		mEntity.addFile("file", body);
		// No retry policy is set here, so the request's default applies; a listener wraps the
		// entity for progress.
		if (null != handler) {
			setEntity(new WriteProgressHttpEntity(this, mEntity,
					handler));	
		} else {
			setEntity(mEntity);		
		}
	
		Log.i(TAG, "uplaod_url:" + target);
     	Log.i(TAG, "Request Headers: "+ getHeaders().toString());
	}
	
	private static String getRandomString(final int length) {
		final Random random = new Random();
		final StringBuilder result = new StringBuilder();
		String base = "abcdefghijklmnopqrstuvwxyz0123456789";
		for (int i = 0; i < length; ++i) {
			result.append(base.charAt(random.nextInt(base.length())));
		}

		return result.toString();
	}

	@Override
	protected KPResponse<String> parseNetworkResponse(
			NetworkResponse response) throws QingException, IOException {

		Log.i(TAG, "Response  statusCode: " + response.statusCode);
     	Log.i(TAG, "Response  headers: "+ response.headers.toString());
		
		// The body is needed both for JSON parsing on success and for the exception on failure.
		String body = Util.entityToString(response.entity, HttpHeaderParser.parseCharset(response.headers));
		
		if (HttpStatus.SC_OK == response.statusCode) {
			try {
				// A body that is not a JSON object throws JSONException, which becomes
				// QingParseException; "stat" is forced to OK on the parsed object.
				final JSONObject object = new JSONObject(body);
				object.put("stat", "OK");
				
				return new KPResult(response.statusCode, object).extract(new KPResponseExtractor<String>() {

					@Override
					public String extractFrom(KPResult result) throws JSONException {
						String upload_debug_str=null;
						if (result.isOk()) {
							// optString yields an empty string when newfilename is missing, so a
							// success without it returns "" rather than null.
							upload_debug_str= object.optString("newfilename");
							return upload_debug_str;
						}
						return null;
					}
				});
			} catch (JSONException e) {
				throw new QingParseException(e);
			}
		} else {
			throw new QingHttpException(response.statusCode, body, 
					response.headers);
		}
	}
}
