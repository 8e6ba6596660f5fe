/*
 * Connects a Unity-side SDK base class to the UnlockGame singleton. Android lifecycle, input and
 * menu callbacks are passed on with the stored SDKUnityContext, and results go back to Unity as
 * named callbacks through context.sendCallback. onActivityCreate has to run first, because it
 * stores the context that every other method reads. Login runs in two stages: the UnlockGame login
 * result is sent as protocol 10005 through executeProtocol, and loginListener turns the parsed
 * token into the OnLoginSuc payload. The canLogin flag controls the login UI across login, logout,
 * switchLogin and game entry, while strServerName and newbieReportArmed carry role state from
 * submitExtraData to later reports.
 */
package com.garvetia.mmorpg.tw.mobile;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;

import com.welnemex.sdk.frame.info.ErrorInfo;
import com.welnemex.sdk.unlockgame.UnlockGame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.HashMap;

import org.botoco.sdk.SDKBase;
import org.botoco.sdk.SDKProtocol;
import org.botoco.sdk.SDKUnityContext;
import org.botoco.sdk.model.PayParams;
import org.botoco.sdk.model.SDKToken;
import org.botoco.sdk.model.UserExtraData;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK模块，负责SDK调用，包括（初始化、登录、登出、支付、渠道中心等）
 */
public class SDK extends SDKBase {

	/**
	 * Values of UserExtraData.getDataType() that submitExtraData switches on. Any other value
	 * matches no case and sends no report, but strServerName is still updated and the role level
	 * is still parsed.
	 */
	public static final int DATATYPE_CREATE_ROLE = 2;
	public static final int DATATYPE_DAILY_TASK = 5;
	public static final int DATATYPE_ENTER_GAME = 3;
	public static final int DATATYPE_JOIN_GUILD_ = 6;
	public static final int DATATYPE_LEVEL_UP = 4;
	public static final int DATATYPE_SELECT_SERVER = 1;

	/**
	 * Log tag used by the price query; other log calls in this class pass their own tag strings.
	 */
	private static final String TAG = "Unity";

	/**
	 * Unity环境，可以用来获取UnityActivity等
	 */
	private SDKUnityContext context;
	/**
	 * Starts true and controls whether init() sends OnInitSuc.
	 */
	private boolean isInit=true;
	/**
	 * Server name cached by the latest submitExtraData call. logout and Invite read it because
	 * they receive no server name of their own, and it stays empty until the first
	 * submitExtraData.
	 */
	private String strServerName="";
	/**
	 * When true, login() opens the UnlockGame login UI. A successful login clears it; a failed
	 * token, logout, switchLogin and game entry set it again. Between those events, repeated
	 * login() calls only refresh prices.
	 */
	private boolean canLogin=true;
	/**
	 * Armed when a role enters the game below level 70, so that a later level-up can send the
	 * newbie-completion report exactly once.
	 */
	private boolean newbieReportArmed=false;
	String createTime = "";
	boolean initState = false;

	/**
	 * 返回Unity环境
	 * @return Unity环境
	 */
	@Override
	protected SDKUnityContext getSDKUnityContext() {
		return context;
	}

	// <editor-fold desc="生命周期回调">

	@Override
	public void onActivityCreate(final SDKUnityContext context, Bundle savedInstanceState) {
		// Stored before anything is passed on, because every other method hands this field to
		// UnlockGame.
		this.context = context;
		UnlockGame.getInstance().onCreate(context,savedInstanceState);

		// Debug mode follows the build's DEBUG flag, which is false in this release build.
		UnlockGame.getInstance().setDebug(BuildConfig.DEBUG);

		// Unity hears of initialisation success as soon as the activity is created, without
		// waiting for any UnlockGame result; init() can send the same callback again.
		context.sendCallback("OnInitSuc", null);
	}

	/**
	 * From here on, each lifecycle override passes the stored context and its Android arguments to
	 * the matching UnlockGame method and does nothing more.
	 */
	@Override
	public void onActivityRestart(SDKUnityContext context) {
		UnlockGame.getInstance().onRestart(context);
	}

	@Override
	public void onActivityStart(SDKUnityContext context) {

		UnlockGame.getInstance().onStart(context);
	}

	@Override
	public void onActivityResume(SDKUnityContext context) {

		UnlockGame.getInstance().onResume(context);
	}

	@Override
	public void onActivityPause(SDKUnityContext context) {

		UnlockGame.getInstance().onPause(context);
	}

	@Override
	public void onActivityStop(SDKUnityContext context) {

		UnlockGame.getInstance().onStop(context);
	}

