/*
 * Forwards the game Activity's lifecycle events, login, store, pay, role reports, sharing and
 * customer-service calls to the SDK's control classes, through one process-wide instance. onCreate
 * records the Activity in Core and runs the SDK's start-up only on the first call. onResume
 * records the Activity again, and onDestroy clears it only if it is still the recorded one. Login
 * and pay first go through afterPermissions, which runs the real step only after the permission
 * group is granted. Invite codes from dynamic links wait in pendingInviteCode until a user id
 * exists, so a link read before login is bound once login succeeds.
 */
package com.welnemex.sdk.unlockgame;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;

import com.welnemex.sdk.R;
import com.welnemex.sdk.core.Core;
import com.welnemex.sdk.core.config.DevLogFlags;
import com.welnemex.sdk.core.control.CustomerServiceControl;
import com.welnemex.sdk.core.control.FloatBallControl;
import com.welnemex.sdk.core.control.ForceUpdateControl;
import com.welnemex.sdk.core.control.GamControl;
import com.welnemex.sdk.core.control.GameControl;
import com.welnemex.sdk.core.control.LogReportControl;
import com.welnemex.sdk.core.control.LoginControl;
import com.welnemex.sdk.core.control.OpenUrlControl;
import com.welnemex.sdk.core.control.PermissionControl;
import com.welnemex.sdk.core.control.RechargeControl;
import com.welnemex.sdk.core.data.SdkError;
import com.welnemex.sdk.core.data.info.GamInfo;
import com.welnemex.sdk.core.data.info.GameRoleInfo;
import com.welnemex.sdk.core.data.info.SdkUserInfo;
import com.welnemex.sdk.core.thirdparty.facebook.FacebookApi;
import com.welnemex.sdk.core.thirdparty.firebase.FirebaseApi;
import com.welnemex.sdk.core.thirdparty.google.signin.GoogleSignInHelper;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.AppPackageInfo;
import com.welnemex.sdk.frame.info.ErrorInfo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;

/**
 * The SDK's public facade: the game's adapter calls only this class. Every call takes the game's
 * Activity first.
 */
public class UnlockGame {
    /**
     * One instance per process, made on the first getInstance call, so started and
     * pendingInviteCode live as long as the process.
     */
    private static UnlockGame instance;
    private boolean started;
    /**
     * An invite code from a dynamic link that is not bound yet. bindPendingInviteCode clears it
     * before sending, so each stored code is sent at most once.
     */
    private String pendingInviteCode;

    /**
     * The SDK's asynchronous result, of the same shape as ISDK.Callback.
     */
    public interface Callback<T> extends ISDK.Callback<T> {
    }

    /**
     * synchronized so that two threads calling first at the same time still share a single
     * instance.
     */
    public static synchronized UnlockGame getInstance() {
        if (instance == null) {
            instance = new UnlockGame();
        }
        return instance;
    }

    // <editor-fold desc="lifecycle">

    /**
     * Holds the game's Activity and starts the SDK once per process.
     */
    public void onCreate(Activity act, Bundle savedInstanceState) {
        // Set on every onCreate, including for a re-created Activity, so Core holds the newest
        // one.
        Core.setGameActivity(act);
        AppPackageInfo.init(act);
        // started guards Firebase init and gameInit, so a re-created Activity does not start the
        // SDK a second time in the same process.
        if (!started) {
            started = true;
            // Before the dynamic link below is read; gameInit's services come after its uuid steps.
            FirebaseApi.getInstance().init(act);
            GameControl.gameInit(act);
        }
        // Runs on every onCreate, not only the first, so each launch intent is checked for a link;
        // invite codes go through inviteLinkCallback.
        FirebaseApi.getInstance().getDynamicLink(act, act.getIntent(), inviteLinkCallback(act));
    }

    public void setDebug(boolean debug) {
        // A static field, so the setting holds for the whole process from this call on.
        DevLogFlags.debug = debug;
    }

    public void onRestart(Activity act) {
    }

    public void onStart(Activity act) {
    }

    public void onResume(Activity act) {
        // Set again on each resume, so that after several Activities have called onCreate, Core
        // points at the one in front.
        Core.setGameActivity(act);
        FloatBallControl.onResume();
    }

    public void onPause(Activity act) {
        FloatBallControl.onPause();
    }

    public void onStop(Activity act) {
    }

