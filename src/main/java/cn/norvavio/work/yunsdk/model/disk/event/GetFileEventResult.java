package cn.norvavio.work.yunsdk.model.disk.event;

import cn.norvavio.work.yunsdk.model.YunBaseResult;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 获取文件变更列表 结果
 *
 */
public final class GetFileEventResult extends YunBaseResult {

    /**
     * Events are typed as plain Object, so Gson gives untyped maps, lists or primitives. The list
     * is null when "events" is absent.
     */
    @SerializedName("events")
    @Expose
    private ArrayList<Object> events;

    /**
     * The reply as the server sent it, for the callers that read it as JSON.
     */
    public String getData() {
        return getMessage();
    }

    @Override
    public String toString() {
        return "GetFileEventResult{" +
                "mEventInfo=" + events +
                '}';
    }
}
