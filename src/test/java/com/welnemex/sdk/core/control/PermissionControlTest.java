/*
 * Robolectric tests of how the SDK asks for runtime permissions before login and what it does with
 * each answer. Before each test, setUp denies external storage write and waits for the login types
 * after launch, so a login first raises the SDK's permission request. systemAnswers plays the
 * system's reply to the last request by calling the engine's onRequestPermissionsResult. showing
 * and promptText then inspect the latest dialog. The tests cover the rationale prompt, the return
 * from the settings screen, refusing the prompt, answers forwarded with no stored request state,
 * request-code checks, and the wording built by compositionRationale.
 */
package com.welnemex.sdk.core.control;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.garvetia.mmorpg.tw.mobile.SdkTestSupport;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.data.SdkError;
import com.welnemex.sdk.core.ui.dialog.LoginDialog;
import com.welnemex.sdk.core.ui.dialog.PromptDialog;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;
import com.welnemex.sdk.unlockgame.UnlockGame;

import org.botoco.sdk.SDKUnityContext;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import static com.garvetia.mmorpg.tw.mobile.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionControlTest {
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private final Application app = RuntimeEnvironment.getApplication();
    private SDKUnityContext engine;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.freshProcess();
        // Denied before launch, so the first login has to ask for storage.
        shadowOf(app).denyPermissions(STORAGE);
        engine = SdkTestSupport.launch().get();
        assertTrue(await(() -> LoginControl.getLoginTypes().existLoginTypeJson()));
    }

    /** The system's answer to the SDK's last permission request; a grant also grants it. */
    private void systemAnswers(boolean grant) {
        // Needs a request to have been made already; with none, getLastRequestedPermission gives
        // null and the next line throws.
        ShadowActivity.PermissionsRequest ask = shadowOf(engine).getLastRequestedPermission();
        if (grant) {
            // Granting in the application shadow as well lets a later permission check by the SDK
            // agree with the granted result.
            shadowOf(app).grantPermissions(ask.requestedPermissions);
        }
        int[] results = new int[ask.requestedPermissions.length];
        // Only the first entry is set. The other entries stay 0, which is PERMISSION_GRANTED, so
        // with several permissions requested, all but the first come back granted.
        results[0] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        engine.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, results);
    }

    private static boolean showing(Class<? extends Dialog> kind) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return kind.isInstance(dialog) && dialog.isShowing();
    }

    private static String promptText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.layout_prompt_content_tv)).getText().toString();
    }

    @Test
    public void aDeniedLoginPermissionShowsTheRationaleAndAllowingOpensTheLogin() throws Exception {
        engine.getSDK().login();
        assertEquals(PermissionControl.RC_SDK_LOGIN_PERM, shadowOf(engine).getLastRequestedPermission().requestCode);
        // With the rationale flag on, the denial counts as one the user can still reverse, so the
        // SDK shows its rationale prompt naming storage.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        systemAnswers(false);
        assertTrue(await(() -> showing(PromptDialog.class)));
        assertTrue(promptText().contains(engine.getString(R.string.vsdk_permission_storage)));

        // The positive button asks again, and a grant this time must lead on to the login dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_prompt_positive_tv).performClick();
        systemAnswers(true);
        assertTrue(await(() -> showing(LoginDialog.class)));
    }

    @Test
    public void afterAPermanentDenialTheReturnFromSettingsLetsLoginGoOn() throws Exception {
        engine.getSDK().login();
        // Here the rationale flag is left unset, so the denial counts as permanent. The prompt
        // text must equal compositionRationale with action 0 for storage.
        systemAnswers(false);
        assertTrue(await(() -> showing(PromptDialog.class)
                && promptText().equals(PermissionControl.compositionRationale(engine, 0, new String[]{STORAGE}))));

        ShadowDialog.getLatestDialog().findViewById(R.id.layout_prompt_positive_tv).performClick();
        // The positive button of that prompt opens the settings screen with request code 7534.
        ShadowActivity.IntentForResult settings = shadowOf(engine).getNextStartedActivityForResult();
        assertEquals(7534, settings.requestCode);
        shadowOf(app).grantPermissions(STORAGE);
        // Settings returns with RESULT_CANCELED, yet the login dialog is expected, because storage
        // was granted there before returning.
        shadowOf(engine).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertTrue(await(() -> showing(LoginDialog.class)));
        // No rationale prompt may still be showing anywhere once the login dialog is up.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof PromptDialog && dialog.isShowing());
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_login_ways_ll).findViewWithTag(LoginControl.GUEST).performClick();
        assertTrue(await(() -> !SdkTestSupport.callbacks(engine, "OnLoginSuc").isEmpty()));
        assertEquals(1, SdkTestSupport.callbacks(engine, "OnLoginSuc").size());
    }

    @Test
    public void refusingTheRationaleAnswersTheLoginWithThePermissionLimit() throws Exception {
        ErrorInfo[] error = new ErrorInfo[1];
        // A login started through UnlockGame also raises the permission request, so systemAnswers
        // has one to answer.
        UnlockGame.getInstance().login(engine, new UnlockGame.Callback<String>() {
            public void onSuccess(String data) {
            }

            public void onCancel() {
            }

            public void onError(ErrorInfo errorInfo) {
                error[0] = errorInfo;
            }
        });
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        systemAnswers(false);
        assertTrue(await(() -> showing(PromptDialog.class)));
        // The negative button must end the login with ERR_PERMISSION_LIMIT.
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_prompt_negative_tv).performClick();
        assertEquals(SdkError.ERR_PERMISSION_LIMIT, error[0]);
    }

    @Test
    public void aDenialForwardedBeforeAnyRequestOfThisProcessOpensTheSettingsPrompt() throws Exception {
        // A restored process: the game forwards a result of a request that this process never made.
        for (String name : new String[]{"isNecessaryArray", "rationaleArray", "permissionsArray", "callbackArray"}) {
            // Each field is static, so set takes null as its target and clears the request state
            // kept in PermissionControl.
            Field field = PermissionControl.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        // A denial for the login request code, with no stored request behind it, must still lead
        // to the settings prompt with the action-0 wording.
        engine.onRequestPermissionsResult(PermissionControl.RC_SDK_LOGIN_PERM, new String[]{STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(await(() -> showing(PromptDialog.class)
                && promptText().equals(PermissionControl.compositionRationale(engine, 0, new String[]{STORAGE}))));
    }

    @Test
    public void requestCodesOutsideTheSdksAndTheGamesRangeAreRefused() {
        ErrorInfo[] error = new ErrorInfo[1];
        // Code 9000 must be refused. The assertion runs right after the call without awaiting, so
        // the error callback fires before requestPermissions returns.
        PermissionControl.requestPermissions(engine, 9000, new String[]{STORAGE}, "why", true, new ISDK.Callback<String>() {
            public void onSuccess(String data) {
            }

            public void onCancel() {
            }

            public void onError(ErrorInfo errorInfo) {
                error[0] = errorInfo;
            }
        }, true);
        assertEquals(SdkError.ERR_INCORRECT_PARAMETERS, error[0]);
    }

    @Test
    public void theRationaleNamesEachMissingGroupOnce() {
        // Camera is granted and so drops out. The two storage permissions share one name. Record
        // audio adds the microphone name and internet adds none.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        String rationale = PermissionControl.compositionRationale(engine, R.string.vsdk_permission_rationale_action_continue_game,
                new String[]{STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO, Manifest.permission.INTERNET});
        // The expected group list starts, is separated and ends with single spaces, and the action
        // string fills the first slot of the rationale format.
        assertEquals(engine.getString(R.string.vsdk_permission_rationale,
                engine.getString(R.string.vsdk_permission_rationale_action_continue_game),
                " " + engine.getString(R.string.vsdk_permission_storage) + " " + engine.getString(R.string.vsdk_permission_microphone) + " "),
                rationale);
    }
}
