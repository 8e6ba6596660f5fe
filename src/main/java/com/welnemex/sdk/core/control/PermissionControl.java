/*
 * Coordinates Android runtime permission requests for the SDK, keyed by integer request codes.
 * requestPermissions checks the code and rationale, stores the permissions, necessity flag,
 * rationale and callback in static sparse arrays, then requestTask either reports an immediate
 * grant, shows a PromptDialog, or asks the system. System results come back through
 * onRequestPermissionsResult, which splits granted from denied permissions and routes them to
 * onPermissionsGranted and onPermissionsDenied; returns from the app settings page come through
 * onActivityResult. The paths end in onCallbackSuccess, onCallbackCancel or onCallbackError, which
 * answer the stored callback and remove it in the success, cancel and plain-error cases. All state
 * is static and shared across the process, so a later request with the same code replaces the
 * earlier stored entries.
 */
package com.welnemex.sdk.core.control;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import androidx.annotation.NonNull;
import androidx.annotation.Size;
import androidx.core.content.ContextCompat;

import com.black.tools.log.BlackLog;
import com.black.tools.log.CustomLog;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.data.SdkError;
import com.welnemex.sdk.core.ui.dialog.PromptDialog;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;
import com.welnemex.sdk.frame.info.GameConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Every member is static; callers use the class without creating an instance.
 */
public class PermissionControl {
    protected static final String TAG = "PermissionControl";

    //Permission request code(Partial)
    public static final int RC_SDK_SPLASH_PERM = 7100;
    /**
     * These SDK codes are the only values at or below 10000 that requestPermissions accepts, and
     * only the splash code gets a generated rationale when the caller passes none.
     */
    public static final int RC_SDK_LOGIN_PERM = 7101;
    public static final int RC_SDK_PAY_PERM = 7102;
    public static final int RC_SDK_RECORDSCREEN_PERM = 7103;

    //Permission request group（Partial）
    public static final String[] PERM_SDK_LOGIN =
            {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.INTERNET
            };

    public static final String[] PERM_SDK_PAY =
            {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.INTERNET
            };

    /**
     * Only this group adds camera and microphone, so compositionRationale can name up to three
     * missing groups for it.
     */
    public static final String[] PERM_SDK_RECORDSCREEN =
            {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO
            };

    /**
     * Created lazily in requestPermissions. A result delivered before any request in this process
     * finds them null.
     */
    private static SparseBooleanArray isNecessaryArray;
    private static SparseArray<String> rationaleArray;
    private static SparseArray<String[]> permissionsArray;
    /**
     * Every array is keyed by request code and written by requestPermissions; permissionsArray is
     * read again to recheck grants whenever a result or a settings-page return arrives.
     */
    private static SparseArray<ISDK.Callback<String>> callbackArray;
    // The request prompt each denied request code waits on, closed when the settings page answers it.
    private static final SparseArray<PromptDialog> promptArray = new SparseArray<>();

