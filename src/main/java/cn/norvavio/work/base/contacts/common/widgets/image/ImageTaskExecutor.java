/*
 * Runs each ImageFetchTask on a fixed, shared pool of three threads, printing any exception from
 * fetch instead of passing it on.
 */
package cn.norvavio.work.base.contacts.common.widgets.image;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageTaskExecutor {

    static ExecutorService executor;
    static {
        executor = Executors.newFixedThreadPool(3);
    }

    public static void submit(final ImageFetchTask fetchTask){
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    fetchTask.fetch();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
