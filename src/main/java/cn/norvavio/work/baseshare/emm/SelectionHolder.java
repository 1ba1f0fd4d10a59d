/*
 * Holds one process-wide list of strings in a static field. setItems replaces the contents in
 * place, so a list obtained from getItems sees later updates; a null or empty array leaves the
 * current contents untouched.
 */
package cn.norvavio.work.baseshare.emm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SelectionHolder {
    private static List<String> items = new ArrayList<>();

    public static List<String> getItems() {
        return items;
    }

    public static void setItems(List<String> items) {
        SelectionHolder.items.clear();
        SelectionHolder.items.addAll(items);
    }

    public static void setItemsFromArray(String[] items) {
        if(items == null || items.length == 0) {
            return;
        }
        setItems(Arrays.asList(items));
    }

    public static void clearItems() {
        SelectionHolder.items.clear();
    }
}