    /**
     * Builds the prompt text from the permissions that are still missing: each one maps to a group
     * label resource, each group is listed once in order of first appearance, and unlisted
     * permissions add nothing. For example, {CAMERA, RECORD_AUDIO, WRITE_EXTERNAL_STORAGE} with
     * storage already granted yields the camera and microphone labels.
     */
    public static String compositionRationale(Activity act, int actionResId, String[] permissions) {
        List<Integer> list = new ArrayList<>();
        if (permissions != null) {
            for (String permission : permissions) {
                // Granted permissions are skipped so the text names only what the user still has
                // to allow; below Android M every permission counts as granted, so the list stays
                // empty.
                if (hasPermissions(act, permission)) {
                    continue;
                }
                switch (permission) {
                    case Manifest.permission.READ_CALENDAR:
                    case Manifest.permission.WRITE_CALENDAR:
                        // The contains check keeps a group to one entry even when both its read
                        // and write permissions are missing.
                        if (!list.contains(R.string.vsdk_permission_calendar)) {
                            list.add(R.string.vsdk_permission_calendar);
                        }
                        break;
                    case Manifest.permission.CAMERA:
                        if (!list.contains(R.string.vsdk_permission_camera)) {
                            list.add(R.string.vsdk_permission_camera);
                        }
                        break;
                    case Manifest.permission.READ_CONTACTS:
                    case Manifest.permission.WRITE_CONTACTS:
                    case Manifest.permission.GET_ACCOUNTS:
                    case Manifest.permission.GET_ACCOUNTS_PRIVILEGED:
                        if (!list.contains(R.string.vsdk_permission_contacts)) {
                            list.add(R.string.vsdk_permission_contacts);
                        }
                        break;
                    case Manifest.permission.ACCESS_FINE_LOCATION:
                    case Manifest.permission.ACCESS_COARSE_LOCATION:
                        if (!list.contains(R.string.vsdk_permission_location)) {
                            list.add(R.string.vsdk_permission_location);
                        }
                        break;
                    case Manifest.permission.RECORD_AUDIO:
                        if (!list.contains(R.string.vsdk_permission_microphone)) {
                            list.add(R.string.vsdk_permission_microphone);
                        }
                        break;
                    case Manifest.permission.READ_PHONE_STATE:
                    case Manifest.permission.CALL_PHONE:
                    case Manifest.permission.READ_CALL_LOG:
                    case Manifest.permission.ADD_VOICEMAIL:
                    case Manifest.permission.READ_VOICEMAIL:
                    case Manifest.permission.WRITE_VOICEMAIL:
                    case Manifest.permission.USE_SIP:
                    case Manifest.permission.PROCESS_OUTGOING_CALLS:
                        if (!list.contains(R.string.vsdk_permission_phone)) {
                            list.add(R.string.vsdk_permission_phone);
                        }
                        break;
                    case Manifest.permission.BODY_SENSORS:
                        if (!list.contains(R.string.vsdk_permission_sensor)) {
                            list.add(R.string.vsdk_permission_sensor);
                        }
                        break;
                    case Manifest.permission.SEND_SMS:
                    case Manifest.permission.RECEIVE_SMS:
                    case Manifest.permission.READ_SMS:
                    case Manifest.permission.RECEIVE_WAP_PUSH:
                    case Manifest.permission.RECEIVE_MMS:
                        if (!list.contains(R.string.vsdk_permission_sms)) {
                            list.add(R.string.vsdk_permission_sms);
                        }
                        break;
                    case Manifest.permission.READ_EXTERNAL_STORAGE:
                    case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                        if (!list.contains(R.string.vsdk_permission_storage)) {
                            list.add(R.string.vsdk_permission_storage);
                        }
                        break;
                }
            }
        }
        // With no missing groups the content stays empty; otherwise it starts with a space and
        // each label is followed by one, so two labels give " A B ".
        String content = "";
        if (list.size() > 0) {
            content = " ";
            for (int resId : list) {
                content += act.getString(resId) + " ";
            }
        }
        // A positive action resource selects the rationale template, which takes the action text
        // and the content; 0, as passed by onPermissionsDenied and onCallbackError, selects the
        // ask template with the content alone.
        if (actionResId > 0) {
            String action = act.getString(actionResId);
            return String.format(act.getString(R.string.vsdk_permission_rationale), action, content);
        } else {
            return String.format(act.getString(R.string.vsdk_permission_ask), content);
        }
    }

