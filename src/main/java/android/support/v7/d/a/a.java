/*
 * Builds a ColorStateList from a color state list XML resource. The public entry a skips to the
 * first start tag, and the private a requires that tag to be selector. Then b reads each direct
 * item child: its color and alpha come through a TypedArray, resolved against the theme when one
 * is given, and every other attribute becomes a state. Per-item colors and state arrays are
 * accumulated in parallel through c.a, then copied into exact-size arrays for the final list.
 */
package android.support.v7.d.a;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v4.b.a_2;
import android.util.AttributeSet;
import android.util.StateSet;
import android.util.Xml;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

final class a
{
  /**
   * Scales the color's own alpha by alphaMod and passes the rounded result to a_2.b along with the
   * color; for example, alpha 200 with alphaMod 0.5 gives 100.
   */
  private static int a(int color, float alphaMod)
  {
    return a_2.b(color, Math.round(alphaMod * Color.alpha(color)));
  }
  
  public static ColorStateList a(Resources resources, XmlPullParser parser, Resources.Theme theme)
    throws XmlPullParserException, IOException
  {
    AttributeSet attrs = Xml.asAttributeSet(parser);
    int type;
    // Skip ahead to the first start tag (2 = START_TAG, 1 = END_DOCUMENT)
    do
    {
      type = parser.next();
    } while ((type != 2) && (type != 1));
    // Reaching END_DOCUMENT without any start tag means the stream held no element at all.
    if (type != 2) {
      throw new XmlPullParserException("No start tag found");
    }
    return a(resources, parser, attrs, theme);
  }
  
  private static ColorStateList a(Resources resources, XmlPullParser parser, AttributeSet attrs, Resources.Theme theme)
    throws XmlPullParserException, IOException
  {
    String name = parser.getName();
    if (!name.equals("selector")) {
      throw new XmlPullParserException(parser.getPositionDescription() + ": invalid color state list tag " + name);
    }
    return b(resources, parser, attrs, theme);
  }
  
  /**
   * Without a theme, attributes are read straight from the resources; with one,
   * obtainStyledAttributes resolves theme references, with no default style attribute or resource.
   */
  private static TypedArray a(Resources resources, Resources.Theme theme, AttributeSet attrs, int[] styleable)
  {
    if (theme == null) {
      return resources.obtainAttributes(attrs, styleable);
    }
    return theme.obtainStyledAttributes(attrs, styleable, 0, 0);
  }
  
  private static ColorStateList b(Resources resources, XmlPullParser parser, AttributeSet attrs, Resources.Theme theme)
    throws XmlPullParserException, IOException
  {
    // Items must sit exactly one level below the selector; an end tag above that depth closes the
    // selector and ends the loop.
    int innerDepth = 1 + parser.getDepth();
    int[][] stateSpecList = new int[20][];
    int[] colorList = new int[stateSpecList.length];
    int listSize = 0;
    for (;;)
    {
      int type = parser.next();
      if (type == 1) {
        break;
      }
      int depth = parser.getDepth();
      if ((depth < innerDepth) && (type == 3)) {
        break;
      }
      if ((type == 2) && (depth <= innerDepth) && (parser.getName().equals("item")))
      {
        TypedArray typedArray = a(resources, theme, attrs, android.support.v7.b.a.k.ColorStateListItem);
        int baseColor = typedArray.getColor(android.support.v7.b.a.k.ColorStateListItem_android_color, -65281);
        float alphaMod = 1.0F;
        // The platform alpha attribute takes precedence over the library one; with neither
        // present, alphaMod stays 1 and the color is unchanged.
        if (typedArray.hasValue(android.support.v7.b.a.k.ColorStateListItem_android_alpha)) {
          alphaMod = typedArray.getFloat(android.support.v7.b.a.k.ColorStateListItem_android_alpha, 1.0F);
        } else if (typedArray.hasValue(android.support.v7.b.a.k.ColorStateListItem_alpha)) {
          alphaMod = typedArray.getFloat(android.support.v7.b.a.k.ColorStateListItem_alpha, 1.0F);
        }
        typedArray.recycle();
        int stateCount = 0;
        int attributeCount = attrs.getAttributeCount();
        int[] stateSpec = new int[attributeCount];
        // Every attribute other than color/alpha is a state; a false value is stored as a negative id
        for (int index = 0; index < attributeCount; index++)
        {
          // For example, state_pressed="false" is stored as the negated id of state_pressed, while
          // state_pressed="true" keeps the positive id; the color id and both alpha ids are left
          // out.
          int stateResId = attrs.getAttributeNameResource(index);
          if ((stateResId != android.R.attr.color) && (stateResId != android.R.attr.alpha)
              && (stateResId != android.support.v7.b.a.a_2.alpha))
          {
            int nextCount = stateCount + 1;
            if (!attrs.getAttributeBooleanValue(index, false)) {
              stateResId = -stateResId;
            }
            stateSpec[stateCount] = stateResId;
            stateCount = nextCount;
          }
        }
        // stateSpec was sized for all attributes, so it is cut down to the stateCount entries
        // actually filled.
        int[] trimmedStateSpec = StateSet.trimStateSet(stateSpec, stateCount);
        int itemColor = a(baseColor, alphaMod);
        if ((listSize != 0) && (trimmedStateSpec.length == 0)) {}
        colorList = c.a(colorList, listSize, itemColor);
        stateSpecList = c.a(stateSpecList, listSize, trimmedStateSpec);
        listSize++;
      }
    }
    // The working arrays may hold spare capacity, so only the first listSize entries are copied; a
    // selector with no items yields an empty list.
    int[] colors = new int[listSize];
    int[][] stateSpecs = new int[listSize][];
    System.arraycopy(colorList, 0, colors, 0, listSize);
    System.arraycopy(stateSpecList, 0, stateSpecs, 0, listSize);
    return new ColorStateList(stateSpecs, colors);
  }
}
