/*
 * Holds one process-wide DbExecutor: init picks the ContentResolver-based executor or the direct
 * database executor, and getExecutor hands it out afterwards, so init must run first.
 */
package cn.norvavio.work.addressbook.database.executor;

import android.content.Context;

public class DbExecutorHolder {

    private static DbExecutorHolder instance;

    private DbExecutor executor;

    private DbExecutorHolder() {}

    private DbExecutor createCommonExecutor() {
        return new CommonDbExecutor();
    }

    private DbExecutor createContentResolverExecutor(Context context) {
        return new ContentResolverExecutor(context);
    }

    public static DbExecutorHolder getInstance() {
        if(instance == null) {
            synchronized (DbExecutorHolder.class) {
                if(instance == null) {
                    instance = new DbExecutorHolder();
                }
            }
        }

        return instance;
    }

    /**
     *
     * @param useContentResolver 是否使用ContentResolver来数据库的操作
     * @param context
     */
    public void init(boolean useContentResolver, Context context) {
        // Calling init again replaces the executor for all later getExecutor callers; context is
        // only used when useContentResolver is true.
        executor = chooseExecutor(useContentResolver, context);
    }

    private DbExecutor chooseExecutor(boolean useContentResolver, Context context) {
        return useContentResolver ? createContentResolverExecutor(context) : createCommonExecutor();
    }

    public DbExecutor getExecutor() {
        if(executor == null) {
            // Thrown for any call made before init.
            throw new IllegalStateException("db executor is not init");
        }

        return executor;
    }
}
