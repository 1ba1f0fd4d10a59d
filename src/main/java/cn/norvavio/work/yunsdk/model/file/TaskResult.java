/*
 * Carries a task ID and a result string that Gson fills from the JSON keys taskid and result.
 * Neither field has a getter, so both show only through toString.
 */
package cn.norvavio.work.yunsdk.model.file;

import cn.norvavio.work.yunsdk.model.YunBaseResult;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TaskResult extends YunBaseResult {
    @Expose
    @SerializedName("taskid")
    private String taskId;

    @Expose
    @SerializedName("result")
    private String result;

    @Override
    public String toString() {
        return TaskResult.class.getSimpleName() + "{taskId: " + taskId
                + "result: " + result + "}";
    }
}
