/*
 * Sends every SDK request as a UTF-8 form POST and returns the answer text through a
 * JuHeWebResult. Each doXxx method only picks an endpoint from JuHeConstants and calls
 * doPostAction, which runs post on a pooled thread and then posts the callback to the main looper.
 * post turns every failure into a null body, whether a bad URL, a timeout, an I/O error or a
 * status other than 200, so callers must check for null rather than catch. A null callback, as the
 * heartbeat passes, means the request is sent and its answer is dropped.
 */
package com.gartavia.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.gartavia.callback.JuHeWebResult;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络请求：每个接口把表单POST到它的地址。请求在后台线程执行，结果回到主线程，
 * 因为调用方在结果里创建对话框。
 */
public class JuHeWebAction {

    /**
     * Created on the first getInstance call and then reused, so all requests share one pool and
     * one Handler.
     */
    private static JuHeWebAction webAction;

    /**
     * A cached pool starts a thread for each busy request and reuses idle ones, so requests run at
     * the same time and their answers may arrive in any order.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Bound to the main looper, so every callback runs on the UI thread, whichever pool thread
     * finished the request.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static JuHeWebAction getInstance() {
        if (webAction == null) {
            webAction = new JuHeWebAction();
        }
        return webAction;
    }

    /**
     * param must already be an encoded form body, such as JuHeWebParamsTools.paramEncode returns;
     * it is sent unchanged.
     */
    public void doGetJuHeLoginAccessToken(String param, JuHeWebResult result) {
        doPostAction(JuHeConstants.JUHE_LOGIN_ACCESS_TOKEN_URL, param, result);
    }

    public void doGetShiMingInfo(String param, JuHeWebResult result) {
        doPostAction(JuHeConstants.JUHE_SHIMING_INFO_URL, param, result);
    }

    public void doGetJuHeLoginUserInfo(String param, JuHeWebResult result) {
        doPostAction(JuHeConstants.JUHE_LOGIN_USER_INFO_URL, param, result);
    }

    public void doCheckUserIsAccessLogin(String param, JuHeWebResult result) {
        doPostAction(JuHeConstants.JUHE_CHECK_ACCESS_LOGIN_URL, param, result);
    }

    public void doJuHeSendOnlineTime(String param, JuHeWebResult result) {
        doPostAction(JuHeConstants.JUHE_ONLINE_TIME_URL, param, result);
    }

    public void doGetInsideLoginInfo(String param, JuHeWebResult result) {
        doPostAction(JuHeConstants.JUHE_INSIDE_LOGIN_URL, param, result);
    }

    public void doJuHeLogout(String param, JuHeWebResult result) {
        doPostAction(JuHeConstants.JUHE_LOGOUT_URL, param, result);
    }

    public void doJuHeSendAdInfo(String param, JuHeWebResult result) {
        doPostAction(JuHeConstants.SJJH_NEW_AD_INFO_URL, param, result);
    }

    public void doJuHeCheckAdUpdata(String param, JuHeWebResult result) {
        doPostAction(JuHeConstants.SJJH_NEW_AD_CHECK_UPDATE_URL, param, result);
    }

    public void doJuHeSendAdHuaWeiInfo(String param, JuHeWebResult result) {
        doPostAction(JuHeConstants.SJJH_NEW_AD_HUAWEI_URL, param, result);
    }

    /**
     * The heartbeat's answer is not read.
     */
    public void doSendHeartData(String param) {
        // No callback is passed, so doPostAction sends the request and posts nothing back.
        doPostAction(JuHeConstants.JUHE_HEART_DATA_URL, param, null);
    }

    /**
     * POSTs param as a form body to url off the main thread, then hands the answer body, or null
     * on any failure, to result on the main thread.
     */
    public void doPostAction(final String url, final String param, final JuHeWebResult result) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the pool thread; body is null on any failure.
                final String body = post(url, param);
                // Skipping a null callback lets doPostAction serve fire-and-forget sends.
                if (result != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            result.result(body);
                        }
                    });
                }
            }
        });
    }

    private String post(String url, String param) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // The connect and the read each time out after 10 seconds, and either timeout ends in
            // a null body.
            connection.setConnectTimeout(10 * 1000);
            connection.setReadTimeout(10 * 1000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                // A null param throws here, and the catch below turns that into a null body.
                out.write(param.getBytes(StandardCharsets.UTF_8));
            }
            // Only 200 counts as success; 201, 204 or an error status gives null, and the error
            // body is not read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.d("kxd", url + " answered " + connection.getResponseCode());
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // Copies the stream in 4 KB chunks until read returns -1, so bodies of any length
                // are kept whole.
                for (int n; (n = in.read(buffer)) != -1; ) {
                    bytes.write(buffer, 0, n);
                }
                // Decoded as UTF-8, whatever charset the response headers name.
                return bytes.toString("UTF-8");
            }
        } catch (Exception e) {
            Log.d("kxd", url + " failed: " + e);
            return null;
        } finally {
            if (connection != null) {
                // Runs on success, on failure and on early return alike, so the connection is
                // released every time.
                connection.disconnect();
            }
        }
    }
}
