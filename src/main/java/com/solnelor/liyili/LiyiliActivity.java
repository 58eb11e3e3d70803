/*
 * Shows a remote forum page in a full-window WebView and, on a background thread, checks a remote
 * version text to decide whether to reload the page or offer an app upgrade. onCreate sets up the
 * view, init configures and loads the page, then checkreload runs off the UI thread. checkreload
 * reads "<app version>,<page version code>" and compares the page code with the one saved in
 * shared preferences. It also compares the app version with cversion, and posts reload or
 * newversion back to the UI thread, because views must be touched there.
 */
package com.solnelor.liyili;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class LiyiliActivity extends Activity {
	WebView webView;
	/**
	 * Compared as plain text with the first remote field, so any difference, not only a higher
	 * number, shows the upgrade dialog.
	 */
	String cversion = "4";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			// Window features must be requested before setContentView, which is why this call
			// comes first.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			super.onCreate(savedInstanceState);
			setContentView(R.layout.main);
			webView = findViewById(R.id.forum_context);
			init();
			new Thread(this::checkreload).start();
		} catch (Exception e) {
			Log.d("a", e.getMessage());
			e.printStackTrace();
		}
	}
	
	public void init(){
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new WebViewClient());
		WebSettings webSetting=webView.getSettings();
		// A cached copy is used whenever one exists, whatever its age, so changed pages only
		// appear once reload clears the cache.
		webSetting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setAppCacheEnabled(true);
        webSetting.setDatabaseEnabled(true);
        webSetting.setGeolocationEnabled(true);
        webSetting.setAllowFileAccess(true);
        String appCacheDir=this.getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
        webSetting.setAppCachePath(appCacheDir);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true); 
        webSetting.setSupportZoom(true); //支持缩放
        webSetting.setBuiltInZoomControls(true);// 多点触摸
        webSetting.setUseWideViewPort(true);
        webSetting.setSupportMultipleWindows(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
        webView.loadUrl("http://forum.example/index.jsp");
	}

	public void reload() {
		// Clearing the cache first makes the cache-first load in init fetch fresh content; init
		// also reapplies the settings and reloads the start page.
		webView.clearCache(true);
		init();
	}

	public void newversion() {
		new AlertDialog.Builder(this)
				.setTitle("系统提示")
				.setMessage("检测到有新版本了，赶紧去升级吧！")
				.setPositiveButton("去升级", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								Intent intent = new Intent();
								intent.setAction(Intent.ACTION_VIEW);
								intent.setData(Uri.parse("http://forum.example/client.apk"));
								startActivity(intent);
							}
						})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
							}
						}).show();
	}

	public void checkreload() {
		HttpGet httpGet = new HttpGet("http://forum.example/version");
		HttpClient httpClient = null;
		try {
			httpClient = new DefaultHttpClient();
			httpClient.getParams().setParameter("http.connection.timeout", 10000);
			httpClient.getParams().setParameter("http.socket.timeout", 10000);
			HttpResponse response = httpClient.execute(httpGet);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String versionInfo = EntityUtils.toString(response.getEntity(), "UTF-8");
				SharedPreferences mySharedPreferences = getSharedPreferences("liyili", Activity.MODE_PRIVATE);
				// expected format: "<app version>,<page version code>"
				String[] versions = versionInfo.split(",");
				// split never returns null; a reply with one field, such as "4", fails the length
				// check, so nothing is compared or saved.
				if (versions != null && versions.length > 1) {
					String version = versions[0];
					String versioncode = versions[1];
					String old_versioncode = mySharedPreferences.getString("versioncode", "");
					// An empty saved code means nothing was stored yet, so no reload happens; for
					// example, a saved "7" and a remote "8" cause a reload.
					if (!old_versioncode.equals("") && !old_versioncode.equals(versioncode)) runOnUiThread(this::reload);
					if (!cversion.equals(version)) runOnUiThread(this::newversion);
					// The remote code is saved even when no reload happened, so the next launch
					// compares against it.
					SharedPreferences.Editor editor = mySharedPreferences.edit();
					editor.putString("versioncode", versioncode);
					editor.commit();
				}
			}
		} catch (Exception e) {
		} finally {
			// Runs whether the request succeeded, failed or threw, so the client's connections are
			// always released.
			if (httpClient != null) httpClient.getConnectionManager().shutdown();
		}
	}
}
