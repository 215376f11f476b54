/*
 * Reports install, registration, login, role, level and payment events for ad attribution, and
 * checks whether a newer app build exists. Most reports build a query string of game, user and
 * device fields, Base64-encode it, and sign it with JuHeSHA256.shaEncrypt over the encoded text
 * plus JuHeConstants.SJJH_NEW_AD_API_SECRET. The result is posted as "data=...&sign=..." through
 * JuHeWebAction. Deep events instead post an encoded parameter map to the deep_game_log endpoint.
 * getAdGid and getAdId resolve the ids, preferring values given to setAdParams, and
 * SharedPreferences keep a per-game first-open flag and the first login date used for retention
 * days.
 */
package com.gartavia.models;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.bytedance.hume.readapk.HumeSDK;
import com.kwai.monitor.payload.TurboHelper;
import com.gartavia.callback.JuHeWebResult;
import com.gartavia.oaid.JuHeSdkOaidImp;
import com.gartavia.status.JuHeStatus;
import com.gartavia.tools.JuHeAppInfo;
import com.gartavia.tools.JuHeDeviceInfo;
import com.gartavia.tools.JuHeTimeTool;
import com.gartavia.toufang.FilterCallBack;
import com.gartavia.toufang.JuHeHuaWeiChannelTool;
import com.gartavia.toufang.JuHeSDKTouFang;
import com.gartavia.toufang.JuHeTencentChannelTool;
import com.gartavia.toufang.baiduvid.BaiDuPayloadReader;
import com.gartavia.utils.JuHeConstants;
import com.gartavia.utils.JuHeSHA256;
import com.gartavia.utils.JuHeWebAction;
import com.gartavia.utils.JuHeWebParamsTools;
import com.gartavia.utils.JuHeXmlTools;
import com.gartavia.vasdolly.helper.ChannelReaderUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callers normally share one object through instance(), so the adid set on it is seen by every
 * caller that goes through instance(); gid is static and shared regardless.
 */
public class JuHeAdCtrl {

    /**
     * Stays null until the first instance() call creates the shared object.
     */
    public static JuHeAdCtrl model = null;

    /**
     * Static, so it applies to every JuHeAdCtrl; while null, getAdGid reads the game id from
     * juhe_config.xml on each call.
     */
    private static String gid = null;

    /**
     * While null, getAdId walks the channel reader chain on each call instead of returning a fixed
     * value.
     */
    private String adid = null;

    /**
     * Creates the object on the first call and returns that same object on every later call.
     */
    public static JuHeAdCtrl instance(){
        if(model == null){
            model = new JuHeAdCtrl();
        }
        return model;
    }

    /**
     * Overrides id resolution: a non-null gid or adid is returned as-is by getAdGid or getAdId,
     * skipping config files and channel readers; passing null brings the lookups back.
     */
    public void setAdParams(Activity activity, String gid, String adid){
        JuHeAdCtrl.gid = gid;
        this.adid = adid;
    }

    /**
     * 激活请求
     * @param activity
     * @param deduction_code
     */
    public void doNewAdInstall(final Activity activity, int deduction_code){
        // The flag is cleared only inside the result callback below, so the activation is sent
        // again on later calls until that callback has run.
        if(IsFirstOpen(activity)){
            // idfa and idfv both carry getImei, and bd_vid is empty unless getBdvid finds a
            // payload in the APK.
            String data = "do=active&is_crack=0&gid="+getAdGid(activity)+"&net_isp="+ JuHeDeviceInfo.instance().getNetIsp(activity)+"&os_ver="+ Build.VERSION.RELEASE+"&netconn_type="+ JuHeDeviceInfo.instance().getNetworkStatus(activity)+"&machine_version="+Build.MODEL+"&mac="+JuHeDeviceInfo.instance().getMacAddr(activity)+"&idfa="+ JuHeDeviceInfo.instance().getImei(activity)+"&idfv="+ JuHeDeviceInfo.instance().getImei(activity)+"&os=android&adid="+getAdId(activity)+"&oaid="+ JuHeSdkOaidImp.getInstance(activity).getOaid()+"&deduction_code="+deduction_code+"&bd_vid="+getBdvid(activity);
            Log.d("kxd", "doNewAdInstall, data = "+data);
            // Base64.DEFAULT wraps lines and ends with a newline, and the signature below is
            // computed over exactly this wrapped text, so both sides must hash the same form.
            String dataEncode = Base64.encodeToString(data.getBytes(),Base64.DEFAULT);
            // Only the hash of the encoded data plus the secret is sent; the secret itself never
            // appears in the request.
            String sign = JuHeSHA256.shaEncrypt(dataEncode+JuHeConstants.SJJH_NEW_AD_API_SECRET);
            String param_str = "data="+dataEncode+"&sign="+sign;
            JuHeWebAction.getInstance().doJuHeSendAdInfo(param_str, new JuHeWebResult() {
                @Override
                public void result(String res) {
                    setIsFirstOpen(activity, false);
                }
            });
            // Runs right after the request is queued, not after its reply, and sends its own
            // upload only when the channel config matches.
            huaweiActiveUpload(activity);
        }
    }

