/*
 * Fills a caller's map with the standard request headers: the current GMT date, device name, id
 * and type, a language tag, OS platform, app package and version, fixed SDK and app tags, and the
 * user agent. Device values come from DeviceInfo, using the application instance as the context.
 */
package cn.norvavio.work.addressbook.network.utils;

import cn.norvavio.work.addressbook.network.request.HttpClientHolder;
import cn.norvavio.work.base.BaseApplication;

import java.util.Map;

public class CommonHeaders {
    /**
     * Uses Map.put, so any header already present under one of these names is replaced.
     */
    public static void fillHeaders(Map<String, String> headers) {
        headers.put("Date", HttpDate.nowHttpDate());
        headers.put("Device-Name", DeviceInfo.getDeviceName());
        headers.put("X-Platform-Language", DeviceInfo.getLanguage(BaseApplication.getInstance()));
        headers.put("X-Platform", DeviceInfo.getPlatform());
        headers.put("Device-Id", DeviceInfo.getDeviceId(BaseApplication.getInstance()));
        headers.put("X-App-Version", "1.0");
        headers.put("X-App-Name", "emm");
        headers.put("X-App-Channel", DeviceInfo.getAppPackage(BaseApplication.getInstance()));
        headers.put("X-Sdk-Ver", "Android-1.0");
        headers.put("Device-Type", "Android");
        headers.put("X-Client-Ver", "Android-emm-" + DeviceInfo.getAppVersion(BaseApplication.getInstance()));
        headers.put("User-Agent", HttpClientHolder.defaultUserAgent());
    }
}
