/*
 * Static helpers for the dialog tests in this package. Every press idles the main looper after the
 * click, so work the click posted has run before the caller reads the UI. login() counts the
 * OnLoginSuc callbacks before it starts, so it waits for and returns only the new one.
 */
package com.welnemex.sdk.core.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.garvetia.mmorpg.tw.mobile.SdkTestSupport;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.ui.widget.EditInputView;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

import org.botoco.sdk.SDKUnityContext;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account and prompt tests' player: logs in through the game's login, types and presses in
 * the dialogs, and records callbacks.
 */
final class AccountTestSupport {

    /** The game's login() as a guest, or with Google's token; the engine's OnLoginSuc data. */
    static JSONObject login(SDKUnityContext engine, String googleToken) throws Exception {
        // A null token takes the guest path; any other value logs in through the Google option of
        // the login dialog.
        if (googleToken == null) {
            return SdkTestSupport.loginAsGuest(engine);
        }
        // With two earlier callbacks, before is 2: the wait needs a third one, and get(2) returns
        // that new one.
        int before = SdkTestSupport.callbacks(engine, "OnLoginSuc").size();
        engine.getSDK().login();
        // The Google option is found by its tag inside the login-ways list of the latest dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_login_ways_ll).findViewWithTag("google").performClick();
        googleSignsIn(engine, googleToken);
        assertTrue(SdkTestSupport.await(() -> SdkTestSupport.callbacks(engine, "OnLoginSuc").size() > before));
        return new JSONObject(SdkTestSupport.callbacks(engine, "OnLoginSuc").get(before));
    }

    /** Google's sign-in screen answers with the token. */
    static void googleSignsIn(Activity act, String idToken) {
        // Answers the next activity started for a result with RESULT_OK, carrying the token and a
        // fixed mail as extras; throws NullPointerException if no such activity was started.
        Intent signIn = shadowOf(act).getNextStartedActivityForResult().intent;
        shadowOf(act).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("idToken", idToken).putExtra("email", "p@example.com"));
        // Idling delivers the result to the SDK's handling before the helper returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Dialog dialog, int id, String text) {
        ((EditInputView) dialog.findViewById(id)).setInputText(text);
    }

    static void press(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses the button of the dialog opened last. */
    static Dialog pressLatest(int id) {
        // The dialog is taken before the press, so the caller gets the pressed dialog even if the
        // press opens another.
        Dialog dialog = ShadowDialog.getLatestDialog();
        press(dialog, id);
        return dialog;
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Records each outcome as "success:data", "cancel" or "error:state". */
    static ISDK.Callback<String> recorder(final List<String> got) {
        return new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String data) {
                got.add("success:" + data);
            }

            @Override
            public void onCancel() {
                got.add("cancel");
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                // Only the error's state is kept, so tests compare numbers, not messages.
                got.add("error:" + errorInfo.getState());
            }
        };
    }

    private AccountTestSupport() {
    }
}
