/*
 * Inflates advertisement_item into this LinearLayout and keeps its TextView; setAdvertiseTitle
 * only sets that text.
 */
package com.jh.advertisement.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 详情页的一条文字广告
 */
public class AdvertisementItemView extends LinearLayout {

	private TextView advertiseTV;

	public AdvertisementItemView(Context context) {
		super(context);
		// The inflated content is attached as children of this view, so the findViewById below
		// finds advertise_tv.
		View.inflate(context, R.layout.advertisement_item, this);
		advertiseTV = (TextView) findViewById(R.id.advertise_tv);
	}

	public void setAdvertiseTitle(String title) {
		advertiseTV.setText(title);
	}
}
