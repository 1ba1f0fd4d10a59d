/*
 * A file-name text view capped at two lines that shows a linked label view only while its text
 * fits on one line, and checks this again on every measure pass.
 */
package cn.norvavio.moffice.main.local.home.newui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import cn.norvavio.moffice.util.EllipsizeTextView;

public class FileItemTextView extends EllipsizeTextView {
	private View labelView;

	public FileItemTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setMaxLines(2);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		if (labelView != null) {
			// This runs after super.onMeasure, so getLineCount reflects the layout just measured.
			labelView.setVisibility(getLineCount() == 1 ? View.VISIBLE : View.GONE);
		}
	}

	public void setAssociatedView(View labelView) {
		this.labelView = labelView;
	}

}