    /**
     * 游戏角色创建请求
     * @param activity
     * @param userid
     * @param server_id
     * @param server_name
     * @param role_id
     * @param role_name
     * @param role_level
     */
    public void doNewAdRoleCreate(final Activity activity, String userid, String server_id, String server_name, String role_id, String role_name, String role_level){
        // Only the create_role deep event is sent; its payload takes user_name from JuHeStatus,
        // not from these arguments.
        doAdEventDeepUpload(activity, "create_role");
    }

    /**
     * 登录游戏请求
     * @param activity
     * @param userid
     * @param server_id
     * @param server_name
     * @param role_id
     * @param role_name
     * @param role_level
     */
    public void doNewAdRoleLogin(final Activity activity, final String userid, final  String server_id, final String server_name, final String role_id, final String role_name, final String role_level){
        // roleLogin takes role_id and role_name before server_id and server_name, unlike this
        // method's own order; the login report is posted only once filterResult supplies a
        // deduction_code.
        JuHeSDKTouFang.instance().roleLogin(activity, userid, role_id, role_name, server_id, server_name, role_level, new FilterCallBack() {
            @Override
            public void filterResult(int deduction_code) {
                // Same signed layout as activation, plus user_name, server_id, role_id and
                // platform=juhe; role_name, server_name and role_level are not part of the string.
                String data = "do=login&is_crack=0&gid="+getAdGid(activity)+"&user_name="+userid+"&server_id="+server_id+"&role_id="+role_id+"&net_isp="+ JuHeDeviceInfo.instance().getNetIsp(activity)+"&os_ver="+ Build.VERSION.RELEASE+"&netconn_type="+ JuHeDeviceInfo.instance().getNetworkStatus(activity)+"&machine_version="+Build.MODEL+"&mac="+JuHeDeviceInfo.instance().getMacAddr(activity)+"&idfa="+ JuHeDeviceInfo.instance().getImei(activity)+"&idfv="+ JuHeDeviceInfo.instance().getImei(activity)+"&os=android&adid="+getAdId(activity)+"&platform=juhe&oaid="+ JuHeSdkOaidImp.getInstance(activity).getOaid()+"&deduction_code="+deduction_code+"&bd_vid="+getBdvid(activity);
                Log.d("kxd", "doNewAdRoleLogin, data = "+data);
                String dataEncode = Base64.encodeToString(data.getBytes(),Base64.DEFAULT);
                String sign = JuHeSHA256.shaEncrypt(dataEncode+JuHeConstants.SJJH_NEW_AD_API_SECRET);
                String param_str = "data="+dataEncode+"&sign="+sign;
                JuHeWebAction.getInstance().doJuHeSendAdInfo(param_str, new JuHeWebResult() {
                    @Override
                    public void result(String res) {

                    }
                });
            }
        });
    }

