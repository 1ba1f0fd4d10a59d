/*
 * Builds the phone home screen's bottom navigation bar from the items cached by
 * BottomToolbarService and attaches it to parentView. It shows the bar only when the server switch
 * is on and there are at least two items, and it reports visibility through ToolbarCallback and
 * StatBroadcaster. Two EventCenter receivers react to read and infoflow tip events by badging the
 * matching visible items. Item views are kept in itemViews so their tip state survives a rebuild.
 * The static toolbarShown flag is shared by all instances and gates tip handling.
 */
package cn.norvavio.moffice.other.hometoolbar;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.norvavio.moffice.main.common.ServerParamsUtil;
import cn.norvavio.moffice.main.framework.eventcenter.EventCenter;
import cn.norvavio.moffice.main.framework.eventcenter.EventName;
import cn.norvavio.moffice.main.framework.eventcenter.EventSubscriber;
import cn.norvavio.moffice.other.StatBroadcaster;
import cn.norvavio.moffice.other.service.PluginLoader;
import cn.norvavio.moffice.res.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PhoneHomeBottomToolbar {
    private ViewGroup parentView;
    private Context context;
    /**
     * Maps each LocalIconType name to its drawable. rebuildToolbar looks bean.localIcon up here,
     * so every item's localIcon must be one of these ten names.
     */
    private Map<String, Integer> iconResIds = new HashMap();
    private LinearLayout container;
    private ToolbarListener tipsListener;
    private ToolbarObserver readTipsListener;
    /**
     * Item views keyed by bean.name and kept across rebuilds, so a view and its tip state are
     * reused rather than recreated. The view tag is set only when the view is first created.
     */
    private Map<String, HomeBottomToolbarItemView> itemViews = new HashMap();
    private boolean statsReported = false;
    private BottomToolbarService service;
    private View toolbarView;
    private ToolbarCallback callback;
    /**
     * Static, so every toolbar instance shares it. It is set true only after the toolbar is
     * attached and false when it is detached.
     */
    private static boolean toolbarShown = false;
    private boolean jdMode = false;
    private boolean tbMode = false;

    /**底部图标命名枚举类**/
    public enum LocalIconType {
        file,
        read,
        find,
        duobao,
        mall,
        hongbao,
        jd,
        tb,
        cart,
        gift
    }

    /**底部条目标签**/
    public enum TagType {
        file,
        read,
        find,
        duobao,
        mall
    }

    /**工具栏回调接口**/
    public interface ToolbarCallback {
        void onRefresh();
        void onVisibilityChanged(Boolean visible);
    }

    /**构造函数**/
    public PhoneHomeBottomToolbar(Context context, ViewGroup parentView, ToolbarCallback callback) {
        this.context = context;
        this.parentView = parentView;
        iconResIds.put(LocalIconType.file.name(), R.drawable.phone_public_bottom_toolbar_file_selected);
        iconResIds.put(LocalIconType.read.name(), R.drawable.phone_public_bottom_toolbar_read);
        iconResIds.put(LocalIconType.find.name(), R.drawable.phone_public_bottom_toolbar_find);
        iconResIds.put(LocalIconType.duobao.name(), R.drawable.phone_public_bottom_toolbar_indiana);
        iconResIds.put(LocalIconType.mall.name(), R.drawable.phone_public_bottom_toolbar_mail);
        iconResIds.put(LocalIconType.hongbao.name(), R.drawable.phone_public_bottom_toolbar_redenvelopes);
        iconResIds.put(LocalIconType.jd.name(), R.drawable.phone_public_bottom_toolbar_jd);
        iconResIds.put(LocalIconType.tb.name(), R.drawable.phone_public_bottom_toolbar_tb);
        iconResIds.put(LocalIconType.cart.name(), R.drawable.phone_public_bottom_toolbar_cart);
        iconResIds.put(LocalIconType.gift.name(), R.drawable.phone_public_bottom_toolbar_gift);

        // Inflated once here and reused; rebuildToolbar moves this same view in and out of
        // parentView.
        toolbarView = LayoutInflater.from(this.context).inflate(R.layout.phone_home_toolbar_layout, null);

        // Both receivers hold this instance through their inner-class link and stay registered
        // with EventCenter, which is how later tip events reach showNewTips.
        ReadTipsReceiver readTipsReceiver = new ReadTipsReceiver();
        InfoflowTipsReceiver infoflowTipsReceiver = new InfoflowTipsReceiver();
        EventCenter.getInstance().register(readTipsReceiver.getEventName(), readTipsReceiver);
        EventCenter.getInstance().register(infoflowTipsReceiver.getEventName(), infoflowTipsReceiver);

        this.callback = callback;
    }

    /**信息流新提示事件接收器**/
    class InfoflowTipsReceiver extends EventSubscriber {
        protected InfoflowTipsReceiver() {
        }

        @Override
        public EventName getEventName() {
            return EventName.home_infoflow_new_tips;
        }

        @Override
        public void onEvent(Object[] args, Object[] params) {
            // Badges items tagged find; read tips go through the receiver below.
            PhoneHomeBottomToolbar.this.showNewTips(TagType.find.name());
        }
    }

    /**阅读新提示事件接收器**/
    class ReadTipsReceiver extends EventSubscriber {
        protected ReadTipsReceiver() {
        }

        @Override
        public EventName getEventName() {
            return EventName.home_read_new_tips;
        }

        @Override
        public void onEvent(Object[] args, Object[] params) {
            PhoneHomeBottomToolbar.this.showNewTips(TagType.read.name());
        }
    }

    /**为指定标签的可见条目显示新提示**/
    private void showNewTips(String tag) {
        try {
            // Does nothing while the toolbar is detached. Otherwise, for every cached item whose
            // itemTag equals tag and whose view is on screen, it records the item's tipsVersion as
            // seen, reloads the tip and rebinds the item.
            if (this.isShown2()) {
                for (BottomToolbarItemBean bean : this.getService().getCachedItems()) {
                    HomeBottomToolbarItemView item = this.itemViews.get(bean.name);
                    if (item != null && item.getView().isShown() && !TextUtils.isEmpty(tag) && bean.itemTag.equals(tag)) {
                        // The key joins itemTag and weight, so an itemTag of read with a weight of
                        // 2 gives read2. rebuildToolbar compares tipsVersion against the version
                        // saved under this same key.
                        item.saveMaxVersion(bean.itemTag + bean.weight, bean.tipsVersion);
                        item.loadEventTips(bean.itemTag + bean.weight, true);
                        item.bindItem(bean);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**服务端开关是否开启**/
    public static boolean isToolbarEnabled() {
        boolean enabled = false;

        try {
            // Enabled only when the home_bottom_toolbar params exist, result is 0 and status is
            // exactly on. Any exception leaves the result false.
            ServerParamsUtil.Params params = ServerParamsUtil.getParams("home_bottom_toolbar");
            if (params != null && params.result == 0 && params.status.equals("on")) {
                enabled = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return enabled;
    }

    /**底部工具栏是否已显示**/
    public static boolean isShown2() {
        return toolbarShown;
    }

    private void handleTbSwitch() {
        if (this.readTipsListener == null && this.tbMode) {
            ;
        }

    }

    private void handleJdSwitch() {
        if (this.tipsListener == null && !this.jdMode) {
            this.jdMode = true;
        }

    }

    public void init() {
        this.rebuildToolbar();
        // rebuildToolbar uses only what the service has already cached, before startLoading is
        // called with the callback.
        if (isToolbarEnabled()) {
            this.getService().startLoading(this.callback);
            if (PluginLoader.isFrameworkReady() && !this.statsReported) {
                // Set at most once per instance, on the first init after the plugin framework
                // reports ready.
                this.statsReported = true;
            }
        }

    }

    /**重建底部工具栏，条目不足两个时移除工具栏**/
    public void rebuildToolbar() {
        try {
            List items = this.getService().getCachedItems();
            // Fewer than two items, a null list or the server switch being off all take the else
            // branch, which detaches the toolbar.
            if (isToolbarEnabled() && items != null && items.size() >= 2) {
                this.container = (LinearLayout) this.toolbarView.findViewById(R.id.phone_home_toolbar_container);
                // Cleared first so that repeated rebuilds don't stack duplicate item views.
                this.container.removeAllViews();
                Iterator iterator = items.iterator();

                ViewGroup parent;
                while (iterator.hasNext()) {
                    BottomToolbarItemBean bean = (BottomToolbarItemBean) iterator.next();
                    HomeBottomToolbarItemView itemView;
                    if (this.itemViews.get(bean.name) == null) {
                        itemView = new HomeBottomToolbarItemView(this.context);
                        itemView.getView().setTag(bean.itemTag);
                        this.itemViews.put(bean.name, itemView);
                    } else {
                        itemView = this.itemViews.get(bean.name);
                    }

                    itemView.setTitle(bean.name);
                    // An unknown localIcon gives null here and intValue throws. The outer catch
                    // prints it, which ends the rebuild with only the earlier items added.
                    itemView.setIconResource(this.iconResIds.get(bean.localIcon).intValue());
                    // For example, a stored max version of 3 and a tipsVersion of 5 show the tip.
                    // Once showNewTips saves 5, a later rebuild sees that 5 > 5 is false and
                    // leaves the tip alone.
                    if (bean.tipsVersion > itemView.getMaxVersion(bean.itemTag + bean.weight)) {
                        itemView.loadEventTips(bean.itemTag + bean.weight, false);
                    }

                    itemView.bindItem(bean);
                    this.container.addView(itemView.getView());
                    // Read after addView, by which point the LinearLayout has given the child
                    // LinearLayout params. A weight of 1 gives each item an equal share of the
                    // row.
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) itemView.getView().getLayoutParams();
                    layoutParams.weight = 1.0F;
                    if (!TextUtils.isEmpty(bean.onlineIcon)) {
                        StatBroadcaster.sendEventWithValue("public_bottomnav_show_icon_custom", bean.name);
                    } else {
                        StatBroadcaster.sendEventWithValue("public_bottomnav_show_icon_default", bean.name);
                    }

                    StatBroadcaster.sendEventWithValue("public_bottomnav_btn_show", bean.name);
                    if ("jd".equals(bean.switchMode)) {
                        this.handleJdSwitch();
                    }

                    if ("tb".equals(bean.switchMode)) {
                        this.handleTbSwitch();
                    }
                }

                // A view can have only one parent, so the toolbar is detached from wherever it
                // sits before it is added to parentView.
                parent = (ViewGroup) this.toolbarView.getParent();
                if (parent != null) {
                    parent.removeView(this.toolbarView);
                }

                this.parentView.addView(this.toolbarView);
                // Visibility is published only after the view is attached, so isShown2 and the
                // callback agree.
                toolbarShown = true;
                this.callback.onVisibilityChanged(Boolean.valueOf(true));
                StatBroadcaster.sendEvent("public_bottomnav_show");
            } else {
                ViewGroup parent = (ViewGroup) this.toolbarView.getParent();
                if (parent != null) {
                    parent.removeView(this.toolbarView);
                }

                toolbarShown = false;
                this.callback.onVisibilityChanged(Boolean.valueOf(false));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**获取工具栏服务**/
    public BottomToolbarService getService() {
        // Created lazily on first use; init, rebuildToolbar and showNewTips all share this one
        // instance.
        if (this.service == null) {
            this.service = new BottomToolbarService();
        }

        return this.service;
    }

}
