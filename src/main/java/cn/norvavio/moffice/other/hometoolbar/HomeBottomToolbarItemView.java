/*
 * Builds and drives one item view of the home bottom toolbar. The constructor inflates the layout
 * at once, so the icon and title setters work right after construction. Clicks are debounced and
 * passed on with the view's tag as a string. bindItem chooses between a red-dot image, a text
 * badge or nothing, using tips settings from the bean together with a stored event flag and
 * highest seen version, both kept per language under a key built from itemTag and weight.
 */
package cn.norvavio.moffice.other.hometoolbar;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norvavio.moffice.main.framework.datastorage.PersistentsMgr;
import cn.norvavio.moffice.other.StatBroadcaster;
import cn.norvavio.moffice.other.common.ThemeUtils;
import cn.norvavio.moffice.res.R;
import cn.norvavio.moffice.util.AutoAdjustTextView;

public class HomeBottomToolbarItemView {
    private OnItemClickListener clickListener;
    private Context context;
    private View itemView;
    /**
     * Starts at -1, so the first click is always at least 300 ms after it and always passes.
     */
    private long lastClickTime = -1;

    public interface OnItemClickListener {
        void onItemClick(String str);
    }

    public static enum ShowType {
        none,
        redhot,
        text
    }

    public HomeBottomToolbarItemView(Context context) {
        this.context = context;
        // The view must exist before any setter or bindItem call, because they all look up
        // children of itemView.
        inflateView();
    }

    /**
     * Calling this again replaces itemView, so views returned earlier no longer receive updates.
     */
    public View inflateView() {
        // With a null parent the layout params of the XML root are not applied until the view is
        // added to a container.
        this.itemView = LayoutInflater.from(this.context).inflate(R.layout.phone_public_home_bottom_toolbar_item, null);
        this.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long lastTime = HomeBottomToolbarItemView.this.lastClickTime;
                // The time is stored even for a dropped click, so steady rapid tapping keeps being
                // ignored until a 300 ms gap occurs.
                HomeBottomToolbarItemView.this.lastClickTime = System.currentTimeMillis();
                // ignore clicks that follow the previous one too quickly
                if (HomeBottomToolbarItemView.this.lastClickTime - lastTime >= 300L && HomeBottomToolbarItemView.this.clickListener != null) {
                    // The caller must set a tag on the view beforehand, since toString is called
                    // on it.
                    HomeBottomToolbarItemView.this.clickListener.onItemClick(view.getTag().toString());
                }
            }
        });
        this.itemView.setEnabled(true);
        return this.itemView;
    }

    public void setIconResource(int resource) {
        ((ImageView) this.itemView.findViewById(R.id.phone_home_toolbar_item_image)).setImageResource(resource);
    }

    public void setTitle(String title) {
        ((TextView) this.itemView.findViewById(R.id.phone_home_toolbar_item_text)).setText(title);
    }

    public boolean isItemSelected() {
        if (this.itemView == null || !this.itemView.isSelected()) {
            return false;
        }
        return true;
    }

    public void saveMaxVersion(String key, int version) {
        // The key joins a fixed prefix, the language suffix and the caller's key, so each language
        // keeps its own version.
        PersistentsMgr.getDefault().putInt("bottomToolbarmaxVersion" + ThemeUtils.getLanguageSuffix(ThemeUtils.isChinese()) + key, version);
    }

    public boolean loadEventTips(String key, boolean isGray) {
        // Returns the stored flag, or the given default when none is stored.
        return PersistentsMgr.getDefault().getBoolean("bottomToolbareventTips" + ThemeUtils.getLanguageSuffix(ThemeUtils.isChinese()) + key, isGray);
    }

    public int getMaxVersion(String key) {
        // Defaults to -1, so any tipsVersion of 0 or more counts as new before a version has been
        // saved.
        return PersistentsMgr.getDefault().getInt("bottomToolbarmaxVersion" + ThemeUtils.getLanguageSuffix(ThemeUtils.isChinese()) + key, -1);
    }

    public boolean hasEventTips(String key) {
        return PersistentsMgr.getDefault().getBoolean("bottomToolbareventTips" + ThemeUtils.getLanguageSuffix(ThemeUtils.isChinese()) + key, false);
    }

    public void bindItem(BottomToolbarItemBean bean) {
        ImageView tipsImg = (ImageView) this.itemView.findViewById(R.id.phone_home_toolbar_item_tips_image);
        AutoAdjustTextView tipsText = (AutoAdjustTextView) this.itemView.findViewById(R.id.phone_home_toolbar_item_tips_text);
        // The key is itemTag followed by weight, for example "mall" with weight 3 gives "mall3". A
        // stored event flag takes priority over the version-based tips.
        if (hasEventTips(bean.itemTag + bean.weight)) {
            // INVISIBLE, not GONE, so both views keep their layout space.
            tipsImg.setVisibility(View.VISIBLE);
            tipsText.setVisibility(View.INVISIBLE);
            StatBroadcaster.sendEventWithValue("public_bottomnav_show_reddot", bean.name);
        } else if (!ShowType.none.name().equals(bean.showTipsType) && bean.tipsVersion > getMaxVersion(bean.itemTag + bean.weight) && !isItemSelected()) {
            if (ShowType.text.name().equals(bean.showTipsType) && !TextUtils.isEmpty(bean.tipsText)) {
                tipsImg.setVisibility(View.INVISIBLE);
                tipsText.setVisibility(View.VISIBLE);
                tipsText.setText(bean.tipsText);
            } else if (ShowType.redhot.name().equals(bean.showTipsType) || (ShowType.text.name().equals(bean.showTipsType) && TextUtils.isEmpty(bean.tipsText))) {
                tipsImg.setVisibility(View.VISIBLE);
                tipsText.setVisibility(View.INVISIBLE);
            }
            // Reported whenever this branch is taken, even if neither visibility branch above
            // applied; the shown version is not saved here.
            StatBroadcaster.sendEventWithValue("public_bottomnav_show_reddot", bean.name);
        } else {
            // INVISIBLE, like above, keeps both views' space in the layout.
            tipsImg.setVisibility(View.INVISIBLE);
            tipsText.setVisibility(View.INVISIBLE);
        }
    }

    public View getView() {
        return this.itemView;
    }
}
