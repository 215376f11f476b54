/*
 * Reports SDK usage events to a fixed HTTP endpoint through one lazily created shared instance.
 * sendData assembles a parameter map for an event type. sendSDKStutas turns that map into a GET
 * query and sends it on a background thread, reading the JSON reply only to log its "result" flag.
 * sendDevEngine detects which of three engine classes is on the classpath and reports it through
 * sendData. isMainThread and showErrorDialog are standalone helpers for a thread check and a
 * one-button error dialog on the UI thread.
 */
package com.torberio.game.proxy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.Toast;

import com.torberio.game.proxy.util.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class SDKUtils {
	private static final String SERVERIP = "dev.proxy.example";
	private static SDKUtils instance; 
	private SDKUtils(){
	}
    /**
     * The lock is entered only while instance is still null, and the second check inside it stops
     * two threads from each building an instance.
     */
    public static SDKUtils getInstance(){  
        if(instance == null){  
            synchronized (SDKUtils.class) {  
                if(instance == null){  
                    instance = new SDKUtils();  
                }  
            }  
        }  
        return instance;  
    }  
	public void sendSDKStutas(final Map<String,String> map){
		// Each call starts its own single-thread executor, so the request runs off the caller's
		// thread; it is shut down once the request is handed over, so its thread ends with it.
		ExecutorService executorService = Executors.newSingleThreadExecutor();
		executorService.execute(new Runnable(){
			@Override
			public void run() {
				InputStream inputStream = null;
				try {
					StringBuffer urlBuffer = new StringBuffer();
					urlBuffer.append("?");
					// Parameters follow the HashMap's iteration order. Keys are appended as given
					// and only values are encoded; a null value is sent as the text "null" through
					// String.valueOf.
					if(!map.isEmpty()){
						Set<String> keySet = map.keySet();
						for(String key : keySet){					
							urlBuffer.append(key + "=" + URLEncoder.encode(String.valueOf(map.get(key)), "UTF-8"));
							urlBuffer.append("&");
						}	
					}
					// Deleting the last character drops the trailing "&", e.g. {type=a} builds
					// "?type=a&" and requests "/client?type=a". With an empty map it drops the
					// lone "?", leaving "/client". Values are URL-encoded in UTF-8.
					URL url = new URL("http://"+SERVERIP+"/client" + urlBuffer.delete(urlBuffer.length()-1,urlBuffer.length()).toString());
					HttpURLConnection connection = (HttpURLConnection) url.openConnection();
					// A connect taking over 5000 ms throws and lands in the catch below, like
					// every other failure, so the caller never learns the outcome.
					connection.setConnectTimeout(5*1000);
					connection.setRequestMethod("GET");
					connection.setDoInput(true);
					connection.setUseCaches(false);
					connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					connection.connect();
					int responseCode = connection.getResponseCode();
					// For an error status of 400 or above, getInputStream throws an IOException,
					// so the response code is logged only for successful replies.
					inputStream = connection.getInputStream();
					byte[] buffer = new byte[1024];
					StringBuffer jsonStr = new StringBuffer();
					// 只读取一次响应数据
					int readBytes = inputStream.read(buffer, 0, 1024);
					if(readBytes != -1){
						jsonStr.append(new String(buffer,0,readBytes));
					}
					JSONObject mJsonObject = new JSONObject(jsonStr.toString());
					// getBoolean throws a JSONException if "result" is missing or not a boolean.
					// That skips the log and the close here, and the catch closes the stream
					// instead.
					boolean status = mJsonObject.getBoolean("result");
					LogUtils.d("Send Data -->" + "Type = " + map.get("type") + "\n" +
																"Sending URL = " + url.toString() + "\n" + 
																"Response Code = " + responseCode + "\n" + 
																"Handle Result = " + status);
					inputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}
				}
			}
			
		});		
		executorService.shutdown();
	}
	public void sendData(final Activity activity , final String type){
		// Passing empty args means no ext parameter is added.
		sendData(activity, type, "");
	}
	/**
	 * Calls from XMSplashActivity only show a toast and send nothing. Otherwise type and product
	 * are always sent, type-specific keys are added, and non-empty args are also sent as ext. For
	 * example, type "devEngine" with args "java" sends both devEngine=java and ext=java.
	 */
	public void sendData(final Activity activity , final String type ,String args){
		if(activity instanceof XMSplashActivity){
			activity.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					Toast.makeText(activity, "只需在游戏自己的Activity中调用各个接口，请不要在Splash界面调用！", Toast.LENGTH_LONG).show();
				}
			});
			return ;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", type);
		map.put("product",XMUtils.getProductCode(activity));
		if("pkgCheck".equals(type)){
			String packageName = activity.getPackageName();		
			map.put("packageName", packageName);
		}else if("devEngine".equals(type)){
			map.put("devEngine", args);
		}else if("platform".equals(type)){
			map.put("platform", args);
		}
		if(!"".equals(args) && args != null){
			map.put("ext", args);
		}
		SDKUtils.getInstance().sendSDKStutas(map);
	}
	/**
	 * Class.forName either returns a class or throws, so the first probe that loads reports and
	 * returns. Falling through all three probes leaves engineClass null and reports "java".
	 */
	public void sendDevEngine(Activity activity){
		// 依次检测引擎类，找到第一个即上报并返回
		Class<?> engineClass = null;
		try{
			engineClass = Class.forName("com.unity3d.player.UnityPlayerActivity");
			if(engineClass != null){
				LogUtils.i("DevEngine is Unity3D");
				SDKUtils.getInstance().sendData(activity, "devEngine", "unity3d");
				return;
			}
		}catch(ClassNotFoundException e){}
		try{
			engineClass = Class.forName("com.adobe.fre.FREContext");
			if(engineClass != null){
				LogUtils.i("DevEngine is AdobeAir");
				SDKUtils.getInstance().sendData(activity, "devEngine", "adobeair");
				return;
			}
		}catch(ClassNotFoundException e){}
		try{
			engineClass = Class.forName("org.cocos2dx.lib.Cocos2dxActivity");
			if(engineClass != null){
				LogUtils.i("DevEngine is Cocos2d-x");
				SDKUtils.getInstance().sendData(activity, "devEngine", "cocos2dx");
				return;
			}
		}catch(ClassNotFoundException e){}
		if(engineClass == null){
			LogUtils.i("DevEngine is Java");
			SDKUtils.getInstance().sendData(activity, "devEngine", "java");
		}
	}
	public boolean isMainThread(){
		boolean isMainThread = false;
		// A thread with no Looper gets null here, which differs from the main looper, so it counts
		// as not main.
		if(Looper.myLooper() == Looper.getMainLooper()){
			isMainThread = true;
		}
		LogUtils.i("isMainThread = " + isMainThread);
		return isMainThread;
	}
	public static void showErrorDialog(final Activity activity,final String msg){
		activity.runOnUiThread(new Runnable(){

			@Override
			public void run() {
				String okStr = "";
				// msg must be non-empty: null or "" throws a NullPointerException inside this
				// UI-thread Runnable before any dialog is built.
				if("".equals(msg) || msg == null){
					throw new NullPointerException();
				}else{
					okStr = "确定";
				}
				AlertDialog.Builder mErrorDialogBuilder = new AlertDialog.Builder(activity);
				// The empty listener does nothing itself; the button still closes the dialog
				// because AlertDialog dismisses on button clicks.
				mErrorDialogBuilder.setMessage(msg).setNegativeButton(okStr, new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}

				});
				mErrorDialogBuilder.show();
			}
			
		});
		
	}
	
}
