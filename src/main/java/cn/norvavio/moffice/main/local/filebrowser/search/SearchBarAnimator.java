/*
 * Drives the animations around the browser's search bar. slideSearchBar moves the title bar down
 * out of view while the search bar slides in from above, or runs the reverse; fadeOverlay fades
 * one of two dim overlay views in or out; startPushBottomOut plays a push-out animation on any
 * view and reports its end to the browser. The slide and fade animations are built once and
 * reused, and the two shared listeners tell which one fired by comparing it with those fields.
 * Offsets come from view heights read when each animation is first built, so the views must
 * already be laid out.
 */
package cn.norvavio.moffice.main.local.filebrowser.search;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;

import cn.norvavio.moffice.main.local.filebrowser.home.BaseFileBrowser;
import cn.norvavio.moffice.other.DeviceUtil;
import cn.norvavio.moffice.res.R;

/**
 * 管理搜索栏的动画效果和事件分发
 *
 */
public class SearchBarAnimator {
	/**
	 * 主要的置顶动画时长
	 */
	private final int animDuration = 200;
	/**
	 * Loaded on first use and reused; its 400 ms duration replaces the one in the resource.
	 */
	private Animation pushBottomOutAnimation;
	// 主要的事件监听器
	private AnimationListener primaryListener = new AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
			// Focus and soft keyboard are requested as the bar starts sliding in, so input is
			// ready when it arrives.
			if (animation.equals(slideInAnimation)) {
				browser.getSearchInput().requestFocus();
				DeviceUtil.showSoftKeyboard(browser.getSearchInput());
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// The text watcher is added only after slide-in ends and removed before the text is
			// cleared on slide-out, so clearing the field is not seen by the watcher; page type 11
			// never switches list search mode.
			if (animation.equals(slideInAnimation)) {
				browser.getSearchInput().addTextChangedListener(browser.getSearchTextWatcher());
				if (browser.getPageType() != 11) {
					browser.getFileListView().enterSearchMode();
				}
			} else if (animation.equals(slideOutAnimation)) {
				browser.getSearchInput().removeTextChangedListener(browser.getSearchTextWatcher());
				browser.getSearchInput().setText("");
				if (browser.getPageType() != 11) {
					browser.getFileListView().exitSearchMode();
				}
			} else if (animation.equals(fadeInAnimation)) {
				// The overlay turns visible only when fade-in ends and gone only when fade-out
				// ends.
				browser.getForegroundView().setVisibility(View.VISIBLE);
			} else if (animation.equals(fadeOutAnimation)) {
				browser.getForegroundView().setVisibility(View.GONE);
			}
		}
	};
	// 次要的事件监听器
	private AnimationListener secondaryListener = new AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			if (animation.equals(fadeInAnimation)) {
				browser.getAllForegroundView().setVisibility(View.VISIBLE);
			} else if (animation.equals(fadeOutAnimation)) {
				browser.getAllForegroundView().setVisibility(View.GONE);
			}
		}
	};
	private BaseFileBrowser browser;
	private TranslateAnimation slideInAnimation;
	private TranslateAnimation slideOutAnimation;
	private Animation fadeOutAnimation;
	private Animation fadeInAnimation;

	public SearchBarAnimator(BaseFileBrowser browser) {
		this.browser = browser;
	}

	/**
	 * 开始向下推出动画
	 */
	public void startPushBottomOut(View view) {
		if (pushBottomOutAnimation == null) {
			pushBottomOutAnimation = AnimationUtils.loadAnimation(
					browser.getActivity(),
					R.anim.push_bottom_out);
			pushBottomOutAnimation.setDuration(400);
		}
		// A new listener per call; its end sets the browser's push-ended flag to true.
		pushBottomOutAnimation.setAnimationListener(new ShowAnimationListener());
		view.startAnimation(pushBottomOutAnimation);
	}

	/** 平移动画 
	 */
	public void slideSearchBar(boolean forward) {
		// Example: with a 120 px title bar, forward moves it 0 to 120 over 200 ms and then hides
		// it, while the search bar slides from -120 to 0 starting at 100 ms and ending at 300 ms.
		final View titleBar = browser.getHomeTitleBar();
		if (forward) {
			TranslateAnimation hideBar = new TranslateAnimation(
					Animation.ABSOLUTE, 0, Animation.ABSOLUTE,
					0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE,
					titleBar.getHeight());
			hideBar.setDuration(animDuration);

			hideBar.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					 
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				 
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					titleBar.setVisibility(View.GONE);
				}
			});
			titleBar.startAnimation(hideBar);

			// Built once, so the title bar height read on the first forward call is reused on
			// every later call.
			if (slideInAnimation == null) {
				slideInAnimation = new TranslateAnimation(
						Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE,
						-titleBar.getHeight(), Animation.ABSOLUTE, 0);
				slideInAnimation.setDuration(animDuration);
				slideInAnimation.setAnimationListener(primaryListener);
				slideInAnimation.setStartOffset(100);
			}
			browser.getSearchBar().startAnimation(
					slideInAnimation);

		} else {
			// Reverse brings the title bar from +height back to 0 after a 100 ms offset, making it
			// visible at the end, and slides the search bar up by its own height.
			TranslateAnimation rise = new TranslateAnimation(
					Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE,
					titleBar.getHeight(), Animation.ABSOLUTE, 0);
			rise.setDuration(animDuration);
			rise.setStartOffset(100);
			rise.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				 
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				 
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					titleBar.setVisibility(View.VISIBLE);
				}
			});
			titleBar.startAnimation(rise);

			if (slideOutAnimation == null) {
				slideOutAnimation = new TranslateAnimation(
						Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE,
						0, Animation.ABSOLUTE, -browser.getSearchBar().getHeight());
				slideOutAnimation.setDuration(animDuration);
				slideOutAnimation.setAnimationListener(primaryListener);
			}
			browser.getSearchBar().startAnimation(
					slideOutAnimation);
		}
	}

	/* 不透明灰层的透明度变换 */
	public void fadeOverlay(boolean fadeIn, boolean searchAll) {
		if (fadeIn) {
			// On first creation only, the 150 ms duration is set and both overlays get the dark
			// transparent background.
			if (fadeInAnimation == null) {
				fadeInAnimation = AnimationUtils.loadAnimation(
						browser.getActivity(),
						R.anim.fade_in);
				fadeInAnimation.setDuration(150);
				browser.getAllForegroundView().setBackgroundResource(
						android.R.drawable.screen_background_dark_transparent);
				browser.getForegroundView().setBackgroundResource(
						android.R.drawable.screen_background_dark_transparent);
			}
			// One animation object serves both overlays, and its listener is replaced on each
			// call, so the end event goes to the listener set by the latest call.
			if (searchAll) {
				fadeInAnimation.setAnimationListener(secondaryListener);
				browser.getAllForegroundView().startAnimation(
						fadeInAnimation);
			} else {
				fadeInAnimation.setAnimationListener(primaryListener);
				browser.getForegroundView().startAnimation(
						fadeInAnimation);
			}
		} else {
			if (fadeOutAnimation == null) {
				fadeOutAnimation = AnimationUtils.loadAnimation(
						browser.getActivity(),
						R.anim.fade_out);
				fadeOutAnimation.setDuration(150);
				browser.getAllForegroundView().setBackgroundResource(
						android.R.drawable.screen_background_dark_transparent);
				browser.getForegroundView().setBackgroundResource(
						android.R.drawable.screen_background_dark_transparent);
			}
			if (searchAll) {
				fadeOutAnimation.setAnimationListener(secondaryListener);
				browser.getAllForegroundView().startAnimation(
						fadeOutAnimation);
			} else {
				fadeOutAnimation.setAnimationListener(primaryListener);
				browser.getForegroundView().startAnimation(
						fadeOutAnimation);
			}
		}
	}

	/**
	 * 隐藏动画的监听器
	 */
	private class HideAnimationListener implements AnimationListener {

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// This base listener reports false when its animation ends.
			browser.setPushAnimationEnded(false);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

	}

	/**
	 * 显示动画的监听器
	 */
	private class ShowAnimationListener extends HideAnimationListener {

		@Override
		public void onAnimationEnd(Animation animation) {
			// Overrides the base end callback to report true instead.
			browser.setPushAnimationEnded(true);
		}

	}
}
