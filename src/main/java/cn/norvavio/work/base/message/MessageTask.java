/*
 * Abstract unit of work that pairs a Message2 with a key and is carried out by a subclass's run.
 * The first constructor sets priority and leaves info null; the second sets info and leaves
 * priority at 0.
 */
package cn.norvavio.work.base.message;

import android.content.Context;

import java.util.List;

public abstract class MessageTask {
    public final String key;
    public final Message2 message;
    public int priority;
    public String info;

    public interface TaskListener {
        void cancel();

        void execute(Message2 message2, Context context);

        List<MessageTask> getTasks();
    }

    public abstract void run();

    public MessageTask(Message2 message, String key, int priority) {
        this.message = message;
        this.key = key;
        this.priority = priority;
    }

    public MessageTask(Message2 message, String key, String info) {
        this.message = message;
        this.key = key;
        this.info = info;
    }
}
