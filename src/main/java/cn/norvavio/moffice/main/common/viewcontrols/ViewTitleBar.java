/*
 * A title bar that inflates phone_documents_historyfiles_titlebar into itself and switches between
 * three sections: a home-page title, a normal title and an OK/Cancel title. setIsNormalMode swaps
 * the home-page and normal sections, and setDirty swaps the normal and OK/Cancel sections. The
 * back button and the Cancel button share one listener, which runs the Runnable given to
 * setCustomBackOpt.
 */
package cn.norvavio.moffice.main.common.viewcontrols;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norvavio.moffice.main.common.ActivityLauncher;
import cn.norvavio.moffice.other.ToastHelper;
import cn.norvavio.moffice.res.R;

public class ViewTitleBar extends FrameLayout {
	private Context context;
	private LayoutInflater inflater;
	private LinearLayout titleLayout;
	private View normalModeTitle;
	private View homePageModeTitle;
	private TextView homeLogoText;// 首页title
	private ImageView backIcon;
	private ImageView trashIcon;
	private View backButton;
	private ImageView moreIcon;
	private ImageView shareIcon;

	private View specialShareView;

	private ImageView searchIcon;
	private TextView secondText;
	private TextView titleText;
	private View okCancelTitle;
	private Button okButton;
	private Button cancelButton;

	/**
	 * Run by the back button and by the Cancel button unless setCancleButtonClickListener replaces
	 * its listener; null makes both clicks do nothing.
	 */
	private Runnable customBackAction = null;
	/**
	 * Starts true, so initViews always shows the normal title and hides the home-page title.
	 */
	private boolean normalMode = true;

	public ViewTitleBar(Context context) {
		super(context);

		initViews();
	}

	public ViewTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		initViews();
	}

	public ViewTitleBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initViews();
	}

	/**
	 * Field initializers run before each constructor body calls initViews, so this listener
	 * already exists when initViews attaches it.
	 */
	private View.OnClickListener backClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (customBackAction != null) {
				customBackAction.run();
			}
		}
	};

	private void initViews() {

		context = getContext();
		inflater = LayoutInflater.from(context);

		inflater.inflate(R.layout.phone_documents_historyfiles_titlebar, this, true);

		homePageModeTitle = findViewById(R.id.home_page_mode_title);
		normalModeTitle = findViewById(R.id.normal_mode_title);
		okCancelTitle = findViewById(R.id.public_ok_cancle_title);
		if (normalMode) {
			homePageModeTitle.setVisibility(View.GONE);
			normalModeTitle.setVisibility(View.VISIBLE);
		}
		// The OK/Cancel section stays hidden until setDirty(true).
		okCancelTitle.setVisibility(View.GONE);
		homeLogoText = ((TextView) findViewById(R.id.home_page_titlebar_text));
		titleText = ((TextView) findViewById(R.id.history_titlebar_text));

		backButton = findViewById(R.id.history_titlebar_backbtn);
		backButton.setOnClickListener(backClickListener);

		titleLayout = ((LinearLayout) findViewById(R.id.phone_titlebar));

		backIcon = ((ImageView) findViewById(R.id.titlebar_back_icon));
		shareIcon = ((ImageView) findViewById(R.id.titlebar_share_icon));
		moreIcon = ((ImageView) findViewById(R.id.titlebar_more_icon));
		searchIcon = ((ImageView) findViewById(R.id.image_search));
		trashIcon = ((ImageView) findViewById(R.id.titlebar_rabbish_icon));
		specialShareView = findViewById(R.id.start_page_titlebar_sharebtn);

		ToastHelper.attachLongClickToast(searchIcon, context.getString(R.string.documentmanager_history_record_search));

		secondText = ((TextView) findViewById(R.id.titlebar_second_text));
		okButton = ((Button) findViewById(R.id.title_bar_ok));
		cancelButton = ((Button) findViewById(R.id.title_bar_cancel));

		this.setCancleButtonClickListener(backClickListener);
		
	}

	public void reset() {
	}

	public void setShareClickListener(boolean isVisable,
			OnClickListener listener) {
		// The listener is attached even when the icon is hidden.
		shareIcon.setVisibility(isVisable ? View.VISIBLE : View.GONE);
		shareIcon.setOnClickListener(listener);
	}

	public void setSecondTextClickListener(boolean isVisable,
			OnClickListener listener) {
		// Hiding leaves any earlier listener attached.
		if (isVisable) {
			secondText.setVisibility(View.VISIBLE);
			secondText.setOnClickListener(listener);
		} else
			secondText.setVisibility(View.GONE);
	}

	public TextView getHomeLogoTextView() {
		return homeLogoText;
	}

	public ImageView getIcon() {
		return backIcon;
	}

	public LinearLayout getLayout() {
		return titleLayout;
	}

	public TextView getSecondText() {
		return secondText;
	}

	public ImageView getShareImageView() {
		return shareIcon;
	}

	public View getSpecialShareView() {
		return specialShareView;
	}

	public TextView getTitle() {
		return titleText;
	}

	public void setBackBg(int backBgId) {
		backIcon.setImageResource(backBgId);
	}

	public void setCancleButtonClickListener(OnClickListener l) {
		cancelButton.setOnClickListener(l);
	}

	public void setCancleButtonText(String s) {
		cancelButton.setText(s);
	}

	public void setCustomBackOpt(Runnable r) {
		customBackAction = r;
	}

	/**
	 * normalMode is not consulted: setDirty(false) shows the normal title even in home-page mode,
	 * and the home-page section is never touched.
	 */
	public void setDirty(boolean isDirty) {
		this.normalModeTitle.setVisibility(isDirty ? View.GONE : View.VISIBLE);
		this.okCancelTitle.setVisibility(isDirty ? View.VISIBLE : View.GONE);
	}

	public void setIsNeedMultiDoc(boolean need) {
	}

	public void setIsNeedSearchBtn(boolean isNeed) {
		if (isNeed) {
			this.searchIcon.setVisibility(View.VISIBLE);
			// Each call installs a new listener that calls ActivityLauncher.startAllDocuments with
			// true.
			this.searchIcon.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					ActivityLauncher.startAllDocuments(getContext(), true);
				}
			});
		} else {
			this.searchIcon.setVisibility(View.GONE);
		}

	}

	public void setIsNormalMode(boolean normal) {
		normalMode = normal;
		homePageModeTitle.setVisibility(normal ? View.GONE : View.VISIBLE);
		normalModeTitle.setVisibility(normal ? View.VISIBLE : View.GONE);
	}

	public void setOkButtClickListener(View.OnClickListener l) {
		this.okButton.setOnClickListener(l);
	}

	public void setOkButtonText(String s) {
		this.okButton.setText(s);
	}

	public void setSecondText(int textId) {
		this.secondText.setText(textId);
	}

	public void setSplitLineVisible(boolean visable) {
	}

	public void setTitleText(int titleId) {
		// Ignored outside normal mode and not stored, so switching back with setIsNormalMode(true)
		// shows the earlier text.
		if (normalMode) {
			this.titleText.setText(titleId);
		}
	}

	public void setTitleText(String title) {
		if (normalMode) {
			this.titleText.setText(title);
		}
	}

}
