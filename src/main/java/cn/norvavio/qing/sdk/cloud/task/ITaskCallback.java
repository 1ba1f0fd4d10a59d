package cn.norvavio.qing.sdk.cloud.task;

import cn.norvavio.qing.sdk.exception.QingException;

/**
 * 任务完成回调接口
 *
 * @param <T> 回调值类型
 */
public interface ITaskCallback<T> {

    /**
     * 任务被取消
     */
    void onCancel();

    /**
     * 任务执行完成（成功或者失败）
     *
     * @param value 返回值
     * @param e    接口调用中出现的异常信息，可能为null
     */
    void onComplete(T value, QingException e);

    /**
     * 任务进度变化的回调
     *
     * @param current 当前进度值
     * @param total   总进度值
     */
    void onProgress(long current, long total);
}
