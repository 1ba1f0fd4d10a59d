/*
 * Builds a channel-dependent set of built-in apps in a static SparseArray keyed from 0, gives each
 * a sort id from an encrypted, comma-separated string in PublicStorage, and writes the ids back in
 * index order. getSortedApps rebuilds fresh objects on every call, so saveSortIds writes the ids
 * held by the objects from the latest call. Both public methods are synchronized on the class, so
 * a rebuild and a save never interleave.
 */
package cn.norvavio.work.appmarket.applist;

import android.util.SparseArray;

import cn.norvavio.work.appmarket.R;
import cn.norvavio.work.base.datastorage.common.PublicPersistentKeys;
import cn.norvavio.work.base.datastorage.common.PublicStorage;
import cn.norvavio.work.base.util.ChannelUtils;

import java.util.ArrayList;
import java.util.List;

class InnerAppRegistry {
    /**
     * Keys are consecutive from 0, and the index is also the position of the app's entry in the
     * stored string.
     */
    private static final SparseArray<InnerAppInfo> apps = new SparseArray();

    public static synchronized List<InnerAppInfo> getSortedApps() {
        buildApps();
        int rawSize = apps.size();
        List<InnerAppInfo> sortedApps = new ArrayList(rawSize);
        String sortIds = PublicStorage.getInstance().getEncryptedString(PublicPersistentKeys.INNER_APPS_SORT_IDS, "");
        // Example with five apps and the stored text "0,1,7,3": index 2 gets 7, index 3 gets 3,
        // and index 4 has no entry, so it keeps 4.
        String[] sortArr = sortIds.split(",");
        int i = 0;
        while (i < rawSize) {
            int sortId = i;
            // the first two apps keep their positions; stored ids below 2 are ignored
            if (i > 1) {
                try {
                    if (i < sortArr.length) {
                        int anotherId = Integer.valueOf(sortArr[i]);
                        if (anotherId >= 2) {
                            sortId = anotherId;
                        }
                    }
                } catch (NumberFormatException e) {
                    // keep the default position
                }
            }
            // The list stays in index order; only sortId carries the stored position.
            InnerAppInfo app = apps.get(i);
            app.sortId = sortId;
            sortedApps.add(app);
            i++;
        }
        return sortedApps;
    }

    /**
     * Joins the sortIds in index order with commas; for example, three apps with ids 0, 1 and 5
     * are stored as "0,1,5".
     */
    public static synchronized void saveSortIds() {
        StringBuilder saveSorts = new StringBuilder();
        int rawSize = apps.size();
        for (int i = 0; i < rawSize; i++) {
            saveSorts.append(String.valueOf(apps.get(i).sortId));
            if (i < rawSize - 1) {
                saveSorts.append(",");
            }
        }
        PublicStorage.getInstance().putEncryptedString(PublicPersistentKeys.INNER_APPS_SORT_IDS, saveSorts.toString());
    }

    /**
     * Clears and refills the array on every call. Feedback appears only on the dev, release or
     * plus channel, and sign-in is left out on plus, so the count and the index of each later app
     * depend on the channel. For example, on a channel that is none of the three, news takes index
     * 2 and public service takes index 7. Stored ids follow index, so the app that a stored entry
     * applies to depends on the channel.
     */
    private static void buildApps() {
        apps.clear();
        apps.put(0, new InnerAppInfo("MqgQiM7np7lcPFeXTVqEtw", R.string.market_inner_app_center, R.drawable.market_inner_app_icon_center));
        apps.put(1, new InnerAppInfo("40ScPQbRNVRkPOSTTezmvA", R.string.market_inner_app_announcement, R.drawable.market_inner_app_icon_announcement));
        int _id = 2;
        if (ChannelUtils.isDevChannel() || ChannelUtils.isReleaseChannel() || ChannelUtils.isPlusChannel()) {
            apps.put(_id, new InnerAppInfo("o6dCSs5jQJyTj1oOr49Oqw", R.string.market_inner_app_feedback, R.drawable.market_inner_app_icon_feedback));
            _id = 3;
        }
        apps.put(_id++, new InnerAppInfo("oeRIylkMmxb67rVp3Phlnw", R.string.market_news, R.drawable.market_inner_app_icon_news));
        apps.put(_id++, new InnerAppInfo("EZlcOiipUbuZ41JJgLGbMw", R.string.market_inner_app_reminder, R.drawable.market_inner_app_icon_notice));
        apps.put(_id++, new InnerAppInfo("SIVcYTMkADgwQ6HYmlqvTA", R.string.market_inner_app_schedule, R.drawable.market_inner_app_icon_calendar));
        apps.put(_id++, new InnerAppInfo("2cMGP3GVcv9jGmYlVUJuug", R.string.market_inner_app_vote, R.drawable.market_inner_app_icon_vote));
        if (!ChannelUtils.isPlusChannel()) {
            apps.put(_id++, new InnerAppInfo("o6rlZB3LFuFIXo3Kyp4FYw", R.string.market_signin, R.drawable.market_inner_app_icon_sign));
        }
        apps.put(_id, new InnerAppInfo("Gk096TZWcXZvbFr39P23dg", R.string.market_inner_app_pubservice, R.drawable.market_inner_app_icon_pubservice));
    }
}
