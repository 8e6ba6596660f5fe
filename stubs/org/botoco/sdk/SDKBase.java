// Stand-in for the game engine's bridge layer (org.botoco.sdk): the base class of a platform SDK adapter.
package org.botoco.sdk;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;

import com.black.tools.algorithm.Encryption;

import org.botoco.sdk.model.PayParams;
import org.botoco.sdk.model.SDKToken;
import org.botoco.sdk.model.UserExtraData;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The engine calls these methods; an adapter overrides the ones it serves.
 */
public abstract class SDKBase {

    public interface ProtocolExecutionListener {
        void onFinish(String sdkTokenString);
    }

    protected abstract SDKUnityContext getSDKUnityContext();

    public SDKToken parseSDKToken(String sdkTokenString) throws JSONException {
        return new SDKToken(new JSONObject(sdkTokenString));
    }

    /**
     * Stands in for the game's server: protocol "10005" verifies the SDK session id and answers a
     * token computed from it (isSuc false for an empty one), on the main thread.
     */
    public void executeProtocol(SDKProtocol protocol, final ProtocolExecutionListener listener) {
        final JSONObject answer = new JSONObject();
        try {
            String ssid = protocol.getParams().optString("ssid", "");
            boolean suc = "10005".equals(protocol.getCode()) && ssid.length() > 0;
            answer.put("isSuc", suc);
            if (suc) {
                answer.put("userID", "game_" + ssid);
                answer.put("sdkUserID", ssid);
                answer.put("username", "player_" + ssid);
                answer.put("sdkUsername", ssid);
                answer.put("token", Encryption.encodeMD5("10005:" + ssid));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onFinish(answer.toString());
            }
        });
    }

    public void onActivityCreate(SDKUnityContext context, Bundle savedInstanceState) {}
    public void onActivityRestart(SDKUnityContext context) {}
    public void onActivityStart(SDKUnityContext context) {}
    public void onActivityResume(SDKUnityContext context) {}
    public void onActivityPause(SDKUnityContext context) {}
    public void onActivityStop(SDKUnityContext context) {}
    public void onActivityDestroy(SDKUnityContext context) {}
    public void onActivityNewIntent(Intent intent) {}
    public void onActivityConfigurationChanged(Configuration newConfig) {}
    public void onActivityResult(int requestCode, int resultCode, Intent data) {}
    public void onActivityBackPressed() {}
    public void onSaveInstanceState(Bundle outState) {}
    public void onRestoreInstanceState(Bundle savedInstanceState) {}
    public boolean dispatchTouchEvent(MotionEvent ev) { return false; }
    public boolean onTouchEvent(MotionEvent event) { return false; }
    public boolean onKeyUp(int keyCode, KeyEvent event) { return false; }
    public boolean onCreateOptionsMenu(Menu menu) { return false; }
    public boolean onOptionsItemSelected(MenuItem item) { return false; }
    public void onActivityWindowFocusChanged(boolean hasFocus) {}
    public void onActivityRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {}
    public void cdnResourcesRequestFlowLaunch(String cdnURL) {}
    public void cdnResourcesRequestFlowComplete(String cdnURL) {}
    public void cdnResourcesRequestFlowError(String cdnURL, String cdnErrorInfo) {}
    public void init() {}
    public boolean SDKBaseTranslatedInit() { return false; }
    public void login() {}
    public void loginCustom(String channel) {}
    public void switchLogin() {}
    public void logout(String entry, String id, String name, String level) {}
    public void exit() {}
    public void pay(PayParams payParams) {}
    public void submitExtraData(UserExtraData userExtraData) {}
    public void sdkRebirth() {}
    public boolean isSupportAccountCenter() { return false; }
    public void showAccountCenter() {}
    public boolean isSupportExit() { return false; }
    public boolean isSupportLogout() { return false; }
    public void FBShare() {}
    public void OpenTrueLove() {}
    public void SDKBaseVIPAccess() {}
    public void giveALike() {}
    public void preRegistration() {}
    public void sdkaccountBind() {}
    public void Invite(String serverId, String roleId, String roleName, String roleLevel, String extraInfo) {}
    public void goToShop() {}
}