    /**
     * Chooses how to ask: report an immediate grant, show the SDK's own request dialog, or call
     * the system request directly.
     */
    private static void requestTask(Activity act, final int requestCode, String[] permissions, String rationale, boolean isNecessary, ISDK.Callback<String> callback, boolean showDialog) {
        BlackLog.showLogD(TAG, "requestTask : Check Request Permission requestCode = " + requestCode + " rationale = " + rationale);
        List<String> permissionList = new ArrayList<>();
        if (permissions != null) {
            permissionList.addAll(Arrays.asList(permissions));
        }
        // When every permission is already held, onPermissionsGranted finds them all granted and
        // answers the stored callback with success without showing anything.
        if (permissions != null && hasPermissions(act, permissions)) {
            BlackLog.showLogD(TAG, "requestTask : Have permission");
            onPermissionsGranted(act, requestCode, permissionList);
        } else {
            BlackLog.showLogD(TAG, "requestTask : Start Ask Request Permission");
            // The stored flag is set after the first system request; until then, a positive
            // game-configured rationale resource makes the dialog appear first.
            boolean alreadyRequestNecessaryPermissions = SharedPreferencesControl.getBoolean(act, "Requested_Necessary_Permission", false);
            if (!alreadyRequestNecessaryPermissions) {
                int gameRequestNecessaryPermissionsRationaleResId = GameConfig.getGameRequestNecessaryPermissionsRationale(act);
                BlackLog.showLogD(TAG, "gameRequestNecessaryPermissionsRationaleResId : " + gameRequestNecessaryPermissionsRationaleResId);
                // Without a configured rationale the first request is treated as already done, so
                // the dialog shows only when the system reports that a rationale should be shown.
                if (gameRequestNecessaryPermissionsRationaleResId <= 0) {
                    alreadyRequestNecessaryPermissions = true;
                }
            }
            // A false showDialog always skips the dialog and goes to the system request.
            if ((!alreadyRequestNecessaryPermissions || shouldShowRequestPermissionRationale(act, permissionList)) && showDialog) {
                PromptDialog.create(act).requestPermissions(requestCode, permissions, rationale, isNecessary, callback).show();
            } else {
                if (permissions != null) {
                    act.requestPermissions(permissions, requestCode);
                    // The flag is written as soon as the system request is made, whatever the user
                    // then answers.
                    SharedPreferencesControl.putBoolean(act, "Requested_Necessary_Permission", true);
                } else {
                    // requestPermissions rejects a null array before calling here, so this cancel
                    // is reached only from other callers.
                    onCallbackCancel(requestCode);
                }
            }
        }
    }

    /**
     * Returns true only when every listed permission is granted; a null or empty list also returns
     * true.
     */
    public static boolean hasPermissions(@NonNull Context context, @Size(min = 1) String... permissions) {
        // Always return true if SDK < M, let the system deal with the permissions
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Below Android M this returns before the null check, so a null context is accepted
            // there.
            BlackLog.showLogW(TAG, "hasPermissions: API version < M, returning true by default");

            return true;
        }

        if (context == null) {
            throw new IllegalArgumentException("Can't check permissions for null context");
        }

        if (permissions != null) {
            for (String perm : permissions) {
                //The low version can also use this method, it is suggested to use this method here
                int result = ContextCompat.checkSelfPermission(context, perm);
                BlackLog.showLogI(TAG, "checkSelfPermission -> " + perm + ":" + result);
                // The first permission that is not granted ends the check with false.
                if (result != PackageManager.PERMISSION_GRANTED)
                    return false;
            }
        }