    /**
     * 角色升级请求
     * @param activity
     * @param userid
     * @param roleid
     * @param serverid
     * @param level
     */
    public void doNewAdLevelUp(final Activity activity, String userid, String roleid, String serverid, String level){
        // Sent immediately with no filter step and no deduction_code, unlike login and
        // registration.
        String data = "do=update_level&is_crack=0&gid="+getAdGid(activity)+"&server_id="+serverid+"&user_name="+userid+"&level="+level+"&role_id="+roleid+"&mac="+JuHeDeviceInfo.instance().getMacAddr(activity)+"&idfa="+ JuHeDeviceInfo.instance().getImei(activity)+"&platform=juhe&os=android&oaid="+ JuHeSdkOaidImp.getInstance(activity).getOaid()+"&bd_vid="+getBdvid(activity);
        Log.d("kxd", "doNewAdLevelUp, data = "+data);
        String dataEncode = Base64.encodeToString(data.getBytes(),Base64.DEFAULT);
        String sign = JuHeSHA256.shaEncrypt(dataEncode+JuHeConstants.SJJH_NEW_AD_API_SECRET);
        String param_str = "data="+dataEncode+"&sign="+sign;
        JuHeWebAction.getInstance().doJuHeSendAdInfo(param_str, new JuHeWebResult() {
            @Override
            public void result(String res) {

            }
        });
        // The deep update_level event goes out as a second, separate request after the signed one.
        doAdEventDeepUpload(activity, "update_level");
    }

