/*
 * Runs posted Runnables one after another on a single lazily created background HandlerThread.
 * getLooper builds the shared instance, whose constructor starts the thread before creating its
 * Handler; post then forwards each Runnable to that Handler's queue, and uncaught exceptions on
 * the thread go to an UncaughtExceptionLogger.
 */
package com.supersonic.sdk.events;

import android.os.Handler;
import android.os.HandlerThread;

import com.supersonic.sdk.common.UncaughtExceptionLogger;

class BackgroundLooper extends Thread {
    private static BackgroundLooper instance;

    private CallbackThread looperThread;

    private BackgroundLooper() {
        this.looperThread = new CallbackThread(getClass().getSimpleName());
        looperThread.start();
        // This must follow start(), because HandlerThread.getLooper() waits for the started thread
        // to create its Looper.
        looperThread.prepareHandler();
    }

    public synchronized static BackgroundLooper getLooper() {
        if (instance == null)
            instance = new BackgroundLooper();

        return instance;
    }

    public synchronized void post(Runnable r) {
        if (looperThread == null) return;

        Handler looperHandler = looperThread.getCallbackHandler();
        if (looperHandler == null) return;

        looperHandler.post(r);
    }

    private class CallbackThread extends HandlerThread {
        private Handler handler;

        public CallbackThread(String name) {
            super(name);
            setUncaughtExceptionHandler(new UncaughtExceptionLogger());
        }

        public void prepareHandler() {
            handler = new Handler(getLooper());
        }

        public Handler getCallbackHandler(){
            return handler;
        }
    }
}
