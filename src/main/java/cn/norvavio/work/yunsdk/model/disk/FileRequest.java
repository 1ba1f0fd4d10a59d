package cn.norvavio.work.yunsdk.model.disk;

import cn.norvavio.work.yunsdk.model.YunBaseRequest;

/**
 * 文件模块请求基类
 *
 */
public abstract class FileRequest extends YunBaseRequest {
}
