package com.jh.news.news.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.jh.news.R;
import com.jh.news.com.activity.BaseActivity;

/**
 * 作者页：由新闻正文中作者链接（getWriterInfo）打开，可选的字符串参数"NewsWriterID"（作者id）和"NewsOrgID"（机构id）。
 * 服务器没有按id查询作者的接口，页面只显示这两个id；都没有时显示“未提供作者信息”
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

		TextView writerView = (TextView) findViewById(R.id.news_writer_id);
		TextView orgView = (TextView) findViewById(R.id.news_writer_org);
		if (TextUtils.isEmpty(writerId) && TextUtils.isEmpty(orgId)) {
			writerView.setText(R.string.article_writer_unknown);
			orgView.setVisibility(View.GONE);
		} else {
			if (TextUtils.isEmpty(writerId)) {
				writerView.setVisibility(View.GONE);
			} else {
				writerView.setText(getString(R.string.article_writer_id) + writerId);
			}
			if (TextUtils.isEmpty(orgId)) {
				orgView.setVisibility(View.GONE);
			} else {
				orgView.setText(getString(R.string.article_writer_org) + orgId);
			}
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
