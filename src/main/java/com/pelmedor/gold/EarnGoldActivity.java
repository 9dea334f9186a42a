/*
 * Shows the activity_earn_gold layout and sets its title. It holds no state and adds no behaviour
 * beyond what the layout defines.
 */
package com.pelmedor.gold;

import android.os.Bundle;
import android.widget.TextView;

import com.jh.common.collect.BaseCollectActivity;

/**
 * 如何赚金币
 */
public class EarnGoldActivity extends BaseCollectActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_earn_gold);
		((TextView) findViewById(R.id.tv_title)).setText("赚金币");
	}
}