    /**
     * 检测更新
     * @param activity
     */
    public void doNewAdCheckUpdate(final Activity activity){
        // Stays 0 when the package lookup throws, and 0 is then sent as code_var.
        int versioncode = 0;
        try {
            PackageManager pm = activity.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(activity.getPackageName(), 0);
            versioncode = pi.versionCode;
        } catch (Exception e) {
            Log.e("kxd", "VersionInfo Exception", e);
        }
        // Only the ad id and the build's integer version code are sent, using the same signing
        // scheme as the event reports.
        String data = "adid="+getAdId(activity)+"&code_var="+versioncode;
        Log.d("kxd", "doNewAdCheckUpdate, data = "+data);
        String dataEncode = Base64.encodeToString(data.getBytes(),Base64.DEFAULT);
        String sign = JuHeSHA256.shaEncrypt(dataEncode+JuHeConstants.SJJH_NEW_AD_API_SECRET);
        String param_str = "data="+dataEncode+"&sign="+sign;
        JuHeWebAction.getInstance().doJuHeCheckAdUpdata(param_str, new JuHeWebResult() {
            @Override
            public void result(String res) {
                // A null reply shows nothing.
                if(res != null){
                    try {
                        JSONObject obj = new JSONObject(res);
                        // getString coerces a boolean true to "true", so either a JSON boolean or
                        // the string passes; a missing key throws and is caught below.
                        if(obj.getString("success").equals("true")){
                            // If data holds a nested object, getString returns its JSON text,
                            // which is parsed again on the next line; e.g.
                            // {"success":true,"data":{"download_url":"u"}} yields url "u".
                            String data = obj.getString("data");
                            final String url = new JSONObject(data).getString("download_url");
                            AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                            dialog.setTitle("版本更新!");
                            dialog.setMessage("检查到有新的版本，请先更新版本！");
                            dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    // The download URL is handed to whatever app handles
                                    // ACTION_VIEW for it.
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(url));
                                    activity.startActivity(intent);
                                }
                            });
                            // With cancel disabled and only one button, the dialog can be left
                            // only by pressing it, which opens the download URL.
                            dialog.setCancelable(false);
                            dialog.create();
                            dialog.show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 注册请求
     * @param activity
     * @param userid
     */
    public void doNewAdRegister(final Activity activity, final String userid){
        // The signed registration report is posted only after register calls back with a
        // deduction_code.
        JuHeSDKTouFang.instance().register(activity, userid, new FilterCallBack() {
            @Override
            public void filterResult(int deduction_code) {
                String data = "do=reg&is_crack=0&gid="+getAdGid(activity)+"&user_name="+userid+"&server_id=0&net_isp="+JuHeDeviceInfo.instance().getNetIsp(activity)+"&os_ver="+Build.VERSION.RELEASE+"&netconn_type="+JuHeDeviceInfo.instance().getNetworkStatus(activity)+"&machine_version="+Build.MODEL+"&mac="+JuHeDeviceInfo.instance().getMacAddr(activity)+"&idfa="+JuHeDeviceInfo.instance().getImei(activity)+"&idfv="+JuHeDeviceInfo.instance().getImei(activity)+"&os=android&adid="+getAdId(activity)+"&platform=juhe&oaid="+JuHeSdkOaidImp.getInstance(activity).getOaid()+"&deduction_code="+deduction_code+"&bd_vid="+getBdvid(activity);
                Log.d("kxd", "doNewAdRegister, data = "+data);
                String dataEncode = Base64.encodeToString(data.getBytes(),Base64.DEFAULT);
                String sign = JuHeSHA256.shaEncrypt(dataEncode+JuHeConstants.SJJH_NEW_AD_API_SECRET);
                String param_str = "data="+dataEncode+"&sign="+sign;
                JuHeWebAction.getInstance().doJuHeSendAdInfo(param_str, new JuHeWebResult() {
                    @Override
                    public void result(String res) {

                    }
                });
            }
        });
        // Runs at once, not inside the filter callback, and uploads only when the channel config
        // matches.
        huaweiRegisterUpload(activity, userid);
    }

    /**
     * 登录请求
     * @param activity
     * @param userid
     */
    public void doNewAdLogin(final Activity activity, final String userid){
        // A login here only feeds the retention count; no login event of its own is posted.
        uploadUserRetention(activity, userid);
    }

    public void doNewAdPay(Activity activity, String userid, String serverId, String roleId, String amount, String orderId) {
        // Payments are reported only through the channel-specific upload, so nothing is sent
        // unless channel_config.xml names that channel.
        huaweiPayUpload(activity, userid, serverId, roleId, amount, orderId);
    }

    /**
     * Counts whole days between the first recorded login and today and reports fixed retention
     * milestones.
     */
    private void uploadUserRetention(final Activity activity, final String userid){
        // Unlike the first-open flag, "ad_data" is one file not keyed by game id, so all game ids
        // share one first login date.
        SharedPreferences adDataSp = activity.getSharedPreferences("ad_data", Context.MODE_PRIVATE);
        String first_login_time = adDataSp.getString("first_login_time", "0");
        String nowFormatedTime = JuHeTimeTool.timeStampToDate(System.currentTimeMillis(), "yyyyMMdd");
        // "0" marks no date yet; the first call only stores today and reports nothing.
        if("0".equals(first_login_time)){
            adDataSp.edit().putString("first_login_time", nowFormatedTime).apply();
        }else{
            // The stored date is never overwritten afterwards, so every later login measures from
            // the very first one.
            final LocalDate firstLd=LocalDate.parse(first_login_time, DateTimeFormatter.ofPattern("yyyyMMdd"));
            final LocalDate nowLd=LocalDate.parse(nowFormatedTime, DateTimeFormatter.ofPattern("yyyyMMdd"));
            // For example, a first login on the 10th and a login on the 24th of the same month
            // give 14, so stay_14 is sent.
            long retention = ChronoUnit.DAYS.between(firstLd,nowLd);
            Log.d("kxd", "uploadUserRetention, nowFormatedTime = "+nowFormatedTime+", first_login_time = "+ first_login_time + ", retention = "+retention);
            // Days 0, 8 to 13, 15 to 29 and past 30 send nothing, and each login on a listed day
            // sends that event again, since no record is kept of days already reported.
            switch ((int)retention){
                case 1:
                    doAdEventDeepUpload(activity, "stay_1");
                    break;
                case 2:
                    doAdEventDeepUpload(activity, "stay_2");
                    break;
                case 3:
                    doAdEventDeepUpload(activity, "stay_3");
                    break;
                case 4:
                    doAdEventDeepUpload(activity, "stay_4");
                    break;
                case 5:
                    doAdEventDeepUpload(activity, "stay_5");
                    break;
                case 6:
                    doAdEventDeepUpload(activity, "stay_6");
                    break;
                case 7:
                    doAdEventDeepUpload(activity, "stay_7");
                    break;
                case 14:
                    doAdEventDeepUpload(activity, "stay_14");
                    break;
                case 30:
                    doAdEventDeepUpload(activity, "stay_30");
                    break;
            }
        }
    }

    /**
     * Posts one named event with the game id, ad id, current user and device ids; the map is
     * encoded by JuHeWebParamsTools.paramEncode and carries no data/sign pair.
     */
    public void doAdEventDeepUpload(Activity activity, String action){
        Map<String, String> map = new HashMap<String, String>();
        map.put("gid", getAdGid(activity));
        map.put("adid",getAdId(activity));
        map.put("user_name", JuHeStatus.instance().userInfo.getJuhe_userid());
        map.put("idfa", JuHeDeviceInfo.instance().getImei(activity));
        map.put("oaid", JuHeSdkOaidImp.getInstance(activity).getOaid());
        map.put("os", "android");
        map.put("action", action);
        String param_str = JuHeWebParamsTools.paramEncode(map);
        JuHeWebAction.getInstance().doPostAction(JuHeConstants.SJJH_NEW_AD_SERVER_URL+"deep_game_log", param_str, new JuHeWebResult() {
            @Override
            public void result(String res) {

            }
        });
    }

    /**
     * Returns the static gid when set, else the JuHe_AD_GID config value, else the package id plus
     * 2000; nothing is cached, so the file is read on every call while gid is null.
     */
    public String getAdGid(Activity activity){
        String gidStr = null;
        if(gid != null){
            gidStr = gid;
        }else{
            gidStr = JuHeXmlTools.readXmlMsg(activity, "juhe_config.xml", "JuHe_AD_GID");
            String packageIdInXml = JuHeXmlTools.readXmlMsg(activity, "juhe_config.xml", "JuHe_Package_Id");
            if(gidStr == null){
                // JuHe_Package_Id must then be a decimal integer or parseInt throws; e.g. package
                // id 15 gives game id "2015".
                int packageid = Integer.parseInt(packageIdInXml);
                gidStr = String.valueOf(packageid + 2000);
            }else{
                // "0", "null" and an empty string count as absent and take the same package id
                // fallback.
                if(gidStr.equals("0") || gidStr.equals("null") || gidStr.equals("")){
                    int packageid = Integer.parseInt(packageIdInXml);
                    gidStr = String.valueOf(packageid + 2000);
                }
            }
        }
        return gidStr;
    }

    /**
     * Tries each channel source in turn and keeps the first non-empty value; with no adid set, the
     * whole chain runs again on every call.
     */
    public String getAdId(Activity activity){
        String adId = null;
        if(this.adid != null){
            adId = this.adid;
        }else{
            adId = HumeSDK.getChannel(activity);
            Log.d("kxd", "HumeSDK.getChannel = "+adId);
            // Each stage below moves on only when the previous result is null or empty.
            if(adId == null || "".equals(adId)){
                adId = JuHeTencentChannelTool.getChannel(activity);
                Log.d("kxd", "Tencent.getChannel = "+adId);
                if(adId == null || "".equals(adId)){
                    adId = TurboHelper.getChannel(activity);
                    Log.d("kxd", "ks TurboHelper.getChannel = "+adId);
                    if(adId == null || "".equals(adId)){
                        adId = JuHeHuaWeiChannelTool.getChannelId();
                        Log.d("kxd", "huawei channel = "+adId);
                        if(adId == null || "".equals(adId)){
                            // From this stage checkEmpty is used, which also rejects "0" and
                            // "null" as values.
                            adId = ChannelReaderUtil.getChannel(activity, -2012129795);
                            Log.d("kxd", "adId1 = "+adId);
                            if(checkEmpty(adId)){
                                adId = JuHeXmlTools.readXmlMsg(activity, "juhe_config.xml", "JuHe_AD_ADID");
                                Log.d("kxd", "adId2 = "+adId);
                                if(checkEmpty(adId)){
                                    // "0" is the final default, so this method never returns null
                                    // when adid is unset.
                                    adId = "0";
                                    Log.d("kxd", "adId3 = "+adId);
                                }
                            }
                            Log.d("kxd", "adId4 = "+adId);
                        }
                    }
                }
            }

        }
        return adId;
    }

    /**
     * Opens the installed APK as a zip, stops at the first entry whose name starts with
     * "META-INF/channel", and returns the last line of that entry, or "" when none is found or
     * reading fails.
     */
    private static String getChannelFromApk(Context ctx, String channelKey) {
        ApplicationInfo appinfo = ctx.getApplicationInfo();
        String sourceDir = appinfo.sourceDir;
        ZipFile zipfile = null;
        String ret = null;
        try {
            zipfile = new ZipFile(sourceDir);
            Enumeration<? extends ZipEntry> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String entryName = entry.getName();
                if (entryName.startsWith("META-INF/channel")) {
                    // A zero or unknown size skips reading, but the loop still stops at this
                    // entry, so the result is "".
                    if(entry.getSize() > 0){
                        BufferedReader br = new BufferedReader(new InputStreamReader(zipfile.getInputStream(entry)));
                        String line;
                        while ((line = br.readLine()) != null) {
                            // Each line overwrites the previous one, so an entry holding lines "a"
                            // and "b" yields "b".
                            ret = line;
                        }
                        br.close();
                    }
                    break;
                }
            }

        } catch (IOException e) {
            Log.d("kxd", "" + e);
        } finally {
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    Log.d("kxd", "" + e);
                }
            }
        }
        // Never returns null; absence and errors both come back as "".
        if(ret == null){
            ret = "";
        }
        return ret;
    }

