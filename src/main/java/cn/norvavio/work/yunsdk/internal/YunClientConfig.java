/*
 * Holds the HTTP clients, thread pools, retry count and Android context that request code draws
 * from. The three executors are static, so every instance shares them. The constructor builds two
 * OkHttp clients from one builder, the second matching the first except for ten-minute timeouts.
 * Settings come from an optional ClientConfig, and an optional auth handler adds an interceptor
 * that both clients carry.
 */
package cn.norvavio.work.yunsdk.internal;

import android.content.Context;

import cn.norvavio.work.yunsdk.ClientConfig;
import cn.norvavio.work.yunsdk.network.AuthHandler;
import cn.norvavio.work.yunsdk.network.AuthInterceptor;
import cn.norvavio.work.yunsdk.common.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Cache;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

public class YunClientConfig {

    private static final int cpuCount = Runtime.getRuntime().availableProcessors();
    private static ExecutorService fixedPool = Executors.newFixedThreadPool(3);
    private static ExecutorService cachedPool = Executors.newCachedThreadPool();
    /**
     * Example with 4 processors: 5 core threads run tasks and the next 256 tasks wait in the
     * queue. Only once the queue is full do threads grow to 9, and the extra threads end after 10
     * idle seconds; anything beyond that is rejected.
     */
    private static ThreadPoolExecutor threadPool = new ThreadPoolExecutor(cpuCount + 1, cpuCount * 2 + 1, 10,
            TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(256),
            new ThreadFactory() {
                private final AtomicInteger threadNumber = new AtomicInteger(
                        1);

                @Override
                public Thread newThread(Runnable r) {
                    return new Thread(r, "yunsdk #" + threadNumber.getAndIncrement());
                }
            }, new RejectedExecutionHandler() {
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            // 队列已满，任务转交缓存线程池执行
            Logger.error("too much yun sdk net task");
            // A rejected task still runs, on the unbounded cached pool, so a full queue never
            // makes submission fail.
            cachedPool.execute(r);
        }
    });


    private OkHttpClient client;
    private OkHttpClient longTimeoutClient;
    private int retryCount = 3;
    private Context context;

    /**
     * 构造函数
     *
     * @param config {@link ClientConfig} 配置类，如果config为null，使用默认的超时和并发设置
     */
    public YunClientConfig(Context context,final ClientConfig config, AuthHandler authHandler) {
        this.context = context;

        // A null cache means no responses are stored.
        Cache cache = null;

       OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .retryOnConnectionFailure(true)
                .followRedirects(false)
                .followSslRedirects(false)
                .cache(cache);

        if (config != null) {
            Dispatcher dispatcher = new Dispatcher();
            dispatcher.setMaxRequests(config.getMaxRetries());


            builder.readTimeout(config.getReadTimeout(), TimeUnit.MILLISECONDS)
                    .connectTimeout(config.getConnectTimeout(), TimeUnit.MILLISECONDS)
                    .writeTimeout(config.getConnectTimeout(), TimeUnit.MILLISECONDS)
                    .dispatcher(dispatcher);
            // Without a config the retry count stays 3 and OkHttp's default timeouts and
            // dispatcher apply.
            retryCount = config.getRetryCount();
        }

        if (authHandler != null) {
            builder.addInterceptor(new AuthInterceptor(authHandler));
        }

        client = builder.build();

        // build copies the builder's settings, so changing the timeouts afterwards leaves client
        // untouched, while longTimeoutClient keeps the same interceptor and dispatcher.
        builder.readTimeout(10, TimeUnit.MINUTES)
                .connectTimeout(10, TimeUnit.MINUTES)
                .writeTimeout(10, TimeUnit.MINUTES);

        longTimeoutClient = builder.build();
    }

    public ExecutorService getFixedPool() {
        return fixedPool;
    }

    public OkHttpClient getClient(boolean longTimeout) {
        return longTimeout ? longTimeoutClient : client;
    }
    public ExecutorService getCachedPool() {
        return cachedPool;
    }

    public ExecutorService getThreadPool() {
        return threadPool;
    }


    public Context getContext() {
        return context;
    }

    /**
     * 获取当前请求的最大重试次数
     */
    public int getRetryCount() {
        return retryCount;
    }
}
