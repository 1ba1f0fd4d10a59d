package cn.norvavio.moffice.util;

/**
 * Something drawn with a shadow, which needs this much padding around it.
 */
public abstract interface IconShadow {
    int getPadding();
}
