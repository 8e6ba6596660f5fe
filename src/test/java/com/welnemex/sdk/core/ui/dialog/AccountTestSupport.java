package com.welnemex.sdk.core.ui.dialog;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.garvetia.mmorpg.tw.mobile.SdkTestSupport;
import com.welnemex.sdk.core.data.info.SdkUserInfo;
import com.welnemex.sdk.core.ui.widget.EditInputView;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import server.Users;

import static org.robolectric.Shadows.shadowOf;

/**
 * The account and prompt tests' player: logs in a server user, types and presses in dialogs,
 * and records callbacks.
 */
final class AccountTestSupport {

    /** The server user becomes the SDK user, as a login would make it (until the login job lands). */
    static Users.User login(Users.User user) {
        SdkUserInfo.getInstance().setUserId(user.id);
        SdkUserInfo.getInstance().setUserToken(user.token);
        SdkUserInfo.getInstance().setUserType(user.type);
        return user;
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
        Dialog dialog = ShadowDialog.getLatestDialog();
        press(dialog, id);
        return dialog;
    }

    static String text(Dialog dialog, int id) {
        TextView view = dialog.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    static boolean await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        return SdkTestSupport.await(condition);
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
                got.add("error:" + errorInfo.getState());
            }
        };
    }

    private AccountTestSupport() {
    }
}
