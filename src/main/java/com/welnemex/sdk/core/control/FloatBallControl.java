/*
 * Shows and hides a floating ball overlay across the game's lifecycle. init fetches the server
 * display settings into FloatBallInfo. The stage hooks beforeLogin, afterLogin, afterEnterGameRole
 * and afterLevelUpRole then check the configured show state and the role level before asking
 * FloatBallView to create and show the ball. The static floatBallShown flag is shared by these
 * hooks and onActivityResult. afterLevelUpRole also drives a five-star review popup and a user
 * account center popup, whose progress is kept in shared preferences. The host forwards
 * onActivityResult, onConfigurationChanged and onDestroy.
 */
package com.welnemex.sdk.core.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;

import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.Core;
import com.welnemex.sdk.core.data.entity.FloatBallEntity;
import com.welnemex.sdk.core.data.info.FloatBallInfo;
import com.welnemex.sdk.core.data.info.GamInfo;
import com.welnemex.sdk.core.data.info.GameRoleInfo;
import com.welnemex.sdk.core.data.info.SdkUserInfo;
import com.welnemex.sdk.core.ui.dialog.FiveStarReviewDialog;
import com.welnemex.sdk.core.ui.dialog.PromptDialog;
import com.welnemex.sdk.core.ui.dialog.TakeOverDialog;
import com.welnemex.sdk.core.ui.widget.FloatBallView;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

public class FloatBallControl {

	private static final String TAG = "FloatBallControl";
	/**
	 * Set to true by showFloatBall once the view is created and to false by hideFloatBall and
	 * onDestroy. The later stage hooks read it so they do not show the ball again.
	 */
	private static boolean floatBallShown;

	public static void init(Context act){
		FloatBallEntity.GetInfoRequest getInfoRequest = new FloatBallEntity.GetInfoRequest(act);
		// The request is asynchronous and its errors and cancels are ignored, so on failure
		// FloatBallInfo keeps whatever values it already held.
		RequestControl.getInstance().doPost(getInfoRequest, new ISDK.Callback<String>() {
			@Override
			public void onError(ErrorInfo error) {

			}

			@Override
			public void onCancel() {

			}

			@Override
			public void onSuccess(String str) {
				FloatBallEntity.GetInfoResponse response = new FloatBallEntity.GetInfoResponse(str);
				if(response.isSuccess()){
					FloatBallInfo.getInstance().setFloatBallInfo(response.getFloatBallShowState(), response.getUserCenterState()
					, response.getGameWebsiteState(), response.getUGCoinState(), response.getFacebookPageState(), response.getFiveStarPraiseState()
					, response.getGamGiftState(), response.getCustomerServiceState(), response.getHideFloatBallState(), response.getGameWebsiteUrl()
					,response.getFacebookPageUrl(), response.getFloatBallRestrictLevel(), response.getFiveStarReviewsRestrictLevel()
					,response.getUserAccountCenterPopupLevel(), response.getUGCoinRechargeUrl(), response.getUGCoinOrderListUrl()
					,response.getUGCoinCourseUrl());
				}
			}
		});

		// Runs right after posting, not after the response. A stored Responded becomes
		// NotResponse, so a player who answered in an earlier session gets one red dot on the next
		// level-up.
		markUserAccountCenterNotResponded(act);
	}

	public static void beforeLogin(Activity act){
		BlackLog.showLogD(TAG,"beforeLogin called~");
		int state = FloatBallInfo.getInstance().getFloatBallShowState();
		// Only the before-login state shows the ball here; the other states wait for the later
		// hooks.
		if(state == FloatBallEntity._STATE_SHOW_BEFORE_LOGIN){
			if (!hasFloatWindowPermission(act)) {
				requestFloatWindowPermission(act);
			}
			if (isFloatBallAllowedByLevel()) {
				showFloatBall();
			}
		}else {
			BlackLog.showLogD(TAG, "beforeLogin called~ state:" + FloatBallInfo.getInstance().getFloatBallShowState());
		}
	}

