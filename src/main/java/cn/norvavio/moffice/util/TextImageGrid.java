/*
 * Lays out views built from ActionItem entries as a grid of equal cells. addViewsWithId inflates a
 * TextImageView for each item, then refreshCounts derives the portrait and landscape column counts
 * from the child count while autoColumns is on. onMeasure uses those counts, or an estimate from
 * horizontalSpacing when either count is 0. It measures the children and stores maxColumn, maxRow
 * and the largest child size. onLayout then places each child centred in its cell, with side
 * margins equal to horizontalPercent of a column gap. dispatchDraw draws grid lines and
 * dispatchTouchEvent moves each touch to the centre of the child in the touched cell; both do
 * nothing until maxRow and maxColumn are set. childViewGoneAvailable selects whether GONE children
 * are skipped or leave empty cells, in both layout and touch mapping.
 */
package cn.norvavio.moffice.util;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import cn.norvavio.moffice.res.R;
import cn.norvavio.moffice.other.ActionItem;
import cn.norvavio.moffice.other.Define;

import java.util.List;

public class TextImageGrid extends ViewGroup {
    /** @see #setGridLinePaint(Paint) */
    private Paint gridLinePaint;

    /**
     * Computed in onMeasure; it is 0 before the first measure pass.
     */
    private int maxRow;

    private int maxColumn;

    /** 1dp 对应的像素数 */
    private float density;

    private float horizontalSpacing;

    private float verticalSpacing;

    /** @see #setLandscapeCount(int) */
    private int landscapeCount = 6;

    /** @see #setPortraitCount(int) */
    private int portraitCount = 3;

    /**
     * Largest measured child height. Every child is laid out with this height, and it sets the row
     * pitch.
     */
    private int maxChildHeight = 0;

    /**
     * Largest measured child width. onLayout uses it as the cell width for every column.
     */
    private int maxChildWidth = 0;

    /**
     * 两侧留白相对列间距的比例
     * 
     * @see #onLayout(boolean, int, int, int, int)
     */
    private float horizontalPercent = 2.0f / 3;

    /**
     * 控制最多显示数量
     * 
     * @see #setMaxShowingCount(int)
     */
    private int maxShowingCount = Integer.MAX_VALUE;

    /**
     * 是否自动计算列数，默认为true，
     * 需要保持固定列数的可以手动设置为false
     */
    private boolean autoColumns = true;

    /**
     * 横屏时列数不受子控件数量限制
     */
    private boolean fixedColumns = false;

    /** @see #onMeasure(int, int) */
    private boolean portrait;

    /** 用于加载子视图 */
    protected LayoutInflater inflater;

    public TextImageGrid(Context context) {
        this(context, null);
    }

    public TextImageGrid(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public TextImageGrid(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflater = LayoutInflater.from(context);
        // Pixels per dp; for example, 3.0 at density 3. That gives a horizontal spacing of 12 px
        // and a vertical spacing of 66 px.
        density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                getResources().getDisplayMetrics());
        horizontalSpacing = 4 * density;
        verticalSpacing = 22 * density;
        int v = Math.round(verticalSpacing);
        // Vertical padding defaults to the vertical spacing only when no top or bottom padding was
        // given; at density 3 that is 66 px on each side.
        if (getPaddingTop() == 0 && getPaddingBottom() == 0) {
            setPadding(getPaddingLeft(), v, getPaddingRight(), v);
        }
    }

    /**
     * Margin params are required because measureChildWithMargins casts each child's layout params
     * to MarginLayoutParams.
     */
    public static class GridLayoutParams extends MarginLayoutParams {
        public GridLayoutParams(int width, int height) {
            super(width, height);
        }
    }

