/*
 * Looks up followed public services whose names match a keyword in the local database, blocking
 * the calling thread. Matches are wrapped in nodes, their names decoded and highlighted, and the
 * nodes returned inside a result marked with status 200. A blank keyword or an unavailable DAO
 * yields null. A cancel raised before the result is returned becomes an InterruptedException.
 */
package cn.norvavio.work.addressbook.search;

import android.text.TextUtils;

import cn.norvavio.work.addressbook.task.Process;
import cn.norvavio.work.addressbook.ui.search.SearchDataManager;
import cn.norvavio.work.base.BaseApplication;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.PubServiceListResult;
import cn.norvavio.work.base.contacts.addressbook.model.ui.PubServiceNode;
import cn.norvavio.work.base.publicservice.beans.PublicService;
import cn.norvavio.work.base.publicservice.db.PublicServiceDao;
import cn.norvavio.work.base.util.EscapeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class PubServiceSearchTask implements Process {

    private AtomicBoolean canceled = new AtomicBoolean(false);
    private String keyword;

    public PubServiceSearchTask(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Returns an empty list, never null, for null or empty input, so sanitizeNodes always receives
     * a list.
     */
    private List<PubServiceNode> buildNodes(List<PublicService> datas) {
        List<PubServiceNode> out = new ArrayList<PubServiceNode> ();
        if(datas != null && !datas.isEmpty()) {
            for (PublicService data : datas) {
                PubServiceNode node = new PubServiceNode();
                node.setBean(data);
                out.add(node);
            }
        }
        return out;
    }

    private void sanitizeNodes(List<PubServiceNode> nodes) {
        if(nodes == null) return;
        for (PubServiceNode node : nodes) {
            // Depends on every node having a bean, which buildNodes guarantees by setting one from
            // each entry.
            String name = node.getBean().getName();
            name = EscapeUtils.unescapeEntities(name);
            node.getBean().setName(name);
            SearchDataManager.applyMatchHighlight(node, name, keyword);
        }
    }

    public PubServiceListResult execute() throws InterruptedException {
        String query = null;
        if(keyword != null) {
            // Only plain spaces are removed, for example "daily  news" becomes "dailynews"; tabs
            // and other whitespace stay.
            query =
                    keyword.replaceAll("[ ]+", "");
        }

        // A null keyword, or one made only of spaces, returns null without touching the database.
        if(TextUtils.isEmpty(query)) {
            return null;
        }

        PublicServiceDao dao = PublicServiceDao.getInstance(BaseApplication.getInstance());
        if(dao != null) {
            List<PubServiceNode> data = buildNodes(dao.findFollowedByName(query));
            sanitizeNodes(data);

            PubServiceListResult result = new PubServiceListResult();
            // The status is set here because no network response supplies one.
            result.setStatusCode(200);
            result.setPubServices(data);

            // Cancel is checked only after the lookup and sanitizing, so the query always runs in
            // full.
            if(canceled.get()) {
                throw new InterruptedException("thread has been canceled");
            }
            return result;
        }
        return null;
    }

    public void onDone(PubServiceListResult aVoid) {

    }

    @Override
    public void onResult(Object result) {
        onDone((PubServiceListResult) result);
    }

    @Override
    public void cancel() {
        canceled.set(true);
    }

    @Override
    public Object doProcess() throws InterruptedException {
        return execute();
    }
}