    /**
     * Treats null, "", "null" and "0" as empty.
     */
    public boolean checkEmpty(String param){
        if(param == null ||param.equals("")||param.equals("null")||param.equals("0")||param.length()==0){
            return true;
        }else{
            return false;
        }
    }

    /**
     * The preferences file name includes the game id, so each game id keeps its own flag, and a
     * missing flag reads as true.
     */
    public boolean IsFirstOpen(Activity activity){
        String tag = "SJJH_AD_IS_INSTALLED_"+getAdGid(activity);
        SharedPreferences installData = activity.getSharedPreferences(tag,Activity.MODE_PRIVATE);

        Log.e("kxd", "installData, FIRST_OPEN : " + installData.getBoolean("FIRST_OPEN", true));
        return installData.getBoolean("FIRST_OPEN", true);
    }

    public void setIsFirstOpen(Activity activity, boolean isFirstOpen){
        String tag = "SJJH_AD_IS_INSTALLED_"+getAdGid(activity);
        SharedPreferences installData = activity.getSharedPreferences(tag,Activity.MODE_PRIVATE);

        // commit writes synchronously, so a following IsFirstOpen call already sees the new value.
        installData.edit().putBoolean("FIRST_OPEN", isFirstOpen).commit();
    }
    /**
     * Reads a JSON payload from the installed APK through BaiDuPayloadReader and returns its
     * bd_vid field; any exception, missing payload or missing field gives "".
     */
    private String getBdvid(Activity activity){
        String channel = "";
        try {
            PackageManager packageManager = activity.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(JuHeAppInfo.instance().getBundleId(activity),0);
            String apkPath = applicationInfo.sourceDir;
            Log.d("kxd", "apkPath = "+apkPath);

            String baiduJson = BaiDuPayloadReader.getString(new File(apkPath),  1896449981);
            Log.d("kxd", "baidu baiduJson = "+baiduJson);
            // Only when a payload comes back is it parsed; optString supplies "" when bd_vid is
            // absent.
            if(baiduJson != null && baiduJson != ""){
                JSONObject json = new JSONObject(baiduJson);
                channel = json.optString("bd_vid","");
                Log.d("kxd", "baidu channel = "+channel);
            }
        } catch (Exception e) {
            Log.d("kxd", "baidu Exception = "+e.toString());
        }
        return channel;
    }

