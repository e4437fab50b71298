/*
 * Builds the app's user-agent strings and the device id they carry. The user agent is a default
 * agent followed by the app name, the configured app id, the version and the device id. The
 * WebView and HTTP variants are each computed once and then kept in static fields. The device id
 * is looked up in preferences, then in a hidden file on external storage, and is generated only
 * when both are missing.
 */
package com.valbelix.addme.config;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.valbelix.addme.util.StringUtil;
import com.valbelix.lib.utils.AppUtil;
import com.valbelix.lib.utils.AssetUtil;
import com.valbelix.lib.utils.Cache;
import com.valbelix.lib.utils.DigestUtil;
import com.valbelix.lib.utils.Log;

import java.io.File;
import java.util.UUID;

public class Constant {
	
	private static String sManwanWebViewUserAgent = null;
	private static String sManwanHttpUserAgent = null;
	
	private static String sUUID = null; 
	
	public static void setWebViewUserAgent(Context context, WebView webView){
		
		if(webView != null){
			WebSettings settings = webView.getSettings();
			String defaultUA = settings.getUserAgentString();
			if (!StringUtil.isBlank(defaultUA)) {
				webViewUserAgent(context, defaultUA);
			}
			if (!StringUtil.isBlank(sManwanWebViewUserAgent)) {
				settings.setUserAgentString(sManwanWebViewUserAgent);
			}
		}
	}
	
	public static String webViewUserAgent(Context context, String defaultUA){
		// Cached after the first call, so the defaultUA passed on later calls is ignored.
		if(sManwanWebViewUserAgent == null){
			
			sManwanWebViewUserAgent = customUserAgent(context, defaultUA);
			
		}
		return sManwanWebViewUserAgent;
	}
	
	public static String httpUserAgent(Context context, String defaultUA){
		if(sManwanHttpUserAgent == null){
			
			sManwanHttpUserAgent = customUserAgent(context, defaultUA);
			
		}
		return sManwanHttpUserAgent;
	}


	private static String customUserAgent(Context context, String defaultUA) {
		String appName = AppUtil.getAppName(context);
    	String appVer = AppUtil.getVersionName(context);
    	String uuid = getUUID(context);
    	Log.sd("uuid = " + uuid);
    	// Example: for default agent "UA", app name "AddMe" and version "1.2", the result is "UA
    	// android/AddMe/1000000000/1.2/" followed by the device id.
    	return String.format("%s android/%s/%s/%s/%s", defaultUA, appName, Config.APP_ID, appVer, uuid);
	}
	
	public static String getUUID(Context context){
		if(sUUID == null){
			
			sUUID = Cache.getInstance(context).getPrefString(Configuration.DEVICE_UUID, null);
			if(sUUID == null){
				File hiddenfile = getHiddenUUIDFile();
				String hiddenUUID = AssetUtil.readStringFromFile(hiddenfile);
				if(!TextUtils.isEmpty(hiddenUUID)){
					sUUID = hiddenUUID;
				}
				
				if(sUUID == null){
					// A random UUID, a random double and the nanosecond clock are joined and
					// hashed with getStringMd5, giving an id of fixed length.
					String uuidSuffix = UUID.randomUUID().toString() + Math.random() + System.nanoTime();
					sUUID = DigestUtil.getStringMd5(uuidSuffix);
					Log.sd(uuidSuffix);
					Log.sd(sUUID);
					AssetUtil.writeStringToFile(sUUID, hiddenfile);
				}
				
				// The id is saved to preferences whether it came from the file or was just made,
				// so later launches skip the file read.
				Cache.getInstance(context).setPrefString(Configuration.DEVICE_UUID, sUUID);
			}
		}
		return sUUID;
	}
    
    public static File getHiddenUUIDFile(){
    	return new File(Environment.getExternalStorageDirectory(), ".addme_uuid");
    }
}
