/*
 * Looks up public service details from the cached list held by the beans-package manager of the
 * same name. It also relays subscribe and unsubscribe completion to registered listeners.
 * getDetail returns info for a cached id; otherwise it starts a fetch or a subscribe and returns
 * null. Listeners hear onSubscribed when that subscribe's Runnable runs.
 */
package cn.norvavio.work.base.publicservice;

import android.text.TextUtils;

import cn.norvavio.work.base.publicservice.beans.PublicService;
import cn.norvavio.work.base.publicservice.beans.PublicServiceInfo;

import java.util.ArrayList;
import java.util.List;

public class PublicServiceManager {

    private List<PublicServiceListener> listeners = new ArrayList<PublicServiceListener>();

    private PublicServiceManager() {

    }

    public static PublicServiceManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Holder class, so the singleton is built the first time getInstance touches it.
     */
    static class InstanceHolder {
        static PublicServiceManager INSTANCE = new PublicServiceManager();
    }

    /**
     * Abstract with empty bodies, so a listener overrides only the events it needs.
     */
    public static abstract class PublicServiceListener {
        public void onSubscribed(String id) {

        }

        public void onUnsubscribed(String id) {

        }
    }

    public void addListener(PublicServiceListener listener) {
        listeners.add(listener);
    }

    private void subscribe(final String id) {
        // The beans manager decides when the Runnable runs. When it does, it notifies every
        // registered listener with this id.
        cn.norvavio.work.base.publicservice.beans.PublicServiceManager.getInstance().fetchPublicService(id, new Runnable() {
            @Override
            public void run() {
                for (PublicServiceListener listener : listeners) {
                    listener.onSubscribed(id);
                }
            }
        });
    }

    public void unsubscribe(final String id) {
        cn.norvavio.work.base.publicservice.beans.PublicServiceManager.getInstance().unsubscribe(id, new Runnable() {
            @Override
            public void run() {
                for (PublicServiceListener listener : listeners) {
                    listener.onUnsubscribed(id);
                }
            }
        });
    }

    public PublicServiceInfo getDetail(String id) {

        List<PublicService> publicServices = cn.norvavio.work.base.publicservice.beans.PublicServiceManager.getInstance().getPublicServices();
        // With no cached list at all, this starts a fetch of the full subscription list and
        // returns null, so the caller must ask again later.
        if (publicServices == null || publicServices.size() == 0) {
            //获取全部订阅
            cn.norvavio.work.base.publicservice.beans.PublicServiceManager.getInstance().fetchList(null);
            return null;
        } else {

            for (PublicService item : publicServices) {
                // TextUtils.equals compares null-safely, so a null id matches only an entry whose
                // id is also null.
                if (TextUtils.equals(item.getPublicServiceId(), id)) {
                    return PublicServiceInfo.create(item);
                }
            }

            // An id missing from a non-empty list is subscribed to, and the caller still gets null
            // for now.
            subscribe(id);
            return null;
        }
    }

}
