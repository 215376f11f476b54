package com.gartavia.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.gartavia.SdkTestBase;
import com.gartavia.status.JuHeStatus;
import com.gartavia.utils.JuHeUserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class JuHeAdCtrlTest extends SdkTestBase {

    /**
     * A channel_config.xml naming the HuaWeiCore channel; the tests expect huawei_log reports only
     * from an Activity that serves this file.
     */
    private static final String HUAWEI = "<channel_config><Channel_Name>HuaWeiCore</Channel_Name></channel_config>";

    private final JuHeAdCtrl ad = JuHeAdCtrl.instance();

    /**
     * JuHeStatus is one static instance, so every test starts with the same logged-in user 20001
     * whatever earlier tests left behind.
     */
    @Before
    public void loggedIn() {
        JuHeUserInfo user = new JuHeUserInfo();
        user.setJuhe_userid("20001");
        JuHeStatus.instance().userInfo = user;
    }

    @After
    public void clearAdParams() {
        // Passes null for both overrides, so a gid or adid set through setAdParams does not carry
        // into later tests.
        ad.setAdParams(activity, null, null);
    }

    /**
     * Keeps only the requests at path whose field key equals value, which drops other reports sent
     * to the same path.
     */
    private static List<Map<String, String>> reports(String path, String key, String value) {
        return server.received(path).stream().map(r -> r.fields)
                .filter(f -> value.equals(f.get(key))).collect(Collectors.toList());
    }

    private static Map<String, String> awaitReport(String path, String key, String value) throws Exception {
        // Waits up to await's 10-second limit, then returns the first matching report.
        await(() -> !reports(path, key, value).isEmpty());
        return reports(path, key, value).get(0);
    }

    @Test
    public void activationIsSentOnTheFirstOpenOnly() throws Exception {
        Activity huawei = withAssets("channel_config.xml", HUAWEI);
        // First open on the HuaWeiCore channel: expects an active report with deduction code 7,
        // gid 2015 and adid 1001 from the default config, plus a huawei_log active report.
        ad.doNewAdInstall(huawei, 7);
        Map<String, String> active = awaitReport("/api/game_log", "do", "active");
        assertEquals("7", active.get("deduction_code"));
        assertEquals("2015", active.get("gid"));
        assertEquals("1001", active.get("adid"));
        awaitReport("/api/huawei_log", "do", "active");
        // Waits for the first-open flag to turn off before the second install is attempted.
        await(() -> !ad.IsFirstOpen(activity));

        // IsFirstOpen already reads false through this Activity, so this call is expected to add
        // no second game_log request.
        ad.doNewAdInstall(activity, 7);
        // The absence of a request cannot be awaited, so settle gives a stray request time to
        // arrive before the count is checked.
        settle();
        assertEquals(1, server.received("/api/game_log").size());
    }

    @Test
    public void registerCarriesTheFilterDeductionCode() throws Exception {
        // On the default channel the reg report carries deduction code 0 and nothing goes to
        // huawei_log; the HuaWeiCore Activity adds a huawei_log reg.
        ad.doNewAdRegister(activity, "20001");
        Map<String, String> reg = awaitReport("/api/game_log", "do", "reg");
        assertEquals("20001", reg.get("user_name"));
        assertEquals("0", reg.get("deduction_code"));
        settle();
        assertTrue(server.received("/api/huawei_log").isEmpty());

        ad.doNewAdRegister(withAssets("channel_config.xml", HUAWEI), "20001");
        assertEquals("20001", awaitReport("/api/huawei_log", "do", "reg").get("user_name"));
    }

    @Test
    public void roleCreateSendsTheDeepEvent() throws Exception {
        // Role creation is expected as a deep_game_log event named create_role, carrying the user
        // and gid 2015.
        ad.doNewAdRoleCreate(activity, "20001", "s1", "server one", "r1", "hero", "1");
        Map<String, String> deep = awaitReport("/api/deep_game_log", "action", "create_role");
        assertEquals("20001", deep.get("user_name"));
        assertEquals("2015", deep.get("gid"));
    }

    @Test
    public void roleLoginSendsUserServerAndRole() throws Exception {
        // A role login is expected at game_log as do=login, with the user, server id s1 and role
        // id r1.
        ad.doNewAdRoleLogin(activity, "20001", "s1", "server one", "r1", "hero", "1");
        Map<String, String> login = awaitReport("/api/game_log", "do", "login");
        assertEquals("20001", login.get("user_name"));
        assertEquals("s1", login.get("server_id"));
        assertEquals("r1", login.get("role_id"));
    }

    @Test
    public void levelUpSendsReportAndDeepEvent() throws Exception {
        // Level 12 is expected as a game_log update_level report with level 12, plus a
        // deep_game_log event of the same name.
        ad.doNewAdLevelUp(activity, "20001", "r1", "s1", "12");
        assertEquals("12", awaitReport("/api/game_log", "do", "update_level").get("level"));
        awaitReport("/api/deep_game_log", "action", "update_level");
    }

    @Test
    public void retentionIsSentOnItsDaysOnly() throws Exception {
        // The first call stores today, as yyyyMMdd in GMT+8, under first_login_time in the ad_data
        // preferences.
        ad.doNewAdLogin(activity, "20001");
        String today = LocalDate.now(ZoneId.of("GMT+08:00")).format(DateTimeFormatter.ofPattern("yyyyMMdd"));
        assertEquals(today, activity.getSharedPreferences("ad_data", Context.MODE_PRIVATE)
                .getString("first_login_time", "0"));
        // Moves first_login_time back by each count before a login: 1, 7, 14 and 30 days must each
        // send one stay_ event, while 8 days and 0 days send none.
        for (int days : new int[] {1, 7, 14, 30, 8, 0}) {
            String first = LocalDate.now(ZoneId.of("GMT+08:00")).minusDays(days)
                    .format(DateTimeFormatter.ofPattern("yyyyMMdd"));
            activity.getSharedPreferences("ad_data", Context.MODE_PRIVATE).edit()
                    .putString("first_login_time", first).commit();
            ad.doNewAdLogin(activity, "20001");
        }
        settle();
        List<String> sent = server.received("/api/deep_game_log").stream()
                .map(r -> r.fields.get("action")).collect(Collectors.toList());
        // Sorted by the number after stay_ because pooled requests may reach the server in any
        // order, so stay_14 arriving before stay_7 still passes.
        assertEquals(List.of("stay_1", "stay_7", "stay_14", "stay_30"), sent.stream().sorted(
                (a, b) -> Integer.parseInt(a.substring(5)) - Integer.parseInt(b.substring(5))).collect(Collectors.toList()));
    }

    @Test
    public void payIsReportedOnHuaWeiCoreOnly() throws Exception {
        // On the default channel a pay sends nothing to huawei_log; HuaWeiCore sends amount 6.00
        // and order id order-1.
        ad.doNewAdPay(activity, "20001", "s1", "r1", "6.00", "order-1");
        settle();
        assertTrue(server.received("/api/huawei_log").isEmpty());
        ad.doNewAdPay(withAssets("channel_config.xml", HUAWEI), "20001", "s1", "r1", "6.00", "order-1");
        Map<String, String> pay = awaitReport("/api/huawei_log", "do", "pay");
        assertEquals("6.00", pay.get("amount"));
        assertEquals("order-1", pay.get("order_id"));
    }

    @Test
    public void updateCheckOffersTheDownloadWhenNewer() throws Exception {
        // With the server's default version, the check sends one request and shows no dialog.
        ad.doNewAdCheckUpdate(activity);
        await(() -> server.received("/api/check_update").size() == 1);
        settle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Version 2 is above the app's version code 1, which is sent as code_var, so a
        // non-cancelable update dialog must appear, and its positive button must open downloadUrl.
        server.latestVersionCode = 2;
        server.downloadUrl = "http://dl.gartavia.example/game.apk";
        ad.doNewAdCheckUpdate(activity);
        AlertDialog dialog = awaitDialog("版本更新!");
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals("1", server.received("/api/check_update").get(1).fields.get("code_var"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(server.downloadUrl, shadowOf(activity).getNextStartedActivity().getDataString());
        // The server is static and shared, so its version and URL are put back for the other
        // tests.
        server.latestVersionCode = 0;
        server.downloadUrl = null;
    }

    @Test
    public void gidFallsBackToThePackageId() throws Exception {
        // With JuHe_AD_GID missing or set to the text null, the gid follows the package id, so 16
        // gives 2016 and 17 gives 2017. A real JuHe_AD_GID such as 3001 is used as is, and
        // setAdParams overrides both the gid and the adid.
        assertEquals("2015", ad.getAdGid(activity));
        assertEquals("3001", ad.getAdGid(withAssets("juhe_config.xml",
                "<c><JuHe_Package_Id>15</JuHe_Package_Id><JuHe_AD_GID>3001</JuHe_AD_GID></c>")));
        assertEquals("2016", ad.getAdGid(withAssets("juhe_config.xml",
                "<c><JuHe_Package_Id>16</JuHe_Package_Id><JuHe_AD_GID>null</JuHe_AD_GID></c>")));
        assertEquals("2017", ad.getAdGid(withAssets("juhe_config.xml", "<c><JuHe_Package_Id>17</JuHe_Package_Id></c>")));
        ad.setAdParams(activity, "4000", "ad-9");
        assertEquals("4000", ad.getAdGid(activity));
        assertEquals("ad-9", ad.getAdId(activity));
    }

    @Test
    public void adidWalksDownToTheApkChannelThenTheConfig() throws Exception {
        // Each sourceDir swap points at a fresh signed block: a value under either pair id is
        // returned, and with neither, the config's adid 1001 is returned.
        activity.getApplicationInfo().sourceDir = signedBlockFile(Map.of(-2012129795, "apk-77")).getPath();
        assertEquals("apk-77", ad.getAdId(activity));
        activity.getApplicationInfo().sourceDir = signedBlockFile(Map.of(0x881155ff, "tencent-5")).getPath();
        assertEquals("tencent-5", ad.getAdId(activity));
        activity.getApplicationInfo().sourceDir = signedBlockFile(Map.of()).getPath();
        assertEquals("1001", ad.getAdId(activity));
        Activity noAdid = withAssets("juhe_config.xml", "<c><JuHe_Package_Id>15</JuHe_Package_Id><JuHe_AD_ADID>0</JuHe_AD_ADID></c>");
        // Reuses the empty signed block, so only the config's JuHe_AD_ADID of 0 can supply the
        // answer.
        noAdid.getApplicationInfo().sourceDir = activity.getApplicationInfo().sourceDir;
        assertEquals("0", ad.getAdId(noAdid));
    }

    @Test
    public void bdVidComesFromTheBaiduPayload() throws Exception {
        // Stores a JSON payload holding bd_vid in the signed block; the level-up report is
        // expected to carry it in its bd_vid field.
        File apk = signedBlockFile(Map.of(1896449981, "{\"bd_vid\":\"vid-42\"}"));
        // Unlike the adid test, this changes sourceDir in the package manager's own package record
        // rather than in the Activity's application info.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.sourceDir = apk.getPath();
        ad.doNewAdLevelUp(activity, "20001", "r1", "s1", "3");
        assertEquals("vid-42", awaitReport("/api/game_log", "do", "update_level").get("bd_vid"));
    }
}
