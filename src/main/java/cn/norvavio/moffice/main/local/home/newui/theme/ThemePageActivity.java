/*
 * Hosts the theme page and chooses which fragment to show. Phones with login support get the new
 * theme shop when the network check passes and the shop config is switched on, and the older shop
 * otherwise; other devices get the plain theme grid. Each fragment is created once and kept in a
 * field, configuration changes go to whichever one is current, and onDestroy releases each one
 * that was created. The activity also serves as the title-action host for the fragments.
 */
package cn.norvavio.moffice.main.local.home.newui.theme;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import cn.norvavio.moffice.main.framework.AbstractPage;
import cn.norvavio.moffice.main.framework.Page;
import cn.norvavio.moffice.main.framework.TitleBarActivity;
import cn.norvavio.moffice.main.local.home.newui.theme.newtheme.NewThemeShopFragment;
import cn.norvavio.moffice.main.local.home.newui.theme.newtheme.ThemeShopConfigLoader;
import cn.norvavio.moffice.other.DeviceUtil;
import cn.norvavio.moffice.other.NetworkUtils;
import cn.norvavio.moffice.other.common.MemberCenterConfig;

public class ThemePageActivity extends TitleBarActivity implements ThemeTitleActions {

	private ThemeListFragment gridPage;
	private ThemeShopFragment listPage;
	private NewThemeShopFragment newThemePage;

	/**
	 * Creates the older shop fragment once and returns the same instance afterwards.
	 */
	private ThemeShopFragment overrideEnterAnimation() {
		if (listPage == null) {
			listPage = new ThemeShopFragment(this);
		}

		return listPage;
	}

	/**
	 * Creates the new shop fragment once and returns the same instance afterwards.
	 */
	private NewThemeShopFragment overrideExitAnimation() {
		if (newThemePage == null) {
			newThemePage = new NewThemeShopFragment(this);
		}

		return newThemePage;
	}

	private ThemeListFragment getGridPage() {
		if (gridPage == null) {
			gridPage = new ThemeListFragment(this, this);
		}

		return gridPage;
	}

	@Override
	protected Page createPage() {
		AbstractPage page;
		final boolean isPhone = DeviceUtil.isPhoneScreen(this);
		if (MemberCenterConfig.getInstance().isLoginSupported() && isPhone) {
			ThemeShopConfigLoader.ShopConfig config = ThemeShopConfigLoader.loadShopConfig();
			// A missing config counts as switched off.
			boolean switchOn = config != null && config.switchOn;
			// The network check runs first on every call, and if either condition fails the older
			// shop is used.
			page = NetworkUtils.checkNetworkAndToast(this) && switchOn ? overrideExitAnimation() : overrideEnterAnimation();
		} else {
			page = getGridPage();
		}

		return page;
	}

	@Override
	public void setTitleAction(boolean visible, View.OnClickListener clickListener) {
		// The title bar's share button serves as the action button; passing false hides it.
		getTitleBar().setShareClickListener(visible, clickListener);
	}

	private Runnable pendingAction;

	/**
	 * Kept until the next onResume, where it becomes the custom back action.
	 */
	public void setPendingAction(Runnable action) {
		pendingAction = action;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Page page = getPage();
		// Each fragment type has its own configuration-change method, so the current page is
		// tested against all three.
		if (page instanceof ThemeShopFragment) {
			ThemeShopFragment shopFragment = (ThemeShopFragment) page;
			shopFragment.onConfigChanged(newConfig);
		}
		if (page instanceof ThemeListFragment) {
			ThemeListFragment listFragment = (ThemeListFragment) page;
			listFragment.onConfigChanged(newConfig);
		}
		if (page instanceof NewThemeShopFragment) {
			NewThemeShopFragment shopFragment = (NewThemeShopFragment) page;
			shopFragment.onConfigurationChanged(newConfig);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getTitleBar().setIsNeedMultiDoc(false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (gridPage != null) {
			gridPage.release();
		}

		if (listPage != null) {
			listPage.destroy();
		}

		if (newThemePage != null) {
			newThemePage.release();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshTitle();
		if (listPage != null) {
			listPage.pauseView();
		}
		if (newThemePage != null) {
			newThemePage.onHide();
		}

		// The stored action is applied on every resume, not only the first one after it was set.
		if (pendingAction != null) {
			setCustomBackAction(pendingAction);
		}
	}

}
