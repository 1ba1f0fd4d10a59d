package cn.norvavio.moffice.util;

/**
 * One entry of the floating button's menu: a label and an icon, with the caller's tag.
 */
public class RFACLabelItem<T> {
    private String label;
    private int labelColor;
    private int labelSize;
    private int iconRes;
    private T tag;

    public RFACLabelItem<T> setLabel(String label) {
        this.label = label;
        return this;
    }

    public String getLabel() {
        return label;
    }

    public RFACLabelItem<T> setLabelColor(int labelColor) {
        this.labelColor = labelColor;
        return this;
    }

    public int getLabelColor() {
        return labelColor;
    }

    /** In sp. */
    public RFACLabelItem<T> setLabelSize(int labelSize) {
        this.labelSize = labelSize;
        return this;
    }

    public int getLabelSize() {
        return labelSize;
    }

    public RFACLabelItem<T> setIconRes(int iconRes) {
        this.iconRes = iconRes;
        return this;
    }

    public int getIconRes() {
        return iconRes;
    }

    public RFACLabelItem<T> setTag(T tag) {
        this.tag = tag;
        return this;
    }

    public T getTag() {
        return tag;
    }
}
