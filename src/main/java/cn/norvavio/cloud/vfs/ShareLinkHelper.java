/*
 * Creates, describes and removes the server-side share link of one file component. createShare
 * builds a ModifyLinkInfoRequest named by shareId or the component id. fetchShareLink turns the
 * returned link sid into a view address under the static serverUrl, while caching the request's
 * range and permission in password and extractCode. setShareResultCallback instead deletes the
 * link for the component id and clears that cached state.
 */
package cn.norvavio.cloud.vfs;

import android.text.TextUtils;

import cn.norvavio.cloud.client.CloudClient;
import cn.norvavio.work.base.util.CompanySettingsUtils;
import cn.norvavio.work.base.util.ServerConfig;
import cn.norvavio.work.yunsdk.ClientException;
import cn.norvavio.work.yunsdk.ServiceException;
import cn.norvavio.work.yunsdk.callback.RequestCallback;
import cn.norvavio.work.yunsdk.model.link.DeleteLinkRequest;
import cn.norvavio.work.yunsdk.model.link.DeleteLinkResult;
import cn.norvavio.work.yunsdk.model.link.GetShareLinkResult;
import cn.norvavio.work.yunsdk.model.link.ModifyLinkInfoRequest;

/**
 * Helper responsible for creating and removing share links on the remote server.
 */
public class ShareLinkHelper implements ShareHandler {
    private String shareId;
    private String password;
    private String extractCode;
    /**
     * Static and shared by every instance; the constructor rewrites it in place, so its normalized
     * form persists for later instances.
     */
    public static String serverUrl = CompanySettingsUtils.getInstance().getShareOriginalUrl();
    private IFileComponent sourceComponent;
    private String componentId;

    public ShareLinkHelper(IFileComponent component) {
        sourceComponent = component;
        componentId = component.getComponentID();
        // A missing setting becomes an empty string, which then gets only the scheme and separator
        // put in front.
        if (TextUtils.isEmpty(serverUrl)) {
            serverUrl = "";
        }
        if (!serverUrl.startsWith("http")) {
            serverUrl = ServerConfig.getInstance().getScheme() + "://" + serverUrl;
        }
    }

    /** Executes the share link flow and delivers results through {@link ShareResultCallback}. */
    private void fetchShareLink(ModifyLinkInfoRequest request, final ShareResultCallback callback) {
        CloudClient.getApiClient().execute(request, new RequestCallback<ModifyLinkInfoRequest, GetShareLinkResult>() {
            @Override
            public void onError(ModifyLinkInfoRequest linkInfoRequest, ClientException cex, ServiceException sex) {
                if (callback != null) {
                    String message = (null == sex) ? cex.getMessage() : sex.getMessage();
                    callback.onShareResult(false, message);
                }
            }

            @Override
            public void onSuccess(ModifyLinkInfoRequest linkInfoRequest, GetShareLinkResult linkResult) {
                // An empty sid is a failure that leaves password and extractCode unchanged; only a
                // non-empty sid stores them.
                String shareLinkId = linkResult.getLinkInfos().getLink().getSid();
                if (TextUtils.isEmpty(shareLinkId)) {
                    callback.onShareResult(false, "");
                } else {
                    // The range set by createShare (its role argument) is cached as the password,
                    // and the permission (its groupId argument) as the extract code; empty values
                    // keep the previous ones.
                    if (!TextUtils.isEmpty(linkInfoRequest.getRange())) {
                        setPassword(linkInfoRequest.getRange());
                    }
                    if (!TextUtils.isEmpty(linkInfoRequest.getPermission())) {
                        setExtractCode(linkInfoRequest.getPermission());
                    }
                    // The link is serverUrl, then /view/l/, then the sid; e.g. sid 42 gives
                    // serverUrl followed by /view/l/42.
                    String shareUrl = serverUrl + "/view/l/" + shareLinkId;
                    callback.onShareResult(true, shareUrl);
                }
            }
        });
    }

    @Override
    public String getShareCode() {
        return this.password;
    }

    @Override
    public String getShareUrl() {
        return this.extractCode;
    }

    @Override
    public void setShareResultCallback(final ShareResultCallback callback) {
        // componentId must be a decimal number, or Long.parseLong throws before any request is
        // sent.
        DeleteLinkRequest request = new DeleteLinkRequest(Long.parseLong(componentId));
        CloudClient.getApiClient().execute(request, new RequestCallback<DeleteLinkRequest, DeleteLinkResult>() {
            @Override
            public void onError(DeleteLinkRequest deleteLinkRequest, ClientException cex, ServiceException sex) {
                if (callback != null) {
                    String message = (null == sex) ? cex.getMessage() : sex.getMessage();
                    callback.onShareResult(false, message);
                }
            }

            @Override
            public void onSuccess(DeleteLinkRequest deleteLinkRequest, DeleteLinkResult linkResult) {
                // Clearing happens only after the server confirms deletion, so a failed delete
                // leaves the cached codes and shareId as they were.
                setPassword(null);
                setExtractCode(null);
                shareId = null;
                if (callback != null) {
                    callback.onShareResult(true, null);
                }
            }
        });
    }

    @Override
    public void createShare(String role, String groupId, final ShareResultCallback callback) {
        // Until a link of its own is known, the link is named by the file it shares.
        ModifyLinkInfoRequest request = new ModifyLinkInfoRequest(TextUtils.isEmpty(shareId) ? componentId : shareId);
        request.setPermission(groupId);
        request.setRange(role);
        fetchShareLink(request, callback);
    }

    public void setExtractCode(String code) {
        this.extractCode = code;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
