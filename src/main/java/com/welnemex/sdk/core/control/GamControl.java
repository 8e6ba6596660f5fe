/*
 * Loads the event reward configuration from the server into the GamInfo singleton, then caches the
 * event icon images on disk in a background thread and records their local paths in GamInfo.
 * popUpGamWindow opens the event window only once GamInfo holds data. The remaining methods post
 * invite-code binding, reward claim, invite prize and operation log requests, handing the raw
 * response string to the caller's callback.
 */
package com.welnemex.sdk.core.control;

import android.app.Activity;
import android.content.Context;

import com.black.tools.algorithm.Encryption;
import com.black.tools.log.BlackLog;
import com.black.tools.log.CustomLog;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.component.callback.DownloadFileCallback;
import com.welnemex.sdk.core.data.entity.GamEntity;
import com.welnemex.sdk.core.data.info.GamInfo;
import com.welnemex.sdk.core.ui.dialog.GamWindowDialog;
import com.welnemex.sdk.core.util.NetworkUtil;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;
import com.welnemex.sdk.frame.info.GameConfig;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GamControl {
	/**
	 * Subfolder of the app cache directory that holds the icon files.
	 */
	private static final String GAM_IMAGE_ABSOLUTE_FOLDER = "EventIconImage";
	
	public static void getGamConfigInfo(final Context ctx){
		GamEntity.GetConfigRequest getConfigRequest = new GamEntity.GetConfigRequest(ctx);
		RequestControl.getInstance().doPost(getConfigRequest, new ISDK.Callback<String>(){
			@Override
			public void onError(ErrorInfo error) {

			}

			@Override
			public void onCancel() {

			}

			@Override
			public void onSuccess(String str) {
				// Cleared before the success check, so a response failing isSuccess leaves GamInfo
				// empty and popUpGamWindow shows its toast; network errors never reach here and
				// keep the old data.
				GamInfo.getInstance().clearGamInfo();
				GamEntity.GetConfigResponse response = new GamEntity.GetConfigResponse(str);
				if(response.isSuccess()){
					GamInfo.getInstance().setGamInfo(ctx, response.getFbLikeUrl(), response.getShareUrl(), response.getShareTitle(), response.getShareDesc()
					, response.getInviteUrl(), response.getInviteTitle(), response.getInviteDesc(), response.getInviteState(), response.getInviteCode(), response.getInvitedCode()
					, response.getLikeEventDesc(), response.getLikeEventList(), response.getShareEventDesc(), response.getShareEventList(), response.getInviteEventDesc(), response.getInviteEventList()
					, response.getFiveStarEventDesc(), response.getFiveStarEventList());
					cacheEventImages(ctx);
				}
			}
		});
	}
	
	private static void cacheEventImages(final Context ctx){
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Only the like, share and invite lists are cached here; the five-star list is not
				// read.
				Map<GamInfo.EventItem, File> map = new HashMap<>();
				List<GamInfo.EventItem> likeEvents = GamInfo.getInstance().getLikeEventList();
				if(null != likeEvents && likeEvents.size() > 0){
					for (final GamInfo.EventItem item : likeEvents){
						final File downFile = getEventImageFile(ctx, item);
						map.put(item, downFile);
						// A file left from an earlier run is registered at once, so icons are
						// available before the downloads below finish.
						if(downFile.exists()){
							GamInfo.getInstance().putEventIconPath(downFile.getName(), downFile.getAbsolutePath());
						}
					}
				}

				List<GamInfo.EventItem> shareEvents = GamInfo.getInstance().getShareEventList();
				if(null != shareEvents && shareEvents.size() > 0){
					for (final GamInfo.EventItem item : shareEvents){
						final File downFile = getEventImageFile(ctx, item);
						map.put(item, downFile);
						if(downFile.exists()){
							GamInfo.getInstance().putEventIconPath(downFile.getName(), downFile.getAbsolutePath());
						}
					}
				}

				List<GamInfo.EventItem> inviteEvents = GamInfo.getInstance().getInviteEventList();
				if(null != inviteEvents && inviteEvents.size() > 0){
					for (final GamInfo.EventItem item : inviteEvents){
						final File downFile = getEventImageFile(ctx, item);
						map.put(item, downFile);
						if(downFile.exists()){
							GamInfo.getInstance().putEventIconPath(downFile.getName(), downFile.getAbsolutePath());
						}
					}
				}

				// Every collected item is downloaded again even when its file exists. HashMap
				// order means the downloads start in no fixed order.
				for (final GamInfo.EventItem item : map.keySet()){
					NetworkUtil.downloadFile(item.eventImageUrl, map.get(item), new DownloadFileCallback() {
						@Override
						public void onError(ErrorInfo e) {
							BlackLog.showLogE( "loadEventIconImage downloadFile onError -> " + e.toString());
						}

						@Override
						public void onSuccess(File downFile, long fileSize) {
							BlackLog.showLogI( "loadEventIconImage downloadFile onSuccess -> "
									+ "downFile:" + downFile.getAbsolutePath() + " fileSize:" + fileSize);
							// The path is keyed by the file name derived from the image URL, so
							// events sharing one URL share one file and one entry.
							GamInfo.getInstance().putEventIconPath(downFile.getName(), downFile.getAbsolutePath());
						}
					});
				}
			}
		}).start();
	}

	private static File getEventImageFile(Context ctx, GamInfo.EventItem eventItem){
		if(null == eventItem){
			return null;
		}
		File imageAbsoluteFolder = new File(ctx.getCacheDir()
				+ File.separator + GAM_IMAGE_ABSOLUTE_FOLDER);
		// The name is Encryption.encodeMD5 of the image URL, so the same URL maps to the same file
		// across runs.
		return  new File(imageAbsoluteFolder, Encryption.encodeMD5(eventItem.eventImageUrl));
	}
	
	public static void popUpGamWindow(Activity act){
		if(null == GamInfo.getInstance() || GamInfo.getInstance().isEmpty()){
			CustomLog.Toast(act, R.string.vsdk_gam_abnormal_interface_data);
			return;
		}
		GamWindowDialog.create(act).build().show();
	}
	
	public static boolean isPrizeCodeGamRewardGiveType(Context context){
		if(null == context){
			return false;
		}
		// Returns true only when the configured give type equals this resource string, and false
		// for a null context.
		return context.getString(R.string.sdk_gam_reward_give_prize_code)
				.equals(GameConfig.getGamRewardGiveTypeControl());
	}
	
	public static void doInviteCodeBinding(Context ctx, String inviteCode, ISDK.Callback<String> callback){
		GamEntity.InviteCodeBindingRequest inviteCodeBindingRequest = new GamEntity.InviteCodeBindingRequest(ctx, inviteCode);
		// Thin wrapper: building the request is all it does, and parsing the response is left to
		// the callback, as with the three posts below.
		RequestControl.getInstance().doPost(inviteCodeBindingRequest, callback);
	}
	
	public static void doRewardReceive(Context ctx, String eventToken, GamInfo.EventItem eventItem, ISDK.Callback<String> callback){
		GamEntity.RewardReceiveRequest rewardReceiveRequest = new GamEntity.RewardReceiveRequest(ctx, eventToken, eventItem);
		RequestControl.getInstance().doPost(rewardReceiveRequest, callback);
	}
	
	public static void doBindInvitePrize(Context ctx, ISDK.Callback<String> callback){
		GamEntity.BindInvitePrizeRequest bindInvitePrizeRequest = new GamEntity.BindInvitePrizeRequest(ctx);
		RequestControl.getInstance().doPost(bindInvitePrizeRequest, callback);
	}

	public static void doOperateLog(Context ctx, String eventToken, String type, ISDK.Callback<String> callback){
		GamEntity.OperateLogRequest operateLogRequest = new GamEntity.OperateLogRequest(ctx, eventToken, type);
		RequestControl.getInstance().doPost(operateLogRequest, callback);
	}
}
