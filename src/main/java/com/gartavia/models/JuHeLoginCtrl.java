/*
 * Runs the account login chain against the SDK server and keeps the logged-in user active with a
 * periodic heartbeat. startLogin sends a token request, and each successful step's callback starts
 * the next one: real-name info, user info, an allow-login check and, for a bound user whose ageFit
 * is false, a play-time query. Only setUserInfo reports success; it stores the user in JuHeStatus
 * and starts the heartbeat thread. The real-name flags, the notice dialog and the heartbeat state
 * are static, so they outlive a single login and are read by the heartbeat thread, by
 * doGetInsideLoginInfo and by later logins. doGetInsideLoginInfo and doJuHeLogout read the stored
 * user, so they must follow a successful login.
 */
package com.gartavia.models;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.hydata.HyData;
import com.hydata.tools.HyDataUtils;
import com.gartavia.callback.JuHeWebResult;
import com.gartavia.callback.OnLoginCallBack;
import com.gartavia.callback.OnLogoutCallBack;
import com.gartavia.callback.OnShiMingCallBack;
import com.gartavia.container.JuHeSdkContainer;
import com.gartavia.juhesdk.JuHeSdk;
import com.gartavia.status.JuHeStatus;
import com.gartavia.tools.JuHeAppInfo;
import com.gartavia.tools.JuHeDeviceInfo;
import com.gartavia.toufang.JuHeSDKTouFang;
import com.gartavia.utils.ChannelUserInfo;
import com.gartavia.utils.JuHeConstants;
import com.gartavia.utils.JuHeUserInfo;
import com.gartavia.utils.JuHeUtils;
import com.gartavia.utils.JuHeWebAction;
import com.gartavia.utils.JuHeWebParamsTools;
import com.gartavia.utils.JuHeXmlTools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JuHeLoginCtrl {

	/**
	 * Set on the first call to instance() and returned by every later call.
	 */
	public static JuHeLoginCtrl loginCtrl;

	/**
	 * Holds the ageFit flag of the last real-name answer, and is reset to true when that request
	 * was unsuccessful. It decides whether the allow-login step and doGetInsideLoginInfo finish at
	 * once or go through the restriction notice and play-time query. It also decides whether the
	 * heartbeat reports online time.
	 */
	private static Boolean isChengNian = true;
	/**
	 * Holds the binded flag of the last real-name answer. It is false once the channel's real-name
	 * flow has answered, and true when the real-name request was unsuccessful. Only a user who is
	 * bound and has ageFit false gets play-time queries and online-time reports.
	 */
	private static Boolean isBindIDCard = true;

	/**
	 * Cleared when a play-time answer says can_play is false and set again when a later answer
	 * allows play. While it is false the heartbeat sends no online time. A can_play key that is
	 * absent counts as allowed.
	 */
	private static Boolean needSendPlayTime = true;

	/**
	 * Null until doSendHeartData first runs. The heartbeat thread only posts while this is true;
	 * volatile, so that thread sees onPause and onResume.
	 */
	private static volatile Boolean isLogin;

	/**
	 * The single heartbeat thread. It is created on the first doSendHeartData call and never
	 * replaced, so onPause and onResume only toggle isLogin once it exists.
	 */
	private static Thread heartThread;

	/**
	 * The latest restriction notice. Each restricted login builds its own, so its button goes on
	 * with that login; a later login dismisses it if it is still open.
	 */
	private static AlertDialog wcn_dialog;

	// 实名信息接口返回的需要显示的message1
	private static String wcn_message1;

	/**
	 * Access token from the token step. It is stored only once the allow-login check passes, and
	 * doGetInsideLoginInfo signs and sends it.
	 */
	private String baseAccessToken;

	/**
	 * Registration time string from the token step, in seconds as parsed below. It is copied into
	 * every JuHeUserInfo this class builds, including those built by doGetInsideLoginInfo.
	 */
	private String reg_time;

	/**
	 * Returns the shared instance, creating it on the first call.
	 */
	public static JuHeLoginCtrl instance() {
		if (loginCtrl == null) {
			loginCtrl = new JuHeLoginCtrl();
		}
		return loginCtrl;
	}

	/**
	 * Entry point. loginCb gets onLoginSuccess only through setUserInfo, and onLoginFailed on
	 * server, empty or malformed responses. A play-time answer that blocks play ends with no login
	 * callback.
	 */
	public void startLogin(Activity activity,
			final ChannelUserInfo channelUserInfo,
			final OnLoginCallBack loginCb) {
		apiOauthAccessToken(activity, channelUserInfo, loginCb);
	}

	/**
	 * First step of the chain. It posts device and app details together with the channel's login
	 * result. On success it records registration and analytics data, then hands the token data to
	 * apiOauthAuthInfo.
	 */
	private void apiOauthAccessToken(final Activity activity,
			final ChannelUserInfo channelUserInfo, final OnLoginCallBack loginCb) {
		// channel_extends carries the channel's login result as one nested JSON string. If a put
		// fails, the exception is only printed and the request still goes out with the fields
		// filled so far.
		JSONObject channel_extends = new JSONObject();
		try {
			channel_extends.put("channel_uid",
					channelUserInfo.getChannel_userid());
			channel_extends.put("channel_username",
					channelUserInfo.getChannel_username());
			channel_extends.put("channel_token",
					channelUserInfo.getChannel_token());
			channel_extends.put("channel_deviceid",
					channelUserInfo.getChannel_deviceid());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The signed string lists fixed keys in alphabetical order, with idfa, idfv and uuid
		// always empty, and appends the app secret with no separator. For example, it starts
		// "device_name=M&idfa=&idfv=&imei=I&mac=..." and ends "&version=V" followed directly by
		// the secret. The map below repeats these values under the same keys; its other entries
		// are not part of the signed string.
		String unsignStr = "device_name="
				+ JuHeDeviceInfo.instance().getDeviceModel() + "&idfa="
				+ "&idfv=" + "&imei="
				+ JuHeDeviceInfo.instance().getImei(activity) + "&mac="
				+ JuHeDeviceInfo.instance().getMacAddr(activity)
				+ "&package_id="
				+ JuHeAppInfo.instance().getPackageId(activity)
				+ "&platform=2" + "&uuid=" + "&version="
				+ JuHeDeviceInfo.instance().getSystemVersion()
				+ JuHeAppInfo.instance().getAppSecret(activity);
		String sign = JuHeUtils.md5(unsignStr);

		// paramEncode turns this map into the parameter string passed to the web call. Entries
		// such as bundleid, app_name and wifi_ssid travel alongside the signed fields.
		Map<String, String> map = new HashMap<String, String>();
		map.put("package_id", JuHeAppInfo.instance().getPackageId(activity));
		map.put("bundleid", JuHeAppInfo.instance().getBundleId(activity));
		map.put("channel_extends", channel_extends.toString());
		map.put("idfa", "");
		map.put("idfv", "");
		map.put("uuid", "");
		map.put("imei", JuHeDeviceInfo.instance().getImei(activity));
		map.put("mac", JuHeDeviceInfo.instance().getMacAddr(activity));
		map.put("platform", "2");
		map.put("version", JuHeDeviceInfo.instance().getSystemVersion());
		map.put("device_name", JuHeDeviceInfo.instance().getDeviceModel());
		map.put("device_user_name",
				JuHeDeviceInfo.instance().getDeviceUserName());
		map.put("app_name", JuHeAppInfo.instance().getAppName(activity));
		map.put("app_version", JuHeAppInfo.instance()
				.getAppVersionCode(activity)); // APP VersionCode
		map.put("app_build_version", JuHeAppInfo.instance().getAppVersionName(
				activity)); // APP VersionName
		map.put("juhesdk_version", JuHeAppInfo.instance().getJuHeSdkVersion());
		map.put("channel_version", JuHeSdkContainer.getInstance()
				.getChannelSdkVersion());
		map.put("net_isp", JuHeDeviceInfo.instance().getNetIsp(activity));
		map.put("net_status",
				JuHeDeviceInfo.instance().getNetworkStatus(activity));
		map.put("wifi_ssid", JuHeDeviceInfo.instance().getWifiSSID(activity));
		map.put("sign", sign);
		String param_str = JuHeWebParamsTools.paramEncode(map);
		JuHeWebAction.getInstance().doGetJuHeLoginAccessToken(param_str,
				new JuHeWebResult() {
					@Override
					public void result(String res) {
						// A null response is reported with code "-5", the code this class uses for
						// empty or unparsable answers.
						if (res == null) {
							loginCb.onLoginFailed("-5",
									"data from jhserver is null", "-5");
						} else {
							// 处理回调
							JSONObject token_json;
							try {
								token_json = new JSONObject(res);
								// optBoolean yields false when success is absent, so such an
								// answer takes the failure branch.
								if (token_json.optBoolean("success")) {
									// getJSONObject throws when data is absent. The catch below
									// then reports "-5" with the exception message.
									JSONObject tokenDataJson = token_json
											.getJSONObject("data");
									// Stored on the instance, because the later steps and
									// doGetInsideLoginInfo pass it into the user info.
									reg_time = tokenDataJson
											.optString("reg_time");
									HyData.setAccountId(tokenDataJson
											.optString("user_id"));
									HyData.setChannelUserId(tokenDataJson
											.optString("cp_user_id"));
									// These super properties are attached to later analytics
									// events. The package_id read from juhe_config.xml must be
									// numeric: Integer.parseInt throws NumberFormatException
									// otherwise, and that is not a JSONException, so the catch
									// below does not take it.
									JSONObject superJson = new JSONObject();
									superJson.put("channel_id",
											JuHeStatus.instance().channel_id); // 渠道id
									superJson.put("game_id", JuHeAppInfo
											.instance().getJuHeAppId(
													JuHeStatus.instance().gameActivity));
									superJson
											.put("package_id",
													Integer.parseInt(JuHeXmlTools
															.readXmlMsg(
																	JuHeStatus
																			.instance().gameActivity,
																	"juhe_config.xml",
																	"JuHe_Package_Id")));
									// reg_time is in seconds, so multiplying by 1000 gives the
									// milliseconds the formatter takes; for example "60" becomes
									// 60000. An empty reg_time makes Long.parseLong throw
									// NumberFormatException.
									superJson.put("register_time",
											HyDataUtils.getTimeFormate(
													Long.parseLong(reg_time) * 1000,
													null));
									HyData.setSuperProperty(superJson);
									// Only when the answer sets is_insert does the code register
									// the account with the ad module and log an sdk_register
									// event.
									if (tokenDataJson.optBoolean("is_insert")) {
										String uid = "";
										// The ad gid picks the id that is registered. For example,
										// gid "2001" (above 2000) uses the server's user_id, while
										// "2000" uses the channel user id.
										if (Integer.parseInt(JuHeAdCtrl
												.instance().getAdGid(activity)) > 2000) {
											uid = tokenDataJson
													.getString("user_id");
										} else {
											uid = channelUserInfo
													.getChannel_userid();
										}
										JuHeAdCtrl.instance().doNewAdRegister(
												activity, uid);

										// A failure while building the event JSON is rethrown as a
										// RuntimeException rather than reported through loginCb.
										JSONObject eventJson = new JSONObject();
										try {
											eventJson.put("account_id", uid);
											HyData.event("sdk_register",
													eventJson);
										} catch (JSONException e) {
											throw new RuntimeException(e);
										}
									}

									// Continues the chain. loginCb travels through every step, so
									// any one of them can end the login with onLoginFailed.
									apiOauthAuthInfo(activity, tokenDataJson,
											loginCb);
								} else {
									// getString throws when code is absent, and the catch then
									// reports "-5" instead of the server's message. For code
									// 500107, a modal notice shows the server message; its button
									// only closes the notice. The failure below is reported
									// whether or not the notice was shown.
									if (token_json.getString("code").equals(
											"500107")) {
										AlertDialog.Builder builder = new AlertDialog.Builder(
												activity);
										builder.setTitle(JuHeResModel
												.instance().getString(activity,
														"juhe_fcm_str7"));
										builder.setMessage(token_json
												.getString("message"));
										builder.setPositiveButton(
												JuHeResModel.instance()
														.getString(activity,
																"juhe_fcm_str4"),
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {

													}
												});
										// Not cancelable, so only the button closes the notice.
										builder.setCancelable(false);
										builder.show();
									}
									// The server code is passed as both the first and the third
									// argument, as in every failure report in this class.
									loginCb.onLoginFailed(
											token_json.optString("code"),
											token_json.optString("message"),
											token_json.optString("code"));
								}
							} catch (JSONException e) {
								// Any parse error or required field that is absent ends the login
								// here with "-5".
								e.printStackTrace();
								loginCb.onLoginFailed("-5", e.getMessage(), "-5");
							}
						}
					}
				});
	}

	/**
	 * @Description: 获取实名信息
	 */
	private void apiOauthAuthInfo(final Activity activity,
			final JSONObject tokenDataJson, final OnLoginCallBack loginCb) {
		// The signed string is package_id and user_id in that order, with the secret appended. For
		// example, package id "100", user "42" and secret "s" give "package_id=100&user_id=42s".
		String unsignSMStr = "package_id="
				+ JuHeAppInfo.instance().getPackageId(activity) + "&user_id="
				+ tokenDataJson.optString("user_id")
				+ JuHeAppInfo.instance().getAppSecret(activity);
		String signSM = JuHeUtils.md5(unsignSMStr);

		Map<String, String> map = new HashMap<String, String>();
		map.put("package_id", JuHeAppInfo.instance().getPackageId(activity));
		map.put("user_id", tokenDataJson.optString("user_id"));
		map.put("sign", signSM);
		String fcm_param = JuHeWebParamsTools.paramEncode(map);

		// Each outcome below either passes the parsed real-name JSON to apiOauthUserInfo or
		// reports a failure.
		JuHeWebAction.getInstance().doGetShiMingInfo(fcm_param,
				new JuHeWebResult() {

					@Override
					public void result(String res) {
						// An empty response is reported as code "-5", as in the other steps.
						if (res != null) {
							JSONObject sm_json;
							try {
								sm_json = new JSONObject(res);
								if (sm_json.optBoolean("success")) {
									// A user without a bound ID is handed to the channel's
									// real-name flow. Once the channel answers, login goes on
									// as an unbound user.
									if (!sm_json.optJSONObject("data")
											.optBoolean("binded")) {
										// 未实名时交由渠道进行实名认证
										JuHeSdkContainer.getInstance()
												.doChannelShiMing(1,
														new OnShiMingCallBack() {

															@Override
															public void onShiMingResult(
																	String result) {
																Log.d("kxd",
																		"doChannelShiMing result----"
																				+ result);
																// These flags are set inside the channel callback,
																// so for an unbound user they hold this login's
																// values only after the channel answers. The result
																// string itself is only logged.
																isBindIDCard = false;
																// An ageFit that is absent counts as false, which
																// sends the user down the restricted path in
																// apiDataAllowLogin.
																isChengNian = sm_json
																		.optJSONObject("data")
																		.optBoolean("ageFit", false);
																wcn_message1 = sm_json
																		.optJSONObject("data")
																		.optString("message1", "");
																apiOauthUserInfo(activity,
																		tokenDataJson, sm_json,
																		loginCb);
															}
														});
										// Returns so that the shared call further down does not
										// also run; for an unbound user, apiOauthUserInfo is
										// reached only from the channel callback.
										return;
									}
									// Bound user: binded is true here, and an ageFit that is
									// absent counts as false.
									isBindIDCard = sm_json
											.optJSONObject("data").optBoolean(
													"binded", true);
									isChengNian = sm_json
											.optJSONObject("data").optBoolean(
													"ageFit", false);
									wcn_message1 = sm_json.optJSONObject(
											"data").optString("message1", "");
								} else {
									// An unsuccessful real-name answer resets the flags to a bound
									// user with ageFit true and an empty message. sm_json is still
									// passed on, and apiDataAllowLogin skips the restriction check
									// unless that answer carries data.ageFit.
									isBindIDCard = true;
									isChengNian = true;
									wcn_message1 = "";
								}

								// Reached for bound users and for unsuccessful real-name answers.
								apiOauthUserInfo(activity, tokenDataJson,
										sm_json, loginCb);
							} catch (JSONException e1) {
								e1.printStackTrace();
								loginCb.onLoginFailed("-5", e1.getMessage(), "-5");
							}
						} else {
							loginCb.onLoginFailed("-5",
									"data from jhserver is null", "-5");
						}
					}
				});
	}

	/**
	 * @Description: 获取用户信息
	 */
	private void apiOauthUserInfo(final Activity activity,
			final JSONObject tokenDataJson, final JSONObject smJson,
			final OnLoginCallBack loginCb) {

		// Uses the same signed fields as the token step, with access_token placed first to keep
		// the keys in alphabetical order.
		String unsignStr = "access_token="
				+ tokenDataJson.optString("access_token") + "&device_name="
				+ JuHeDeviceInfo.instance().getDeviceModel() + "&idfa="
				+ "&idfv=" + "&imei="
				+ JuHeDeviceInfo.instance().getImei(activity) + "&mac="
				+ JuHeDeviceInfo.instance().getMacAddr(activity)
				+ "&package_id="
				+ JuHeAppInfo.instance().getPackageId(activity)
				+ "&platform=2" + "&uuid=" + "&version="
				+ JuHeDeviceInfo.instance().getSystemVersion()
				+ JuHeAppInfo.instance().getAppSecret(activity);
		String sign = JuHeUtils.md5(unsignStr);
		Map<String, String> map = new HashMap<String, String>();
		map.put("package_id", JuHeAppInfo.instance().getPackageId(activity));
		map.put("bundleid", JuHeAppInfo.instance().getBundleId(activity));
		map.put("access_token", tokenDataJson.optString("access_token"));
		map.put("idfa", "");
		map.put("idfv", "");
		map.put("uuid", "");
		map.put("imei", JuHeDeviceInfo.instance().getImei(activity));
		map.put("mac", JuHeDeviceInfo.instance().getMacAddr(activity));
		map.put("platform", "2");
		map.put("version", JuHeDeviceInfo.instance().getSystemVersion());
		map.put("device_name", JuHeDeviceInfo.instance().getDeviceModel());
		map.put("device_user_name",
				JuHeDeviceInfo.instance().getDeviceUserName());
		map.put("app_name", JuHeAppInfo.instance().getAppName(activity));
		map.put("app_version", JuHeAppInfo.instance()
				.getAppVersionCode(activity)); // APP VersionCode
		map.put("app_build_version", JuHeAppInfo.instance().getAppVersionName(
				activity)); // APP VersionName
		map.put("juhesdk_version", JuHeAppInfo.instance().getJuHeSdkVersion());
		map.put("channel_version", JuHeSdkContainer.getInstance()
				.getChannelSdkVersion());
		map.put("net_isp", JuHeDeviceInfo.instance().getNetIsp(activity));
		map.put("net_status",
				JuHeDeviceInfo.instance().getNetworkStatus(activity));
		map.put("wifi_ssid", JuHeDeviceInfo.instance().getWifiSSID(activity));
		map.put("sign", sign);
		String login_param = JuHeWebParamsTools.paramEncode(map);
		JuHeWebAction.getInstance().doGetJuHeLoginUserInfo(login_param,
				new JuHeWebResult() {
					@Override
					public void result(String res) {
						if (res == null) {
							loginCb.onLoginFailed("-5",
									"data from jhserver is null", "-5");
						} else {
							JSONObject loginInfo_json;
							try {
								loginInfo_json = new JSONObject(res);
								// On success, the data object becomes userInfoDataJson. Its id
								// names the user in every later step and becomes the stored user
								// id.
								if (loginInfo_json.optBoolean("success")) {
									JSONObject userInfoDataJson = loginInfo_json
											.optJSONObject("data");
									apiDataAllowLogin(activity, tokenDataJson,
											smJson, userInfoDataJson, loginCb);
								} else {
									loginCb.onLoginFailed(
											loginInfo_json.optString("code"),
											loginInfo_json.optString("message"),
											loginInfo_json.optString("code"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
								loginCb.onLoginFailed("-5", e.getMessage(), "-5");
							}
						}
					}
				});
	}

	/**
	 * @Description: 判断是否允许登陆
	 */
	private void apiDataAllowLogin(final Activity activity,
			final JSONObject tokenDataJson, final JSONObject smJson,
			final JSONObject userInfoDataJson, final OnLoginCallBack loginCb) {
		// This signed string differs from the earlier ones: user_id sits between platform and
		// uuid, and version is the app version code, not the system version. The map sends the
		// same app version code under version.
		String unsignStr = "device_name="
				+ JuHeDeviceInfo.instance().getDeviceModel() + "&idfa="
				+ "&idfv=" + "&imei="
				+ JuHeDeviceInfo.instance().getImei(activity) + "&mac="
				+ JuHeDeviceInfo.instance().getMacAddr(activity)
				+ "&package_id="
				+ JuHeAppInfo.instance().getPackageId(activity)
				+ "&platform=2" + "&user_id="
				+ userInfoDataJson.optString("id") + "&uuid=" + "&version="
				+ JuHeAppInfo.instance().getAppVersionCode(activity)
				+ JuHeAppInfo.instance().getAppSecret(activity);
		String sign = JuHeUtils.md5(unsignStr);

		Map<String, String> map = new HashMap<String, String>();
		map.put("package_id", JuHeAppInfo.instance().getPackageId(activity));
		map.put("bundleid", JuHeAppInfo.instance().getBundleId(activity));
		map.put("user_id", userInfoDataJson.optString("id"));
		map.put("idfa", "");
		map.put("idfv", "");
		map.put("uuid", "");
		map.put("imei", JuHeDeviceInfo.instance().getImei(activity));
		map.put("mac", JuHeDeviceInfo.instance().getMacAddr(activity));
		map.put("platform", "2");
		map.put("version", JuHeAppInfo.instance()
				.getAppVersionCode(activity)); // APP VersionCode
		map.put("device_name", JuHeDeviceInfo.instance().getDeviceModel());
		map.put("device_user_name",
				JuHeDeviceInfo.instance().getDeviceUserName());
		map.put("app_name", JuHeAppInfo.instance().getAppName(activity));
		map.put("app_version", JuHeAppInfo.instance()
				.getAppVersionCode(activity)); // APP VersionCode
		map.put("app_build_version", JuHeAppInfo.instance().getAppVersionName(
				activity)); // APP VersionName
		map.put("juhesdk_version", JuHeAppInfo.instance().getJuHeSdkVersion());
		map.put("channel_version", JuHeSdkContainer.getInstance()
				.getChannelSdkVersion());
		map.put("net_isp", JuHeDeviceInfo.instance().getNetIsp(activity));
		map.put("net_status",
				JuHeDeviceInfo.instance().getNetworkStatus(activity));
		map.put("wifi_ssid", JuHeDeviceInfo.instance().getWifiSSID(activity));
		map.put("sign", sign);
		String accesslogin_param = JuHeWebParamsTools.paramEncode(map);
		JuHeWebAction.getInstance().doCheckUserIsAccessLogin(accesslogin_param,
				new JuHeWebResult() {
					@Override
					public void result(String res) {
						if (res == null) {
							loginCb.onLoginFailed("-5",
									"data from jhserver is null", "-5");
						} else {
							JSONObject allowLogin_json;
							try {
								allowLogin_json = new JSONObject(res);
								if (allowLogin_json.optBoolean("success")) {
									JSONObject allowLogin_data = allowLogin_json
											.getJSONObject("data");
									if (allowLogin_data
											.optBoolean("allow_login")) {
										// The token is kept only once login is allowed, so
										// doGetInsideLoginInfo always works with the token of the
										// last allowed login.
										baseAccessToken = tokenDataJson
												.optString("access_token");

										// The restriction check runs only when the real-name
										// answer carried data.ageFit. Otherwise the else branch
										// below closes any open notice and finishes the login at
										// once.
										if (smJson.has("data")
												&& smJson.optJSONObject("data")
														.has("ageFit")) {
											// isChengNian was set by apiOauthAuthInfo for this
											// login. When it is true, any notice still open from
											// an earlier attempt is closed and the login finishes.
											if (isChengNian) {
												if (wcn_dialog != null
														&& wcn_dialog
																.isShowing()) {
													Log.d("kxd",
															"wcn_dialog.isShowing()");
													wcn_dialog.dismiss();
												}
												setUserInfo(activity,
														userInfoDataJson,
														baseAccessToken,
														reg_time, loginCb);
											} else {
												// When ageFit is false, a notice that cannot be
												// cancelled shows wcn_message1, and the login waits
												// for its button.
												AlertDialog.Builder builder = new AlertDialog.Builder(
														activity);
												builder.setCancelable(false);
												builder.setTitle("实名限制");
												builder.setMessage(wcn_message1);
												builder.setNegativeButton(
														"确定",
														new DialogInterface.OnClickListener() {
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																// A bound user still needs the play-time query
																// before the login completes, while an unbound user
																// completes at once. For example, binded true with
																// ageFit false gives notice, then apiOauthPlayInfo;
																// binded false gives notice, then setUserInfo.
																if (isBindIDCard) {
																	apiOauthPlayInfo(
																			activity,
																			userInfoDataJson,
																			baseAccessToken,
																			reg_time,
																			loginCb);
																} else {
																	setUserInfo(
																			activity,
																			userInfoDataJson,
																			baseAccessToken,
																			reg_time,
																			loginCb);
																}
															}
														});
												// A notice still open from an earlier attempt is
												// dismissed before this login's own is shown.
												if (wcn_dialog != null
														&& wcn_dialog.isShowing()) {
													Log.d("kxd",
															"wcn_dialog.isShowing()");
													wcn_dialog.dismiss();
												}
												// Kept in the static field so that a later login can
												// dismiss it.
												wcn_dialog = builder.create();
												Log.d("kxd", "wcn_dialog show");
												wcn_dialog.show();
											}
										} else {
											if (wcn_dialog != null
													&& wcn_dialog.isShowing()) {
												Log.d("kxd",
														"wcn_dialog.isShowing()");
												wcn_dialog.dismiss();
											}
											setUserInfo(activity,
													userInfoDataJson,
													baseAccessToken, reg_time,
													loginCb);
										}
									} else {
										// An allow_login that is false or absent reports the fixed
										// code "-20001" with the server's message.
										loginCb.onLoginFailed("-20001",
												allowLogin_data
														.optString("message"),
												"-20001");
									}
								} else {
									// An unsuccessful allow-login answer reports the server's code
									// and message; optString yields empty strings when they are
									// absent.
									loginCb.onLoginFailed(allowLogin_json
											.optString("code"),
											allowLogin_json
													.optString("message"),
											allowLogin_json.optString("code"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
								loginCb.onLoginFailed("-5", e.getMessage(), "-5");
							}
						}
					}
				});
	}

	/**
	 * @Description: 查询未成年人游戏时长，允许游戏时完成登录
	 */
	private void apiOauthPlayInfo(final Activity activity,
			final JSONObject userInfoDataJson, String baseAccessToken,
			String reg_time, final OnLoginCallBack loginCb) {
		// The signed string is package_id, type=query and user_id in that order, with the secret
		// appended.
		String unsignTimeStr = "package_id="
				+ JuHeAppInfo.instance().getPackageId(activity) + "&type="
				+ "query" + "&user_id=" + userInfoDataJson.optString("id")
				+ JuHeAppInfo.instance().getAppSecret(activity);
		String signTime = JuHeUtils.md5(unsignTimeStr);

		Map<String, String> map = new HashMap<String, String>();
		map.put("package_id", JuHeAppInfo.instance().getPackageId(activity));
		map.put("user_id", userInfoDataJson.optString("id"));
		map.put("type", "query");
		map.put("sign", signTime);
		String param_time = JuHeWebParamsTools.paramEncode(map);
		// The heartbeat calls this same endpoint without a type field to report online time; here
		// type is query.
		JuHeWebAction.getInstance().doJuHeSendOnlineTime(param_time,
				new JuHeWebResult() {
					@Override
					public void result(String res) {
						// An empty, malformed or unsuccessful response, or one without data,
						// is reported as in the other steps.
						if (res != null) {
							try {
								JSONObject json = new JSONObject(res);
								// Checking has before getBoolean makes an absent success key fail
								// the test instead of throwing.
								if (json.has("success")
										&& json.getBoolean("success")
										&& json.has("data")) {
									JSONObject data = json
											.optJSONObject("data");
									// Only an explicit can_play false blocks play; an absent key
									// counts as allowed.
									if (!data.optBoolean("can_play", true)) {
										// Cleared before the notice is shown, so that a heartbeat
										// thread from an earlier login stops reporting time.
										needSendPlayTime = false;
										// runOnUiThread builds and shows the notice on the UI
										// thread. In this branch no login callback is made, so the
										// game hears nothing until the button is pressed.
										activity.runOnUiThread(new Runnable() {

											@Override
											public void run() {
												AlertDialog.Builder builder = new AlertDialog.Builder(
														activity);
												builder.setTitle(data
														.optString("notice_title"));
												builder.setMessage(data
														.optString("notice_message"));
												builder.setPositiveButton(
														JuHeResModel.instance()
																.getString(
																		activity,
																		"juhe_fcm_str4"),
														new DialogInterface.OnClickListener() {
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																// The button logs out through the channel only when
																// the SDK holds a login callback to tell; otherwise
																// it just closes the notice.
																if (JuHeSdk
																		.getInstance()
																		.getLoginCb() != null) {
																	JuHeSdkContainer
																			.getInstance()
																			.doChannelLogout(
																					new OnLogoutCallBack() {
																						public void onLogoutSuccess(
																								String msg) {
																							// Setting isLogin to false stops heartbeat posts
																							// before the game hears of the logout. A failed
																							// channel logout changes nothing here.
																							isLogin = false;
																							JuHeSdk.getInstance()
																									.getLoginCb()
																									.onLogoutSuccess(msg);
																						}

																						@Override
																						public void onLogoutFailed(
																								String msg) {

																						}
																					});
																}
															}
														});
												// Not cancelable, so the user must press the button.
												builder.setCancelable(false);
												builder.show();
											}
										});
									} else {
										// Play is allowed: time reporting resumes and the login
										// completes.
										needSendPlayTime = true;
										Log.d("kxd",
												"not adult, game time below 60min, can play");
										setUserInfo(activity, userInfoDataJson,
												baseAccessToken, reg_time,
												loginCb);
									}
								} else {
									// An unsuccessful answer, or one without data, fails with the
									// server's code and message.
									loginCb.onLoginFailed(json.optString("code"),
											json.optString("message"),
											json.optString("code"));
								}

							} catch (JSONException e) {
								e.printStackTrace();
								loginCb.onLoginFailed("-5", e.getMessage(), "-5");
							}
						} else {
							loginCb.onLoginFailed("-5",
									"data from jhserver is null", "-5");
						}
					}
				});
	}

	/**
	 * Marks the user as logged in and starts the heartbeat thread on the first call only. Later
	 * calls just set isLogin back to true for the existing thread, which picks up the new stored
	 * user on its next cycle.
	 */
	private void doSendHeartData(final Context context) {
		// Set before the thread starts, so the loop's first unboxing of isLogin never meets null.
		isLogin = true;

		if (null == heartThread) {
			heartThread = new Thread(new Runnable() {

				@Override
				public void run() {
					// The loop never exits. It posts only while isLogin is true and JuHeStatus
					// holds a user.
					while (true) {
						if (isLogin) {
							if (JuHeStatus.instance().userInfo != null) {
								// The heartbeat signs package_id and user_id with the secret
								// appended. It sends sdk_version from JuHeConstants, while the
								// time report below sends getJuHeSdkVersion.
								String unsignStr = "package_id="
										+ JuHeAppInfo.instance().getPackageId(
												context)
										+ "&user_id="
										+ JuHeStatus.instance().userInfo
												.getJuhe_userid()
										+ JuHeAppInfo.instance().getAppSecret(
												context);
								String sign = JuHeUtils.md5(unsignStr);

								Map<String, String> map = new HashMap<String, String>();
								map.put("package_id", JuHeAppInfo.instance()
										.getPackageId(context));
								map.put("user_id",
										JuHeStatus.instance().userInfo
												.getJuhe_userid());
								map.put("wifi_ssid", JuHeDeviceInfo.instance()
										.getWifiSSID(context));
								map.put("sdk_version",
										JuHeConstants.JUHE_SDK_VERSION);
								map.put("sign", sign);
								String param_str = JuHeWebParamsTools
										.paramEncode(map);
								JuHeWebAction.getInstance().doSendHeartData(
										param_str);

								try {
									// Waits 300000 ms, that is 5 × 60 × 1000 = five minutes, after
									// each heartbeat before the time check and the next heartbeat.
									Thread.sleep(300000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								Log.d("kxd", "isChengNian = "
										+ String.valueOf(isChengNian));
								// Online time is reported only for a bound minor who has not been
								// blocked yet and is still logged in after the wait.
								final JuHeUserInfo user = JuHeStatus.instance().userInfo;
								if (user != null && isBindIDCard && !isChengNian
										&& needSendPlayTime) {
									// The context must be an Activity, or this cast throws
									// ClassCastException on the heartbeat thread. setUserInfo
									// passes an Activity; doGetInsideLoginInfo passes whatever
									// context its caller gave.
									final Activity ac = (Activity) context;
									// package_id+user_id
									String unsignTimeStr = "package_id="
											+ JuHeAppInfo.instance()
													.getPackageId(context)
											+ "&user_id="
											+ user.getJuhe_userid()
											+ JuHeAppInfo.instance()
													.getAppSecret(context);
									String signTime = JuHeUtils
											.md5(unsignTimeStr);

									Map<String, String> mapTime = new HashMap<String, String>();
									mapTime.put("package_id", JuHeAppInfo
											.instance().getPackageId(context));
									mapTime.put("user_id",
											user.getJuhe_userid());
									mapTime.put(
											"wifi_ssid",
											JuHeDeviceInfo.instance()
													.getWifiSSID(context));
									// Unlike the query in apiOauthPlayInfo, no type field is sent.
									// The answer is handled the same way, except that no login
									// callback is involved.
									mapTime.put("juhesdk_version",
											JuHeAppInfo.instance()
													.getJuHeSdkVersion());
									mapTime.put("sign", sign);
									String param_time = JuHeWebParamsTools
											.paramEncode(mapTime);

									JuHeWebAction.getInstance()
											.doJuHeSendOnlineTime(param_time,
													new JuHeWebResult() {
														@Override
														public void result(
																String res) {
															// Empty, unsuccessful or malformed answers are
															// ignored, and the next report comes one cycle
															// later.
															if (res != null) {
																try {
																	JSONObject json = new JSONObject(
																			res);
																	if (json.has("success")
																			&& json.optBoolean("success")
																			&& json.has("data")) {
																		final JSONObject data = json
																				.optJSONObject("data");
																		if (!data.optBoolean(
																				"can_play",
																				true)) {
																			// Stops further reports until a later play-time
																			// answer allows play again.
																			needSendPlayTime = false;
																			ac.runOnUiThread(new Runnable() {

																				@Override
																				public void run() {
																					AlertDialog.Builder builder = new AlertDialog.Builder(
																							ac);
																					builder.setTitle(data
																							.optString("notice_title"));
																					builder.setMessage(data
																							.optString("notice_message"));
																					builder.setPositiveButton(
																							JuHeResModel
																									.instance()
																									.getString(
																											ac,
																											"juhe_fcm_str4"),
																							new DialogInterface.OnClickListener() {
																								public void onClick(
																										DialogInterface dialog,
																										int which) {
																									if (JuHeSdk
																											.getInstance()
																											.getLoginCb() != null) {
																										JuHeSdkContainer
																												.getInstance()
																												.doChannelLogout(
																														new OnLogoutCallBack() {
																															public void onLogoutSuccess(
																																	String msg) {
																																// Stops heartbeat posts before forwarding the logout
																																// to the game's login callback.
																																isLogin = false;
																																JuHeSdk.getInstance()
																																		.getLoginCb()
																																		.onLogoutSuccess(msg);
																															}

																															@Override
																															public void onLogoutFailed(
																																	String msg) {

																															}
																														});
																									}
																								}
																							});
																					builder.setCancelable(false);
																					builder.show();
																				}
																			});
																		} else {
																			// Play is allowed, so reporting goes on at the next
																			// cycle.
																			needSendPlayTime = true;
																			Log.d("kxd",
																					"not adult, game time below 60min, can play");
																		}
																	}

																} catch (JSONException e) {
																	e.printStackTrace();
																}
															}
														}
													});
								}
							}
						}

					}

				}
			});

			heartThread.start();

		}

	}

	/**
	 * Pauses heartbeat posting while the activity is paused. Before the first successful login no
	 * thread exists and isLogin is left untouched. The pause is also forwarded to JuHeSDKTouFang.
	 */
	public void onPause(Activity activity) {
		if (heartThread != null) {
			isLogin = false;
		}
		JuHeSDKTouFang.instance().onPause(activity);
	}

	/**
	 * Re-enables posting whenever the thread exists, including after the play-time notice's logout
	 * set isLogin to false. The resume is also forwarded to JuHeSDKTouFang.
	 */
	public void onResume(Activity activity) {
		if (heartThread != null) {
			isLogin = true;
		}
		JuHeSDKTouFang.instance().onResume(activity);
	}

	/**
	 * Final step of every successful login in the chain. The user is stored in JuHeStatus before
	 * onLoginSuccess runs, so the callback and the heartbeat can read it. The heartbeat starts
	 * next, and the login is then reported to the ad module.
	 */
	private void setUserInfo(Activity activity, JSONObject userInfoDataJson,
			String baseAccessToken, String reg_time, OnLoginCallBack loginCb) {
		JuHeUserInfo userInfo = new JuHeUserInfo();
		userInfo.setCode("0");
		userInfo.setMsg("login success");
		userInfo.setChannel_id(userInfoDataJson.optString("channel_id"));
		userInfo.setChannel_name(userInfoDataJson.optString("channel_name"));
		// channel_uid comes from the server's user-info data, not from the channel login result
		// passed to startLogin.
		userInfo.setChannel_userid(userInfoDataJson.optString("channel_uid"));
		userInfo.setJuhe_nickname(userInfoDataJson.optString("nickname"));
		userInfo.setJuhe_token(baseAccessToken);
		userInfo.setJuhe_userid(userInfoDataJson.optString("id"));
		userInfo.setJuhe_username(userInfoDataJson.optString("username"));
		userInfo.setRegTime(reg_time);
		JuHeStatus.instance().userInfo = userInfo;
		loginCb.onLoginSuccess(userInfo);
		doSendHeartData(activity);
		JuHeAdCtrl.instance().doNewAdLogin(activity,
				userInfoDataJson.optString("id"));
	}

	/**
	 * Exchanges the current login for a new user id and token, keeping the channel and name fields
	 * of the stored user. It needs a completed login, because it reads JuHeStatus.userInfo and
	 * baseAccessToken. The result reaches juHeWebResult as a JSON string with code and msg. A null
	 * or malformed answer, or a blocked play-time query, delivers nothing.
	 */
	public void doGetInsideLoginInfo(Context context,
			JuHeWebResult juHeWebResult) {
		// The keys are in alphabetical order and carry two package ids: package_id read from
		// juhe_config.xml, and target_package_id from getPackageId.
		String unsignStr = "access_token=" + baseAccessToken
				+ "&channel_userid="
				+ JuHeStatus.instance().userInfo.getChannel_userid()
				+ "&channel_username="
				+ JuHeStatus.instance().userInfo.getChannel_userid()
				+ "&device_name="
				+ JuHeDeviceInfo.instance().getDeviceModel() + "&idfa="
				+ "&idfv=" + "&imei="
				+ JuHeDeviceInfo.instance().getImei(context)
				+ "&juhe_userid="
				+ JuHeStatus.instance().userInfo.getJuhe_userid() + "&mac="
				+ JuHeDeviceInfo.instance().getMacAddr(context) + "&package_id="
				+ JuHeXmlTools.readXmlMsg(context, "juhe_config.xml", "JuHe_Package_Id")
				+ "&platform=2" + "&target_package_id="
				+ JuHeAppInfo.instance().getPackageId(context) + "&uuid="
				+ "&version="
				+ JuHeDeviceInfo.instance().getSystemVersion()
				+ JuHeAppInfo.instance().getAppSecret(context);

		String sign = JuHeUtils.md5(unsignStr);

		Map<String, String> map = new HashMap<String, String>();
		map.put("package_id", JuHeXmlTools.readXmlMsg(context, "juhe_config.xml", "JuHe_Package_Id"));
		map.put("bundleid", JuHeAppInfo.instance().getBundleId(context));
		map.put("idfa", "");
		map.put("idfv", "");
		map.put("uuid", "");
		map.put("imei", JuHeDeviceInfo.instance().getImei(context));
		map.put("mac", JuHeDeviceInfo.instance().getMacAddr(context));
		map.put("platform", "2");
		map.put("version", JuHeDeviceInfo.instance().getSystemVersion());
		map.put("device_name", JuHeDeviceInfo.instance().getDeviceModel());
		map.put("device_user_name", JuHeDeviceInfo.instance()
				.getDeviceUserName());
		map.put("app_name", JuHeAppInfo.instance().getAppName(context));
		map.put("app_version", JuHeAppInfo.instance().getAppVersionCode(context));
		map.put("app_build_version", JuHeAppInfo.instance().getAppVersionName(context));
		map.put("juhesdk_version", JuHeAppInfo.instance().getJuHeSdkVersion());
		map.put("channel_version", JuHeSdkContainer.getInstance()
				.getChannelSdkVersion());
		map.put("net_isp", JuHeDeviceInfo.instance().getNetIsp(context));
		map.put("net_status",
				JuHeDeviceInfo.instance().getNetworkStatus(context));
		map.put("wifi_ssid", JuHeDeviceInfo.instance().getWifiSSID(context));
		map.put("target_package_id", JuHeAppInfo.instance().getPackageId(context));
		map.put("channel_userid", JuHeStatus.instance().userInfo.getChannel_userid());
		map.put("channel_username", JuHeStatus.instance().userInfo.getChannel_userid());
		map.put("juhe_userid", JuHeStatus.instance().userInfo.getJuhe_userid());
		map.put("access_token", baseAccessToken);
		map.put("sign", sign);
		String param_str = JuHeWebParamsTools.paramEncode(map);

		// 网络请求
		JuHeWebAction.getInstance().doGetInsideLoginInfo(param_str,
				new JuHeWebResult() {

					@Override
					public void result(String res) {
						// 结果返回
						if (res != null) {
							try {
								JSONObject json = new JSONObject(res);
								// getBoolean throws when success is absent; the catch only prints
								// the exception, so no result reaches juHeWebResult.
								if (json.getBoolean("success")) {

									// The channel and name fields come from the stored user; only
									// the user id and the token are new.
									String old_channel_id = JuHeStatus
											.instance().userInfo.getChannel_id();
									String old_channel_name = JuHeStatus
											.instance().userInfo
											.getChannel_name();
									String old_channel_userid = JuHeStatus
											.instance().userInfo
											.getChannel_userid();
									String old_juhe_nickname = JuHeStatus
											.instance().userInfo
											.getJuhe_nickname();
									String old_juhe_username = JuHeStatus
											.instance().userInfo
											.getJuhe_username();

									String new_juhe_userid = json.getJSONObject(
											"data").optString("user_id");
									String new_juhe_token = json.getJSONObject(
											"data").optString("access_token");

									// final_res is what juHeWebResult receives on success: a fixed
									// code "0" and msg, the new id and token, and the old names
									// and channel fields.
									JSONObject final_res = new JSONObject();
									final_res.put("code", "0");
									final_res.put("msg", "login success");
									final_res.put("juhe_userid", new_juhe_userid);
									final_res.put("juhe_token", new_juhe_token);
									final_res.put("juhe_username",
											old_juhe_username);
									final_res.put("juhe_nickname",
											old_juhe_nickname);
									final_res.put("channel_userid",
											old_channel_userid);
									final_res.put("channel_id", old_channel_id);
									final_res.put("channel_name",
											old_channel_name);

									// The branch follows the flags of the last login. ageFit true
									// finishes at once. A bound user with ageFit false queries
									// play time first. An unbound user finishes at once.
									if (isChengNian) {
										JuHeUserInfo userInfo = new JuHeUserInfo();
										userInfo.setCode("0");
										userInfo.setMsg("login success");
										userInfo.setChannel_id(old_channel_id);
										userInfo.setChannel_name(old_channel_name);
										userInfo.setChannel_userid(old_channel_userid);
										userInfo.setJuhe_nickname(old_juhe_nickname);
										userInfo.setJuhe_token(new_juhe_token);
										userInfo.setJuhe_userid(new_juhe_userid);
										userInfo.setJuhe_username(old_juhe_username);
										userInfo.setRegTime(reg_time);
										// Replacing the stored user switches the heartbeat to the
										// new user id on its next cycle.
										JuHeStatus.instance().userInfo = userInfo;

										// In this branch the heartbeat is started before the
										// result is delivered; the other two branches deliver the
										// result first.
										doSendHeartData(context);
										juHeWebResult.result(final_res
												.toString());
									} else if (isBindIDCard) {
										// 未成年人先查询游戏时长
										String unsignTimeStr = "package_id="
												+ JuHeAppInfo.instance()
														.getPackageId(context)
												+ "&type="
												+ "query"
												+ "&user_id="
												+ new_juhe_userid
												+ JuHeAppInfo.instance()
														.getAppSecret(context);
										String signTime = JuHeUtils
												.md5(unsignTimeStr);

										Map<String, String> map = new HashMap<String, String>();
										map.put("package_id", JuHeAppInfo
												.instance().getPackageId(
														context));
										map.put("user_id", new_juhe_userid);
										map.put("type", "query");
										map.put("sign", signTime);
										String param_time = JuHeWebParamsTools
												.paramEncode(map);
										JuHeWebAction.getInstance()
												.doJuHeSendOnlineTime(
														param_time,
														new JuHeWebResult() {
															@Override
															public void result(
																	String res) {
																// Empty, unsuccessful or malformed answers deliver
																// no result and leave the stored user unchanged.
																if (res != null) {
																	try {
																		JSONObject json = new JSONObject(
																				res);
																		if (json.has("success")
																				&& json.getBoolean("success")
																				&& json.has("data")) {
																			final JSONObject data = json
																					.optJSONObject("data");
																			if (!data
																					.optBoolean(
																							"can_play",
																							true)) {
																				// A blocked answer keeps the old stored user and
																				// delivers no result. The notice offers a channel
																				// logout as in apiOauthPlayInfo.
																				needSendPlayTime = false;
																				// The context must be an Activity, or this cast
																				// throws ClassCastException.
																				final Activity ac = (Activity) context;
																				ac.runOnUiThread(new Runnable() {

																					@Override
																					public void run() {
																						AlertDialog.Builder builder = new AlertDialog.Builder(
																								ac);
																						builder.setTitle(data
																								.optString("notice_title"));
																						builder.setMessage(data
																								.optString("notice_message"));
																						builder.setPositiveButton(
																								JuHeResModel
																										.instance()
																										.getString(
																												ac,
																												"juhe_fcm_str4"),
																								new DialogInterface.OnClickListener() {
																									public void onClick(
																											DialogInterface dialog,
																											int which) {
																										if (JuHeSdk
																												.getInstance()
																												.getLoginCb() != null) {
																											JuHeSdkContainer
																													.getInstance()
																													.doChannelLogout(
																															new OnLogoutCallBack() {
																																public void onLogoutSuccess(
																																		String msg) {
																																	isLogin = false;
																																	JuHeSdk.getInstance()
																																			.getLoginCb()
																																			.onLogoutSuccess(msg);
																																}

																																@Override
																																public void onLogoutFailed(
																																		String msg) {

																																}
																															});
																										}
																									}
																								});
																						builder.setCancelable(false);
																						builder.show();
																					}
																				});
																			} else {
																				needSendPlayTime = true;
																				Log.d("kxd",
																						"not adult, game time below 60min, can play");

																				JuHeUserInfo userInfo = new JuHeUserInfo();
																				userInfo.setCode("0");
																				userInfo.setMsg("login success");
																				userInfo.setChannel_id(old_channel_id);
																				userInfo.setChannel_name(old_channel_name);
																				userInfo.setChannel_userid(old_channel_userid);
																				userInfo.setJuhe_nickname(old_juhe_nickname);
																				userInfo.setJuhe_token(new_juhe_token);
																				userInfo.setJuhe_userid(new_juhe_userid);
																				userInfo.setJuhe_username(old_juhe_username);
																				userInfo.setRegTime(reg_time);
																				JuHeStatus
																						.instance().userInfo = userInfo;

																				juHeWebResult
																						.result(final_res
																								.toString());
																				doSendHeartData(context);
																			}
																		}

																	} catch (JSONException e) {
																		e.printStackTrace();
																	}
																}
															}
														});

									} else {
										JuHeUserInfo userInfo = new JuHeUserInfo();
										userInfo.setCode("0");
										userInfo.setMsg("login success");
										userInfo.setChannel_id(old_channel_id);
										userInfo.setChannel_name(old_channel_name);
										userInfo.setChannel_userid(old_channel_userid);
										userInfo.setJuhe_nickname(old_juhe_nickname);
										userInfo.setJuhe_token(new_juhe_token);
										userInfo.setJuhe_userid(new_juhe_userid);
										userInfo.setJuhe_username(old_juhe_username);
										userInfo.setRegTime(reg_time);
										JuHeStatus.instance().userInfo = userInfo;

										juHeWebResult
												.result(final_res.toString());
										doSendHeartData(context);
									}

								} else {
									// For an unsuccessful exchange, the code and message are
									// copied into the result. getString throws if either is
									// absent, and then nothing is delivered.
									JSONObject final_res = new JSONObject();
									final_res.put("code", json.getString("code"));
									final_res.put("msg",
											json.getString("message"));
									juHeWebResult.result(final_res.toString());
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * Logs the stored user out on the server. It needs JuHeStatus.userInfo to be set, because it
	 * reads the user id.
	 */
	public void doJuHeLogout(Context context, final OnLogoutCallBack logoutcb) {

		// The keys are alphabetical, with juhe_userid between imei and mac and the secret
		// appended.
		String unsignStr = "device_name="
				+ JuHeDeviceInfo.instance().getDeviceModel() + "&idfa="
				+ "&idfv=" + "&imei="
				+ JuHeDeviceInfo.instance().getImei(context) + "&juhe_userid="
				+ JuHeStatus.instance().userInfo.getJuhe_userid() + "&mac="
				+ JuHeDeviceInfo.instance().getMacAddr(context) + "&package_id="
				+ JuHeAppInfo.instance().getPackageId(context) + "&platform=2"
				+ "&uuid=" + "&version="
				+ JuHeDeviceInfo.instance().getSystemVersion()
				+ JuHeAppInfo.instance().getAppSecret(context);

		String sign = JuHeUtils.md5(unsignStr);

		Map<String, String> map = new HashMap<String, String>();
		map.put("package_id", JuHeAppInfo.instance().getPackageId(context));
		map.put("bundleid", JuHeAppInfo.instance().getBundleId(context));
		map.put("juhe_userid", JuHeStatus.instance().userInfo.getJuhe_userid());
		map.put("idfa", "");
		map.put("idfv", "");
		map.put("uuid", "");
		map.put("imei", JuHeDeviceInfo.instance().getImei(context));
		map.put("mac", JuHeDeviceInfo.instance().getMacAddr(context));
		map.put("platform", "2");
		map.put("version", JuHeDeviceInfo.instance().getSystemVersion());
		map.put("device_name", JuHeDeviceInfo.instance().getDeviceModel());
		map.put("device_user_name", JuHeDeviceInfo.instance()
				.getDeviceUserName());
		map.put("app_name", JuHeAppInfo.instance().getAppName(context));
		map.put("app_version", JuHeAppInfo.instance().getAppVersionCode(context));
		map.put("app_build_version", JuHeAppInfo.instance().getAppVersionName(context));
		map.put("juhesdk_version", JuHeAppInfo.instance().getJuHeSdkVersion());
		map.put("channel_version", JuHeSdkContainer.getInstance()
				.getChannelSdkVersion());
		map.put("net_isp", JuHeDeviceInfo.instance().getNetIsp(context));
		map.put("net_status",
				JuHeDeviceInfo.instance().getNetworkStatus(context));
		map.put("wifi_ssid", JuHeDeviceInfo.instance().getWifiSSID(context));
		map.put("sign", sign);
		String param_str = JuHeWebParamsTools.paramEncode(map);
		JuHeWebAction.getInstance().doJuHeLogout(param_str, new JuHeWebResult() {
			@Override
			public void result(String res) {
				if (res == null) {

					try {
						// The JSON only carries the message passed to onLogoutFailed; the "-5"
						// code is not delivered.
						JSONObject fail_json = new JSONObject();
						fail_json.put("code", "-5");
						fail_json.put("msg", "data from jhserver is null");
						logoutcb.onLogoutFailed(fail_json.getString("msg"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					try {
						JSONObject logout_json = new JSONObject(res);
						// getBoolean and getString throw on absent keys, and the catch only prints
						// the exception, so neither callback runs.
						if (logout_json.getBoolean("success")) {
							logoutcb.onLogoutSuccess(logout_json
									.getString("message"));
							// Cleared after the callback, so the callback can still read the
							// stored user. Afterwards, the heartbeat skips posting.
							JuHeStatus.instance().userInfo = null;
						} else {
							logoutcb.onLogoutFailed(logout_json
									.getString("message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

}
