package cn.norvavio.work.base.widget;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import cn.norvavio.work.base.R;
import cn.norvavio.work.base.BaseApplication;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import junit.framework.Assert;

/**
 * Drawable that draws a letter on a colored background.
 */
public class LetterTileDrawable extends Drawable {

    private final String className = LetterTileDrawable.class.getSimpleName();

    private final Paint backgroundPaint;
    private Paint paint = new Paint();

    private float scale = 1f;
    private float verticalOffset = 0f;

    private String letter;

    //Whether to draw a circle for the contact or a square.
    private boolean circle = false;

    /**
     * Matches a single char in U+4E00..U+9FA5. Chars outside that range, including surrogate
     * pairs, count as non-Chinese.
     */
    private static Pattern chinesePattern = Pattern.compile("[\u4e00-\u9fa5]");

    //A light grey font color.
    private static volatile int fontColor;

    private static volatile float letterToTileRatio;

    // Default color of the letter tile.
    private static volatile int defaultColor;

    // The typeface to use for the letter.
    private static volatile Typeface letterTypeface;

    /**
     * The static block runs once, on first use of the class, and needs the application instance to
     * exist already. The array is kept for the life of the class.
     */
    private static volatile TypedArray colors;


    static{
        Resources r = BaseApplication.getInstance().getResources();
        colors = r.obtainTypedArray(R.array.public_letter_tile_colors);
        defaultColor = r.getColor(R.color.public_letter_tile_default_color);
        fontColor = r.getColor(R.color.public_letter_tile_font_color);
        // With base and pbase of 1 the fraction comes back as a plain factor, for example 50%
        // gives 0.5.
        float mLetterToTileRatio = r.getFraction(R.fraction.public_letter_to_tile_ratio, 1, 1);
        letterToTileRatio = mLetterToTileRatio;
        letterTypeface = Typeface.create(
                r.getString(R.string.public_letter_tile_letter_font_family), Typeface.NORMAL);
    }

    /**
     * Defaults are scale 0.7, no vertical offset and a circular tile.
     */
    private LetterTileDrawable(String letter) {
        this.letter = letter;

        backgroundPaint = new Paint();
        backgroundPaint.setFilterBitmap(true);
        backgroundPaint.setDither(true);
        backgroundPaint.setAntiAlias(true);
        // The tile color is fixed once from the letter at construction.
        backgroundPaint.setColor(getColor(letter));

        paint.setTypeface(letterTypeface);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setAntiAlias(true);
        setScale(0.7f);
        setVerticalOffset(0f);
        setCircle(true);
    }

    public static LetterTileDrawable create(String letter) {
        return new LetterTileDrawable(letter);
    }

    /**
     * Draw a rectangle or a circle in background
     * 
     * @param canvas
     */
    private void drawTile(Canvas canvas) {
        Rect bounds = getBounds();

        // The circle's diameter is the shorter side, and integer division rounds the radius down.
        int minSide = Math.min(bounds.width(), bounds.height());

        //Draw background
        if (circle) {
            canvas.drawCircle(bounds.centerX(), bounds.centerY(), minSide / 2, backgroundPaint);
        } else {
            canvas.drawRect(bounds, backgroundPaint);
        }

        //Draw letter
        if (!TextUtils.isEmpty(letter)) {
            //若以中文开头，找到所含中文中最后一个进行显示
            char firstChar = getDisplayChar(letter);
            // Chinese glyphs are moved up by 2/45 of the width. For example, a 90px tile gives
            // -4px.
            float offsetY = 0;
            char[] firstCharArray = new char[1];
            if (isChinese(firstChar)) {
                firstCharArray[0] = firstChar;
                // 向上平移字符串
                offsetY = (-bounds.width() / 45f * 2);
            } else {
                firstCharArray[0] = Character.toUpperCase(firstChar);
            }

            //Get the bounds of the text in order to center it
            Rect textBounds = new Rect();
            // For example, a 100px tile with scale 0.7 and ratio 0.5 gives a 35px text size.
            paint.setTextSize(minSide * (scale * letterToTileRatio));
            paint.getTextBounds(firstCharArray, 0, 1, textBounds);

            //Draw the letter in the canvas
            paint.setColor(fontColor);
            // The baseline sits half the glyph's bounds height below center, so the glyph box is
            // centered. It is then shifted by verticalOffset times height and by offsetY.
            canvas.drawText(
                    firstCharArray, 0, 1, bounds.centerX(),
                    bounds.height() * verticalOffset + bounds.centerY()
                            + (textBounds.height() / 2) + offsetY, paint);
        }
    }

