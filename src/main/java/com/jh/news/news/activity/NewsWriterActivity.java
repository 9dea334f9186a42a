/*
 * Shows a writer's page in a WebView, with the address built from the two optional string extras.
 * When both extras are missing or empty, a tip view is shown instead. The return button only
 * finishes the activity.
 */
package com.jh.news.news.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.jh.news.R;
import com.jh.news.com.activity.BaseActivity;
import com.jh.news.com.utils.HttpUtil;

/**
 * 作者页：由新闻正文中作者链接（getWriterInfo）打开，可选的字符串参数"NewsWriterID"（作者id）和"NewsOrgID"（机构id）。
 * 显示服务器的作者页面（view/Writer），其中的新闻链接在本页打开；都没有时显示“未提供作者信息”
 */
public class NewsWriterActivity extends BaseActivity {

	public static final String WRITER_ID = "NewsWriterID";
	public static final String ORG_ID = "NewsOrgID";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_news_writer);
		String writerId = getIntent().getStringExtra(WRITER_ID);
		String orgId = getIntent().getStringExtra(ORG_ID);

		WebView webView = (WebView) findViewById(R.id.news_writer_webview);
		// The page is hidden only when both ids are empty; one id alone is enough to load it.
		if (TextUtils.isEmpty(writerId) && TextUtils.isEmpty(orgId)) {
			webView.setVisibility(View.GONE);
			findViewById(R.id.news_writer_tip).setVisibility(View.VISIBLE);
		} else {
			// A plain WebViewClient keeps link navigation inside this WebView instead of handing
			// it to another app.
			webView.setWebViewClient(new WebViewClient());
			// Each id is URL-encoded and null becomes an empty string, so writerId "a b" with a
			// null orgId gives writerId=a%20b&orgId=.
			webView.loadUrl(HttpUtil.URL_BASE + "/view/Writer?writerId=" + Uri.encode(writerId == null ? "" : writerId)
					+ "&orgId=" + Uri.encode(orgId == null ? "" : orgId));
		}

		Button returnButton = (Button) findViewById(R.id.news_writer_return);
		returnButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
