/*
 * Shows a web page inside the app, either the product introduction or the help centre. The layout
 * follows version_id, the URL comes from shared preferences with built-in defaults, and the page
 * loads in a JavaScript-enabled WebView. Back, forward and refresh icons drive the WebView's
 * history. A refresh animation starts on each navigation and is cleared by MyWebChromeClient when
 * progress reaches 100.
 */
package cn.solretec.healthmanager.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cn.solretec.healthmanager.R;
import cn.solretec.healthmanager.utils.CommonUtil;
import cn.solretec.healthmanager.utils.WebserviceUtil;

public class ProductsActivity extends BaseActivity {

	private TextView tv_catt_title, tv_catt_left;
	private WebView wv_webview;
	private ImageView iv_catt_right_arrow;
	private ImageView iv_catt_left_arrow;
	private ImageView iv_catt_refresh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (version_id == 101) {
			setContentView(R.layout.activity_products_child);
		} else {
			setContentView(R.layout.activity_products_parent);
		}
		initView();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		tv_catt_title = (TextView) findViewById(R.id.tv_catt_title);
		String url = "";
		// Only resource 1 shows the product page. Any other value, including a missing extra that
		// reads as 0, shows the help centre, whose URL then depends on version_id.
		int flag = getIntent().getIntExtra("resource", 0);
		if (flag == 1) {
			tv_catt_title.setText("产品介绍");
			url = sharedPref.getString("products_info_url",
					"http://www.help.example/help/help.html");
		} else {
			tv_catt_title.setText("帮助中心");
			if (version_id == 101) {
				url = sharedPref.getString("help_center_child_url",
						"http://www.help.example/help/help_young.html");
			} else {
				url = sharedPref.getString("help_center_parent_url",
						"http://www.help.example/help/help_seniors.html");
			}
		}
		tv_catt_left = (TextView) findViewById(R.id.tv_catt_left);
		tv_catt_left.setOnClickListener(this);

		wv_webview = (WebView) findViewById(R.id.wv_webview);
		wv_webview.setWebChromeClient(new MyWebChromeClient());
		wv_webview.getSettings().setJavaScriptEnabled(true);
		wv_webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view,
					String url) {
				// Links open in this WebView rather than an outside browser; returning true tells
				// the WebView that this code has handled the load itself.
				CommonUtil.startPageProgress(ProductsActivity.this, iv_catt_refresh);
				view.loadUrl(url);
				return true;
			}
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// On a load error the stored server address is refreshed through WebserviceUtil
				// before the default handling runs.
				WebserviceUtil.refreshServerIp(sharedPref);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
		wv_webview.loadUrl(url);

		iv_catt_left_arrow = (ImageView) findViewById(R.id.iv_catt_left_arrow);
		iv_catt_left_arrow.setOnClickListener(this);
		iv_catt_right_arrow = (ImageView) findViewById(R.id.iv_catt_right_arrow);
		iv_catt_right_arrow.setOnClickListener(this);
		iv_catt_refresh = (ImageView) findViewById(R.id.iv_catt_refresh);
		iv_catt_refresh.setOnClickListener(this);
		CommonUtil.startPageProgress(this, iv_catt_refresh);
	}

	WebViewClient viewClient = new WebViewClient() {
	};

	private class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Only a fully loaded page stops the animation and updates the arrows, each one
			// enabled exactly when the WebView has history in that direction.
			if (newProgress == 100) {
				// 网页加载完成
				iv_catt_refresh.clearAnimation();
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
	}

	@Override
	public String setPageName() {
		// Only version_id 100 gets the parent page name; every other value reports the child name.
		return version_id == 100 ? "用户帮助父母版" : "用户帮助子女版";
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_catt_left:
			finish();
			break;
		case R.id.tv_catt_right:
			wv_webview.reload();
			break;
		case R.id.iv_catt_left_arrow:
			CommonUtil.startPageProgress(this, iv_catt_refresh);
			wv_webview.goBack();
			break;
		case R.id.iv_catt_right_arrow:
			CommonUtil.startPageProgress(this, iv_catt_refresh);
			wv_webview.goForward();
			break;
		case R.id.iv_catt_refresh:
			CommonUtil.startPageProgress(this, iv_catt_refresh);
			wv_webview.reload();
			break;
		}
	}
}