	public static void afterLogin(){
		BlackLog.showLogD(TAG,"afterLogin called~");
		int state = FloatBallInfo.getInstance().getFloatBallShowState();
		if(state == FloatBallEntity._STATE_SHOW_BEFORE_LOGIN || state == FloatBallEntity._STATE_SHOW_AFTER_LOGIN){
			// In the before-login state beforeLogin normally showed the ball already, so the flag
			// stops a second show; in the after-login state every call shows it.
			if(state == FloatBallEntity._STATE_SHOW_BEFORE_LOGIN && floatBallShown){
				return;
			}
			if (!hasFloatWindowPermission(Core.getGameActivity())) {
				requestFloatWindowPermission(Core.getGameActivity());
			}
			if (isFloatBallAllowedByLevel()) {
				showFloatBall();
			}
		}else {
			BlackLog.showLogD(TAG, "afterLogin called~ state:" + FloatBallInfo.getInstance().getFloatBallShowState());
		}
	}

	public static void afterEnterGameRole(){
		BlackLog.showLogD(TAG,"afterEnterGameRole called~");
		int state = FloatBallInfo.getInstance().getFloatBallShowState();
		if(state == FloatBallEntity._STATE_SHOW_BEFORE_LOGIN || state == FloatBallEntity._STATE_SHOW_AFTER_LOGIN
				|| state == FloatBallEntity._STATE_SHOW_AFTER_ENTER_ROLE){
			// In the two earlier states a ball already shown is left alone, while the
			// after-enter-role state shows it on every call.
			if(state != FloatBallEntity._STATE_SHOW_AFTER_ENTER_ROLE && floatBallShown){
				return;
			}
			if (!hasFloatWindowPermission(Core.getGameActivity())) {
				requestFloatWindowPermission(Core.getGameActivity());
			}
			if (isFloatBallAllowedByLevel()) {
				showFloatBall();
			}
		}else {
			BlackLog.showLogD(TAG, "afterEnterGameRole called~ state:" + FloatBallInfo.getInstance().getFloatBallShowState());
		}
	}

