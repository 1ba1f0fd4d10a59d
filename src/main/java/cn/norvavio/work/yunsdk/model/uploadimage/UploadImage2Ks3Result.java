/*
 * Empty result type for the image upload; it adds nothing to YunBaseResult.
 */
package cn.norvavio.work.yunsdk.model.uploadimage;

import cn.norvavio.work.yunsdk.model.YunBaseResult;

public final class UploadImage2Ks3Result extends YunBaseResult {
}
