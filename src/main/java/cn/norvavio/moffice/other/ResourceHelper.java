package cn.norvavio.moffice.other;

/**
 * The app's resources: an id by its resource name (0 when there is none), and a value by its id.
 */
public interface ResourceHelper {

    int getColorId(String name);
    int getStyleableId(String name);
    int getDimensionPixelSize(int id);
    int getDimenId(String name);
    int getViewId(String name);
    String getString(int id);
    int getColor(int id);
    int getLayoutId(String name);
    int getStyleId(String name);
    int[] getStyleableArray(String name);
    String getStringByName(String name);
}
