/*
 * Integer constants for task execution type and transfer direction; the sync processor treats a
 * file task as an upload only when its type is UP.
 */
package cn.norvavio.qing.sdk.cloud.task;

public final class TaskDef {
    /**
     * ExecuteType 用于区分任务执行类型 EXECUTE_NEUTRAL 既不涉及上传又不涉及下载的普通任务
     * EXECUTE_TRANSFER 既可能涉及上传又可能涉及下载
     */
    public static final int EXECUTE_NEUTRAL = 1;
    public static final int EXECUTE_TRANSFER = 2;
    public static final int UP = 1;
    public static final int DOWN = 2;

    public static final int NONE = 0;
}