    /**
     * Sends only when Channel_Name in channel_config.xml is "HuaWeiCore"; the ad id comes from
     * JuHeHuaWeiChannelTool rather than getAdId, and callback_info is added while oaid and
     * is_crack are left out.
     */
    private void huaweiActiveUpload(Activity activity){
        if("HuaWeiCore".equals(JuHeXmlTools.readXmlMsg(activity, "channel_config.xml", "Channel_Name"))){
            String data = "do=active&gid="+getAdGid(activity)+"&net_isp="+ JuHeDeviceInfo.instance().getNetIsp(activity)+"&os_ver="+ Build.VERSION.RELEASE+"&netconn_type="+ JuHeDeviceInfo.instance().getNetworkStatus(activity)+"&machine_version="+Build.MODEL+"&mac="+JuHeDeviceInfo.instance().getMacAddr(activity)+"&idfa="+ JuHeDeviceInfo.instance().getImei(activity)+"&idfv="+ JuHeDeviceInfo.instance().getImei(activity)+"&os=android&adid="+JuHeHuaWeiChannelTool.getChannelId()+"&callback_info="+ JuHeHuaWeiChannelTool.getCallbackInfo();
            Log.d("kxd", "huawei upload, data = "+data);
            String dataEncode = Base64.encodeToString(data.getBytes(),Base64.DEFAULT);
            String sign = JuHeSHA256.shaEncrypt(dataEncode+JuHeConstants.SJJH_NEW_AD_API_SECRET);
            String param_str = "data="+dataEncode+"&sign="+sign;
            JuHeWebAction.getInstance().doJuHeSendAdHuaWeiInfo(param_str, new JuHeWebResult() {
                @Override
                public void result(String res) {

                }
            });
        }
    }

