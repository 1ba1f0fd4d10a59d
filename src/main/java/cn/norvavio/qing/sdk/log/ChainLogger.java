/*
 * Passes each message on to every added logger, in the order they were added.
 */
package cn.norvavio.qing.sdk.log;

import java.util.concurrent.CopyOnWriteArrayList;

public class ChainLogger extends Logger {

    /**
     * Copy-on-write lets addLogger run during a write; a logger added twice writes each message
     * twice.
     */
    private CopyOnWriteArrayList<Logger> mLoggers = new CopyOnWriteArrayList<Logger>();

    public void addLogger(Logger logger) {
        mLoggers.add(logger);
    }

    public void write(int level, String tag, String message) {
        for (Logger logger : mLoggers)
            logger.write(level, tag, message);
    }
}
