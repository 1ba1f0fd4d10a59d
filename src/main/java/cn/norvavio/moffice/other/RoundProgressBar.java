/*
 * Draws a circular progress indicator in four layers on each frame. The layers are a filled disc
 * in the theme color, a full ring in the background color, an arc in the foreground color sweeping
 * progress/max of the circle from startAngle, and an optional bitmap centered in the padded area.
 * Sizes and colors come from XML attributes or setters, and a setter that changes a value redraws
 * the view. One lazily made Paint is shared by all layers, so each draw step sets its own color
 * and style first.
 */
package cn.norvavio.moffice.other;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.norvavio.moffice.resource.R;
import cn.norvavio.moffice.util.LogUtil;

public class RoundProgressBar extends View {

	/**
	 * 图片宽度
	 */
	private int imageWidth = 12;

	/**
	 * 图片高度
	 */
	private int imageHeight = 12;

	/**
	 * 圆弧宽度
	 */
	private int roundWidth = 2;

	/**
	 * 最大进度
	 */
	private int max = 100;

	/**
	 * 开始角度
	 */
	private int startAngle = 270;

	/**
	 * 背景色
	 */
	private int backgroundColor = Color.parseColor("#cfcfcf");

	/**
	 * 前景色
	 */
	private int foregroundColor = Color.parseColor("#278bea");
	
	/**
	 * Decoded by setImage and held by this view; recycleImage frees it.
	 */
	private Bitmap bitmap;
	
	/**
	 * Extra vertical shift in pixels added to the image's top edge; a positive value moves it
	 * down.
	 */
	private int picOffsetY = 0;

	/**
	 * 当前进度
	 */
	private float progress = 0;
	
	/**
	 * Fill color of the disc; it stays 0, which is fully transparent, until setThemeColor sets a
	 * color.
	 */
	private int themeColor;