    /**
     * @param circle whether to draw a circle instead of a square
     */
    private void setCircle(boolean circle){
        this.circle=circle;
    }

    /**
     *
     * @param c
     * @return
     */
    private static boolean isChinese(char c) {
        String str=String.valueOf(c);
        Matcher m = chinesePattern.matcher(str);
        return m.find();
    }

    /**
     * 若以中文开头，输出开头连续中文中最后一个char值，否则输出首字符
     * @param displayName
     * @return  c
     */
    public static char getDisplayChar(String displayName) {
        // For example, "张三abc" gives '三' and "abc张" gives 'a'. A single char is returned as is, an
        // empty string throws StringIndexOutOfBoundsException and null throws
        // NullPointerException.
        char c ;
        if (displayName.length() > 1 && containsChinese(displayName)) {
            if (!startsWithChinese(displayName)) {
                c = displayName.charAt(0);
            } else {
                // chineseLength is at least 1 here because the name starts with a Chinese char.
                String chineseDisplayname = displayName.substring(0, chineseLength(displayName));
                c = chineseDisplayname.charAt(chineseDisplayname.length() - 1);
            }
        } else {
            c = displayName.charAt(0);
        }
        return c;
    }

    /**
     * Called to set the vertical offset of the letter
     *
     * @param offset Vertical offset proportional to the height of the
     * drawable. An offset of -0.5f or 0.5f will translate the letter by half the
     * height of the tile so that it is completely out of the tile's bounds.
     * Default value is 0f (ie. no offset). Must be between -0.5f and 0.5f
     * inclusive.
     */
    private void setVerticalOffset(float offset) {
        // JUnit's Assert throws AssertionFailedError outside [-0.5, 0.5] whether or not JVM
        // assertions are enabled.
        Assert.assertTrue(offset >= -0.5f && offset <= 0.5f);
        verticalOffset = offset;
    }

    /**
     *
     * @param str
     * @return
     */
    public static boolean startsWithChinese(String str) {
        // An empty string throws StringIndexOutOfBoundsException.
        return isChinese(str.charAt(0));
    }

    /**
     * Return the number of leading chinese chars in string
     *
     * @param displayName
     * @return i
     */
    public static int chineseLength(String displayName) {
        int i = 0;
        char[] chars = displayName.toCharArray();
        for (char c : chars) {
            if (!isChinese(c)) {
                return i;
            }
            i++;
        }
        // This is reached only when every char is Chinese.
        return displayName.length();
    }

    public static boolean containsChinese(String str){
        Matcher m = chinesePattern.matcher(str);
        return m.find();
    }

    /**
     * Get the color for the letter tile from the tile color set
     */
    private static int getColor(String displayName) {
        int color;
        // Null or empty names get the default color.
        if (TextUtils.isEmpty(displayName)) {
            color = defaultColor;
        } else {
            // The same name always maps to the same color. For example, "ab" gives 97 + 98 = 195,
            // and with 8 colors 195 % 8 = 3.
            color = Math.abs(sumOfChars(displayName)) % colors.length();
            color = colors.getColor(color, defaultColor);
        }
        return color;
    }

    /**
     * Calculates the sum of the char values.
     * This can be a neagtive number
     */
    private static int sumOfChars(String str) {
        int sum = 0;
        for (int i =0; i < str.length(); i++) {
            sum += str.charAt(i);
        }
        return sum;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    @Override
    public void draw(Canvas canvas) {
        final Rect bounds = getBounds();
        // Nothing is drawn while the drawable is hidden or its bounds have zero size.
        if (!isVisible() || bounds.isEmpty()) {
            return;
        }
        drawTile(canvas);
    }

    @Override
    public void setAlpha(int alpha) {
        // Ignore
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        // Ignore
    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }
}