	@Override
	public void onActivityDestroy(SDKUnityContext context) {

		UnlockGame.getInstance().onDestroy(context);
	}

	@Override
	public void onActivityNewIntent(Intent intent) {

		UnlockGame.getInstance().onNewIntent(context,intent);
	}

	@Override
	public void onActivityConfigurationChanged(Configuration newConfig) {

		UnlockGame.getInstance().onConfigurationChanged(context,newConfig);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		UnlockGame.getInstance().onActivityResult(context,requestCode,resultCode,data);
	}

	@Override
	public void onActivityBackPressed() {

		UnlockGame.getInstance().onBackPressed(context);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		UnlockGame.getInstance().onSaveInstanceState(context,outState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {

		UnlockGame.getInstance().onRestoreInstanceState(context,savedInstanceState);
	}

	/**
	 * The boolean returned by the input and menu handlers comes directly from UnlockGame.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		return UnlockGame.getInstance().dispatchTouchEvent(context,ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		return UnlockGame.getInstance().onTouchEvent(context,event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		return UnlockGame.getInstance().onKeyUp(context,keyCode,event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return UnlockGame.getInstance().onCreateOptionsMenu(context,menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		return UnlockGame.getInstance().onOptionsItemSelected(context,item);
	}

	// </editor-fold>

	// <editor-fold desc="CDN资源服务器回调">

	@Override
	public void cdnResourcesRequestFlowLaunch(String cdnURL) {
		// 资源分发请求流程启动
		Log.i("CDN启动", "cdnURL地址:" + cdnURL);
	}

	@Override
	public void cdnResourcesRequestFlowComplete(String cdnURL) {
		// 资源分发请请求成功完成
		Log.i("CDN成功", "cdnURL地址:" + cdnURL);
	}

	/**
	 * Only the error case is passed on to UnlockGame; launch and completion are just logged.
	 */
	@Override
	public void cdnResourcesRequestFlowError(String cdnURL, String cdnErrorInfo) {
		Log.i("CDN失败", "报错信息:" + cdnErrorInfo);

		UnlockGame.getInstance().cdnResourcesRequestFlowError(context, cdnURL, cdnErrorInfo);
	}

	// </editor-fold>

	// <editor-fold desc="重写回调">

	/**
	 * 初始化回调
	 */
	@Override
	public void init() {
		// isInit starts true, so each call sends OnInitSuc again on top of the one sent from
		// onActivityCreate.
		if (isInit){
			context.sendCallback("OnInitSuc", null);
		}
	}

	// <editor-fold desc="登录回调">

	/**
	 * 登录回调
	 */
	private SDKBase.ProtocolExecutionListener loginListener = new SDKBase.ProtocolExecutionListener() {

		@Override
		public void onFinish(String sdkTokenString) {

			JSONObject respData = new JSONObject();

			try {

				SDKToken sdkToken = parseSDKToken(sdkTokenString);

				respData.put("isSuc", sdkToken.isSuc());
				respData.put("isSwitchAccount", false);
				// Only a successful token fills the user fields; a failed one re-enables the login
				// UI for the next login() call.
				if (sdkToken.isSuc()) {
					// 设置登陆用户信息
					respData.put("userID", sdkToken.getUserID());
					respData.put("sdkUserID", sdkToken.getSdkUserID());
					respData.put("username", sdkToken.getUsername());
					respData.put("sdkUsername", sdkToken.getSdkUsername());
					respData.put("token", sdkToken.getToken());
				} else {
					// 登陆失败
					canLogin=true;
				}

			} catch (Exception e) {
				e.printStackTrace();
				canLogin=true;
			}

			// The "OnLoginSuc" callback is sent on success, on a failed token and when parsing
			// throws, so the Unity side must check "isSuc"; after an exception respData may hold
			// no fields at all, and the next login() opens the login UI again.
			context.sendCallback("OnLoginSuc", respData.toString());
		}
	};

	@Override
	public boolean SDKBaseTranslatedInit() {
		return false;
	}

	/**
	 * 不带标识的登录入口
	 */
	@Override
	public void login() {
		if (canLogin){
			// The string UnlockGame returns from its login is sent as protocol 10005 under the key
			// ssid. loginListener then receives the resulting token string and reports to Unity.
			UnlockGame.getInstance().login(context, new UnlockGame.Callback<String>() {
			@Override
			public void onSuccess(String s) {

				try {
					SDKProtocol sdkp = new SDKProtocol("10005");
					sdkp.put("ssid", s);
					executeProtocol(sdkp, loginListener);

				}catch (JSONException e){
					e.printStackTrace();
				}
				// This runs after the try block whether or not building the protocol threw, so
				// later login() calls skip the UI until logout, switchLogin, game entry or a
				// failed token sets the flag again.
				canLogin=false;
			}

			// Cancel and error leave canLogin unchanged and send nothing to Unity.
			@Override
			public void onCancel() {

			}

			@Override
			public void onError(ErrorInfo errorInfo) {

			}
		});
		}
		// Prices are requested on every login() call, whether or not the login UI opened.
		getprice();

	}

	/**
	 * 返回商店商品价格
	 */
	public void getprice(){
		/**
		 * 如果你的产品需要做多版本或者需要做不同区域的商店改变，请调用此接口
		 * products: 为结构数组里面填写 pid, inapp应用内，subs应用内订阅
		 * 返回示例： {
		 *            "productId": "com.lod2test.1usd",
		 *            "price": "$0.98",
		 *            }
		 */


		UnlockGame.getInstance().getProducts(context, new ArrayList<String>(Arrays.asList("tw.lod2.1usd.zs","tw.lod2.5usd.zs","tw.lod2.10usd.zs","tw.lod2.20usd.zs","tw.lod2.50usd.zs","tw.lod2.100usd.zs")), "inapp", new UnlockGame.Callback<HashMap<String,String>>() {
			// Each map value is parsed as a JSON object, and its productId and price are copied
			// into one flat object. A value that fails to parse or lacks either field is skipped
			// silently, so Unity can receive fewer entries than the six ids requested.
			@Override
			public void onSuccess(HashMap<String,String> map) {
				JSONObject json = new JSONObject();
				for (String key : map.keySet()) {
					try {
						JSONObject jsonObject = new JSONObject(map.get(key));
						String productId = jsonObject.getString("productId");
						String price = jsonObject.getString("price");
						json.put(productId,price);
						Log.i(TAG, "productId-:"+productId+"price-:"+price);
					} catch (Exception e) {
						}
					}
				Log.i(TAG, "info-:"+json);
				//返回的数据类型：{"productId":"price","productId":"price"}
				context.sendCallback("OnLocalMoney", json.toString());

			}

			// Cancel and error both send the plain string 0 instead of a JSON object, so the Unity
			// handler must accept both formats.
			@Override
			public void onCancel() {
				Log.i(TAG, "onCancel");
				context.sendCallback("OnLocalMoney", "0");

			}

			@Override
			public void onError(ErrorInfo errorInfo) {
				Log.i(TAG, "errorInfo"+errorInfo);
				context.sendCallback("OnLocalMoney", "0");

			}
		});


	}

	/**
	 * 带标识的登录入口，拉起登陆界面
	 * @param channel 渠道标识，根据实际传入的值进行区分
	 */
	@Override
	public void loginCustom(String channel) {
	}

	/**
	 * 切换登陆账号
	 */
	@Override
	public void switchLogin() {
		// Only re-enables the login UI; no UnlockGame call is made, so the next login() call opens
		// the UI.
		canLogin=true;
	}

	// </editor-fold>

	// <editor-fold desc="登出回调">

	/**
	 * 不带标识的登出入口
	 */
	@Override
	public void logout(String entry,String id,String name,String level) {
		// canLogin is reset first so the next login() opens the UI. The role-quit report is sent
		// only when name is non-null, and in that case level must parse as an int.
		canLogin=true;
		if (name!=null){
			// entry is passed in the position where the other reports pass the server id, and the
			// server name comes from the cached strServerName rather than from the arguments.
			UnlockGame.getInstance().reportRoleQuit(context, context.getString(R.string.app_name), entry, strServerName, id, name, Integer.parseInt(level), new UnlockGame.Callback<String>() {
				@Override
				public void onSuccess(String s) {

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

	// </editor-fold>

	// <editor-fold desc="退出回调">

	/**
	 * 不带渠道标识的退出回调
	 */
	@Override
	public void exit() {

	}

	// </editor-fold>

	// <editor-fold desc="道具购买回调">

	/**
	 * 不带渠道标识的购买回调
	 */
	@Override
	public void pay(final PayParams payParams) {
		// The product id goes into two argument positions, the product slot and the slot next to
		// diamonds. The currency is always USD, whatever the PayParams hold.
		String productId=payParams.getProductId();
		String diamonds=payParams.getDiamonds();
		Log.i("productId-------------:",productId+"");
		Log.i("diamonds--------------:",diamonds+"");
		double price=payParams.getPrice();
		Currency currency=Currency.getInstance("USD");
		UnlockGame.getInstance().payInApp(context, price,currency,
				context.getString(R.string.app_name),
				payParams.getServerId(),
				payParams.getServerName(),
				payParams.getRoleId(),
				payParams.getRoleName(),
				payParams.getRoleLevel(),
				payParams.getProductId(),
				payParams.getProductName(),
				payParams.getProductDesc(),
				productId,
				diamonds,
				payParams.getOrderID(), "2", new UnlockGame.Callback<String>() {
					// Only success reaches Unity, as OnPaySuc carrying the UnlockGame result
					// string; cancel and error send nothing.
					@Override
					public void onSuccess(String s) {
				context.sendCallback("OnPaySuc", s);
					}

					@Override
					public void onCancel() {

					}

					@Override
					public void onError(ErrorInfo errorInfo) {

					}
				});
	}

	// </editor-fold>

	// <editor-fold desc="提交用户信息回调">

	/**
	 * 提交游戏用户信息回调（游戏调用登陆接口之后，如有角色变更等情况发生，需要调用该接口上报数据）
	 * @param userExtraData 用户信息实体类
	 */
	@Override
	public void submitExtraData(UserExtraData userExtraData) {
		// The server name is cached before the switch so later logout and Invite calls can use it.
		// The level is parsed for every data type, so a non-numeric level throws before any report
		// is sent.
		strServerName=userExtraData.getServerName();
		int roleLevel=Integer.parseInt(userExtraData.getRoleLevel());
		switch (userExtraData.getDataType()) {
			case DATATYPE_SELECT_SERVER : {
				UnlockGame.getInstance().reportServerEnter(context, context.getString(R.string.app_name),
						""+userExtraData.getServerID(),
						userExtraData.getServerName(), new UnlockGame.Callback<String>() {
							@Override
							public void onSuccess(String s) {

							}

							@Override
							public void onCancel() {

							}

							@Override
							public void onError(ErrorInfo errorInfo) {

							}
						});
			} break;
			case DATATYPE_CREATE_ROLE : {
				UnlockGame.getInstance().reportRoleCreate(context, context.getString(R.string.app_name),
						""+userExtraData.getServerID(),
						userExtraData.getServerName(),
						userExtraData.getRoleID(),
						userExtraData.getRoleName(),
						roleLevel, new UnlockGame.Callback<String>() {
							@Override
							public void onSuccess(String s) {

							}

							@Override
							public void onCancel() {

							}

							@Override
							public void onError(ErrorInfo errorInfo) {

							}
						});
			} break;
			case DATATYPE_ENTER_GAME : {
// Entering the game re-enables the login UI for a later login() call.
canLogin=true;
				// Only a role entering below 70 arms the newbie report; entering at 70 or above
				// leaves the flag as it was.
				if (roleLevel<70){
					newbieReportArmed=true;
				}
				UnlockGame.getInstance().reportRoleEnter(context, context.getString(R.string.app_name),
						""+userExtraData.getServerID(),
						userExtraData.getServerName(),
						userExtraData.getRoleID(),
						userExtraData.getRoleName(),
						roleLevel, new UnlockGame.Callback<String>() {
							@Override
							public void onSuccess(String s) {

							}

							@Override
							public void onCancel() {

							}

							@Override
							public void onError(ErrorInfo errorInfo) {

							}
						});
			} break;
			case DATATYPE_LEVEL_UP : {
				UnlockGame.getInstance().reportRoleLevelUp(context, context.getString(R.string.app_name),
						""+userExtraData.getServerID(),
						userExtraData.getServerName(),
						userExtraData.getRoleID(),
						userExtraData.getRoleName(),
						roleLevel, new UnlockGame.Callback<String>() {
							@Override
							public void onSuccess(String s) {

							}

							@Override
							public void onCancel() {

							}

							@Override
							public void onError(ErrorInfo errorInfo) {

							}
						});
				//完成新手引导

				if (newbieReportArmed&&roleLevel>=70){
					newbieReportArmed=false;
					UnlockGame.getInstance().reportRoleCompleteNewbie(context,context.getString(R.string.app_name),
							""+userExtraData.getServerID(),
							userExtraData.getServerName(),
							userExtraData.getRoleID(),
							userExtraData.getRoleName(),
							roleLevel, new UnlockGame.Callback<String>() {
								@Override
								public void onSuccess(String s) {

								}

								@Override
								public void onCancel() {

								}

								@Override
								public void onError(ErrorInfo errorInfo) {

								}
							});
				}
			} break;
			// The daily-task and guild cases send the same server and role fields as the other
			// reports, to their own UnlockGame methods, and ignore the outcome.
			case DATATYPE_DAILY_TASK : {

//在角色完成所有每日任务时调用
				UnlockGame.getInstance().reportRoleCompleteAllDailyTask(context,context.getString(R.string.app_name),
						""+userExtraData.getServerID(),
						userExtraData.getServerName(),
						userExtraData.getRoleID(),
						userExtraData.getRoleName(),
						roleLevel, new UnlockGame.Callback<String>() {
							@Override
							public void onSuccess(String s) {

							}

							@Override
							public void onCancel() {

							}

							@Override
				public void onError(ErrorInfo errorInfo) {

				}
			});

			} break;
			case DATATYPE_JOIN_GUILD_ : {

//角色加入公会时调用
				UnlockGame.getInstance().reportRoleJoinGameGuild(context, context.getString(R.string.app_name),
						""+userExtraData.getServerID(),
						userExtraData.getServerName(),
						userExtraData.getRoleID(),
						userExtraData.getRoleName(),
						roleLevel, new UnlockGame.Callback<String>() {
							@Override
							public void onSuccess(String s) {

							}

							@Override
							public void onCancel() {

							}

							@Override
				public void onError(ErrorInfo errorInfo) {

				}
			});

			} break;
		}

	}

	// </editor-fold>

	// <editor-fold desc="SDK角色重生回调">

	/**
	 * SDK角色重生（SDK范畴）
	 */
	@Override
	public void sdkRebirth() {

	}

	// </editor-fold>

	// <editor-fold desc="显示渠道SDK中心页面回调">

	/**
	 * 是否支持渠道中心（SDK范畴）
	 * @return 是否支持
	 */
	@Override
	public boolean isSupportAccountCenter() {

		return false;
	}

	/**
	 * 不带渠道标识的（显示）渠道中心回调（SDK范畴）
	 */
	@Override
	public void showAccountCenter() {

	}

	// </editor-fold>

	// <editor-fold desc="是否支持渠道退出页">

	/**
	 * 是否支持渠道退出页（SDK范畴）
	 * @return 是否支持
	 */
	@Override
	public boolean isSupportExit() {

		return false;
	}

	// </editor-fold>

	// <editor-fold desc="是否支持渠道登出">

	/**
	 * 是否支持渠道登出（SDK范畴）
	 * @return 是否支持
	 */
	@Override
	public boolean isSupportLogout() {

		// Logout is reported as supported, while the account-center and exit-page queries return
		// false and their entry points do nothing.
		return true;
	}

	// </editor-fold>

	// </editor-fold>

	@Override
	public void onActivityWindowFocusChanged(boolean hasFocus) {

		UnlockGame.getInstance().onWindowFocusChanged(context, hasFocus);
	}

	@Override
	public void onActivityRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		UnlockGame.getInstance().onRequestPermissionsResult(context, requestCode, permissions, grantResults);
	}

	@Override
	public void FBShare() {
		// Shares a fixed download link with type 0 and an empty second string; the result is
		// ignored.
		UnlockGame.getInstance().fbShareLink(context, 0, "http://api.unlock.game/download/downloadJiuhuamoon.php", "", new UnlockGame.Callback<String>() {
			@Override
			public void onSuccess(String s) {

			}

			@Override
			public void onCancel() {

			}

			@Override
			public void onError(ErrorInfo errorInfo) {

			}
		});

	}

	@Override

	public void OpenTrueLove() {

	}

	@Override
	public void SDKBaseVIPAccess() {
		// Opens the UnlockGame customer service page using the stored context.
		UnlockGame.getInstance().openCustomerServicePage(context);

	}

	@Override
	public void giveALike() {
		UnlockGame.getInstance().gamDialogPopUp(context);
	}

	@Override
	public void preRegistration() {
	}

	@Override
	public void sdkaccountBind() {
	}

	/**
	 * Builds an invite link from the given role data plus the cached strServerName, then shares it
	 * the same way FBShare does; roleLevel must parse as an int.
	 */
	@Override
	public void Invite(String serverId, String roleId, String roleName, String roleLevel, String extraInfo) {
		//获取分享链接
		String gameInviteShareLink = UnlockGame.getInstance()
				.getGameInviteShareLink(context,serverId, strServerName, roleId, roleName, Integer.parseInt(roleLevel), extraInfo);
		//调用分享给好友要调用这一个接口
		UnlockGame.getInstance().fbShareLink(context, 0, gameInviteShareLink, "",new UnlockGame.Callback<String>() {
			@Override
			public void onSuccess(String s) {

			}

			@Override
			public void onCancel() {

			}

			@Override
			public void onError(ErrorInfo errorInfo) {

			}
		});

	}

	@Override
	public void goToShop() {
		// Opens the in-app review flow through UnlockGame; no shop or product data is involved.
		UnlockGame.getInstance().openInAppGooglePlayReviews(context);
	}
}