    /**
     * Same gate and signing as the activation upload, with user_name and server_id=0 added.
     */
    private void huaweiRegisterUpload(Activity activity, String userid){
        if("HuaWeiCore".equals(JuHeXmlTools.readXmlMsg(activity, "channel_config.xml", "Channel_Name"))){
            String data = "do=reg&gid="+getAdGid(activity)+"&user_name="+userid+"&server_id=0&net_isp="+JuHeDeviceInfo.instance().getNetIsp(activity)+"&os_ver="+Build.VERSION.RELEASE+"&netconn_type="+JuHeDeviceInfo.instance().getNetworkStatus(activity)+"&machine_version="+Build.MODEL+"&mac="+JuHeDeviceInfo.instance().getMacAddr(activity)+"&idfa="+JuHeDeviceInfo.instance().getImei(activity)+"&idfv="+JuHeDeviceInfo.instance().getImei(activity)+"&os=android&adid="+JuHeHuaWeiChannelTool.getChannelId()+"&callback_info="+ JuHeHuaWeiChannelTool.getCallbackInfo();
            Log.d("kxd", "huawei upload, data = "+data);
            String dataEncode = Base64.encodeToString(data.getBytes(),Base64.DEFAULT);
            String sign = JuHeSHA256.shaEncrypt(dataEncode+JuHeConstants.SJJH_NEW_AD_API_SECRET);
            String param_str = "data="+dataEncode+"&sign="+sign;
            JuHeWebAction.getInstance().doJuHeSendAdHuaWeiInfo(param_str, new JuHeWebResult() {
                @Override
                public void result(String res) {

                }
            });
        }
    }

    /**
     * Same gate and signing as the other channel uploads, adding server, role, amount and order id
     * exactly as passed in.
     */
    private void huaweiPayUpload(Activity activity, String userid, String serverId, String roleId, String amount, String orderId){
        if("HuaWeiCore".equals(JuHeXmlTools.readXmlMsg(activity, "channel_config.xml", "Channel_Name"))) {
            String data = "do=pay&gid=" + getAdGid(activity) + "&user_name=" + userid + "&server_id=" + serverId + "&role_id=" + roleId + "&net_isp=" + JuHeDeviceInfo.instance().getNetIsp(activity) + "&os_ver=" + Build.VERSION.RELEASE + "&netconn_type=" + JuHeDeviceInfo.instance().getNetworkStatus(activity) + "&machine_version=" + Build.MODEL + "&mac=" + JuHeDeviceInfo.instance().getMacAddr(activity) + "&idfa=" + JuHeDeviceInfo.instance().getImei(activity) + "&idfv=" + JuHeDeviceInfo.instance().getImei(activity) + "&os=android&adid=" + JuHeHuaWeiChannelTool.getChannelId() + "&amount=" + amount + "&order_id=" + orderId + "&callback_info=" + JuHeHuaWeiChannelTool.getCallbackInfo();
            Log.d("kxd", "huawei upload, data = " + data);
            String dataEncode = Base64.encodeToString(data.getBytes(), Base64.DEFAULT);
            String sign = JuHeSHA256.shaEncrypt(dataEncode + JuHeConstants.SJJH_NEW_AD_API_SECRET);
            String param_str = "data=" + dataEncode + "&sign=" + sign;
            JuHeWebAction.getInstance().doJuHeSendAdHuaWeiInfo(param_str, new JuHeWebResult() {
                @Override
                public void result(String res) {

                }
            });
        }
    }

}
