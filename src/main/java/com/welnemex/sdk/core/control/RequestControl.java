/*
 * Runs each request's NetworkUtil.doRequest on a shared cached thread pool and posts the outcome
 * back through a main-looper Handler, so callbacks run on the main thread. One AtomicBoolean per
 * request settles the race between the reply and a cancelled loading view: whichever sets it first
 * answers the callback, and the other does nothing.
 */
package com.welnemex.sdk.core.control;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.data.SdkError;
import com.welnemex.sdk.core.util.NetworkUtil;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.data.entity.BaseEntity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Sends requests to the SDK server on a worker thread and answers on the main thread: onSuccess
 * with the raw reply, onError when no reply came, onCancel when the player closed the loading
 * view.
 */
public class RequestControl {
    private static final String TAG = "RequestControl";
    private static RequestControl instance;
    /**
     * A cached pool starts a thread for each request in flight unless an idle one can be reused,
     * so requests never queue behind each other.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized RequestControl getInstance() {
        if (instance == null) {
            instance = new RequestControl();
        }
        return instance;
    }

    public void doPost(BaseEntity.Request request, ISDK.Callback<String> callback) {
        post(request, callback, null);
    }

    /**
     * As doPost, with a loading view over the activity until the reply; closing the view cancels.
     */
    public void doPostAndLoadingView(Activity act, BaseEntity.Request request, ISDK.Callback<String> callback) {
        post(request, callback, act);
    }

    private void post(final BaseEntity.Request request, final ISDK.Callback<String> callback, final Activity act) {
        final AtomicBoolean finished = new AtomicBoolean(false);
        // A one-slot array lets the anonymous runnables set and read the dialog; both of them run
        // on the main thread.
        final ProgressDialog[] loading = new ProgressDialog[1];
        if (act != null && !act.isFinishing()) {
            Runnable showLoading = new Runnable() {
                @Override
                public void run() {
                    // If the reply was already handled, no dialog is shown, since nothing would be
                    // left to dismiss it.
                    if (finished.get()) {
                        return;
                    }
                    ProgressDialog dialog = new ProgressDialog(act);
                    dialog.setCancelable(true);
                    // Back closes the view and cancels the request's answer, but a touch outside
                    // does not.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface d) {
                            if (finished.compareAndSet(false, true) && callback != null) {
                                callback.onCancel();
                            }
                        }
                    });
                    dialog.show();
                    loading[0] = dialog;
                }
            };
            // On the main thread the view shows at once, before the request starts; from any other
            // thread it is posted and appears when the main looper reaches it.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                showLoading.run();
            } else {
                mainHandler.post(showLoading);
            }
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final String raw = NetworkUtil.doRequest(request);
                BlackLog.showLogD(TAG, request.getClass().getSimpleName() + " <- " + raw);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (loading[0] != null && loading[0].isShowing()) {
                            loading[0].dismiss();
                        }
                        // Example: the player presses back, the listener sets finished and sends
                        // onCancel; when the reply arrives later, compareAndSet fails and the
                        // reply is dropped. A null callback also drops the reply.
                        if (!finished.compareAndSet(false, true) || callback == null) {
                            return;
                        }
                        // A null or empty reply counts as no reply and becomes
                        // SdkError.ERR_NETWORK. Any other text, even a server refusal, goes to
                        // onSuccess for the caller to parse.
                        if (TextUtils.isEmpty(raw)) {
                            callback.onError(SdkError.ERR_NETWORK);
                        } else {
                            callback.onSuccess(raw);
                        }
                    }
                });
            }
        });
    }
}