	private Paint paint;
	private RectF imageRect;
	private RectF ovalRect;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@SuppressLint("NewApi")
	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Views built in code, or shown in the layout editor, keep the field defaults as raw pixel
		// values.
		if (isInEditMode() || null == attrs) {
			return;
		}
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.RoundProgressBar);
		imageWidth = typedArray.getDimensionPixelOffset(
				R.styleable.RoundProgressBar_imageWidth, imageWidth);
		imageHeight = typedArray.getDimensionPixelOffset(
				R.styleable.RoundProgressBar_imageHeight, imageHeight);
		roundWidth = typedArray.getDimensionPixelOffset(
				R.styleable.RoundProgressBar_roundWidth, roundWidth);
		backgroundColor = typedArray.getColor(
				R.styleable.RoundProgressBar_backgroundColor, backgroundColor);
		foregroundColor = typedArray.getColor(
				R.styleable.RoundProgressBar_foregroundColor, foregroundColor);
		max = typedArray.getInteger(R.styleable.RoundProgressBar_max, max);
		startAngle = typedArray.getInteger(R.styleable.RoundProgressBar_startAngle,
				startAngle);
		typedArray.recycle();
		if (CompatUtils.useSoftwareLayer()) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	/**
	 * Uses the full view size, ignoring padding, and takes the smaller half-side as the radius;
	 * for example, 100 by 60 gives a circle of radius 30 at (50, 30).
	 */
	private void drawSolidCircle(Canvas canvas) {
		float x = getWidth() / 2.0f;
		float y = getHeight() / 2.0f;
		float radius = 0.0f;
		radius = (x > y) ? y : x;
		getPaint().setColor(themeColor);
		getPaint().setStyle(Paint.Style.FILL);
		canvas.drawCircle(x, y, radius, getPaint());
	}

	/**
	 * The radius subtracts half the stroke width so the ring's outer edge meets the padded area;
	 * for example, an inner area of 80 by 80 with roundWidth 4 gives radius 38, with the outer
	 * edge at 40.
	 */
	private void drawBackgroundRing(Canvas canvas) {
		float x = getInnerWidth() / 2.0f + getPaddingLeft();
		float y = getInnerHeight() / 2.0f + getPaddingTop();
		float radius = 0.0f;
		if (getInnerWidth() > getInnerHeight()) {
			radius = (getInnerHeight() - roundWidth) / 2.0f;
		} else {
			radius = (getInnerWidth() - roundWidth) / 2.0f;
		}
		getPaint().setColor(backgroundColor);
		getPaint().setStyle(Paint.Style.STROKE);
		getPaint().setStrokeWidth(roundWidth);
		canvas.drawCircle(x, y, radius, getPaint());
	}

	private void drawProgressArc(Canvas canvas) {
		float x = getInnerWidth() / 2.0f + getPaddingLeft();
		float y = getInnerHeight() / 2.0f + getPaddingTop();
		float radius = 0.0f;
		if (getInnerWidth() > getInnerHeight()) {
			radius = (getInnerHeight() - roundWidth) / 2.0f;
		} else {
			radius = (getInnerWidth() - roundWidth) / 2.0f;
		}
		// The oval bounds the same circle as the background ring, so the arc lies exactly over it.
		getOvalRect().set(x - radius, y - radius, x + radius, y + radius);
		getPaint().setColor(foregroundColor);
		getPaint().setStyle(Paint.Style.STROKE);
		getPaint().setStrokeWidth(roundWidth);
		// The sweep is 360 * progress / max; progress 25 of max 100 sweeps 90 degrees clockwise
		// from 270, which is the top of the circle.
		canvas.drawArc(getOvalRect(), startAngle, 360.0f * progress / max,
				false, getPaint());
	}

	private void drawImage(Canvas canvas) {
		if (bitmap != null) {
			// A null source rect draws the whole bitmap, scaled into the image rect.
			canvas.drawBitmap(bitmap, null, getImageRect(), getPaint());
		}
	}

	/** 内容高度 **/
	private float getInnerHeight() {
		return getHeight() - getPaddingTop() - getPaddingBottom();
	}

	/**
	 * The rect object is made once, but its bounds are set again on each call, so changes to image
	 * size, picOffsetY, padding or view size show on the next draw.
	 */
	private RectF getImageRect() {
		if (null == imageRect) {
			imageRect = new RectF();
		}
		float left = (getInnerWidth() - imageWidth) / 2.0f + getPaddingLeft();
		float top = (getInnerHeight() - imageHeight) / 2.0f + getPaddingTop() + picOffsetY;
		float right = left + imageWidth;
		float bottom = top + imageHeight;
		imageRect.set(left, top, right, bottom);
		return imageRect;
	}

	/**
	 * Created on first use and reused on every draw.
	 */
	private RectF getOvalRect() {
		if (null == ovalRect) {
			ovalRect = new RectF();
		}
		return ovalRect;
	}

	private Paint getPaint() {
		if (null == paint) {
			paint = new Paint();
			paint.setAntiAlias(true);
		}
		return paint;
	}

	/** 内容宽度 **/
	private float getInnerWidth() {
		return getWidth() - getPaddingLeft() - getPaddingRight();
	}

	/**
	 * Frees the bitmap's pixels; drawImage then skips the image until setImage is called again.
	 */
	public void recycleImage() {
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}

	public int getForegroundColor() {
		return foregroundColor;
	}

	public int getImageHeight() {
		return imageHeight;
	}

	public int getImageWidth() {
		return imageWidth;
	}

	public int getMax() {
		return max;
	}

	public int getRoundWidth() {
		return roundWidth;
	}

	public int getStartAngle() {
		return startAngle;
	}

	public int getmBackgroundColor() {
		return backgroundColor;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// An exception in any layer is logged, and the layers after it are skipped for that frame.
		try {
			super.onDraw(canvas);
			// 实心圆
			drawSolidCircle(canvas);
			// 背景圆环
			drawBackgroundRing(canvas);
			// 进度弧
			drawProgressArc(canvas);
			// 绘制图片
			drawImage(canvas);
		} catch (Exception e) {
			LogUtil.logDebug("RoundProgressBar", e.getMessage());
		}
	}

	@Override
	public void setBackgroundColor(int backgroundColor) {
		if (this.backgroundColor != backgroundColor) {
			this.backgroundColor = backgroundColor;
			invalidate();
		}
	}

	public void setForegroundColor(int foregroundColor) {
		if (this.foregroundColor != foregroundColor) {
			this.foregroundColor = foregroundColor;
			invalidate();
		}
	}

	/**
	 * The old bitmap is recycled first; a resId of 0 or below leaves no image, which clears it.
	 */
	public void setImage(int resId) {
		recycleImage();
		if (resId > 0) {
			bitmap = BitmapFactory.decodeResource(getResources(), resId);
		}
		invalidate();
	}

	public void setImageHeight(int imageHeight) {
		if (this.imageHeight != imageHeight) {
			this.imageHeight = imageHeight;
			invalidate();
		}
	}

	public void setImageWidth(int imageWidth) {
		if (this.imageWidth != imageWidth) {
			this.imageWidth = imageWidth;
			invalidate();
		}
	}

	public void setMax(int max) {
		if (this.max != max) {
			this.max = max;
			invalidate();
		}
	}
	
	public void setPicOffsetY(int picOffsetY) {
		if (this.picOffsetY != picOffsetY) {
			this.picOffsetY = picOffsetY;
			invalidate();
		}
	}

	/**
	 * Setter: progress, clamped to [0, max]
	 */
	public void setProgress(int progress) {
		// Clamps against the current max, and a later setMax does not clamp again; for example,
		// 150 with max 100 stores 100, and -5 stores 0. This always redraws, even when the value
		// is unchanged, and postInvalidate allows calls from threads other than the UI thread.
		this.progress = (progress < this.max) ? progress : this.max;
		this.progress = (this.progress < 0) ? 0 : this.progress;
		postInvalidate();
	}

	public void setRoundWidth(int roundWidth) {
		if (this.roundWidth != roundWidth) {
			this.roundWidth = roundWidth;
			invalidate();
		}
	}

	public void setStartAngle(int startAngle) {
		if (this.startAngle != startAngle) {
			this.startAngle = startAngle;
			invalidate();
		}
	}

	public void setThemeColor(int themeColor) {
		if(this.themeColor != themeColor){
			this.themeColor = themeColor;
			invalidate();
		}
	}

}
