package com.welnemex.sdk.core.control;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.black.tools.log.BlackLog;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.welnemex.sdk.core.ui.dialog.PromptDialog;
import com.welnemex.sdk.core.util.CheckUtil;

/**
 * Opens links outside the game: web pages, the app's Play Store page, the Facebook page.
 */
public class OpenUrlControl {
    private static final String TAG = "OpenUrlControl";
    private static final String PLAY_PACKAGE = "com.android.vending";

    /**
     * The game's own page in the Play Store.
     */
    public static boolean openGooglePlayStore(Activity act) {
        return openGooglePlay(act, "market://details?id=" + act.getPackageName());
    }

    public static boolean isGooglePlayStoreUrl(String url) {
        return !TextUtils.isEmpty(url) && (url.startsWith("market://") || url.contains("play.google.com/store"));
    }

    /**
     * A Play Store link, in the Play Store app when it is there, else in the browser.
     */
    public static boolean openGooglePlay(Activity act, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setPackage(PLAY_PACKAGE);
        if (start(act, intent)) {
            return true;
        }
        if (url.startsWith("market://")) {
            url = "https://play.google.com/store/apps/" + url.substring("market://".length());
        }
        return openLinks(act, url);
    }

    public static boolean openLinks(Context ctx, String url) {
        if (!CheckUtil.checkLink(url)) {
            BlackLog.showLogE(TAG, "openLinks -> not a link: " + url);
            return false;
        }
        return start(ctx, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void openFacebookPage(Activity act, String url) {
        openLinks(act, url);
    }

    /**
     * Asks the player to rate the game; yes opens the review.
     */
    public static void popUpGooglePlayPraiseDialog(Activity act) {
        PromptDialog.create(act).showType(PromptDialog.DialogTags.GOOGLE_PLAY_PRAISE).show();
    }

    /**
     * The Play in-app review flow; when it cannot be requested, the game's Play Store page.
     */
    public static void openInAppGooglePlayReviews(final Activity act) {
        FloatBallControl.closeAutoFiveStarReviewsPopup(act);
        final ReviewManager manager = ReviewManagerFactory.create(act);
        manager.requestReviewFlow().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                manager.launchReviewFlow(act, task.getResult());
            } else {
                BlackLog.showLogE(TAG, "review flow not requested: " + task.getException());
                openGooglePlayStore(act);
            }
        });
    }

    private static boolean start(Context ctx, Intent intent) {
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            ctx.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            BlackLog.showLogE(TAG, "no app opens " + intent.getData());
            return false;
        }
    }
}
