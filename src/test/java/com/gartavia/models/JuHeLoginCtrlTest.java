/*
 * Drives the SDK's login, switch, logout and heartbeat flows against the recording HTTP server in
 * SdkTestBase's server field. A test shapes how the server treats a channel user through the
 * Account that server.account returns, or makes a path answer an error through server.fail. It
 * then starts the flow with a recorder callback, awaits a non-null recorder field, and asserts on
 * that value, on JuHeStatus.instance().userInfo, on dialogs and logs, and on the requests the
 * server recorded by path.
 */
package com.gartavia.models;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.gartavia.SdkTestBase;
import com.gartavia.callback.OnLoginCallBack;
import com.gartavia.callback.OnLogoutCallBack;
import com.gartavia.juhesdk.JuHeSdk;
import com.gartavia.standin.StandInServer.Account;
import com.gartavia.status.JuHeStatus;
import com.gartavia.standin.StandInServer.Request;
import com.gartavia.utils.ChannelUserInfo;
import com.gartavia.utils.JuHeConstants;
import com.gartavia.utils.JuHeUserInfo;
import com.gartavia.utils.JuHeUtils;
import com.hydata.HyData;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.stream.Collectors;

public class JuHeLoginCtrlTest extends SdkTestBase {

    /**
     * Keeps the last value passed to each callback, so a field that is still null means that
     * callback has not yet been called with a value; the tests await on that.
     */
    static class LoginRecorder implements OnLoginCallBack {
        JuHeUserInfo user;
        String[] failure;
        String logout;

        @Override
        public void onLoginSuccess(JuHeUserInfo userInfo) {
            user = userInfo;
        }

        @Override
        public void onLoginFailed(String code, String msg, String errorCode) {
            failure = new String[] {code, msg, errorCode};
        }

        @Override
        public void onLogoutSuccess(String msg) {
            logout = msg;
        }
    }

    /**
     * Same pattern for logout: one instance can be reused only if the field being awaited is set
     * back to null between calls.
     */
    static class LogoutRecorder implements OnLogoutCallBack {
        String success;
        String failure;

        @Override
        public void onLogoutSuccess(String msg) {
            success = msg;
        }

        @Override
        public void onLogoutFailed(String msg) {
            failure = msg;
        }
    }

    /**
     * The server keys its account on the channel uid and records the channel username, so the uid
     * alone picks the Account; for "adult-1" the name is name_adult-1 and the token is
     * token_adult-1. The recorder is returned before any callback arrives, and callers await its
     * fields.
     */
    private LoginRecorder login(String channelUid) {
        ChannelUserInfo channelUser = new ChannelUserInfo();
        channelUser.setChannel_userid(channelUid);
        channelUser.setChannel_username("name_" + channelUid);
        channelUser.setChannel_token("token_" + channelUid);
        channelUser.setChannel_deviceid("device");
        LoginRecorder recorder = new LoginRecorder();
        JuHeSdk.getInstance().login(activity, channelUser, recorder);
        return recorder;
    }

    @Test
    public void adultLoginHandsTheServerAccountToTheGame() throws Exception {
        // An Account left at its defaults (bound, age fit, can play, login allowed) logs in with
        // no dialog to dismiss.
        LoginRecorder cb = login("adult-1");
        await(() -> cb.user != null);
        Account account = server.account("adult-1");
        assertEquals(account.userId, cb.user.getJuhe_userid());
        assertEquals(account.accessToken, cb.user.getJuhe_token());
        assertEquals("adult-1", cb.user.getChannel_userid());
        // regTime is whole seconds since the epoch, expected back as its decimal string.
        assertEquals(String.valueOf(account.regTime), cb.user.getRegTime());
        assertSame(cb.user, JuHeStatus.instance().userInfo);
        assertEquals(account.userId, HyData.events.get("sdk_register").getString("account_id"));
        // The server parses fields out of an ad report only when its sign matches, so finding
        // do=reg for this user shows the game_log report was signed correctly.
        await(() -> server.received("/api/game_log").stream().anyMatch(r ->
                "reg".equals(r.fields.get("do")) && account.userId.equals(r.fields.get("user_name"))));
        assertTrue(activity.getSharedPreferences("ad_data", 0).contains("first_login_time"));
    }