    /**
     * 测量非 GONE 的子控件并记录最大宽高
     */
    private void measureChildren(int widthMeasureSpec,
            int heightMeasureSpec, int childCount) {
        // Only the first childCount children are measured. The maxima accumulate into the fields,
        // so onMeasure resets them to 0 before calling this.
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChildWithMargins(child, widthMeasureSpec, 0,
                    heightMeasureSpec, 0);
            maxChildWidth = Math.max(maxChildWidth, child.getMeasuredWidth());
            maxChildHeight = Math.max(maxChildHeight,
                    child.getMeasuredHeight());
        }
    }

    private int computeFitCount() {
        final DisplayMetrics dm = getResources().getDisplayMetrics();
        // Uses the longer screen side, so the result is the landscape fit. For example, a 1920 px
        // side at density 3 gives 270 px cells with 12 px spacing and no padding: (1920 - 12) /
        // 282 ≈ 6.77, which rounds to 7.
        int realWidth = Math.max(dm.widthPixels, dm.heightPixels);
        int defaultCellWidth = (int) (90 * density + 0.5f);
        int fitCount = Math
                .round((realWidth - getPaddingLeft() - getPaddingRight() - horizontalSpacing)
                        / (defaultCellWidth + horizontalSpacing));
        return fitCount;

    }

    /**
     * 立刻刷新计算landscapeCount、portraitCount <br>
     * addViews会自动调用此方法. <br>
     * 一般无需手动调用
     * 
     * @see #addViews(List, int)
     */
    public void refreshCounts() {
        // Does nothing once autoColumns is false, for example after setCounts, so explicit counts
        // survive later addViews calls.
        if (autoColumns) {
            int[] counts = computeCounts();
            portraitCount = counts[0];
            landscapeCount = counts[1];
        }
    }

    /**
     * 同时设置竖屏、横屏列数，并关闭自动计算列数
     */
    public void setCounts(int portraitCount, int landscapeCount) {
        this.landscapeCount = landscapeCount;
        this.portraitCount = portraitCount;
        requestLayout();
        autoColumns = false;
    }

    /**
     * 为容器添加元素
     * 
     * @param datas
     *            actionItem
     */
    public void addViews(List<ActionItem> datas, int viewLayoutId) {
        addViewsWithId(datas, viewLayoutId, null);
    }

    /**
     * 为容器添加元素
     * 
     * @param datas
     * @param viewLayoutId
     * @param appType
     */
    public void addViewsWithId(List<ActionItem> datas, int viewLayoutId,
            Define.AppID appType) {
        // The icon comes from the item's drawable, or from its default resource when the drawable
        // is null. The text comes from a string resource id; an id of -1 means the title is used
        // instead. The item itself handles clicks.
        for (final ActionItem data : datas) {
            final TextImageView view = (TextImageView) inflater.inflate(
                    viewLayoutId, this, false);
            Drawable drawable = data.getIcon();
            if (drawable == null) {
                view.setImageResource(data.getDefaultId());
            } else {
                view.setTopDrawable(drawable);
            }
            int textId = data.getId();
            if (textId == -1) {
                if (!TextUtils.isEmpty(data.getTitle())) {
                    view.setText(data.getTitle());
                } else {
                    // A view with neither a resource id nor a title is still added, but as GONE.
                    // Whether it occupies a cell depends on childViewGoneAvailable.
                    view.setVisibility(View.GONE);
                }
            } else {
                view.setText(textId);
            }
            view.setId(data.getCurrentId());
            view.setOnClickListener(data);
            view.setPenSupport(data.isChecked());
            view.setEnabled(data.isEnabled());
            addView(view, createLayoutParams());
        }
        // Counts are recomputed after all the views are added, because they depend on the child
        // count.
        refreshCounts();
    }

    /**
     * 创建缺省的MarginLayoutParams<br>
     * 重写以自定义容器宽度和高度
     */
    protected GridLayoutParams createLayoutParams() {
        return new GridLayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
    }

    /**
     * 根据子视图个数计算横屏和竖屏下的列数
     * 
     * @return int[2] , int[0]是竖屏的列数,i[1] 横屏的列数
     */
    public final int[] computeCounts() {
        // Portrait uses min(children, 4) and landscape uses min(children, fit count). For example,
        // 5 children with a fit count of 7 gives {4, 5}. When horizontalSpacing is not positive,
        // both stay 0, so onMeasure falls back to estimating the column count.
        int[] counts = new int[2];
        if (horizontalSpacing > 0) {
            int itemsCount = getChildCount();
            counts[0] = (itemsCount <= 4) ? itemsCount : 4;
            int fitCount = computeFitCount();
            counts[1] = (itemsCount > fitCount) ? fitCount : itemsCount;
        }
        return counts;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        if (gridLinePaint == null) {
            return;
        }
        // 尚未测量出行列时不画线
        if (maxColumn == 0 || maxRow == 0) {
            return;
        }

        // Cell sizes use integer division; for example, width 1080 with 4 columns gives 270. Lines
        // are drawn only between cells, at 270, 540 and 810, and never along the outer edges.
        int columningWidth = getWidth() / maxColumn;
        int columningHeight = getHeight() / maxRow;
        // 横线。 for rows [1, maxRow)
        for (int h = 1; h < maxRow; h++) {
            canvas.drawLine(0, h * columningHeight, getWidth(), h
                    * columningHeight, gridLinePaint);
        }
        // 竖线。 for columns [1, maxColumn)
        for (int w = 1; w < maxColumn; w++) {
            canvas.drawLine(w * columningWidth, 0, w * columningWidth,
                    getHeight(), gridLinePaint);
        }
    }

    /**
     * 将触点移到所在格子中子控件的中心
     */
    public boolean dispatchTouchEvent(MotionEvent event){
        // 尚未测量出行列时不做坐标映射
        if (maxColumn == 0 || maxRow == 0) {
            return super.dispatchTouchEvent(event);
        }
        // Converts the touch to a cell index, row * maxColumn + column. For example, width 1080
        // with 4 columns and height 400 with 2 rows maps a touch at (600, 250) to column 2, row 1,
        // which is index 6.
        float touchX = event.getX();
        float touchY = event.getY();
        int singleWidth = getWidth() / maxColumn;
        int singleHeight = getHeight() / maxRow;
        int xNum = (int) (touchX / singleWidth);
        int yNum = (int) (touchY / singleHeight);
        int position = yNum * maxColumn + xNum;
        View newView = null;
        // Skip mode counts only non-GONE children toward the cell index, matching onLayout's skip
        // mode.
        if (childViewGoneAvailable) {
            final int childCount = getChildCount();
            int validViewNum = 0;
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                // A null child ends the scan.
                if(child == null){
                    break;
                }
                // 8 is the value of View.GONE.
                if (8 == child.getVisibility()) {
                    continue;
                }
                if(validViewNum == position){
                    newView = child;
                    break;
                }
                validViewNum++;
            }
            // Moves the event to the child's centre, so a touch anywhere in the cell, including
            // the gaps around the child, reaches that child.
            if(newView !=null){
                touchX = newView.getLeft() + newView.getWidth() / 2;
                touchY = newView.getTop() + newView.getHeight() / 2;
                event.setLocation(touchX, touchY);
            }
        } else {
            // In index mode, cell i holds child i. The touch is redirected only when that child
            // exists and is VISIBLE.
            newView = getChildAt(position);
            if(newView !=null && newView.getVisibility() == View.VISIBLE){
                touchX = newView.getLeft() + newView.getWidth() / 2;
                touchY = newView.getTop() + newView.getHeight() / 2;
                event.setLocation(touchX, touchY);
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Gives children added without params the grid's margin params, which measureChildWithMargins
     * needs.
     */
    protected LayoutParams generateDefaultLayoutParams() {
        return createLayoutParams();
    }

    public float getHorizontalSpacing() {
        return horizontalSpacing;
    }

    public int getLandscapeCount() {
        return landscapeCount;
    }

    protected int getMaxChildHeight() {
        return maxChildHeight;
    }

    protected int getMaxChildWidth() {
        return maxChildWidth;
    }

    public final int getMaxColumn() {
        return maxColumn;
    }

    public final int getMaxRow() {
        return maxRow;
    }

    public int getPortraitCount() {
        return portraitCount;
    }

    public float getVerticalSpacing() {
        return verticalSpacing;
    }

    protected void onConfigurationChanged(Configuration newConfig) {
        int count = 0;
        // On a switch to landscape, landscapeCount is clamped to the fit count, and also to the
        // child count unless fixedColumns is set. It can only decrease: for example, 6 with a fit
        // of 7 and 5 children becomes 5.
        if (horizontalSpacing > 0 && landscapeCount > 0
                && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            count = computeFitCount();
            if (!fixedColumns && count > getChildCount()) {
                count = getChildCount();
            }
            landscapeCount = Math.min(landscapeCount, count);
        }
    }

    /**
     * 在#maxRow与#maxColumn初始化之后调用
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        // Relies on maxColumn, maxRow and the child maxima set by the preceding onMeasure.
        final int childCount = getChildCount();
        final int paddingLeft = getPaddingLeft();
        final int paddingTop = getPaddingTop();
        final int childWidth = maxChildWidth;
        final int childHeight = maxChildHeight;

        // The leftover width is split into maxColumn - 1 inner gaps plus horizontalPercent of a
        // gap on each side. For example, width 1080 with no padding and 4 columns of 200 px leaves
        // 280 px. With 2/3 that is 4.333 parts, so each gap is about 64.6 px and the first cell
        // starts at about 43.1 px.
        final float startOffsetXFactor = horizontalPercent;
        final float needMinWidth = maxColumn * childWidth;
        final float needLeftWidth = right - left - paddingLeft
                - getPaddingRight() - needMinWidth;
        /**
         * 剩余宽度分成 maxColumn - 1 个列间距，再加两侧各 系数 个列间距，
         * 即 maxColumn + (2 * 系数 - 1) 份
         */
        final float totalRightW = maxColumn + 2.0f * startOffsetXFactor - 1;
        final float horizontalOffset = needLeftWidth / totalRightW;
        final float startOffsetX = paddingLeft + horizontalPercent
                * horizontalOffset;
        // Skip mode fills the cells in order with successive non-GONE children, so hidden items
        // leave no holes.
        if (childViewGoneAvailable) {
            int position = 0;
            for (int r = 0; r < maxRow; r++) {
                 // 计算每一个子控件的行列位置
                 for (int c = 0; c < maxColumn; c++) {
                    View child = null;
                    // Advances position to the next non-GONE child. child ends up null when no
                    // children remain.
                    do{
                        if(position >= childCount){
                            break;
                        }
                        child = getChildAt(position++);
                        if(child != null && child.getVisibility() == GONE){
                            child = null;
                        }
                    }while(child == null);
                    // Once the children run out, the remaining cells stay empty and layout ends.
                    if (child == null) {
                        return;
                    }
                    int widthOfChild = child.getMeasuredWidth();
                    // Centres the child horizontally within its cell. The half-difference uses
                    // integer division: for example, a 180 px child in a 200 px cell is shifted
                    // right by 10. The row's top edge is r times the sum of verticalSpacing and
                    // childHeight.
                    int left1 = Math.round(startOffsetX
                            + (childWidth + horizontalOffset) * c
                            + ((childWidth - widthOfChild) / 2));
                    int top1 = Math.round(paddingTop
                            + (verticalSpacing + childHeight) * r);
                    child.layout(left1, top1, left1 + widthOfChild,
                            top1 + childHeight);
                }
            }
        } else {
            // Index mode puts child i in cell i, so GONE children leave empty cells.
            for (int r = 0; r < maxRow; r++) {
                // 计算每一个子控件的行列位置
                for (int c = 0; c < maxColumn; c++) {
                    int position = r * maxColumn + c;
                    if (position >= childCount) {
                        continue;
                    }
                    View child = getChildAt(position);
                    if(child != null && child.getVisibility() == GONE){
                        child = null;
                    }
                    if (child == null) {
                        continue;
                    }

                    int widthOfChild = child.getMeasuredWidth();
                    int left1 = Math.round(startOffsetX
                            + (childWidth + horizontalOffset) * c
                            + ((childWidth - widthOfChild) / 2));
                    int top1 = Math.round(paddingTop
                            + (verticalSpacing + childHeight) * r);
                    child.layout(left1, top1, left1 + widthOfChild,
                            top1 + childHeight);
                }

            }
        }
    }

    /**
     * 测量子控件并计算#maxRow与#maxColumn
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // maxShowingCount limits how many children are measured and counted toward rows and
        // columns.
        int childCount = Math.min(maxShowingCount, getChildCount());
        if (childCount <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        int containerWidth = MeasureSpec.getSize(widthMeasureSpec);
        MeasureSpec.getSize(heightMeasureSpec);

        containerWidth -= getPaddingLeft() + getPaddingRight();
        maxChildWidth = 0;
        maxChildHeight = 0;
        // Orientation comes from the resource configuration, not from the view's own size.
        portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        int numColumns = 1;
        // When either count is 0, each child is measured with the parent's spec and the column
        // count is estimated. For example, a 1080 px content width with 12 px spacing and 200 px
        // children gives round(1068 / 212) = 5, capped at the child count.
        if (portraitCount <= 0 || landscapeCount <= 0) {
            measureChildren(widthMeasureSpec, heightMeasureSpec, childCount);
            // 按最大子控件宽度和间距估算列数
            numColumns = Math.round((containerWidth - horizontalSpacing)
                    / (horizontalSpacing + maxChildWidth));
            if (numColumns > childCount) {
                numColumns = childCount;
            }

        } else {
            /** 按固定列数平分宽度 */
            int realWidth = containerWidth / (portrait ? portraitCount : landscapeCount);

            // 重新测量
            int childWidthSpec = MeasureSpec.makeMeasureSpec(realWidth, MeasureSpec.EXACTLY);
            measureChildren(childWidthSpec, heightMeasureSpec, childCount);
            numColumns = portrait ? portraitCount : landscapeCount;
        }
        // Ensures at least one column before the divisions below.
        numColumns = (numColumns == 0) ? 1 : numColumns;
        // This and the remainder check below form a ceiling division: for example, 10 children in
        // 4 columns need 3 rows.
        int numRows = childCount / numColumns;

        if (childCount % numColumns > 0) {
            numRows++;
        }
        maxColumn = numColumns;
        maxRow = numRows;
        // There is no spacing after the last row. For example, 3 rows of 150 px with 66 px spacing
        // gives 3 × 216 − 66 = 582, plus the top and bottom padding.
        int finalRowHeight = Math.round(numRows
                * (maxChildHeight + verticalSpacing) - verticalSpacing);
        // The measured width is always the spec's size.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), getPaddingBottom()
                + getPaddingTop() + finalRowHeight);
    }

    public void setAutoColumns(boolean autoColumns) {
        this.autoColumns = autoColumns;
    }

    /**
     * 排列时是否跳过 GONE 的子view<br>
     * 默认不跳过
     * 
     * @param childViewGoneAvailable
     */
    private boolean childViewGoneAvailable = false;

    public void setChildViewGoneAvailable(boolean childViewGoneAvailable) {
        this.childViewGoneAvailable = childViewGoneAvailable;
    }

    /**
     * 设置横屏时列数是否不受子控件数量限制，默认为false
     */
    public void setFixedColumns(boolean b) {
        fixedColumns = b;
    }

    public void setGridLinePaint(Paint gridLinePaint) {
        this.gridLinePaint = gridLinePaint;
    }

    /**
     * The side margin as a fraction of one column gap. It takes effect on the next layout pass.
     */
    public void setHorizontalPercent(float horizontalPercent) {
        this.horizontalPercent = horizontalPercent;
    }

    /**
     * 同时将横竖屏列数置0，改为按间距计算列数
     */
    public void setHorizontalSpacing(float horizontalSpacing) {
        // Zeroing both counts makes onMeasure estimate columns from the spacing. A later
        // refreshCounts with autoColumns on sets them again whenever the spacing is positive.
        landscapeCount = 0;
        portraitCount = 0;

        this.horizontalSpacing = horizontalSpacing;
        requestLayout();
    }

    /**
     * 设置水平方向间距
     * 
     * @param horizontalSpacing
     *            单位为Dip,默认为4dip
     */
    public void setHorizontalSpacingDIP(float horizontalSpacing) {
        setHorizontalSpacing(horizontalSpacing * density);
    }

    /**
     * @param landscapeCount
     *            横屏模式下按钮数量，默认为6
     */
    public void setLandscapeCount(int landscapeCount) {
        this.landscapeCount = landscapeCount;
        requestLayout();
    }

    /**
     * 控制最多显示数量<br>
     * 如children只有10个元素，而本方法设置为5.则只能显示5个元素
     * 
     * @param maxShowingCount
     *            默认值为Integer.MAX_VALUE
     */
    public void setMaxShowingCount(int maxShowingCount) {
        // Takes effect on the next measure pass.
        this.maxShowingCount = maxShowingCount;
    }

    public void setPaddingBottom(int paddingBottom) {
        setPadding(this.getPaddingLeft(), this.getPaddingTop(),
                this.getPaddingRight(), paddingBottom);
    }

    public void setPaddingLeftRight(int padding) {
        setPadding(padding, getPaddingTop(), padding, getPaddingBottom());
    }

    public void setPaddingTop(int paddingTop) {
        setPadding(this.getPaddingLeft(), paddingTop, this.getPaddingRight(),
                this.getPaddingBottom());
    }

    /**
     * @param portraitCount
     *            竖屏模式下按钮数量，默认为3
     */
    public void setPortraitCount(int portraitCount) {
        this.portraitCount = portraitCount;
        requestLayout();
    }

    public void setVerticalSpacing(float verticalSpacing) {
        this.verticalSpacing = verticalSpacing;
        requestLayout();
    }

    /**
     * 使用默认的子视图布局添加元素
     * 
     * @param actionItems
     *            actionItem
     */
    public void setViews(final List<ActionItem> actionItems) {
        // The default layout must inflate a TextImageView, because addViewsWithId casts every
        // inflated view to that type.
        addViews(actionItems, R.layout.phone_public_textimage_view);
    }

}
