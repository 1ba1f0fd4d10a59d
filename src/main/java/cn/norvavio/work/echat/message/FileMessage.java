/*
 * Holds a file message for the IM library: local, remote and thumbnail URIs, a preview URL, file
 * name and size, an upload-failure flag, a full-size flag, ids, extra strings, the sender's user
 * info and an optional Base64 body. encode turns the fields into JSON bytes, the byte[]
 * constructor reads the same keys back, and writeToParcel with the Parcel constructor carries them
 * in one fixed order. value() gives the type tag and messageHandler() names FileMessageHandler.
 * The two paths carry different sets of fields: the thumbnail URI goes only through the parcel,
 * and the Base64 body only through JSON, where encode clears it after writing.
 */
package cn.norvavio.work.echat.message;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import io.rong.common.ParcelUtils;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.MessageHandler;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ParcelCreator")
public class FileMessage extends MessageContent {

    /**
     * Base64 body, written by encode under "content" and then set to null, so it goes out once per
     * set; it is not written to the parcel.
     */
    private String mBase64;
    private Uri mRemoteUri;
    private Uri mLocalUri;
    /**
     * Thumbnail URI, set by obtain or setThumUri; neither encode nor the byte[] constructor
     * touches it, so only the parcel carries it.
     */
    private Uri mThumUri;
    // 预览URL
    private String mPreViewUrl = null;

    public String getPreViewUrl() {
        return mPreViewUrl;
    }

    public void setPreViewUrl(String preViewUrl) {
        mPreViewUrl = preViewUrl;
    }

    /**
     * 是否是全尺寸的标志位
     */
    boolean mIsFull;
    // 文件大小
    private long mTotalSize;

    private String mFileName;

    public boolean isUpLoadExp() {
        return mUpLoadExp;
    }

    public void setUpLoadExp(boolean upLoadExp) {
        mUpLoadExp = upLoadExp;
    }

    // FileMessage是否上传异常
    private boolean mUpLoadExp = false;
    /**
     * Protected, so subclasses share it; written to JSON only when non-empty, but always written
     * to the parcel, first in order.
     */
    protected String extra;
    private String mFileId;
    private String mFileInfoExtra;
    // 文件所在群组
    private String mGroupId;
    private static final String MSG_TAG = "RC:FileMsg";

    /**
     * Reads fields in exactly the order writeToParcel writes them: extra, local, remote,
     * thumbnail, preview URL, user, full flag as an int, size, name, file id, info extra, group
     * id. Adding or moving a field on one side only shifts every later read. The full flag comes
     * back true for 1 and false for any other int.
     */
    public FileMessage(Parcel in) {
        setExtra(ParcelUtils.readFromParcel(in));
        mLocalUri = ParcelUtils.readFromParcel(in, Uri.class);
        mRemoteUri = ParcelUtils.readFromParcel(in, Uri.class);
        mThumUri = ParcelUtils.readFromParcel(in, Uri.class);
        mPreViewUrl = ParcelUtils.readFromParcel(in);
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
        mIsFull = ParcelUtils.readIntFromParcel(in) == 1 ? true : false;
        mTotalSize = ParcelUtils.readLongFromParcel(in);
        mFileName = ParcelUtils.readFromParcel(in);
        mFileId = ParcelUtils.readFromParcel(in);
        mFileInfoExtra = ParcelUtils.readFromParcel(in);
        mGroupId = ParcelUtils.readFromParcel(in);
    }

    public FileMessage() {

    }

    /**
     * 构造函数
     *
     * @param remoteUri 缩略图 Uri。
     * @param localPath 本地文件地址。
     */
    private FileMessage(Uri remoteUri, Uri localPath) {
        mThumUri = remoteUri;
        mLocalUri = localPath;
    }

    /**
     * 构造函数
     *
     * @param remoteUri 缩略图 Uri。
     * @param localPath 本地文件地址。
     * @param isFull    是否为原图。
     */
    private FileMessage(Uri remoteUri, Uri localPath, boolean isFull) {
        mThumUri = remoteUri;
        mLocalUri = localPath;
        mIsFull = isFull;
    }

