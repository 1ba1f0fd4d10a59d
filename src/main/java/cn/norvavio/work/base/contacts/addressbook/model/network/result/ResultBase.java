package cn.norvavio.work.base.contacts.addressbook.model.network.result;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Base of the address book's network results: the HTTP status, the server's error code and
 * message (the only fields of an error body), the server time of the answer and where it came from.
 */
public class ResultBase {

    private int statusCode;

    @Expose
    @SerializedName("errorCode")
    private int errorCode;

    @Expose
    @SerializedName("errorMessage")
    private String errorMessage;

    /** Server time (Date header) of the answer, used as the next sync's water level. */
    private long delta;

    /** Read from the local database rather than the network. */
    private boolean dbResult;

    /** The callback's onResult should store the data on the worker thread. */
    private boolean needSaveDataBackGround;

    public boolean isSuccess() {
        return statusCode >= 200 && statusCode < 300;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public long getDelta() {
        return delta;
    }

    public void setDelta(long delta) {
        this.delta = delta;
    }

    public boolean isDbResult() {
        return dbResult;
    }

    public void setDbResult(boolean dbResult) {
        this.dbResult = dbResult;
    }

    public boolean isNeedSaveDataBackGround() {
        return needSaveDataBackGround;
    }

    public void setNeedSaveDataBackGround(boolean needSaveDataBackGround) {
        this.needSaveDataBackGround = needSaveDataBackGround;
    }
}
