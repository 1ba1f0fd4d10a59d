/*
 * Sends one local file as a multipart/form-data POST, with a signed policy, a signature, the
 * object key, an access key id and a public-read acl placed ahead of the file part. The inner
 * entity builds the form text up front, works out the exact Content-Length before writing, and
 * streams the file from disk in writeTo. An optional progress listener wraps the entity. A 200
 * reply yields "OK" without reading the body as JSON, and any other status raises
 * QingHttpException carrying the body text.
 */
package cn.norvavio.qing.sdk.transfer;

import android.util.Log;

import cn.norvavio.qing.sdk.ProgressListener;
import cn.norvavio.qing.sdk.data.FileUploadReqInfo;
import cn.norvavio.qing.sdk.exception.QingException;
import cn.norvavio.qing.sdk.exception.QingHttpException;
import cn.norvavio.qing.sdk.exception.QingParseException;
import cn.norvavio.qing.sdk.net.DefaultRetryPolicy;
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

public class KingCloudUploadRequest extends Request<KPResponse<String>> {

	private class MultipartEntity extends AbstractHttpEntity {

		class FileInfo {

			private static final int MAX_BUFFER_SIZE = 0x1000;// 最大缓存大小，4K
			public String mContentType;
			public String mField;
			public String mFilename;
			public File mFile;
			public long mLength;

			public FileInfo(final String field, final String filename, final File file,
					final long length) {
				mContentType = "application/octet-stream";
				mField = field;
				mFilename = filename;
				mFile = file;
				mLength = length;
			}

			/**
			 * Matches the bytes writeTo emits for this part: the 82-character header template
			 * minus its four two-character %s markers (the -8), the inserted values, the file
			 * bytes and 2 for the trailing CRLF.
			 */
			public long length() {
				return (fileTpl.length() - 8) + mBoundary.length() + mFile.length()
						+ 2 + mField.getBytes().length
						+ mContentType.length() + mFilename.getBytes().length;
			}

			public void writeTo(final OutputStream os) throws IOException {
				os.write(String.format(fileTpl, mBoundary, mField, mFilename,
						mContentType).getBytes());
				os.flush();
				final FileInputStream fis = new FileInputStream(mFile);
				try {
					final byte[] buf = new byte[MAX_BUFFER_SIZE];
					// A negative length copies to end of file; otherwise at most mLength bytes are
					// copied in 4 KiB pieces, stopping early if the file is shorter.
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
					// CRLF ends this part before the next boundary line.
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
			// Each entity gets a new 32-character boundary that is used in the header, in every
			// part and in the closing delimiter.
			mBoundary = getRandomString(32);
			contentType = new BasicHeader("Content-Type", "multipart/form-data; boundary="
					+ mBoundary);
		}

		/**
		 * Fields keep call order and are all written before any file part.
		 */
		public void addField(final String field, final String data) {
			mData.append(String.format("--%s\r\nContent-Disposition: form-data; name=\"%s\"\r\n\r\n%s\r\n",
					mBoundary, field, data));
		}

		public void addFile(final String field, final File file) {
			mFiles.add(new FileInfo(field, file.getName(), file, file.length()));
		}

		@Override
		public InputStream getContent() throws IOException,
				IllegalStateException {
			// The body is produced through writeTo; no input stream is offered.
			return null;
		}

		@Override
		public long getContentLength() {
			long length = mData.toString().getBytes().length;
			for (final FileInfo run : mFiles) {
				length += run.length();
			}
			// The closing "--" + boundary + "--\r\n" adds 6 bytes on top of the boundary, 38 for a
			// 32-character one.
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
		public void writeTo(final OutputStream os) throws IOException {
			os.write(mData.toString().getBytes());
			os.flush();
			for (final FileInfo run : mFiles) {
				run.writeTo(os);
			}
			os.write((("--" + mBoundary) + "--\r\n").getBytes());
			os.flush();
			// The stream is closed after the closing delimiter, so nothing can follow the entity.
			os.close();
		}

	}

	private MultipartEntity mEntity;

	public KingCloudUploadRequest(FileUploadReqInfo fileUploadReqInfo, File file) {
		// The two-argument form sends without progress reporting and sets the transfer retry
		// policy; the three-argument form keeps the request's default policy.
		this(fileUploadReqInfo, file, null);

		setRetryPolicy(DefaultRetryPolicy.newTransferRetryPolicy());
	}

	public KingCloudUploadRequest(FileUploadReqInfo fileUploadReqInfo, File file, ProgressListener handler) {
		super(Method.POST, fileUploadReqInfo.url);
		
		mEntity = new MultipartEntity();
		mEntity.addField("policy", fileUploadReqInfo.Policy);
		mEntity.addField("signature", fileUploadReqInfo.Signature);
		mEntity.addField("key", fileUploadReqInfo.key);
		mEntity.addField("KSSAccessKeyId", fileUploadReqInfo.KSSAccessKeyId);
		mEntity.addField("acl", "public-read");
		mEntity.addFile("file", file);
		// With a listener the entity is wrapped in WriteProgressHttpEntity; otherwise the raw
		// entity is sent.
		if (null != handler) {
			setEntity(new WriteProgressHttpEntity(this, mEntity, handler));
		} else {
			setEntity(mEntity);
		}
	
		Log.i("qingSDK", "uplaod_url:" + fileUploadReqInfo.url);
     	Log.i("qingSDK", "Request Headers: "+ getHeaders().toString());
	}
	

	/**
	 * Each character is drawn from 36 lowercase letters and digits.
	 */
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
			final NetworkResponse response) throws QingException, IOException {

		Log.i("qingSDK", "Response  statusCode: " + response.statusCode);
     	Log.i("qingSDK", "Response  headers: "+ response.headers.toString());
		
		// Read before the status check so an error reply can carry the body.
		String body = Util.entityToString(response.entity, HttpHeaderParser.parseCharset(response.headers));
		
		if (HttpStatus.SC_OK == response.statusCode) {
			try {
				//The response body is not used;
				//build a successful JSON data struct instead.
				JSONObject object = new JSONObject();
				object.put("stat", "OK");
				
				// Extraction returns "OK" when the synthetic result reports OK, otherwise null.
				return new KPResult(response.statusCode, object).extract(new KPResponseExtractor<String>() {

					@Override
					public String extractFrom(KPResult result) throws JSONException {
						if (result.isOk()) {
							return "OK";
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
