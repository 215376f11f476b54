package com.gartavia.models;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.gartavia.SdkTestBase;
import com.gartavia.callback.OnLoginCallBack;
import com.gartavia.juhesdk.JuHeSdk;
import com.gartavia.standin.StandInServer.Account;
import com.gartavia.status.JuHeStatus;
import com.gartavia.utils.ChannelUserInfo;
import com.gartavia.utils.JuHeUserInfo;
import com.hydata.HyData;

import org.junit.Test;

public class JuHeLoginCtrlTest extends SdkTestBase {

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
        LoginRecorder cb = login("adult-1");
        await(() -> cb.user != null);
        Account account = server.account("adult-1");
        assertEquals(account.userId, cb.user.getJuhe_userid());
        assertEquals(account.accessToken, cb.user.getJuhe_token());
        assertEquals("adult-1", cb.user.getChannel_userid());
        assertEquals(String.valueOf(account.regTime), cb.user.getRegTime());
        assertSame(cb.user, JuHeStatus.instance().userInfo);
        assertEquals(account.userId, HyData.events.get("sdk_register").getString("account_id"));
        await(() -> server.received("/api/game_log").stream().anyMatch(r ->
                "reg".equals(r.fields.get("do")) && account.userId.equals(r.fields.get("user_name"))));
    }
}
