/*
 * Decides whether to prompt for an app update. It compares the installed version code with the
 * required one from VersionInfo.ForceUpdateVersionInfo, then picks the forced or optional
 * PromptDialog variant. When no update is needed, the caller's callback gets onCancel and no
 * dialog appears. updateNow opens the update location.
 */
package com.welnemex.sdk.core.control;

import android.app.Activity;
import android.text.TextUtils;

import com.black.tools.data.DeviceUtils;
import com.welnemex.sdk.core.ui.dialog.PromptDialog;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.VersionInfo;

public class ForceUpdateControl {
	private static void showForceUpdateDialog(Activity act){
		PromptDialog.create(act).showType(PromptDialog.DialogTags.APP_FORCE_UPDATE).show();
	}

	private static void showNonForceUpdateDialog(Activity act, ISDK.Callback<String> callback){
		PromptDialog.create(act).showWithCallback(PromptDialog.DialogTags.APP_NON_FORCE_UPDATE, callback).show();
	}

	private static void showNonForceUpdatePayTipDialog(Activity act, ISDK.Callback<String> callback){
		PromptDialog.create(act).showWithCallback(PromptDialog.DialogTags.APP_NON_FORCE_UPDATE_PAY_TIP, callback).show();
	}

	private static void showForceUpdatePayTipDialog(Activity act, ISDK.Callback<String> callback){
		PromptDialog.create(act).showWithCallback(PromptDialog.DialogTags.APP_FORCE_UPDATE_PAY_TIP, callback).show();
	}

	public static void popUpAppUpdateDialog(Activity act, ISDK.Callback<String> callback){
		int currentVersionCode = DeviceUtils.getVersionCode(act);
		// Installed 12 against required 15 shows a dialog; installed 15 or more cancels.
		if(currentVersionCode >= VersionInfo.ForceUpdateVersionInfo.getForceUpdateVersionCode()){
			if(null != callback){
				callback.onCancel();
			}
			return;
		}

		if(VersionInfo.ForceUpdateVersionInfo.getIsForce()){
			// The forced dialog gets no callback, so the caller's callback is not invoked on this
			// path.
			showForceUpdateDialog(act);
		}else{
			showNonForceUpdateDialog(act, callback);
		}
	}

	public static void popUpNonUpdatePayTipDialog(Activity act, ISDK.Callback<String> callback){
		int currentVersionCode = DeviceUtils.getVersionCode(act);
		if(currentVersionCode >= VersionInfo.ForceUpdateVersionInfo.getForceUpdateVersionCode()){
			if(null != callback){
				callback.onCancel();
			}
			return;
		}

		// The pay-tip variant reads getIsPayForce, separate from getIsForce, and both of its
		// dialogs receive the callback.
		if(VersionInfo.ForceUpdateVersionInfo.getIsPayForce()){
			showForceUpdatePayTipDialog(act, callback);
		}else{
			showNonForceUpdatePayTipDialog(act, callback);
		}
	}

	public static boolean updateNow(Activity act){
		String url = VersionInfo.ForceUpdateVersionInfo.getForceUpdateUrl();
		// A null or empty URL falls back to the store listing, Play URLs go to the Play app, and
		// others go to the generic link opener. The result is what the opener reports.
		if(TextUtils.isEmpty(url)){
			return OpenUrlControl.openGooglePlayStore(act);
		}

		if(OpenUrlControl.isGooglePlayStoreUrl(url)){
			return OpenUrlControl.openGooglePlay(act, url);
		}else{
			return OpenUrlControl.openLinks(act, url);
		}
	}
}
