/*
 * A static initializer builds, once per class load, a list of relative paths whose files the
 * browser treats as junk, plus the lowercase internal and external storage roots. The list starts
 * with fixed entries. When the filefilter server parameters are on, the entries of their
 * blacklists value, split on &, are added. getResolvedPaths maps each entry under the storage root
 * to a path with the letter case found on disk, lowercases it and caches the result.
 * FileListFilter uses those strings and the two roots in its substring tests.
 */
package cn.norvavio.moffice.main.local.filebrowser;

import android.os.Environment;
import android.text.TextUtils;

import cn.norvavio.moffice.main.common.ServerParamsUtil;
import cn.norvavio.moffice.other.OfficeApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class JunkPathFilter {

    /**
     * Relative entries, either file names or folder prefixes ending in a slash. Only the static
     * initializer fills this list.
     */
    private static List<String> blacklistPaths;

    /**
     * Both roots stay empty when the storage reports an empty value, and callers check for
     * emptiness before using them in substring tests.
     */
    public static String innerStorageRoot = "";
    public static String externalStorageRoot = "";

    // 内部黑名单路径列表
    public static List<String> resolvedPaths;

    static {
        // The roots are lowercased because every comparison against them uses lowercased file
        // paths.
        if (!TextUtils.isEmpty(OfficeApplication.getInstanceFromBase().getStorage().getInnerStorageRoot())) {
            innerStorageRoot = OfficeApplication.getInstanceFromBase().getStorage().getInnerStorageRoot().toLowerCase();
        }
        if (!TextUtils.isEmpty(OfficeApplication.getInstanceFromBase().getStorage().getExternalStorageRoot())) {
            externalStorageRoot = OfficeApplication.getInstanceFromBase().getStorage().getExternalStorageRoot().toLowerCase();
        }

        // Fixed entries keep their mixed case here; resolvePath later corrects it against the
        // disk.
        blacklistPaths = new ArrayList<String>();

        blacklistPaths.add("Android/flyme_sync_log.txt");
        blacklistPaths.add("Android/max17047_datalog.txt");
        blacklistPaths.add("Android/weather_log.txt");
        blacklistPaths.add("mili_log.txt");
        blacklistPaths.add("dslog2.txt");
        blacklistPaths.add("dslog2/");
        blacklistPaths.add("tencent/MobileQQ/log/");
        blacklistPaths.add("tencent/MobileQQi/log/");
        blacklistPaths.add("tencent/QQLite/log/");
        blacklistPaths.add("tencent/Qzone/");
        blacklistPaths.add("tencent/TMAssistantSDK/Logs/");
        blacklistPaths.add("tencent/tassistant/");
        blacklistPaths.add("Android/data/com.tencent.news/");
        blacklistPaths.add("117show/");
        blacklistPaths.add("tbslog/");
        blacklistPaths.add("TBS/tbslog/");
        blacklistPaths.add("Android/data/ctrip.android.view/files/");
        blacklistPaths.add("CtripIM/logs/");
        blacklistPaths.add("MIUI/debug_log/Mms/");
        blacklistPaths.add("Android/data/com.xiaomi.pass/files/");
        blacklistPaths.add("Android/data/com.xiaomi.account/files/");
        blacklistPaths.add("Android/data/com.xiaomi.market/files/");
        blacklistPaths.add("Android/data/com.mipay.wallet/files/");
        blacklistPaths.add("Android/data/com.miui.fmradio/files/");
        blacklistPaths.add("Android/data/com.miui.voip/files/");
        blacklistPaths.add("Android/data/com.miui.cloudservice/files/");
        blacklistPaths.add("Android/data/com.xiaomi.gamecenter/files/");
        blacklistPaths.add("Android/data/com.xiaomi.jr/files/");
        blacklistPaths.add("Android/data/com.xiaomi.smarthome/files/");
        blacklistPaths.add("Android/data/com.android.thememanager/files/");
        blacklistPaths.add("mipush/log/");
        blacklistPaths.add("miliao/logs/");
        blacklistPaths.add("SmartHome/logs/");

        blacklistPaths.add("huawei/ime/noti/");
        blacklistPaths.add("baidu/ime/noti/");

        blacklistPaths.add("BaiduMap/");
        blacklistPaths.add("Android/data/com.baidu.BaiduMap/");

        blacklistPaths.add("Android/data/com.amap.android.location/files/");
        blacklistPaths.add("Android/data/com.autonavi.minimap/");
        blacklistPaths.add("Android/data/com.taobao.taobao/files/");
        blacklistPaths.add("Android/data/com.youku.phone/files/");
        blacklistPaths.add("Android/data/com.storm.smart/");
        blacklistPaths.add("Android/data/com.hunantv.imgo.activity/");
        blacklistPaths.add("netease/vopen/log/");
        blacklistPaths.add("Youdao/Dict/log/");
        blacklistPaths.add("Android/data/cn.norvavio.moffice_eng/.cache/kso/log/");
        blacklistPaths.add("OhSame/iamlog/");
        blacklistPaths.add("Android/data/com.meizu.flyme.service.find/files/");
        blacklistPaths.add("Android/data/com.meizu.cloud/");
        blacklistPaths.add("Android/data/com.meizu.media.music/");
        blacklistPaths.add("Android/data/com.icoolme.android.sharephote/coolpush/");
        blacklistPaths.add("Android/data/com.icoolme.android.upgrade/coolpush/");
        blacklistPaths.add("Android/data/com.douban.movie/files/");
        blacklistPaths.add("paho_debug/");
        blacklistPaths.add("Android/data/com.yidian.zxpad/files/");
        blacklistPaths.add("Android/data/com.zhihu.android/");
        blacklistPaths.add("Android/data/com.zhihu.daily.android/");
        blacklistPaths.add("36kr/temp/");
        blacklistPaths.add("Android/data/com.duokan.reader/files/");
        blacklistPaths.add("Android/data/com.duokan.hdreader/files/");
        blacklistPaths.add("Android/data/com.jianshu.haruki/files/");
        blacklistPaths.add("speechDebugLog/");
        blacklistPaths.add("viva5/");
        blacklistPaths.add("Android/data/com.hujiang.dict/files/");
        blacklistPaths.add("moji/");
        blacklistPaths.add("yahoo/weather/");
        blacklistPaths.add("Android/data/icmweather/");
        blacklistPaths.add("ZAKER/DataStr/");
        blacklistPaths.add("baidu/ime/noti/");
        blacklistPaths.add("PandaHome2/caches/");
        blacklistPaths.add("zbjuuid/");
        blacklistPaths.add("365Shengri/Log/");
        blacklistPaths.add("zcw/");
        blacklistPaths.add("com.cmcc.sso/");
        blacklistPaths.add("360sicheck.txt");
        blacklistPaths.add("tencent/QQLite/system_background/resource/");
        blacklistPaths.add("didiCrash/");
        blacklistPaths.add("Android/flyme_accout_log.txt");
        blacklistPaths.add("lenovoid-log.txt");
        blacklistPaths.add("Android/data/com.meizu.accout/");
        blacklistPaths.add("nice/");
        blacklistPaths.add("ted_logs/");
        blacklistPaths.add("upaybilling/resource/");
        blacklistPaths.add("ycmedia/");
        blacklistPaths.add("Android/data/com.imangi.templerun2/");
        blacklistPaths.add("data/mc_tmp.txt");
        blacklistPaths.add("com.corp21cn.mail189/");
        blacklistPaths.add("Download/data/cn.cmgame.sdk/");
        blacklistPaths.add("tencent/MobileQQ/system_background/resource/");
        blacklistPaths.add("temp/qiyi/cube_feedback.txt");
        blacklistPaths.add("tbs/tbslog/");
        blacklistPaths.add("bbk_log/");
        blacklistPaths.add("pimsecure_debug.txt");
        blacklistPaths.add("jmp_log.txt");
        blacklistPaths.add("nrcolortouch/lightapps/");
        blacklistPaths.add("justin.txt");
        blacklistPaths.add("Download/log.txt");
        blacklistPaths.add("MIUI/debug_log/XiaomiVip/");
        blacklistPaths.add("sdk_rclist.txt");
        blacklistPaths.add("stat_log.txt");
        blacklistPaths.add("Android/data/pushsdk/");
        blacklistPaths.add("nd/");
        blacklistPaths.add("kugoumusic/monkey-test/");
        blacklistPaths.add("wandoujia/diagnosis/");
        blacklistPaths.add("cn.nubia.btcompanion/");
        blacklistPaths.add("360Log/");
        blacklistPaths.add("systemlog/");
        blacklistPaths.add("Android/data/com.cleanmaster.security_cn/files/logs/");
        blacklistPaths.add("emaillog.txt");
        blacklistPaths.add("Android/data/com.rhmsoft.fm/files/anr/");

        // Server entries are read only when the lookup returned result 0 with status on; otherwise
        // only the fixed list is used.
        ServerParamsUtil.Params params = ServerParamsUtil.getParams("filefilter");

        if (params != null && params.result == 0 && "on".equals(params.status)) {

            String strBlacklists = "";
            // If several extras carry the blacklists key, the last one wins. Extras with an empty
            // key or value are skipped.
            for (ServerParamsUtil.Extras extras : params.extras) {
                if (TextUtils.isEmpty(extras.key) || TextUtils.isEmpty(extras.value)) {
                    continue;
                }

                if ("blacklists".equals(extras.key)) {
                    strBlacklists = extras.value;
                }
            }

            if (!TextUtils.isEmpty(strBlacklists)) {
                // Entries are separated by &, so a value such as a/&b.txt adds a/ and b.txt. Empty
                // pieces from doubled separators are dropped.
                String[] strs = strBlacklists.split("&");
                for (int i = 0; strs != null && i < strs.length; i++) {
                    if (!TextUtils.isEmpty(strs[i])) {
                        blacklistPaths.add(strs[i]);
                    }
                }
            }
        }
    }

    /**
     * Returns the path of topPath plus path, with each component spelled as its parent's listing
     * spells it. When that target does not exist, it falls back to the entry placed under the
     * external storage directory.
     */
    private static String resolvePath(String topPath, String path) {
        String result = "";

        File dir = new File(topPath + path);
        File dirParent = null;
        String[] subObjs = null;
        // Walking up from the target, each step lists the parent and puts in front the entry whose
        // name matches ignoring case. For a target whose listings spell TBS and Log under /root,
        // the result grows as Log/, TBS/Log/, then root/TBS/Log/. The walk ends when getParentFile
        // returns null at the filesystem root, or earlier when a directory cannot be listed. If
        // nothing matched, the path of the directory where the walk stopped is returned.
        if (dir.exists()) {
            String tempName = "";
            do {
                tempName = dir.getName();
                dirParent = dir.getParentFile();
                if (dirParent == null) { break; }
                dir = dirParent;
                subObjs = dir.list();
                if (subObjs == null) { break; }
                for (String subName : subObjs) {
                    if (subName.equalsIgnoreCase(tempName)) {
                        result = subName + File.separatorChar + result;
                        break;
                    }
                }
            } while (dirParent != null);
            if (TextUtils.isEmpty(result)) {
                result = dir.getPath();
            } else {
                // getAbsolutePath turns the collected relative string into an absolute path
                // against the working directory and drops the trailing separator left by the first
                // step.
                result = new File(result).getAbsolutePath();
            }
        } else {
            // For a missing target, the external storage directory joined with the entry is
            // returned even if that file is missing too. The entry still takes part in substring
            // matching.
            result = Environment.getExternalStorageDirectory().getAbsolutePath().concat(File.separator) + path;
            File file = new File(result);
            if (file != null && file.exists()) {
                result = file.getAbsolutePath();
            }
        }

        return result;
    }

    public static List<String> getResolvedPaths() {
        // Resolution runs once, on the first call. Later calls get the cached list even if files
        // appear or vanish afterwards.
        if (null == resolvedPaths) {
            resolvedPaths = new ArrayList<String>();

            // Each entry is resolved under the storage root and lowercased, matching the
            // lowercased item paths FileListFilter compares it with.
            String rootPath = OfficeApplication.getInstanceFromBase().getStorage().getStorageRoot() + File.separator;

            for (int i = 0; blacklistPaths != null && i < blacklistPaths.size(); i++) {
                String result = resolvePath(rootPath, blacklistPaths.get(i));
                resolvedPaths.add(result.toLowerCase());
            }
        }

        return resolvedPaths;
    }
}
