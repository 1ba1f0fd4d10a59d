/*
 * Keeps rendered heights by string key in one static map, shared through a lazily created
 * singleton.
 */
package cn.norvavio.work.echat.widgets.markdown;

import android.text.TextUtils;

import java.util.HashMap;

public class HeightCache {
    private static HashMap<String,Integer> heights;
    private static HeightCache instance;
    private HeightCache(){
        if (heights == null){
            heights = new HashMap<>();
        }
    }
    public static HeightCache getInstance(){
        if (instance == null){
            instance = new HeightCache();
        }
        return instance;
    }

    /**
     * Keys that were never stored read as 0.
     */
    public int getHeight(String key){
        if (heights.containsKey(key)){
            return heights.get(key) ;
        }
        return 0;
    }

    /**
     * Null or empty keys are ignored, and a repeated key overwrites the stored height.
     */
    public void putHeight(String key,int height){
        if (!TextUtils.isEmpty(key)&&heights != null){
            heights.put(key, height);
        }
    }
}
