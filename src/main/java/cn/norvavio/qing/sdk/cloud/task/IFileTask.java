/*
 * Contract for tasks tied to one file, exposing its server id, local id and task type.
 */
package cn.norvavio.qing.sdk.cloud.task;

public interface IFileTask {
    String getFileId();

    String getLocalId();

    int getFileTaskType();
}