	public static void afterLevelUpRole(){
		BlackLog.showLogD(TAG,"afterLevelUpRole called~");
		Activity act = Core.getGameActivity();

		GamInfo.EventItem fiveStarEventItem = GamInfo.getInstance().getFirstFiveStarEvent();
		if(null != fiveStarEventItem){
			// eventState below 2 allows the red dot, and below 1 also allows the automatic popup.
			if(fiveStarEventItem.eventState < 2 && isFiveStarReviewsAllowed()){
				if(null != act && fiveStarEventItem.eventState < 1){
					String levelStr = GameRoleInfo.getInstance().getRoleLevel();
					try {
						int level = Integer.parseInt(levelStr);
						// With level "30" and the preference still true, the dialog shows and the
						// preference flips to false so it does not auto-show again; "25" skips it.
						// A non-numeric level is caught below, skipping the popup but still adding
						// the red dot.
						if (SharedPreferencesControl.getBoolean(act, "Auto_FiveStar_Reviews_Popup", true) && level % 10 == 0) {
							FiveStarReviewDialog.create(act).build().show();
							SharedPreferencesControl.putBoolean(act, "Auto_FiveStar_Reviews_Popup", false);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				FloatBallInfo.getInstance().addFiveStarPraiseRedDot();
			}
		}

		int state = FloatBallInfo.getInstance().getFloatBallShowState();
		// && binds tighter than ||: the ball shows in the before- or after-login state only when
		// not yet shown, and always in the after-enter-role state.
		if((state == FloatBallEntity._STATE_SHOW_BEFORE_LOGIN || state == FloatBallEntity._STATE_SHOW_AFTER_LOGIN) && !floatBallShown
				|| state == FloatBallEntity._STATE_SHOW_AFTER_ENTER_ROLE){
			if (!hasFloatWindowPermission(act)) {
				requestFloatWindowPermission(act);
			}
			if (isFloatBallAllowedByLevel()) {
				showFloatBall();
			}
		}

		if(isUserAccountCenterPopupAllowed()){
			// None opens the take-over dialog. NotResponse adds a red dot and moves to Responded,
			// so the dot comes once. Responded does nothing.
			int flag = getUserAccountCenterFlag(act);
			if(flag == UserAccountCenterPopupFlag.None){
				TakeOverDialog.create(act).showAndStart().show();
			}else if(flag == UserAccountCenterPopupFlag.NotResponse){
				FloatBallInfo.getInstance().addUserCenterRedDot();
				closeAutoUserAccountCenterPopup(act);
			}
		}
	}

	public static void onActivityResult(Activity act, int requestCode) {
		// 7104 is the request code used by requestFloatWindowPermission; on return from overlay
		// settings the ball is put back to the state floatBallShown recorded.
		if (requestCode == 7104) {
			if (floatBallShown) {
				showFloatBall();
			}else{
				hideFloatBall();
			}
		}
	}

	public static void onConfigurationChanged(Configuration newConfig) {
		BlackLog.showLogD(TAG,"onConfigurationChanged called1");
		FloatBallView.getInstance().onConfigurationChanged(newConfig);
	}

	public static void onResume() {
	}

	public static void onPause() {
	}

	public static void onDestroy() {
		// The ball goes with the Activity; the next Activity's stage hooks make it again.
		destroyFloatBall();
		floatBallShown = false;
	}

	public static void closeAutoFiveStarReviewsPopup(Context context){
		SharedPreferencesControl.putBoolean(context, "Auto_FiveStar_Reviews_Popup", false);
	}

	public static void closeAutoUserAccountCenterPopup(Context context){
		int flag = getUserAccountCenterFlag(context);
		// Only moves the flag forward to Responded; a Responded flag is left as is.
		if(flag == UserAccountCenterPopupFlag.None || flag == UserAccountCenterPopupFlag.NotResponse){
			setUserAccountCenterFlag(context, UserAccountCenterPopupFlag.Responded);
		}
	}

	///////////////////////////////inner get status //////////////////////

	private static boolean createFloatBallView() {
		BlackLog.showLogD(TAG,"initFloatBall called");
		Activity act = Core.getGameActivity();
		if (null == act) {
			return false;
		}
		// A null game Activity yields false, so showFloatBall leaves floatBallShown unchanged.
		return FloatBallView.getInstance().createFloatView(act);
	}

	private static boolean isFloatBallAllowedByLevel() {
		String levelStr = GameRoleInfo.getInstance().getRoleLevel();
		int level = 0;
		// A null or non-numeric level leaves level at 0, which passes only when the restrict level
		// is 0 or below; level "15" against 10 passes.
		try{
			level = Integer.parseInt(levelStr);
		}catch (Exception ex){

		}

		if(level >= FloatBallInfo.getInstance().getFloatBallRestrictLevel()){
			return true;
		}
		return false;
	}

	private static boolean isFiveStarReviewsAllowed() {
		String levelStr = GameRoleInfo.getInstance().getRoleLevel();
		int level = 0;
		try{
			level = Integer.parseInt(levelStr);
		}catch (Exception ex){

		}

		// A restrict level of 0 or below disables the popup. With 20, level "20" is allowed and
		// "19" is not.
		if(FloatBallInfo.getInstance().getFiveStarReviewsRestrictLevel() > 0 && level >= FloatBallInfo.getInstance().getFiveStarReviewsRestrictLevel()){
			return true;
		}
		return false;
	}

	private static boolean isUserAccountCenterPopupAllowed() {
		String levelStr = GameRoleInfo.getInstance().getRoleLevel();
		int level = 0;
		try{
			level = Integer.parseInt(levelStr);
		}catch (Exception ex){

		}

		// Same rule as the five-star check, using the popup level.
		if(FloatBallInfo.getInstance().getUserAccountCenterPopupLevel() > 0 && level >= FloatBallInfo.getInstance().getUserAccountCenterPopupLevel()){
			return true;
		}
		return false;
	}

	// Always reports the permission as granted; only the log differs.
	public static boolean hasFloatWindowPermission(Context ctx) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(ctx)) {
			BlackLog.showLogE(TAG,"hasFloatWindowPermission -> false ~");
			return true;
		}
		BlackLog.showLogD(TAG,"hasFloatWindowPermission -> true ~");
		return true;
	}

	/////////////////////action/////////////////

	private static void requestFloatWindowPermission(final Activity act) {
		BlackLog.showLogD(TAG,"requestFloatWindowPermission -> called ~");
		if (null == act) {
			return;
		}
		// Cancel and error do nothing; confirming opens the system overlay settings, and the
		// result comes back through onActivityResult.
		PromptDialog.create(act).showWithCallback(PromptDialog.DialogTags.ASK_AUTHORIZE_FLOAT_BALL_PERMISSION, new ISDK.Callback<String>() {
			@Override
			public void onError(ErrorInfo error) {

			}

			@Override
			public void onCancel() {

			}

			@Override
			public void onSuccess(String str) {
				Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
				act.startActivityForResult(intent, 7104);
			}
		}).show();
	}

	// isShowFloat
	public static boolean isShowFloatBall() {
		BlackLog.showLogD(TAG,"isShowFloatBall called");
		return FloatBallView.getInstance().isShowFloatView();
	}

	public static boolean showFloatBall() {
		BlackLog.showLogD(TAG,"showFloatingView called");
		if(createFloatBallView()){
			// Set as soon as the view is created, before showFloatView, so a failed show still
			// counts as shown. The method returns true only when both steps succeed.
			floatBallShown = true;
			if(FloatBallView.getInstance().showFloatView()){
				BlackLog.showLogD(TAG,"showFloatingView called1");
				return true;
			}
		}

		return false;
	}

	public static void hideFloatBall() {
		BlackLog.showLogD(TAG,"hideFloatingView called");
		FloatBallView.getInstance().hideFloatView();
		// Clearing the flag lets the later stage hooks show the ball again.
		floatBallShown = false;
	}

	private static void destroyFloatBall() {
		// Unlike hideFloatBall, this leaves floatBallShown alone; onDestroy clears it.
		FloatBallView.getInstance().destroyFloatView();
	}

	private static void markUserAccountCenterNotResponded(Context context){
		if(getUserAccountCenterFlag(context) == UserAccountCenterPopupFlag.Responded){
			setUserAccountCenterFlag(context, UserAccountCenterPopupFlag.NotResponse);
		}
	}

	private static int getUserAccountCenterFlag(Context context){
		int flag = SharedPreferencesControl.getInt(context, "Auto_User_Account_Center_Popup", UserAccountCenterPopupFlag.None);
		// A binding overrides any stored non-None flag to Responded, so bound players get no red
		// dot. None is returned as is, so the take-over dialog can still show.
		if(flag != UserAccountCenterPopupFlag.None && SdkUserInfo.getInstance().hasBindEitherWay()){
			flag = UserAccountCenterPopupFlag.Responded;
		}
		return flag;
	}

	private static void setUserAccountCenterFlag(Context context, int flag){
		SharedPreferencesControl.putInt(context, "Auto_User_Account_Center_Popup", flag);
	}

	/////////////////////////inner 常量/////////////////////////////////////


	private interface UserAccountCenterPopupFlag {
		/**
		 * None is the default when the preference is missing. closeAutoUserAccountCenterPopup
		 * moves None or NotResponse to Responded, and init moves Responded back to NotResponse.
		 */
		int None = 0;
		int NotResponse = 1;
		int Responded = 2;
	}

}