    /**
     * Parses the JSON written by encode, decoding the bytes with the platform default charset,
     * which is UTF-8 on Android. Each key is read only when present, so absent keys leave fields
     * at their defaults: URIs null, size 0, flags false.
     */
    public FileMessage(byte[] data) {
        String jsonStr = new String(data);

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            if(jsonObj.has("fileUri")){
                String fileUriString = jsonObj.optString("fileUri");
                // An empty fileUri is skipped rather than parsed, so {"fileUri":""} leaves the
                // remote URI null instead of holding an empty Uri.
                if (!TextUtils.isEmpty(fileUriString))
                    setRemoteUri(Uri.parse(fileUriString));
            }
            if (jsonObj.has("localFileUri")) {
                String localFileUriString = jsonObj.optString("localFileUri");
                if (!TextUtils.isEmpty(localFileUriString))
                    setLocalUri(Uri.parse(localFileUriString));
            }
            if (jsonObj.has("preViewUrl"))
                this.setPreViewUrl(jsonObj.optString("preViewUrl"));
            if (jsonObj.has("content"))
                this.setBase64(jsonObj.optString("content"));
            if (jsonObj.has("extra"))
                this.setExtra(jsonObj.optString("extra"));
            // Only the key's presence matters, so {"exp":false} still sets the upload-failure flag
            // to true; encode writes the key only when the flag is set.
            if (jsonObj.has("exp"))
                this.setUpLoadExp(true);
            if (jsonObj.has("isFull"))
                this.setIsFull(jsonObj.optBoolean("isFull"));
            if (jsonObj.has("totalSize"))
                this.setTotalSize(jsonObj.optLong("totalSize"));
            if (jsonObj.has("fileName"))
                this.setFileName(jsonObj.optString("fileName"));
            // getJSONObject throws if "user" is not an object; the catch below then ends parsing,
            // so fileId, fileInfoExtra and groupId, which are read after it, stay null while
            // earlier fields keep their parsed values.
            if (jsonObj.has("user")) {
                this.setUserInfo(this.parseJsonToUserInfo(jsonObj.getJSONObject("user")));
            }
            if (jsonObj.has("fileId")){
                this.setFileId(jsonObj.optString("fileId"));
            }
            if (jsonObj.has("fileInfoExtra")){
                this.setFileInfoExtra(jsonObj.optString("fileInfoExtra"));
            }
            if (jsonObj.has("groupId")){
                this.setGroupId(jsonObj.optString("groupId"));
            }

        } catch (JSONException e) {
            // Malformed input is only logged, and the object is returned half-filled or empty
            // rather than failing.
            Log.e("JSONException", e.getMessage());
        }
    }

    /**
     * 构建 FileMessage。
     *
     * @return FileMessage FileMessage。
     */
    public static FileMessage obtain() {
        return new FileMessage();
    }

    /**
     * 得到 FileMessage。
     *
     * @param thumUri    缩略图 Uri。
     * @param localPath 本地文件地址。
     * @return FileMessage FileMessage。
     */
    public static FileMessage obtain(Uri thumUri, Uri localPath) {
        return new FileMessage(thumUri, localPath);
    }

    /**
     * 得到 FileMessage。
     *
     * @param thumUri    缩略图 Uri。
     * @param localPath 本地文件地址。
     * @param isFull    是否为原图。
     * @return FileMessage FileMessage。
     */
    public static FileMessage obtain(Uri thumUri, Uri localPath, boolean isFull) {
        return new FileMessage(thumUri, localPath, isFull);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            if (!TextUtils.isEmpty(mBase64)) {
                jsonObj.put("content", mBase64);
            } else {
                Log.d("ImageMessage", "base64 is null");
            }
            if (mRemoteUri != null)
                jsonObj.put("fileUri", mRemoteUri.toString());
            if (mLocalUri != null)
                jsonObj.put("localFileUri", mLocalUri.toString());
            if (this.mPreViewUrl != null)
                jsonObj.put("preViewUrl", mPreViewUrl);
            if (this.mUpLoadExp)
                jsonObj.put("exp", true);
            jsonObj.put("isFull", mIsFull);
            jsonObj.put("totalSize", mTotalSize);
            if (!TextUtils.isEmpty(mFileName))
                jsonObj.put("fileName", mFileName);
            if (!TextUtils.isEmpty(getExtra()))
                jsonObj.put("extra", getExtra());
            // User info comes from the base class's JSON helper and is read back in the byte[]
            // constructor through parseJsonToUserInfo.
            if (getJSONUserInfo() != null)
                jsonObj.putOpt("user", getJSONUserInfo());
            if (mFileId != null)
                jsonObj.put("fileId", mFileId);
            if (mFileInfoExtra != null)
                jsonObj.put("fileInfoExtra", mFileInfoExtra);
            if (mGroupId != null)
                jsonObj.put("groupId", mGroupId);
        } catch (JSONException e) {
            Log.e("JSONException", e.getMessage());
        }
        // Clears the Base64 body once it is in the JSON, so a second encode of the same object
        // omits "content" unless setBase64 is called again.
        mBase64 = null;
        // getBytes() uses the platform default charset, which matches the decoding in the byte[]
        // constructor.
        return jsonObj.toString().getBytes();
    }

    /**
     * 获取 Base64 字符串。
     *
     * @return Base64 字符串。
     */
    public String getBase64() {
        return mBase64;
    }

    public String getExtra() {
        return extra;
    }

    /**
     * 获取远程 Uri。
     *
     * @return 远程 Uri。
     */
    public Uri getRemoteUri() {
        return mRemoteUri;
    }

    /**
     * 获取本地 Uri。
     *
     * @return 本地 Uri。
     */
    public Uri getLocalUri() {
        return mLocalUri;
    }

    /**
     * 获取文件缩略图 Uri。
     *
     * @return 文件缩略图 Uri。
     */
    public Uri getThumUri() {
        return mThumUri;
    }

    /**
     * 返回当前是否为原图。
     *
     * @return 是否为原图。
     */
    public boolean isFull() {
        return mIsFull;
    }

    @Override
    public int flag() {
        return 3;
    }

    @Override
    public String value() {
        return MSG_TAG;
    }

    /**
     * 设置 Base64 字符串。
     *
     * @param base64 Base64 字符串。
     */
    public void setBase64(String base64) {
        mBase64 = base64;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * 设置远程 Uri。
     *
     * @param remoteUri 远程 Uri。
     */
    public void setRemoteUri(Uri remoteUri) {
        mRemoteUri = remoteUri;
    }

    public void setFileName(String fileName) {
        this.mFileName = fileName;
    }

    /**
     * 设置本地 Uri。
     *
     * @param localUri 本地 Uri。
     */
    public void setLocalUri(Uri localUri) {
        mLocalUri = localUri;
    }

    /**
     * 设置文件缩略图 Uri。
     *
     * @param thumUri 文件缩略图 Uri。
     */
    public void setThumUri(Uri thumUri) {
        mThumUri = thumUri;
    }

    /**
     * 设置是否为全尺寸的标志位。
     *
     * @param isFull 是否为全尺寸的标志位。
     */
    public void setIsFull(boolean isFull) {
        mIsFull = isFull;
    }

    public String getFileName() {
        return mFileName;
    }

    public long getTotalSize() {
        return mTotalSize;
    }

    public void setTotalSize(long totalSize) {
        this.mTotalSize = totalSize;
    }

    public String getFileId() {
        return mFileId;
    }

    public void setFileId(String fileId) {
        mFileId = fileId;
    }

    public String getFileInfoExtra() {
        return mFileInfoExtra;
    }

    public void setFileInfoExtra(String fileInfoExtra) {
        mFileInfoExtra = fileInfoExtra;
    }

    public String getGroupId() {
        return mGroupId;
    }

    public void setGroupId(String groupId) {
        mGroupId = groupId;
    }

    /**
     * Rebuilds instances through the Parcel constructor, so that constructor's read order is the
     * contract with writeToParcel.
     */
    public static final Parcelable.Creator<FileMessage> CREATOR = new Parcelable.Creator<FileMessage>() {

        @Override
        public FileMessage createFromParcel(Parcel source) {
            return new FileMessage(source);
        }

        @Override
        public FileMessage[] newArray(int size) {
            return new FileMessage[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor field for field; mBase64 is not
        // written, so a parceled copy has no Base64 body.
        ParcelUtils.writeToParcel(dest, getExtra());
        ParcelUtils.writeToParcel(dest, mLocalUri);
        ParcelUtils.writeToParcel(dest, mRemoteUri);
        ParcelUtils.writeToParcel(dest, mThumUri);
        ParcelUtils.writeToParcel(dest, mPreViewUrl);
        ParcelUtils.writeToParcel(dest, getUserInfo());
        // The boolean goes out as the int 1 or 0 and is read back with readIntFromParcel.
        ParcelUtils.writeToParcel(dest, mIsFull ? 1 : 0);
        ParcelUtils.writeToParcel(dest, mTotalSize);
        ParcelUtils.writeToParcel(dest, mFileName);
        ParcelUtils.writeToParcel(dest, mFileId);
        ParcelUtils.writeToParcel(dest, mFileInfoExtra);
        ParcelUtils.writeToParcel(dest, mGroupId);
    }

    @Override
    public Class<? extends MessageHandler> messageHandler() {
        // Points the library at FileMessageHandler, whose encode and decode hooks are empty.
        return FileMessageHandler.class;
    }
}