    @Test
    public void boundMinorPlaysOnlyWhileTimeIsLeft() throws Exception {
        // With ageFit false the 实名限制 dialog shows message1; canPlay is still true, so dismissing
        // it with the negative button lets the login finish.
        Account allowed = server.account("minor-1");
        allowed.ageFit = false;
        allowed.message1 = "未成年人每日限玩1小时";
        LoginRecorder cb = login("minor-1");
        AlertDialog restriction = awaitDialog("实名限制");
        assertEquals(allowed.message1, shadowOf(restriction).getMessage().toString());
        restriction.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        await(() -> cb.user != null);
        assertEquals(allowed.userId, cb.user.getJuhe_userid());

        // A minor who also cannot play gets a further 防沉迷提示 dialog, which is the notice_title from
        // /data/play_time. Confirming it ends in the channel logout message on onLogoutSuccess,
        // and onLoginSuccess is never called.
        Account blocked = server.account("minor-2");
        blocked.ageFit = false;
        blocked.canPlay = false;
        LoginRecorder blockedCb = login("minor-2");
        awaitDialog("实名限制").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        awaitDialog("防沉迷提示").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> blockedCb.logout != null);
        assertEquals("channel logout success", blockedCb.logout);
        assertNull(blockedCb.user);
        // Index 1, because minor-1's play-time check was recorded first and nothing reset the
        // server in between.
        assertEquals(blocked.userId, server.received("/data/play_time").get(1).fields.get("user_id"));
    }

    @Test
    public void unboundUserLogsInAfterTheChannelRealName() throws Exception {
        // For an unbound user the channel real-name flow runs first and its unverified result
        // shows in the kxd log; the restriction dialog still follows, and no play-time check is
        // made.
        Account unbound = server.account("unbound-1");
        unbound.binded = false;
        unbound.ageFit = false;
        LoginRecorder cb = login("unbound-1");
        await(() -> ShadowLog.getLogsForTag("kxd").stream()
                .anyMatch(log -> log.msg.equals("doChannelShiMing result----unverified")));
        awaitDialog("实名限制").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        await(() -> cb.user != null);
        assertEquals(unbound.userId, cb.user.getJuhe_userid());
        assertTrue(server.received("/data/play_time").isEmpty());
    }

    @Test
    public void refusedLoginsReachTheGameAsFailures() throws Exception {
        // A failure with a code answers {success:false, code, message}. The code reaches
        // onLoginFailed both as code and as errorCode, and a 登录受限 dialog with a 确定 button is
        // shown.
        server.fail("/oauth/access_token", "500107", "账号已被封禁");
        LoginRecorder banned = login("refused-1");
        await(() -> banned.failure != null);
        assertArrayEquals(new String[] {"500107", "账号已被封禁", "500107"}, banned.failure);
        AlertDialog dialog = awaitDialog("登录受限");
        assertEquals("确定", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        // A later fail() on the same path replaces the earlier one. A null code and message give
        // HTTP 500 with body {}, which the SDK reports as -5.
        server.fail("/oauth/access_token", null, null);
        LoginRecorder silent = login("refused-1");
        await(() -> silent.failure != null);
        assertArrayEquals(new String[] {"-5", "data from jhserver is null", "-5"}, silent.failure);

        // reset() drops both the failures and the recorded requests, so access_token works again
        // and only auth_info fails.
        server.reset();
        server.fail("/oauth/auth_info", null, null);
        LoginRecorder noRealName = login("refused-1");
        await(() -> noRealName.failure != null);
        assertArrayEquals(new String[] {"-5", "data from jhserver is null", "-5"}, noRealName.failure);
        // A null code with a message answers HTTP 200 with the message as the raw, non-JSON body;
        // only the -5 code is checked.
        server.fail("/oauth/auth_info", null, "<html>busy</html>");
        LoginRecorder garbled = login("refused-1");
        await(() -> garbled.failure != null);
        assertEquals("-5", garbled.failure[0]);

        server.reset();
        server.fail("/oauth/user_info", "4001", "token expired");
        LoginRecorder expired = login("refused-1");
        await(() -> expired.failure != null);
        assertArrayEquals(new String[] {"4001", "token expired", "4001"}, expired.failure);

        server.reset();
        // With allowLogin false, /data/allow_login answers allow_login false with the message
        // asserted below, and the SDK reports it under code -20001.
        server.account("refused-1").allowLogin = false;
        LoginRecorder closed = login("refused-1");
        await(() -> closed.failure != null);
        assertArrayEquals(new String[] {"-20001", "login is closed for this account", "-20001"}, closed.failure);
    }

    @Test
    public void switchHandsBackTheNewAccountAndKeepsTheChannel() throws Exception {
        LoginRecorder cb = login("switch-1");
        await(() -> cb.user != null);
        String[] answer = new String[1];
        // The server answers inside_login with the account named "<channel uid>@<target package
        // id>", so with package 15 the target is switch-1@15. The reply keeps the original channel
        // uid and channel name, and the SDK's current user becomes the target.
        JuHeLoginCtrl.instance().doGetInsideLoginInfo(activity, res -> answer[0] = res);
        await(() -> answer[0] != null);
        Account target = server.account("switch-1@15");
        JSONObject json = new JSONObject(answer[0]);
        assertEquals(target.userId, json.getString("juhe_userid"));
        assertEquals(target.accessToken, json.getString("juhe_token"));
        assertEquals("switch-1", json.getString("channel_userid"));
        assertEquals(cb.user.getChannel_name(), json.getString("channel_name"));
        assertEquals(target.userId, JuHeStatus.instance().userInfo.getJuhe_userid());

        // On failure the callback gets a compact JSON holding the server's code and its message
        // under the key msg.
        server.fail("/oauth/inside_login", "4003", "no such package");
        answer[0] = null;
        JuHeLoginCtrl.instance().doGetInsideLoginInfo(activity, res -> answer[0] = res);
        await(() -> answer[0] != null);
        assertEquals("{\"code\":\"4003\",\"msg\":\"no such package\"}", answer[0]);
    }

    @Test
    public void logoutClearsTheUserOrReportsWhy() throws Exception {
        LoginRecorder cb = login("logout-1");
        await(() -> cb.user != null);
        LogoutRecorder logoutCb = new LogoutRecorder();
        JuHeLoginCtrl.instance().doJuHeLogout(activity, logoutCb);
        await(() -> logoutCb.success != null);
        assertEquals("logout success", logoutCb.success);
        assertNull(JuHeStatus.instance().userInfo);

        // Put the user back so the following logout calls go out with a user to log out.
        JuHeStatus.instance().userInfo = cb.user;
        // On failure onLogoutFailed gets the server's message, not its code.
        server.fail("/oauth/logout", "4004", "not logged in");
        JuHeLoginCtrl.instance().doJuHeLogout(activity, logoutCb);
        await(() -> logoutCb.failure != null);
        assertEquals("not logged in", logoutCb.failure);

        server.fail("/oauth/logout", null, null);
        // The recorder is reused, so its failure is cleared for the await to see the new value.
        logoutCb.failure = null;
        JuHeLoginCtrl.instance().doJuHeLogout(activity, logoutCb);
        await(() -> logoutCb.failure != null);
        assertEquals("data from jhserver is null", logoutCb.failure);
    }

    @Test
    public void heartbeatIsSignedAndFollowsPauseAndResume() throws Exception {
        LoginRecorder cb = login("heart-1");
        await(() -> cb.user != null);
        String userId = cb.user.getJuhe_userid();
        // Interrupting the thread cuts its wait short, so a beat is sent without waiting out the
        // interval.
        wakeHeartbeat();
        await(() -> heartbeats(userId).size() >= 1);
        Request beat = heartbeats(userId).get(0);
        assertEquals("15", beat.fields.get("package_id"));
        assertEquals(JuHeConstants.JUHE_SDK_VERSION, beat.fields.get("sdk_version"));
        // The sign is JuHeUtils.md5 over the package_id and user_id pairs followed directly by the
        // app secret, with no separator before the secret.
        assertEquals(JuHeUtils.md5("package_id=15&user_id=" + userId + "juhe_app_secret_demo"),
                beat.fields.get("sign"));

        // After onPause a woken heartbeat thread sends nothing; after onResume beats come again.
        JuHeLoginCtrl.instance().onPause(activity);
        settle();
        int sent = heartbeats(userId).size();
        wakeHeartbeat();
        settle();
        assertEquals(sent, heartbeats(userId).size());
        JuHeLoginCtrl.instance().onResume(activity);
        await(() -> heartbeats(userId).size() > sent);
    }

    @Test
    public void heartbeatOutlivesALogoutDuringItsWait() throws Exception {
        server.account("heart-minor").ageFit = false;
        LoginRecorder minor = login("heart-minor");
        awaitDialog("实名限制").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        await(() -> minor.user != null);
        // Two wakes, each awaiting one more beat, leave the thread back in its wait before the
        // logout. atLeast is an effectively final copy for the lambda.
        for (int beats = 1; beats <= 2; beats++) {
            int atLeast = beats;
            wakeHeartbeat();
            await(() -> heartbeats(minor.user.getJuhe_userid()).size() >= atLeast);
        }
        LogoutRecorder logout = new LogoutRecorder();
        JuHeLoginCtrl.instance().doJuHeLogout(activity, logout);
        await(() -> logout.success != null);
        // Waking the thread after the logout must not end heartbeats: the next user's login still
        // has to get one.
        wakeHeartbeat();
        settle();

        LoginRecorder next = login("heart-next");
        await(() -> next.user != null);
        await(() -> heartbeats(next.user.getJuhe_userid()).size() >= 1);
    }

    private static List<Request> heartbeats(String userId) {
        return server.received("/data/heart").stream()
                .filter(r -> userId.equals(r.fields.get("user_id"))).collect(Collectors.toList());
    }

    /** Cuts short the heartbeat thread's five-minute wait. */
    private static void wakeHeartbeat() throws Exception {
        // heartThread is read by name from a static field (hence get(null)), so renaming that
        // field makes these tests fail with NoSuchFieldException.
        Field thread = JuHeLoginCtrl.class.getDeclaredField("heartThread");
        thread.setAccessible(true);
        ((Thread) thread.get(null)).interrupt();
    }
}
