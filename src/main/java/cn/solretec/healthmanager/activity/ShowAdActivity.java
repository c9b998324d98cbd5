/*
 * Shows a web page whose address and title come from the "webUrl" and "title" intent extras, with
 * back, forward and refresh controls. The refresh icon is animated by CommonUtil.startPageProgress
 * when a load starts. MyWebViewClient stops that animation when progress reaches 100 and enables
 * each arrow from the WebView's history. Clicked links are loaded in the same WebView.
 */
package cn.solretec.healthmanager.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cn.solretec.healthmanager.R;
import cn.solretec.healthmanager.utils.CommonUtil;

/**
 * 广告页面
 */
public class ShowAdActivity extends BaseActivity {

	private ImageView iv_catt_left_arrow;
	private ImageView iv_catt_right_arrow;
	private WebView wv_webview;
	private TextView tv_catt_left;
	private ImageView iv_catt_refresh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_ad);
		Intent intent = getIntent();
		String webUrl = intent.getStringExtra("webUrl");
		String title = intent.getStringExtra("title");
		initView(webUrl, title);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView(String webUrl, String title) {
		TextView tv_catt_title = (TextView) findViewById(R.id.tv_catt_title);
		tv_catt_title.setText(title);
		tv_catt_left = (TextView) findViewById(R.id.tv_catt_left);
		tv_catt_left.setOnClickListener(this);
		wv_webview = (WebView) findViewById(R.id.wv_webview);// 显示网页内容
		// Despite its name, MyWebViewClient is a WebChromeClient that reports progress; link
		// navigation is handled by the separate WebViewClient set below.
		wv_webview.setWebChromeClient(new MyWebViewClient());
		wv_webview.getSettings().setJavaScriptEnabled(true);
		wv_webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		wv_webview.getSettings().setAllowFileAccess(true);
		// 设置可以支持缩放
		wv_webview.getSettings().setSupportZoom(true);
		// 设置出现缩放工具 
		wv_webview.getSettings().setBuiltInZoomControls(true);
		// 优先使用缓存
		wv_webview.getSettings().setCacheMode(
				WebSettings.LOAD_CACHE_ELSE_NETWORK);
		wv_webview.getSettings().setDomStorageEnabled(true);
		wv_webview.getSettings().setDatabaseEnabled(true);
		wv_webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView webView, String url) {
				// Each link load restarts the refresh animation, and returning true after loadUrl
				// keeps the navigation inside this WebView.
				CommonUtil.startPageProgress(ShowAdActivity.this,iv_catt_refresh);
				webView.loadUrl(url);
				return true;
			}
		});
		if (!webUrl.contains("http") && !webUrl.contains("https")) {
			webUrl = "http://" + webUrl;
		}
		wv_webview.loadUrl(webUrl);
		// 左箭头
		iv_catt_left_arrow = (ImageView) findViewById(R.id.iv_catt_left_arrow);
		iv_catt_left_arrow.setOnClickListener(this);
		// 右箭头
		iv_catt_right_arrow = (ImageView) findViewById(R.id.iv_catt_right_arrow);
		iv_catt_right_arrow.setOnClickListener(this);
		// 刷新按钮
		iv_catt_refresh = (ImageView) findViewById(R.id.iv_catt_refresh);
		iv_catt_refresh.setOnClickListener(this);
		// Starts the animation for the first load; the progress callback stops it.
		CommonUtil.startPageProgress(this, iv_catt_refresh);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_catt_left:
			finish();
			break;
		case R.id.tv_catt_right: // 刷新按钮
			wv_webview.reload();
			break;
		case R.id.iv_catt_left_arrow: // 左箭头
			// Each history step restarts the animation, which the progress callback stops when the
			// page finishes.
			CommonUtil.startPageProgress(this,iv_catt_refresh);
			wv_webview.goBack();
			break;
		case R.id.iv_catt_right_arrow: // 右箭头
			CommonUtil.startPageProgress(this,iv_catt_refresh);
			wv_webview.goForward();
			break;
		case R.id.iv_catt_refresh: // 刷新按钮
			CommonUtil.startPageProgress(this,iv_catt_refresh);
			wv_webview.reload();
			break;
		default:
			break;
		}
	}

	private class MyWebViewClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// newProgress等于 100，停止加载页面
			if (newProgress == 100) {
				iv_catt_refresh.clearAnimation();
				// The arrows are updated only when a load completes, so their state follows the
				// history after each finished page.
				if (!wv_webview.canGoBack()) {
					iv_catt_left_arrow.setEnabled(false);
				} else {
					iv_catt_left_arrow.setEnabled(true);
				}
				if (!wv_webview.canGoForward()) {
					iv_catt_right_arrow.setEnabled(false);
				} else {
					iv_catt_right_arrow.setEnabled(true);
				}
			}
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public boolean onCreateWindow(WebView view, boolean isDialog,
				boolean isUserGesture, Message resultMsg) {
			return true;
		}
	}

	@Override
	public String setPageName() {
		return "广告页面";
	}
}
