/*
 * A page inside an SDK dialog, holding the game Activity and routing requests. present posts a
 * request with a loading view through RequestControl and sorts the outcome into the subclass's
 * handlers, tagged with the caller's request code. Subclasses build views in initView, set up
 * requests in initPresenter and save or restore their own state, and each page also acts as click
 * and touch listener for its views.
 */
package com.welnemex.sdk.core.base;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.welnemex.sdk.core.control.RequestControl;
import com.welnemex.sdk.core.util.ReboundUtil;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

/**
 * One page drawn into an SDK dialog. init builds the page; present sends a request with a loading
 * view and hands its outcome to onPresentSuccess / onPresentError / onLoadingDialogCancel.
 */
public abstract class BaseLayout implements View.OnClickListener, View.OnTouchListener {
    protected Activity mGameAct;
    protected Context mCtx;

    public BaseLayout(Activity act) {
        mGameAct = act;
        // The same Activity also serves as the context.
        mCtx = act;
    }

    public void init(BaseDialog dialog) {
        initView();
        initPresenter();
    }

    protected abstract void initView();

    protected abstract void initPresenter();

    protected abstract void restoreState();

    protected abstract void saveState();

    protected abstract void onLoadingDialogCancel();

    public abstract void onPresentSuccess(int reqCode, BaseEntity.Response response);

    public abstract void onPresentError(int reqCode, ErrorInfo error);

    /**
     * Posts the request; a reply the server refused comes to onPresentError with its message.
     */
    protected void present(final int reqCode, BaseEntity.Request request) {
        RequestControl.getInstance().doPostAndLoadingView(mGameAct, request, new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String raw) {
                // The raw reply is parsed first; isSuccess then picks the handler, so a reply that
                // arrives but is refused still ends in onPresentError.
                BaseEntity.Response response = new BaseEntity.Response(raw);
                if (response.isSuccess()) {
                    onPresentSuccess(reqCode, response);
                } else {
                    onPresentError(reqCode, response.getError());
                }
            }

            @Override
            public void onCancel() {
                // Closing the loading view yields no result, only this call.
                onLoadingDialogCancel();
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                // A failed request reaches the same onPresentError as a refused reply, with the
                // same reqCode, so handlers tell requests apart by code.
                onPresentError(reqCode, errorInfo);
            }
        });
    }

    /**
     * Press feedback on the clickable items.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            ReboundUtil.onTouchDownByView(v);
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            ReboundUtil.onTouchUpByView(v);
        }
        // Returning false leaves the event unconsumed, so the view's own click handling still runs
        // after the press effect.
        return false;
    }
}
