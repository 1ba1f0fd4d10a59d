/*
 * Request for a signed image-upload form; its only input picks between the avatar and image
 * endpoints.
 */
package cn.norvavio.work.yunsdk.model.uploadimage;

import cn.norvavio.work.yunsdk.network.CancelHandle;
import cn.norvavio.work.yunsdk.common.LocaleConstants;
import cn.norvavio.work.yunsdk.model.disk.FileRequest;

public final class GetUploadImageUrlRequest extends FileRequest {
    private boolean isPortrait;
    private CancelHandle cancellationHandler;

    public GetUploadImageUrlRequest(boolean isPortrait) {
        //isPortrait 为TRUE则上传的是头像，峰否则为上传图片
        this.isPortrait = isPortrait;
    }

    public void setCancellationHandler(CancelHandle cancellationHandler) {
        this.cancellationHandler = cancellationHandler;
    }

    @Override
    public String getPath() {
        // For example, true gives "/api/v3/avatar/upload" and false gives "/api/v3/image/upload".
        // The fixed US locale keeps the formatting independent of the default locale.
        return String.format(LocaleConstants.usLocale, "/api/v3/%s/upload",
                isPortrait? "avatar" :"image");
    }

    @Override
    public String toString() {
        return "GetUploadImageUrlRequest{" +
                "isPortrait=" + isPortrait +
                ", cancellationHandler=" + cancellationHandler +
                '}';
    }
}
