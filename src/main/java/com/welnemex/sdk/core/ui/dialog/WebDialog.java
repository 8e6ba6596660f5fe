package com.welnemex.sdk.core.ui.dialog;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welnemex.sdk.core.base.CallbackDialog;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

/**
 * A web page over the game. A page that goes on to a URL carrying access_token (the end of a web
 * login) hands that token to the callback and closes; a pay page reports its result through the
 * JavaScript bridge window.vsdkPay; closing it otherwise cancels the callback.
 */
public class WebDialog extends CallbackDialog {
    private WebView webView;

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
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String token = callback == null ? null : Uri.parse(url).getQueryParameter("access_token");
                if (TextUtils.isEmpty(token)) {
                    return false;
                }
                finish(token, null);
                return true;
            }
        });
        setContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public WebDialog loadUrl(String url, ISDK.Callback<String> callback) {
        this.callback = callback;
        initLayout();
        webView.addJavascriptInterface(new PayResultBridge(), "vsdkPay");
        webView.loadUrl(url);
        return this;
    }

    /**
     * A web pay page reports its end through window.vsdkPay: payFinished(result) hands the page's
     * result to the callback, payFailed(state, message) an error; either closes the page.
     */
    private class PayResultBridge {

        @android.webkit.JavascriptInterface
        public void payFinished(final String result) {
            finish(result, null);
        }

        @android.webkit.JavascriptInterface
        public void payFailed(int state, String message) {
            finish(null, new ErrorInfo(state, message));
        }

        private void finish(final String result, final ErrorInfo error) {
            superActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WebDialog.this.finish(result, error);
                }
            });
        }
    }
}
