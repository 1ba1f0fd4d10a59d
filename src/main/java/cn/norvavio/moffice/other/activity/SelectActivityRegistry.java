/*
 * A static lookup from small integer codes to fully qualified select-activity class names. Intents
 * carry the code under KEY_OF_HOME_ACTIVITY. The table is filled by the first constructor call,
 * which HomeSelectActivity makes, so lookups made before that find nothing and treat every code as
 * unregistered.
 */
package cn.norvavio.moffice.other.activity;

import java.util.Hashtable;

public final class SelectActivityRegistry {
    /**
     * Extras key whose integer value chooses the activity a select screen launches.
     */
    public final static String KEY_OF_HOME_ACTIVITY = "HomeSelectActivity";
    /**
     * Shared by every instance and static method. Hashtable synchronizes each get and put.
     */
    private final static Hashtable<Integer, String> activityClassNames = new Hashtable<Integer, String>();

    public SelectActivityRegistry(){
        // 首次创建时按编号登记各选择页的 Activity 类名
        if(activityClassNames.size() <= 0) {
            activityClassNames.put(0,
                    AllDocumentSelectActivity.class.getName());
            activityClassNames.put(1,
                    BrowserFoldersSelectActivity.class.getName());
            activityClassNames.put(5, HomeSelectActivity.class.getName());
            activityClassNames.put(7, ScFolderSelectActivity.class.getName());
        }
    }
    



    public static boolean isUnregistered(int key) {
        // Once the table is filled, this is true for any code other than 0, 1, 5 and 7, for
        // example -1 or 3.
        return activityClassNames.get(key) == null;
    }
    
    public static String getActivityClassName(int key) {
        // Returns null for unregistered codes, so callers check isUnregistered first.
        return activityClassNames.get(key);
    }

}
