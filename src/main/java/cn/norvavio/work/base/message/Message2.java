/*
 * Holds a message record as plain fields and makes it Parcelable so it can cross the IMessage
 * Binder interface. writeToParcel and readFromParcel must handle the same fields in the same
 * order. Ten fields are parcelled; url, deadline and id are not written, so a copy rebuilt from a
 * Parcel has those three at their defaults.
 */
package cn.norvavio.work.base.message;

import android.os.Parcel;
import android.os.Parcelable;

public class Message2 implements Parcelable {
    /**
     * Both createFromParcel variants ignore the ClassLoader and go through the private
     * constructor, since every parcelled field is a String or a primitive.
     */
    public static final Parcelable.Creator<Message2> CREATOR = new Parcelable.ClassLoaderCreator<Message2>() {
        @Override
        public Message2 createFromParcel(Parcel source, ClassLoader loader) {
            return new Message2(source);
        }

        @Override
        public Message2 createFromParcel(Parcel source) {
            return new Message2(source);
        }

        @Override
        public Message2[] newArray(int size) {
            return new Message2[size];
        }
    };
    private String body;
    private String code;
    private int count;
    private long deadline;
    private String ext;
    private String sender;
    /**
     * Starts at -1, so a freshly built message is not confirmed; isConfirmed is true only for
     * status 1.
     */
    private int status = -1;
    private String tag;
    private String title;
    private long timestamp;
    private int type;
    private String url;
    private int id;

    public Message2() {
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return this.id;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format: sender, title, body, tag, type, timestamp, count, status,
        // ext, code. A new field must go at the same position in readFromParcel.
        dest.writeString(this.sender);
        dest.writeString(this.title);
        dest.writeString(this.body);
        dest.writeString(this.tag);
        dest.writeInt(this.type);
        dest.writeLong(this.timestamp);
        dest.writeInt(this.count);
        dest.writeInt(this.status);
        dest.writeString(this.ext);
        dest.writeString(this.code);
    }

    /**
     * Used only by CREATOR; fills every parcelled field starting at the Parcel's current position.
     */
    private Message2(Parcel in) {
        readFromParcel(in);
    }

    public void setDeadline(long deadline) {
        this.deadline = deadline;
    }

    public long getDeadline() {
        return this.deadline;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return this.status;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return this.title;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getSender() {
        return this.sender;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getBody() {
        return this.body;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getExt() {
        return this.ext;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return this.type;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return this.tag;
    }

    /**
     * Overwrites the ten parcelled fields in place and leaves url, deadline and id untouched, so
     * calling it on an existing object keeps those three values.
     */
    public void readFromParcel(Parcel source) {
        this.sender = source.readString();
        this.title = source.readString();
        this.body = source.readString();
        this.tag = source.readString();
        this.type = source.readInt();
        this.timestamp = source.readLong();
        this.count = source.readInt();
        this.status = source.readInt();
        this.ext = source.readString();
        this.code = source.readString();
    }

    public String getCode() {
        return this.code;
    }

    public boolean isConfirmed() {
        return this.status == 1;
    }
}
