/*
 * Lazily builds a shared instance whose constructor starts a background HandlerThread, and hands
 * out Handlers bound to that thread's looper, so their callbacks run off the main thread, one
 * message at a time.
 */
package com.pelneren.girlsprotection.util;

import android.os.Handler;
import android.os.HandlerThread;

public class ThreadHandler {  
    static volatile ThreadHandler instans = null;  
    HandlerThread mHandlerThread = new HandlerThread("my_handler_thread");  
  
    public static ThreadHandler getInstans() {  
        if (instans == null) {  
            synchronized (ThreadHandler.class) {  
                if (instans == null) {  
                    instans = new ThreadHandler();  
                }     
            }  
        }  
        return instans;  
    }  
  
    public ThreadHandler() {  
        mHandlerThread.start();  
    }  
  
    /**
     * getLooper waits until the started thread has prepared its looper, so every handler from one
     * instance feeds the same queue.
     */
    public Handler getThreadHandler(Handler.Callback cb) {  
        return new Handler(mHandlerThread.getLooper(), cb);  
    }  
}
