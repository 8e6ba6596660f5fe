package com.welnemex.sdk.core.ui.dialog;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welnemex.sdk.core.base.BaseDialog;
import com.welnemex.sdk.frame.ISDK;

/**
 * A web page over the game. Closing it cancels the callback; the page's own result is reported by
 * a later change.
 */
public class WebDialog extends BaseDialog {
    private WebView webView;
    private ISDK.Callback<String> callback;

    private WebDialog(Activity activity) {
        super(activity);
        that = this;
    }

    public static WebDialog create(Activity activity) {
        return new WebDialog(activity);
    }

    @Override
    protected void initLayout() {
        webView = new WebView(superActivity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public WebDialog loadUrl(String url, ISDK.Callback<String> callback) {
        this.callback = callback;
        initLayout();
        webView.loadUrl(url);
        return this;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (callback != null) {
            ISDK.Callback<String> cb = callback;
            callback = null;
            cb.onCancel();
        }
    }
}