        return true;
    }

    /**
     * The app settings page returns under 17100 for the splash request and 7534 for the others
     * (PromptDialog.openAppSettings): the permissions of each waiting request are checked again
     * and its callback answered. Permission results arrive through onRequestPermissionsResult.
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        BlackLog.showLogD(TAG, "onActivityResult requestCode = " + requestCode + " resultCode = " + resultCode + " Intent = " + (data != null ? data.toString() : "null"));
        if ((requestCode == 17100 || requestCode == 7534) && callbackArray != null) {
            // Walks the keys backwards because onCallbackSuccess and onCallbackCancel remove
            // entries from callbackArray during the loop, which would otherwise shift the
            // remaining keys past the index.
            for (int i = callbackArray.size() - 1; i >= 0; i--) {
                int code = callbackArray.keyAt(i);
                // The splash code is answered only by 17100 and all other codes only by 7534; for
                // code 7101 and request 17100 the sides read false and true, so it is skipped.
                if ((code == RC_SDK_SPLASH_PERM) != (requestCode == 17100)) {
                    continue;
                }
                // The waiting request prompt is dismissed before the callback is answered so it
                // does not stay on screen over the result.
                if (promptArray.get(code) != null) {
                    promptArray.get(code).dismissIfShowing();
                }
                // permissionsArray exists here because requestPermissions creates it together with
                // callbackArray.
                if (hasPermissions(activity, permissionsArray.get(code))) {
                    onCallbackSuccess(code);
                } else {
                    onCallbackCancel(code);
                }
            }
        }
    }

    /**
     * The entry is removed before onCancel runs, so a second cancel for the same code finds
     * nothing and the callback is answered once.
     */
    public static void onCallbackCancel(int requestCode) {
        BlackLog.showLogI(TAG, "onCallbackCancel " + requestCode);
        if (callbackArray != null) {
            ISDK.Callback<String> callback = callbackArray.get(requestCode);
            if (callback != null) {
                callbackArray.remove(requestCode);
                callback.onCancel();
            }
        }
    }

    public static void onPermissionsDenied(Activity activity, @NonNull int requestCode, @NonNull List<String> perms) {
        // (Optional) Check whether user denied any permissions and checked "NEVER ASK AGAIN."
        // This will display a dialog directing them to enable the permission in app settings.
        StringBuffer stringBuffer = new StringBuffer("onPermissionsDenied ");
        BlackLog.showLogD(TAG, stringBuffer.toString());
        stringBuffer.append("requestCode = " + requestCode + " perms = ");
        for (String permission : perms) {
            stringBuffer.append(permission + ",");
        }
        // A trailing comma means at least one permission was appended and is replaced by a space;
        // otherwise "null " marks an empty list.
        if (stringBuffer.charAt(stringBuffer.length() - 1) == ',') {
            stringBuffer.setCharAt(stringBuffer.length() - 1, ' ');
        } else {
            stringBuffer.append("null ");
        }
        BlackLog.showLogI(TAG, stringBuffer.toString());
        // False for a code that was never stored, or before any request in this process.
        boolean isNecessary = isNecessaryArray != null && isNecessaryArray.get(requestCode);
        // All permissions stored for the code are checked again, not only the denied ones, so a
        // partial grant still counts as missing; a code never stored gives a null array, which
        // hasPermissions treats as granted.
        if (permissionsArray != null) {
            String[] permissions = permissionsArray.get(requestCode);
            BlackLog.showLogD(TAG, "permissionsArray -> " + Arrays.toString(permissions));
            if (!hasPermissions(activity, permissions)) {
                // With ERR_PERMISSION_LIMIT, onCallbackError shows a new request prompt instead of
                // calling onError, and the callback stays stored.
                onCallbackError(activity, requestCode, isNecessary, SdkError.ERR_PERMISSION_LIMIT);
            }
        }
        // When no denied permission would show a rationale, which Android reports after the user
        // chose not to be asked again, the settings-page dialog is shown as well.
        if (activity != null && !shouldShowRequestPermissionRationale(activity, perms)) {
            String[] newPermissions = new String[perms.size()];
            for (int i = 0; i < newPermissions.length; i++) {
                newPermissions[i] = perms.get(i);
            }
            // The settings dialog names only the denied permissions that are still missing, using
            // the ask template.
            String rationale = compositionRationale(activity, 0, newPermissions);
            PromptDialog.create(activity).jumpAppSettingsPage(requestCode, rationale, isNecessary).show();
        }
    }

    /**
     * Succeeds only when every permission stored for the code is now held; after a partial grant
     * it does nothing and the denied path decides the outcome.
     */
    public static void onPermissionsGranted(Activity activity, @NonNull int requestCode, @NonNull List<String> perms) {
        StringBuffer stringBuffer = new StringBuffer("onPermissionsGranted ");
        BlackLog.showLogD(TAG, stringBuffer.toString());
        stringBuffer.append("requestCode = " + requestCode + " perms = ");
        for (String permission : perms) {
            stringBuffer.append(permission + ",");
        }
        if (stringBuffer.charAt(stringBuffer.length() - 1) == ',') {
            stringBuffer.setCharAt(stringBuffer.length() - 1, ' ');
        } else {
            stringBuffer.append("null ");
        }
        BlackLog.showLogI(TAG, stringBuffer.toString());
        if (permissionsArray != null) {
            String[] permissions = permissionsArray.get(requestCode);
            if (hasPermissions(activity, permissions)) {
                onCallbackSuccess(requestCode);
            }
        }
    }

    public static void onRequestPermissionsResult(Activity act, final int requestCode, String[] permissions, int[] grantResults) {

        StringBuffer stringBuffer = new StringBuffer("onRequestPermissionsResult ");
        BlackLog.showLogD(TAG, stringBuffer.toString());
        stringBuffer.append("requestCode = " + requestCode + " permissions = ");
        // Both arrays must be non-null, since each is iterated for logging before any check.
        for (String permission : permissions) {
            stringBuffer.append(permission + ",");
        }
        if (stringBuffer.charAt(stringBuffer.length() - 1) == ',') {
            stringBuffer.setCharAt(stringBuffer.length() - 1, ' ');
        } else {
            stringBuffer.append("null ");
        }
        stringBuffer.append(" grantResults = ");
        for (int grantResult : grantResults) {
            stringBuffer.append(grantResult + ",");
        }
        if (stringBuffer.charAt(stringBuffer.length() - 1) == ',') {
            stringBuffer.setCharAt(stringBuffer.length() - 1, ' ');
        } else {
            stringBuffer.append("null ");
        }
        BlackLog.showLogD(TAG, stringBuffer.toString());
        List<String> listPermissionsGranted = new ArrayList<>();
        List<String> listPermissionsDenied = new ArrayList<>();
        // Permissions and results are paired by index, so grantResults must be at least as long as
        // permissions; empty arrays, which Android delivers when the request is interrupted, call
        // neither handler and leave the callback stored.
        for (int i = 0; i < permissions.length; i++) {
            String strPermission = permissions[i];
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                listPermissionsGranted.add(strPermission);
            } else {
                listPermissionsDenied.add(strPermission);
            }
        }
        // Granted is handled before denied; for a mixed result the granted branch finds
        // permissions still missing and returns, leaving the answer to the denied branch.
        if (!listPermissionsGranted.isEmpty()) {
            onPermissionsGranted(act, requestCode, listPermissionsGranted);
        }
        if (!listPermissionsDenied.isEmpty()) {
            onPermissionsDenied(act, requestCode, listPermissionsDenied);
        }
    }

    /**
     * Entry point for callers: validates the arguments, stores the request under its code, then
     * hands off to requestTask.
     */
    public static void requestPermissions(Activity act, final int requestCode, String[] permissions, String rationale, boolean isNecessary, ISDK.Callback<String> callback, boolean showDialog) {
        // The arrays are created before validation, so they exist for later result handlers even
        // when this call is rejected.
        if (isNecessaryArray == null) {
            isNecessaryArray = new SparseBooleanArray();
        }
        if (rationaleArray == null) {
            rationaleArray = new SparseArray<>();
        }
        if (permissionsArray == null) {
            permissionsArray = new SparseArray<>();
        }
        if (callbackArray == null) {
            callbackArray = new SparseArray<>();
        }
        if (act == null) {
            CustomLog.showLogE(TAG, "requestPermissions : act is null (INCORRECT_PARAMETERS)");
            // callback is used without a null check on every rejection path.
            callback.onError(SdkError.ERR_INCORRECT_PARAMETERS);
            return;
        } else if (requestCode == RC_SDK_SPLASH_PERM || requestCode == RC_SDK_LOGIN_PERM || requestCode == RC_SDK_PAY_PERM || requestCode == RC_SDK_RECORDSCREEN_PERM) {
            if (requestCode == RC_SDK_SPLASH_PERM && TextUtils.isEmpty(rationale)) {
                rationale = compositionRationale(act, R.string.vsdk_permission_rationale_action_splash, permissions);
            }
        } else if (requestCode > 10000) {
            if (TextUtils.isEmpty(rationale)) {
                rationale = compositionRationale(act, R.string.vsdk_permission_rationale_action_continue_game, permissions);
            }
        } else {
            CustomLog.showLogE(TAG, "requestPermissions : requestCode must be greater than 10000 (INCORRECT_PARAMETERS)");
            callback.onError(SdkError.ERR_INCORRECT_PARAMETERS);
            return;
        }
        if (permissions == null) {
            CustomLog.showLogE(TAG, "requestPermissions : permissions is null (INCORRECT_PARAMETERS)");
            callback.onError(SdkError.ERR_INCORRECT_PARAMETERS);
            return;
        }
        // Login, pay and screen-recording codes get no generated text, so their callers must
        // supply a rationale or be rejected here.
        if (TextUtils.isEmpty(rationale)) {
            CustomLog.showLogE(TAG, "requestPermissions : rationale is Empty (INCORRECT_PARAMETERS)");
            callback.onError(SdkError.ERR_INCORRECT_PARAMETERS);
            return;
        }

        // Stored before requestTask runs so the result handlers can find them, replacing any
        // earlier entries for the same code.
        isNecessaryArray.put(requestCode, isNecessary);
        rationaleArray.put(requestCode, rationale);
        permissionsArray.put(requestCode, permissions);
        // With showDialog true, the callback is stored even when it is null; when both are false
        // nothing is stored, so an earlier callback under the same code stays in place.
        if (showDialog || callback != null) {
            callbackArray.put(requestCode, callback);
        }
        requestTask(act, requestCode, permissions, rationale, isNecessary, callback, showDialog);
    }

    /**
     * True as soon as any listed permission should show a rationale; a null or empty list gives
     * false, and act must be non-null otherwise.
     */
    public static boolean shouldShowRequestPermissionRationale(Activity act, List<String> permissions) {
        if (permissions != null && !permissions.isEmpty()) {
            for (String permission : permissions) {
                if (act.shouldShowRequestPermissionRationale(permission)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Answers with an empty string and only then removes the entry, so a success for a code
     * without a stored callback does nothing.
     */
    private static void onCallbackSuccess(int requestCode) {
        BlackLog.showLogI(TAG, "onCallbackSuccess " + requestCode);
        if (callbackArray != null) {
            ISDK.Callback<String> callback = callbackArray.get(requestCode);
            if (callback != null) {
                callback.onSuccess("");
                callbackArray.remove(requestCode);
            }
        }
    }

    /**
     * ERR_PERMISSION_LIMIT, matched by state rather than by reference, reopens the request prompt;
     * any other error removes the callback and passes the error to onError.
     */
    private static void onCallbackError(Activity activity, int requestCode, boolean isNecessary, ErrorInfo error) {
        BlackLog.showLogI(TAG, "onCallbackError " + requestCode);
        ISDK.Callback<String> callback = null;
        if (callbackArray != null) {
            callback = callbackArray.get(requestCode);
        }
        if (SdkError.ERR_PERMISSION_LIMIT.getState() == error.getState()) {

            String rationale = compositionRationale(activity, 0, permissionsArray.get(requestCode));
            // The prompt is kept in promptArray, replacing any earlier one for the code, so
            // onActivityResult can dismiss it when the settings page returns.
            promptArray.put(requestCode, PromptDialog.create(activity));
            promptArray.get(requestCode).requestPermissions(requestCode, permissionsArray.get(requestCode), rationale, isNecessary, callback).show();
        } else {
            if (callback != null) {
                callbackArray.remove(requestCode);
                callback.onError(error);
            }
        }
    }
}
