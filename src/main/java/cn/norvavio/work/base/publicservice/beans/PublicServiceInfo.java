/*
 * Read-only view over one PublicService that parses the service's menu JSON into a MenuGroup the
 * first time it is asked for, then keeps that result.
 */
package cn.norvavio.work.base.publicservice.beans;

import cn.norvavio.work.base.GsonUtil;

public class PublicServiceInfo {
    private PublicService service;
    private MenuGroup menu;

    /**
     * service must not be null, because every getter dereferences it without a check.
     */
    public static PublicServiceInfo create(PublicService service) {
        PublicServiceInfo serviceInfo = new PublicServiceInfo();
        serviceInfo.service = service;
        return serviceInfo;
    }

    public String getPortraitUri() {
        return service.portraitUri;
    }

    public String getName() {
        return service.name;
    }

    public String getId() {
        return service.publicServiceId;
    }

    public String getServiceUri() {
        return service.getServiceUri();
    }

    public MenuGroup getMenu() {
        if (menu == null) {
            String menuStr = service.getMenu();
            // An empty string, or one lacking the text "menuItems", is not parsed. getMenu then
            // returns null and tries again on the next call.
            if (menuStr == null || menuStr.length() == 0
                    || !menuStr.contains("menuItems")) {

            } else {
                MenuGroup menu = GsonUtil.getExposeGson().fromJson(service.getMenu(), MenuGroup.class);
                if (menu != null) {
                    this.menu = menu;
                }
            }
        }
        return menu;
    }
}
