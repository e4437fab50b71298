/*
 * Shows a web page inside a WebView under a TitleView that has a back button, taking the page URL
 * and an optional title from the launching Intent's "url" and "title" extras. onCreate reads the
 * extras, binds the views, configures the WebView and only then loads the URL. The order matters:
 * initView needs mTitle, and setupWebView needs mWebView. A chrome client keeps the Intent title
 * when one is given and otherwise shows the page's own title. A view client cancels any load that
 * reports an SSL error.
 */
package com.valbelix.addme.activity;

import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.valbelix.addfriends.R;
import com.valbelix.addme.config.Constant;
import com.valbelix.addme.util.UIUtil;
import com.valbelix.addme.view.TitleView;

public class WebActivity extends BaseActivity {
	
	private TitleView mTitleView;
	private WebView mWebView;
	
	private String mUrl;
	private String mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		// Must run before initView, because initView puts mTitle on the title bar right away.
		initData();
		initView();
		setupWebView();	
		
		// Runs last so that the settings and both clients already apply to the first load.
		mWebView.loadUrl(mUrl);
	}
	
	private void initView() {
		mTitleView = (TitleView)findViewById(R.id.web_title);
		mWebView = (WebView)findViewById(R.id.wv_web);
		
		mTitleView.setTitle(mTitle);
		Button leftButton = UIUtil.getBackButton(this);
		leftButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The title-bar button takes the same path as the hardware back key.
				onBackPressed();
			}
		});
		mTitleView.setLeftView(leftButton);
	}
	
	public void initData() {
		Intent intent = getIntent();
		// A missing extra leaves the field null; a null mTitle lets onReceivedTitle show the
		// page's own title instead.
		mUrl = intent.getStringExtra("url");
		mTitle = intent.getStringExtra("title");
	}
	
	public void setupWebView() {
		// The user agent is set through Constant before the other settings are applied.
		Constant.setWebViewUserAgent(this, mWebView);
		WebSettings webSettings = mWebView.getSettings();
		// 1、设置缓存模式
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		// 如果不需要获得焦点可以去除 Performance - Set initial focus on load
		webSettings.setNeedInitialFocus(false);
		// 设置是否保存表单数据
		webSettings.setSaveFormData(true);
		// 设置是否允许访问文件数据
		webSettings.setAllowFileAccess(true);
		// 2、启用JavaScript
		webSettings.setJavaScriptEnabled(true);
		// 指定JavaScript可以自动打开窗口
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		// 3、设置WebView支持的优先级
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		// 4、设置是否保存密码
		webSettings.setSavePassword(true);
		// 5、设置是否启用任何WebView控件中的缩放支持
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		// 7、使用DOM存储API
		webSettings.setDomStorageEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.getUserAgentString();		
		// 隐藏缩放按钮
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
		    // setDisplayZoomControls exists only from API 11 (HONEYCOMB); any
		    // exception is ignored, so pinch zoom still works and the zoom buttons may stay
		    // visible.
		    try {
		    	webSettings.setDisplayZoomControls(false);
		    } catch (Exception e) {
		    	
		    }
		}
		// 滚动条覆盖在内容区域内
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// The WebViewClient below keeps link navigation inside this WebView and handles SSL
		// errors.
		mWebView.setWebViewClient(new WAWebViewClient());
		mWebView.setWebChromeClient(new WAWebChromeClient());
	}
	
	class WAWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}
		
		@Override
		public void onReceivedSslError(WebView webView, SslErrorHandler handler,
				SslError error) {
			if (handler != null) {
				// Cancelling stops the load of the page whose certificate failed, so none of its
				// content is shown; the null check only guards the call.
				handler.cancel();
			}
		}
	}
	
	class WAWebChromeClient extends WebChromeClient {
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			// A title from the Intent wins over every page title received, including titles from
			// later navigations inside the view.
			if (mTitle != null)
				mTitleView.setTitle(mTitle);
			else
				mTitleView.setTitle(title);
		}
	}

}