    public void onDestroy(Activity act) {
        FloatBallControl.onDestroy();
        // Cleared only if act is still the recorded Activity. Destroying an old Activity after a
        // newer one's onCreate therefore leaves the newer one in Core.
        if (Core.getGameActivity() == act) {
            Core.setGameActivity(null);
        }
    }

    public void onNewIntent(Activity act, Intent intent) {
        // A running Activity gets a new link only through onNewIntent. The new intent is read here
        // because getIntent() would still return the launch intent.
        FirebaseApi.getInstance().getDynamicLink(act, intent, inviteLinkCallback(act));
    }

    public void onConfigurationChanged(Activity act, Configuration newConfig) {
        FloatBallControl.onConfigurationChanged(newConfig);
    }

    public void onActivityResult(Activity act, int requestCode, int resultCode, Intent data) {
        // Every result goes to all three handlers; this method does not pick one by requestCode.
        FloatBallControl.onActivityResult(act, requestCode);
        PermissionControl.onActivityResult(act, requestCode, resultCode, data);
        GoogleSignInHelper.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void onBackPressed(Activity act) {
    }

    public void onSaveInstanceState(Activity act, Bundle outState) {
    }

    public void onRestoreInstanceState(Activity act, Bundle savedInstanceState) {
    }

    /**
     * Returns false, like the other event hooks below, so the SDK never takes over the game's own
     * handling of the event.
     */
    public boolean dispatchTouchEvent(Activity act, MotionEvent ev) {
        return false;
    }

    public boolean onTouchEvent(Activity act, MotionEvent event) {
        return false;
    }

    public boolean onKeyUp(Activity act, int keyCode, KeyEvent event) {
        return false;
    }

    public boolean onCreateOptionsMenu(Activity act, Menu menu) {
        return false;
    }

    public boolean onOptionsItemSelected(Activity act, MenuItem item) {
        return false;
    }

    public void onWindowFocusChanged(Activity act, boolean hasFocus) {
    }

    public void onRequestPermissionsResult(Activity act, int requestCode, String[] permissions, int[] grantResults) {
        PermissionControl.onRequestPermissionsResult(act, requestCode, permissions, grantResults);
    }

    // </editor-fold>

    // <editor-fold desc="account">

    /**
     * Opens the SDK's login; onSuccess gives the SDK user id.
     */
    public void login(final Activity act, final Callback<String> callback) {
        // The login permission group is asked for first. Only a grant opens the login page, and a
        // denial reaches callback as onError.
        afterPermissions(act, PermissionControl.RC_SDK_LOGIN_PERM, PermissionControl.PERM_SDK_LOGIN, callback, new Runnable() {
            @Override
            public void run() {
                startLogin(act, callback);
            }
        });
    }

    private void startLogin(final Activity act, final Callback<String> callback) {
        LoginControl.login(act, new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String userId) {
                // Requested before the game hears of the login, so an invite link read before
                // login is bound for the user who just logged in.
                bindPendingInviteCode(act);
                callback.onSuccess(userId);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                callback.onError(errorInfo);
            }
        });
    }

    // </editor-fold>

    // <editor-fold desc="store and pay">

    /**
     * The store's prices of the products: each value is {"productId":..,"price":..} as JSON.
     */
    public void getProducts(Activity act, ArrayList<String> productIds, String type, Callback<HashMap<String, String>> callback) {
        RechargeControl.getProducts(act, productIds, type, callback);
    }

    /**
     * Buys a product: the goods are the game's, the product the store's; cpTradeSn is the game's
     * order number. An installed version below the server's update version asks first whether to
     * update; "later" goes on to pay.
     */
    public void payInApp(final Activity act, double price, final Currency currency, final String gameName,
                         final String serverId, final String serverName, final String roleId, final String roleName,
                         final String roleLevel, final String goodsId, final String goodsName, final String goodsDesc,
                         final String productId, final String productName, final String cpTradeSn,
                         final String extData, final Callback<String> callback) {
        // BigDecimal.valueOf takes the double's shortest decimal text, so 0.99 gives "0.99". For
        // 100.0, stripTrailingZeros gives 1E+2, which toPlainString writes as "100".
        final String money = BigDecimal.valueOf(price).stripTrailingZeros().toPlainString();
        afterPermissions(act, PermissionControl.RC_SDK_PAY_PERM, PermissionControl.PERM_SDK_PAY, callback, new Runnable() {
            @Override
            public void run() {
                // Only onCancel leads on to startIabPay. onSuccess does nothing here, and onError
                // hands the error to the game.
                ForceUpdateControl.popUpNonUpdatePayTipDialog(act, new ISDK.Callback<String>() {
                    @Override
                    public void onCancel() {
                        // The user id is read from SdkUserInfo at this point rather than taken
                        // from the game. roleLevel fills two argument places, and currency becomes
                        // its ISO code, for example "USD".
                        RechargeControl.startIabPay(act, SdkUserInfo.getInstance().getUserId(), roleLevel, gameName, roleId,
                                serverId, serverName, "", roleLevel, "", extData, "", productId, productName, money, "",
                                roleName, currency.getCurrencyCode(), goodsId, goodsName, goodsDesc, cpTradeSn, callback);
                    }

                    @Override
                    public void onSuccess(String result) {
                    }

                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        callback.onError(errorInfo);
                    }
                });
            }
        });
    }

    /**
     * Asks for the SDK's necessary permission group, then goes on; a denied group answers the
     * waiting callback with ERR_PERMISSION_LIMIT.
     */
    private void afterPermissions(Activity act, int requestCode, String[] permissions,
                                  final ISDK.Callback<String> waiting, final Runnable next) {
        // The rationale text is composed from the requested permissions and the continue-game
        // action string.
        String rationale = PermissionControl.compositionRationale(act, R.string.vsdk_permission_rationale_action_continue_game, permissions);
        PermissionControl.requestPermissions(act, requestCode, permissions, rationale, true, new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String data) {
                // next runs on the grant path only, and next itself answers the caller's callback.
                next.run();
            }

            @Override
            public void onCancel() {
                waiting.onError(SdkError.ERR_PERMISSION_LIMIT);
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                waiting.onError(errorInfo);
            }
        }, true);
    }

    // </editor-fold>

    // <editor-fold desc="role reports">

    public void reportServerEnter(Activity act, String gameName, String serverId, String serverName, Callback<String> callback) {
        // Only the game and server values are passed here; the role reports below pass all six
        // values.
        GameRoleInfo.getInstance().setRoleData(gameName, serverId, serverName);
        LogReportControl.reportRoleEvent(act, LogReportControl.EVENT_SERVER_ENTER, callback);
    }

    public void reportRoleCreate(Activity act, String gameName, String serverId, String serverName, String roleId,
                                 String roleName, int roleLevel, Callback<String> callback) {
        // roleLevel + "" gives the level's decimal text, so 12 becomes "12", the string form
        // GameRoleInfo takes.
        GameRoleInfo.getInstance().setRoleData(gameName, serverId, serverName, roleId, roleName, roleLevel + "");
        LogReportControl.reportRoleEvent(act, LogReportControl.EVENT_ROLE_CREATE, callback);
    }

    public void reportRoleEnter(Activity act, String gameName, String serverId, String serverName, String roleId,
                                String roleName, int roleLevel, Callback<String> callback) {
        GameRoleInfo.getInstance().setRoleData(gameName, serverId, serverName, roleId, roleName, roleLevel + "");
        LogReportControl.reportRoleEvent(act, LogReportControl.EVENT_ROLE_ENTER, callback);
        GamControl.getGamConfigInfo(act); // the user's invite code and event states
        // The float ball update and the role's VIP query start only on role entry, after the
        // report request.
        FloatBallControl.afterEnterGameRole();
        RechargeControl.queryRoleVip(act);
    }

    public void reportRoleLevelUp(Activity act, String gameName, String serverId, String serverName, String roleId,
                                  String roleName, int roleLevel, Callback<String> callback) {
        GameRoleInfo.getInstance().setRoleData(gameName, serverId, serverName, roleId, roleName, roleLevel + "");
        LogReportControl.reportRoleEvent(act, LogReportControl.EVENT_ROLE_LEVEL_UP, callback);
        // Level-up also notifies the float ball, while most other role reports only send the
        // event.
        FloatBallControl.afterLevelUpRole();
    }

    public void reportRoleCompleteNewbie(Activity act, String gameName, String serverId, String serverName, String roleId,
                                         String roleName, int roleLevel, Callback<String> callback) {
        GameRoleInfo.getInstance().setRoleData(gameName, serverId, serverName, roleId, roleName, roleLevel + "");
        LogReportControl.reportRoleEvent(act, LogReportControl.EVENT_COMPLETE_NEWBIE, callback);
    }

    public void reportRoleCompleteAllDailyTask(Activity act, String gameName, String serverId, String serverName,
                                               String roleId, String roleName, int roleLevel, Callback<String> callback) {
        GameRoleInfo.getInstance().setRoleData(gameName, serverId, serverName, roleId, roleName, roleLevel + "");
        LogReportControl.reportRoleEvent(act, LogReportControl.EVENT_COMPLETE_ALL_DAILY_TASK, callback);
    }

    public void reportRoleJoinGameGuild(Activity act, String gameName, String serverId, String serverName, String roleId,
                                        String roleName, int roleLevel, Callback<String> callback) {
        GameRoleInfo.getInstance().setRoleData(gameName, serverId, serverName, roleId, roleName, roleLevel + "");
        LogReportControl.reportRoleEvent(act, LogReportControl.EVENT_JOIN_GAME_GUILD, callback);
    }

    /**
     * The role leaves the game; entry says from where (the game's own value).
     */
    public void reportRoleQuit(Activity act, String gameName, String entry, String serverName, String roleId,
                               String roleName, int roleLevel, Callback<String> callback) {
        // serverId is passed as null; the entry value goes to the quit report rather than to
        // GameRoleInfo.
        GameRoleInfo.getInstance().setRoleData(gameName, null, serverName, roleId, roleName, roleLevel + "");
        LogReportControl.reportRoleQuit(act, entry, callback);
    }

    public void cdnResourcesRequestFlowError(Activity act, String cdnURL, String cdnErrorInfo) {
        // Only sends a log report; with no callback, the game gets no result.
        LogReportControl.reportCdnError(act, cdnURL, cdnErrorInfo);
    }

    // </editor-fold>

    // <editor-fold desc="share, GAM, reviews, customer service">

    public void fbShareLink(Activity act, int shareType, String url, String quote, Callback<String> callback) {
        FacebookApi.getInstance().shareLink(act, shareType, url, quote, callback);
    }

    /**
     * The GAM invite page with the role's values; "" before the GAM settings arrived.
     */
    public String getGameInviteShareLink(Activity act, String serverId, String serverName, String roleId,
                                         String roleName, int roleLevel, String extraInfo) {
        // act is not used. The link is built from GamInfo's stored settings plus the role values
        // given here.
        return GamInfo.getInstance().makeInviteUrl(serverId, serverName, roleId, roleName, roleLevel, extraInfo);
    }

    public void gamDialogPopUp(Activity act) {
        GamControl.popUpGamWindow(act);
    }

    public void openInAppGooglePlayReviews(Activity act) {
        OpenUrlControl.openInAppGooglePlayReviews(act);
    }

    public void openCustomerServicePage(Activity act) {
        CustomerServiceControl.openPage(act);
    }

    // </editor-fold>

    /**
     * A dynamic link that opened the game: an invite link's code is bound to the player once a
     * user is logged in.
     */
    private ISDK.Callback<Uri> inviteLinkCallback(final Activity act) {
        return new ISDK.Callback<Uri>() {
            @Override
            public void onSuccess(Uri link) {
                // A null link, or one without invite_code, is ignored. A link ending in
                // ?invite_code=AB12 stores AB12.
                String code = link == null ? null : link.getQueryParameter("invite_code");
                if (!TextUtils.isEmpty(code)) {
                    pendingInviteCode = code;
                    // Tried at once: if a user is already logged in, the code is bound now;
                    // otherwise it waits for startLogin's success.
                    bindPendingInviteCode(act);
                }
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
            }
        };
    }

    private void bindPendingInviteCode(Activity act) {
        // Needs both a pending code and a logged-in user id; otherwise the code stays pending for
        // a later try.
        if (TextUtils.isEmpty(pendingInviteCode) || TextUtils.isEmpty(SdkUserInfo.getInstance().getUserId())) {
            return;
        }
        String code = pendingInviteCode;
        // Cleared before the request, so a login success and a link arriving close together cannot
        // send the same code twice. The binding's answer is not looked at.
        pendingInviteCode = null;
        GamControl.doInviteCodeBinding(act, code, new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String data) {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
            }
        });
    }
}
