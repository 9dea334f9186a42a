/*
 * Header that loads the spendable gold for a transfer or withdrawal screen. initNetData shows a
 * spinning icon and runs getBalanceAndRate in a BaseExcutor task. When the task ends, it stops the
 * spinner, writes the balance or a failure text, then reports to the caller's LoadingNetResult.
 * The caller receives the whole BalanceAndRate, including the fee rate, which this view does not
 * display.
 */
package com.pelmedor.gold.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jh.app.util.BaseExcutor;
import com.jh.app.util.BaseTask;
import com.jh.exception.JHException;
import com.pelmedor.gold.GoldMainActivity;
import com.pelmedor.gold.R;
import com.pelmedor.gold.dto.BalanceAndRate;
import com.pelmedor.gold.service.GoldService;
import com.pelmedor.gold.util.EditUtil;

/**
 * 加载并显示可用金币余额（及提现费率）
 */
public class LoadingNetGoldView extends LinearLayout {

	public interface LoadingNetResult {
		void fail();

		void success(BalanceAndRate balanceAndRate);
	}

	private ImageView iv_loading;
	private TextView tv_loading_gold;

	public LoadingNetGoldView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View.inflate(context, R.layout.loading_net_gold_view, this);
		iv_loading = (ImageView) findViewById(R.id.iv_loading);
		tv_loading_gold = (TextView) findViewById(R.id.tv_loading_gold);
	}

	/**
	 * @param type 1 转增，2 提现
	 */
	public void initNetData(final LoadingNetResult result, final int type) {
		// Made visible again on every call, so calling again after a failure restarts the loading
		// state.
		iv_loading.setVisibility(View.VISIBLE);
		iv_loading.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.tip));
		tv_loading_gold.setText(R.string.loading);
		new BaseExcutor(new BaseTask() {
			private BalanceAndRate balanceAndRate;

			@Override
			public void doTask() throws JHException {
				balanceAndRate = new GoldService().getBalanceAndRate(GoldMainActivity.userId, type);
			}

			@Override
			public void success() {
				// The spinner stops before the text changes on both paths.
				stopLoading();
				// A balance of 12345 shows as 可用金币：12,345 个.
				tv_loading_gold.setText("可用金币：" + EditUtil.textFormat(balanceAndRate.getBalance()) + " 个");
				// Called after the label is updated, so the caller acts on a view that already
				// shows the result.
				result.success(balanceAndRate);
			}

			@Override
			public void fail(String errorMessage) {
				stopLoading();
				tv_loading_gold.setText("金币余额加载失败");
				result.fail();
			}
		}).execute();
	}

	/**
	 * Undoes the first two steps of initNetData: the animation is cleared and the icon hidden.
	 */
	private void stopLoading() {
		iv_loading.clearAnimation();
		iv_loading.setVisibility(View.GONE);
	}
}
