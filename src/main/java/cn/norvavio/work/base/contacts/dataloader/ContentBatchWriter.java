/*
 * Buffers ContentValues rows in a fixed array of batchSize slots and writes them in one bulk
 * insert, either through a ContentResolver or through a caller-supplied BulkInserter. add copies
 * each row into a reused slot and flushes first when the array is already full. Every write goes
 * through doFlush, which only writes while SessionHolder reports a login unless forced; otherwise
 * the pending rows are dropped. flush and flushAndClear then empty each slot's content but keep
 * the slot objects for reuse.
 */
package cn.norvavio.work.base.contacts.dataloader;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import java.util.Arrays;

import cn.norvavio.work.base.contacts.session.SessionHolder;

/**
 * 将ContentValues 缓存起来, 到达一定量时一次性write到ContentResolver 对应的URI中.
 */
public final class ContentBatchWriter {

    /**
     * 自定义的BulkInsert接口, 外部可以自行实现
     */
    public interface BulkInserter {
        /**
         * 批量插入
         *
         * @param uri 目标URI
         * @param values 需要插入的Content
         * @return 插入的Content数量
         */
        int insert(Uri uri, ContentValues[] values);
    }

    /**
     * When non-null, doFlush uses this instead of resolver, so a resolver passed to setTarget has
     * no effect on where rows go.
     */
    private BulkInserter customInserter;

    private ContentResolver resolver;

    /**
     * Slot objects persist across flushes; only the first pendingCount slots hold rows waiting to
     * be written.
     */
    ContentValues[] buffer = null;

    private int batchSize = 0;

    /**
     * Number of rows waiting, from 0 to batchSize; reset to 0 by every doFlush, whether or not
     * anything was written.
     */
    private int pendingCount = 0;

    private Uri uri;

    /**
     * One shared object handed out by takeScratchValues; a caller may fill it and pass it to add
     * repeatedly, because add copies its contents into a slot.
     */
    private ContentValues scratchValues;

    public ContentBatchWriter(ContentResolver resolverIn, Uri uriIn) {
        this(resolverIn, uriIn, 50);
    }

    /**
     * 构造一个ContentBatchWriter
     *
     * @param resolverIn  参数需要保证不为 <code>null</code>
     * @param uriIn       参数需要保证不为 <code>null</code>
     * @param batchSizeIn Batch 的大小, < 0 表示由 {@link ContentBatchWriter} 定
     */
    public ContentBatchWriter(ContentResolver resolverIn, Uri uriIn, int batchSizeIn) {
        // A negative size falls back to 50, so -1 gives a 50-slot buffer.
        batchSize = batchSizeIn < 0 ? 50 : batchSizeIn;
        uri = uriIn;
        resolver = resolverIn;
        buffer = new ContentValues[batchSize];
        scratchValues = new ContentValues();
    }

    public ContentBatchWriter(BulkInserter inserter, Uri uriIn) {
        this(inserter, uriIn, 50);
    }

    public ContentBatchWriter(BulkInserter inserter, Uri uriIn, int batchSizeIn) {
        batchSize = batchSizeIn < 0 ? 50 : batchSizeIn;
        uri = uriIn;
        customInserter = inserter;
        buffer = new ContentValues[batchSize];
        scratchValues = new ContentValues();
    }

    /**
     * 将缓存中的ContentValues提交, 未登录时直接丢弃
     *
     * @return 提交成功的Content数量
     */
    private int flushPending() {
        return doFlush(false);
    }

    /**
     * Returns what the inserter reports, or 0 when nothing was pending or the rows were dropped.
     */
    private int doFlush(boolean force) {
        int ret = 0;
        if (force || SessionHolder.isLoggedIn()) {
            if (pendingCount == 0) {
                return ret;
            }

            ContentValues[] insertData;
            // A full buffer is passed as is, e.g. 50 of 50 slots. With 3 pending rows, only a
            // 3-element copy is sent, so unused slots never reach the inserter.
            if (pendingCount == batchSize) {
                insertData = buffer;
            } else {
                insertData = Arrays.copyOfRange(buffer, 0, pendingCount);
            }

            if (customInserter == null) {
                ret = resolver.bulkInsert(uri, insertData);
            } else {
                ret = customInserter.insert(uri, insertData);
            }

            pendingCount = 0;
        } else {
            // Not logged in and not forced: the pending rows are discarded without any write.
            pendingCount = 0;
        }
        return ret;
    }


    /**
     * 提交缓存数据
     *
     * @return 实际插入的数量
     */
    public int flush() {
        return flushAndClear(false);
    }

    /**
     * 返回操作时复用的 ContentValues
     *
     * @param autoClear 是否自动调用待返回对象的clear方法
     *
     * @return 操作时复用的ContentValues
     */
    public ContentValues takeScratchValues(boolean autoClear) {
        if (autoClear) {
            scratchValues.clear();
        }
        return scratchValues;
    }


    /**
     * 提交缓存数据后修改写入的ContentResolver和目标URI
     *
     * @param resolverIn 新ContentResolver
     * @param uriIn      目标URI
     */
    public void setTarget(ContentResolver resolverIn, Uri uriIn) {
        // Pending rows go to the old target before the switch. This flush is not forced, so they
        // are dropped while logged out.
        flush();
        uri = uriIn;
        resolver = resolverIn;
    }


    /**
     * 添加一条新数据到数据缓冲区, 一旦缓冲区塞满, 将会先提交一次缓冲区.
     *
     * 注意： 有可能会抛出异常, 需要谨慎使用
     *
     * @param values 需要插入的Content实体 , 当此实体不为<code>null</code> 时才会被插入
     */
    public void add(ContentValues values) {
        // 跳过传入的null
        if (values != null) {
            // 检查buffer 是否已经满了, 如果已经满, 马上刷新buffer.
            if (pendingCount == batchSize) {
                // flushPending is subject to the login check, so a full buffer while logged out
                // simply starts over and loses its rows.
                flushPending();
                pendingCount = 0;
            }

            // 将content 添加到缓冲区
            if (buffer[pendingCount++] == null) {
                // The first use of a slot makes a copy. Later uses clear and refill the existing
                // object, so add never keeps a reference to the caller's values.
                buffer[pendingCount - 1] = new ContentValues(values);
            } else {
                buffer[pendingCount - 1].clear();
                buffer[pendingCount - 1].putAll(values);
            }
        }
    }

    /**
     * 提交缓存数据, 与 flush() 方法相比 增加了清空自身状态的功能
     *
     * @param force 是否不检查登录即进行写入
     */
    public int flushAndClear(boolean force) {
        int i = doFlush(force);

        // Runs even when doFlush skipped the write. This empties every slot ever filled, not only
        // the pending ones.
        for (int j = 0; j < batchSize; j++) {
            if (buffer[j] != null) {
                buffer[j].clear();
            }
        }
        return i;
    }
}
