/*
 * Reads the "en_find" group of server parameters through ServerParamsUtil. isEnabled is true only
 * when the group exists, its result is 0 and its status is "on"; getUrl and getListUrl return null
 * unless it is enabled, while the ad source, content source and interval getters scan the extras
 * regardless. Each getter walks every extra, skips entries with an empty key or value, and keeps
 * the last matching value, so a duplicated key yields its final occurrence. Exceptions are caught
 * and printed, and the getter returns what it found so far, its default unless an earlier extra
 * matched.
 */
package cn.norvavio.moffice.other.find;

import android.text.TextUtils;

import cn.norvavio.moffice.main.common.ServerParamsUtil;

/**
 * 从发现服务器获取参数
 */
public class FindServerParams {

    public static boolean isEnabled(){
        try {
            ServerParamsUtil.Params params = ServerParamsUtil.getParams("en_find");
            if (params == null) {
                return false;
            }
            // result is tested first; a null status throws inside the try and is reported as
            // false.
            return params.result == 0&&params.status.equals("on");
        }catch (Exception e){
            //保护性代码
            e.printStackTrace();
            return false;
        }
    }

    public static  String getUrl(){
        String url=null;
        try {
            if(isEnabled()){
                ServerParamsUtil.Params params=ServerParamsUtil.getParams("en_find");
                // A null extras list throws here and the caught exception leaves url null.
                for (ServerParamsUtil.Extras extra : params.extras) {
                    if (!TextUtils.isEmpty(extra.key) && !TextUtils.isEmpty(extra.value)) {
                        if ("url".equals(extra.key)) {//发现请求tips请求地址
                            url=extra.value;
                        }
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return url;
    }


    public static  String getListUrl(){
        String url=null;
        try {
            if(isEnabled()){
                ServerParamsUtil.Params params=ServerParamsUtil.getParams("en_find");
                for (ServerParamsUtil.Extras extra : params.extras) {
                    if (!TextUtils.isEmpty(extra.key) && !TextUtils.isEmpty(extra.value)) {
                        if ("list_url".equals(extra.key)) {//发现列表请求地址
                            url=extra.value;
                        }
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return url;
    }
    public static String getAdSource(){
        String adSource=null;
        try{
            // No isEnabled check, so these values are served even while the feature is off; a null
            // params throws and yields null.
            ServerParamsUtil.Params params=ServerParamsUtil.getParams("en_find");
            for (ServerParamsUtil.Extras extra : params.extras) {
                if (!TextUtils.isEmpty(extra.key) && !TextUtils.isEmpty(extra.value)) {
                    if ("find_ad_src".equals(extra.key)) {//发现列表广告源
                        adSource=extra.value;
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return adSource;
    }
    public static String getContentSource(){
        String contentSource=null;
        try{
            ServerParamsUtil.Params params=ServerParamsUtil.getParams("en_find");
            for (ServerParamsUtil.Extras extra : params.extras) {
                if (!TextUtils.isEmpty(extra.key) && !TextUtils.isEmpty(extra.value)) {
                    if ("find_content_src".equals(extra.key)) {//发现列表内容源
                        contentSource=extra.value;
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return contentSource;
    }
    public static long getIntervalMillis(){
        long intervalMillisFromServer=0;
        try{
            ServerParamsUtil.Params params=ServerParamsUtil.getParams("en_find");
            for (ServerParamsUtil.Extras extra : params.extras) {
                if (!TextUtils.isEmpty(extra.key) && !TextUtils.isEmpty(extra.value)) {
                    if ("tips_interval_time".equals(extra.key)) {//tips 触发分钟
                        String interval=extra.value;
                        // The server value is minutes: "30" gives 1,800,000 ms. A non-numeric
                        // value throws NumberFormatException, caught below, leaving 0 if it was
                        // the only match; a 0 interval lets every interval check pass.
                        intervalMillisFromServer=Long.parseLong(interval)*60*1000;
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return intervalMillisFromServer;
    }

}
