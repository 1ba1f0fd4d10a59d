/*
 * Gives presenters one Handler for asynchronous results: subclasses call sendMessage with a
 * payload and an int code, and the handler passes each message to their onMessage, which branches
 * on the code.
 */
package cn.norvavio.cloud.presenter;

import android.os.Handler;
import android.os.Message;

import cn.norvavio.work.yunsdk.model.bean.AbstractData;

public abstract class BaseHandlerPresenter {

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that builds the
     * presenter, so onMessage runs on that thread.
     */
    private MessageHandler handler = new MessageHandler();

    protected boolean loggedIn;

    /**
     * Runs on the handler's thread, for every message posted through sendMessage.
     */
    abstract void onMessage(Message message);

    // 通过Handler把结果转交给onMessage处理
    protected void sendMessage(Object obj, int what){
        Message message = new Message();
        message.what = what;
        message.obj = obj;
        getHandler().sendMessage(message);
    }


    private MessageHandler getHandler() {
        return handler;
    }
    
    public interface Callback {
        void onResult(AbstractData data);
    }

    private class MessageHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            onMessage(msg);
        }
        
    }
}
