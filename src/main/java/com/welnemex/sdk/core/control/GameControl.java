/*
 * Starts the SDK by first settling a persistent device uuid, then initializing the dependent
 * services in a fixed order. The uuid comes from the saved Sdk_Real_Uuid preference, else a valid
 * Google advertising ID, else a uuid from the server init request, else a local one. syncRealUuid
 * reconciles the chosen value with the uuid kept by SoleIdInfo. Each branch of gameInit ends with
 * syncRealUuid followed by initSdkServices.
 */
package com.welnemex.sdk.core.control;

import android.content.Context;
import android.text.TextUtils;

import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.config.ConfigInitializer;
import com.welnemex.sdk.core.data.entity.GameEntity;
import com.welnemex.sdk.core.thirdparty.amazon.AmazonApi;
import com.welnemex.sdk.core.thirdparty.facebook.purchase.InAppPurchaseHelper;
import com.welnemex.sdk.core.thirdparty.google.billing.OrderMissedRemedialer;
import com.welnemex.sdk.core.thirdparty.onestore.OneStoreApi;
import com.welnemex.sdk.core.util.CheckUtil;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;
import com.welnemex.sdk.frame.info.SoleIdInfo;
import com.welnemex.sdk.frame.load.LoadHelper;
import com.welnemex.sdk.frame.util.GoogleAdvertisingIdTask;

import java.util.concurrent.Executors;

import org.json.JSONObject;

public class GameControl {
	/**
	 * JSON keys of the init response, read as {"state":1,"data":{"uuid":...}}.
	 */
	protected static final String _DATA = "data";
	protected static final String _STATE = "state";
	protected static final String _UUID = "uuid";

	/**
	 * Resolves the real uuid, then initializes the SDK services.
	 */
	public static void gameInit(final Context ctx){
		String savedUuid = SharedPreferencesControl.getString(ctx, "Sdk_Real_Uuid", "");
		// A saved uuid skips both the advertising ID lookup and the network call.
		if(!TextUtils.isEmpty(savedUuid)){
			syncRealUuid(ctx, savedUuid);
			initSdkServices(ctx);
			return;
		}

		GoogleAdvertisingIdTask googleAdvertisingIdTask = new GoogleAdvertisingIdTask(ctx, new GoogleAdvertisingIdTask.GoogleADIdCallback() {
			@Override
			public void onResult(String googleADid) {
				if (CheckUtil.checkGoogleAdid(googleADid)) {
					// Saving the ad ID means the next launch takes the saved-uuid path.
					SharedPreferencesControl.putString(ctx, "Sdk_Real_Uuid", googleADid);
					syncRealUuid(ctx, googleADid);
					initSdkServices(ctx);
				} else {
					GameEntity.InitRequest initRequest =
							new GameEntity.InitRequest(ctx);
					RequestControl.getInstance().doPost(initRequest, new ISDK.Callback<String>() {
						@Override
						public void onError(ErrorInfo error) {
							BlackLog.showLogD("gameInit->onError:" + error.getMsg());
							syncRealUuid(ctx, null);
							initSdkServices(ctx);
						}

						@Override
						public void onCancel() {
							BlackLog.showLogD("gameInit->cancel:");
							syncRealUuid(ctx, null);
							initSdkServices(ctx);
						}

						@Override
						public void onSuccess(String str) {
							BlackLog.showLogD("gameInit->onSuccess:" + str);
							if (!TextUtils.isEmpty(str)) {
								try {
									JSONObject json = new JSONObject(str);
									int state = json.optInt(_STATE);
									// Only state 1 with a non-empty data.uuid is accepted. A
									// missing data object makes optString throw
									// NullPointerException, which is caught below and falls back
									// to the local uuid.
									if (state == 1) {
										json = json.optJSONObject(_DATA);
										String uuid = json.optString(_UUID);
										if (!TextUtils.isEmpty(uuid)) {
											SharedPreferencesControl.putString(ctx, "Sdk_Real_Uuid", uuid);
											syncRealUuid(ctx, uuid);
											initSdkServices(ctx);
											return;
										}
									}

								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							// Reached for an empty body, another state, an empty uuid or a parse
							// failure.
							syncRealUuid(ctx, null);
							initSdkServices(ctx);
						}
					});
				}
			}
		});
		// A new cached thread pool is created on each call to run the lookup.
		googleAdvertisingIdTask.executeOnExecutor(Executors.newCachedThreadPool());
	}

	private static void syncRealUuid(Context ctx, String uuid){
		String localUuid = SoleIdInfo.getLocalUuid(ctx);
		// With no uuid, SoleIdInfo's local uuid is reused if present, else a new one from getUuId
		// is stored in both places. A given uuid only fills an empty local uuid and never
		// overwrites it.
		if(TextUtils.isEmpty(uuid)){
			if(TextUtils.isEmpty(localUuid)){
				String fixUuid = SoleIdInfo.getUuId(ctx);
				SharedPreferencesControl.putString(ctx, "Sdk_Real_Uuid", fixUuid);
				SoleIdInfo.saveLocalUuid(ctx, fixUuid);
			}else{
				SharedPreferencesControl.putString(ctx, "Sdk_Real_Uuid", localUuid);
			}
		}else{
			if(TextUtils.isEmpty(localUuid)){
				SoleIdInfo.saveLocalUuid(ctx, uuid);
			}
		}
	}

	private static void initSdkServices(Context ctx){
		LogReportControl.reportInit(ctx);

		LoadHelper.getInstance().startDown(ctx);

		LoginControl.getLoginType(ctx);

		// Must run before startStoreServices, which reads ConfigInitializer.marketChannel.
		ConfigInitializer.init(ctx);

		startStoreServices(ctx);

		GuestUidControl.updateAppGuestState(ctx);

		BulletinControl.getBulletinCrashConfigInfo(ctx);

		EventControl.getEventToken(ctx);

		ExitGameControl.getExitResources(ctx);

		GamControl.getGamConfigInfo(ctx);

		FloatBallControl.init(ctx);
	}

	/**
	 * The store of the market channel recovers the purchases left unsent or unconsumed.
	 */
	private static void startStoreServices(Context ctx){
		// A null marketChannel would throw NullPointerException in this String switch. Unknown
		// channels start nothing, and google both resubmits missed orders and starts the reissue
		// handler.
		switch (ConfigInitializer.marketChannel) {
			case "google":
				OrderMissedRemedialer.getInstance().resubmitOrder(ctx);
				RechargeControl.startOrderReissueHandler(ctx);
				break;
			case "onestore":
				OneStoreApi.getInstance().init(ctx);
				break;
			case "amazon":
				AmazonApi.getInstance().init(ctx);
				break;
			case "fbcloud":
				InAppPurchaseHelper.init(ctx);
				break;
			default:
				break;
		}
	}
}
