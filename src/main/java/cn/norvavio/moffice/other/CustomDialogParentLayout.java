/*
 * Linear layout that can cap its own height: with limitHeight on, it measures normally, and if the
 * result exceeds a limit based on screen width it measures again at exactly that limit.
 */
package cn.norvavio.moffice.other;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class CustomDialogParentLayout extends LinearLayout{
	private boolean limitHeight = false;
	private float heightRatio = 0.75f;   // 最大height和宽度的比例
	private final ResourceHelper resources = EnvConfig.getResolver();
	private int shadowPadding;
	public CustomDialogParentLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The shadow elevation dimension plus one dp in pixels; the cap adds it twice, once per
		// edge.
		shadowPadding = (int) (resources.getDimensionPixelSize(
				resources.getDimenId("phone_public_dialog_shadow_elevation")) + 1.0f * DeviceUtil
				.getDensity(context));
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if(limitHeight){
			boolean doubleMeasure = false;
			int mesaureHeight = getMeasuredHeight();
			// E.g. width 1080 px, ratio 0.75, padding 10: cap 810 + 20 = 830; a measured 900 is
			// remeasured at exactly 830, while 700 keeps its size.
			int maxHeight = (int) (DeviceUtil.getScreenWidth(getContext()) * heightRatio) + 2 * shadowPadding;
			if(mesaureHeight > maxHeight){
				doubleMeasure = true;
			}
			if(doubleMeasure){	
				super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY));
			}
		}
	}
	public void setLimitHeight(boolean limitHeight) {
		this.limitHeight = limitHeight;
	}
}
