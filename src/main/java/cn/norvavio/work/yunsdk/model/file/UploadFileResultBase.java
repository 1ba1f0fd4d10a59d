package cn.norvavio.work.yunsdk.model.file;

import cn.norvavio.work.yunsdk.model.YunBaseResult;

/**
 * 上传时的文件信息
 */
public abstract class UploadFileResultBase extends YunBaseResult {
}
