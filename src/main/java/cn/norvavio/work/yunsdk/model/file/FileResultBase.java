package cn.norvavio.work.yunsdk.model.file;

import cn.norvavio.work.yunsdk.model.YunBaseResult;

/**
 * 文件相关信息
 */
public abstract class FileResultBase extends YunBaseResult {
}
