package com.github.calneto.android.common.net;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work off the UI thread and hands its outcome to a SimpleCallback on the UI thread.
 */
public class ThreadUtils {

    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public interface Task {
        Object run(Tag tag) throws Exception;
    }

    /**
     * Lets a running task pass data to its callback before it ends.
     */
    public static class Tag {
        private final SimpleCallback callback;

        Tag(SimpleCallback callback) {
            this.callback = callback;
        }

        public void sendData(String key, Object data) {
            if (callback != null) {
                handler.post(() -> callback.onSendData(key, data));
            }
        }
    }

    /**
     * Runs task in the background. On the UI thread, callback (which may be null) then gets
     * onSuccess with the task's result, or onCatchException when the task threw or returned an
     * Exception; a null result, where the task reported through its tag, gets neither. onFinally
     * comes last.
     */
    @SuppressWarnings("unchecked")
    public static void executeUI(SimpleCallback callback, Task task) {
        executor.execute(() -> {
            Object result;
            try {
                result = task.run(new Tag(callback));
            } catch (Exception e) {
                result = e;
            }
            if (callback == null) {
                return;
            }
            final Object outcome = result;
            handler.post(() -> {
                try {
                    if (outcome instanceof Exception) {
                        callback.onCatchException((Exception) outcome);
                    } else if (outcome != null) {
                        callback.onSuccess(0, outcome);
                    }
                } finally {
                    callback.onFinally();
                }
            });
        });
    }

    /**
     * Runs runnable on the UI thread after delayMillis, unless activity is finishing by then.
     */
    public static void delayUI(Activity activity, long delayMillis, Runnable runnable) {
        handler.postDelayed(() -> {
            if (!activity.isFinishing()) {
                runnable.run();
            }
        }, delayMillis);
    }
}
