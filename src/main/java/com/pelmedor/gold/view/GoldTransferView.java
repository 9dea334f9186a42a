/*
 * Android form that lets the user transfer gold coins to another account. Amounts are typed in
 * thousands of gold, and the balance check uses maxGold, which is set when LoadingNetGoldView
 * reports a balance (through refreshGold or a tap on the empty-state layout). Pressing next
 * validates the inputs, locks them and runs CodeCheckTask through the host activity. On success
 * the task builds a RotateTransDto and opens one of two activities, chosen by whether the user
 * already has a transfer code. The Context must be a GoldMainActivity, because toasts and task
 * execution cast to it.
 */
package com.pelmedor.gold.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jh.app.util.BaseTask;
import com.jh.common.login.ILoginService;
import com.jh.exception.JHException;
import com.jh.util.GUID;
import com.pelmedor.gold.GoldMainActivity;
import com.pelmedor.gold.R;
import com.pelmedor.gold.TransCodeActivity;
import com.pelmedor.gold.TransSettingCodeActivity;
import com.pelmedor.gold.dto.BalanceAndRate;
import com.pelmedor.gold.dto.RotateTransDto;
import com.pelmedor.gold.service.GoldService;
import com.pelmedor.gold.service.IGoldRequestServer;
import com.pelmedor.gold.util.EditUtil;
import com.pelmedor.gold.util.NewTextWatcher;

public class GoldTransferView extends LinearLayout implements View.OnClickListener{
	private Context context;
	private View view;
	private TextView trans_yuan;
	private EditText et_trans_gold;
	private ImageView loading;
	private ImageView deleteAcnt;
	private EditText transferusername; //收款帐号
	private CheckBox enterprise;
	private CheckBox personal;
	private Button bt_next_step;
	private IGoldRequestServer goldService;
	private LoadingNetGoldView transferloadingnet;
	private LinearLayout goldtranselayoutmpty;
	private LinearLayout goldtranselayout;

	public GoldTransferView(Context context) {
		this(context, null);
	}
	public GoldTransferView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	/**
	 * Inflates the layout into this view and wires the listeners. Because the checkbox listener is
	 * attached before personal.setChecked(true) runs, that call also unchecks enterprise and sets
	 * the personal hint.
	 */
	private void init() {
		goldService = new GoldService();
		view = LayoutInflater.from(context).inflate(R.layout.activity_gold_transfer, this);
		trans_yuan = (TextView) view.findViewById(R.id.trans_yuan);
		loading = (ImageView) view.findViewById(R.id.loading);
		deleteAcnt = (ImageView) view.findViewById(R.id.iv_delete_acnt);
		et_trans_gold = (EditText) view.findViewById(R.id.tranmemory);
		transferusername = (EditText) view.findViewById(R.id.et_trans_acnt);
		enterprise = (CheckBox) view.findViewById(R.id.goldtransfer_enterprise);
		personal = (CheckBox) view.findViewById(R.id.goldtransfer_personal);
		personal.setOnCheckedChangeListener(changeListener);
		enterprise.setOnCheckedChangeListener(changeListener);
		bt_next_step = (Button) view.findViewById(R.id.bt_next_step);
		transferloadingnet = (LoadingNetGoldView) view.findViewById(R.id.transferloadingnet);
		goldtranselayoutmpty = (LinearLayout) view.findViewById(R.id.goldtranselayoutmpty);
		goldtranselayout = (LinearLayout) view.findViewById(R.id.goldtranselayout);
		goldtranselayoutmpty.setOnClickListener(this);
		bt_next_step.setOnClickListener(this);
		deleteAcnt.setOnClickListener(this);
		personal.setChecked(true); //默认为个人转增
		et_trans_gold.addTextChangedListener(goldTextWacther);
		transferusername.addTextChangedListener(acntWacther);
		et_trans_gold.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Losing focus only warns when the amount exceeds the balance; the text is left as
				// typed, and onClick checks the amount again.
				if (!hasFocus) {//此处为失去焦点时的处理内容
					String gold = et_trans_gold.getText().toString().trim();
					if (!TextUtils.isEmpty(gold)) {
						int num = Integer.valueOf(gold);
						if (num > maxGold) {// 转增的金币数量需要小于等于当前余额
							showToast(context.getString(R.string.your_balance_unenough));
						}
					}

				}
			}
		});
	}
	
	/**
	 * The tip animation is loaded once and reused by startAnimation and stopAnimation; the linear
	 * interpolator gives the spinner a constant speed.
	 */
	private void initAnimation() {
		// 加载动画
		operatingAnim = AnimationUtils
				.loadAnimation(context, R.anim.tip);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
	}

	private void startAnimation() {
		if (operatingAnim == null) {
			initAnimation();
		}
		loading.setVisibility(View.VISIBLE); 
		loading.startAnimation(operatingAnim);
	}

	private void stopAnimation() {
		if (operatingAnim == null) {
			initAnimation();
		}
		loading.setVisibility(View.GONE);
		loading.clearAnimation();
	}

	//清除数据
	public void clearValue(){
		// Clearing the account text also hides the delete icon through acntWacther. If personal is
		// already checked, setChecked(true) does not fire the change listener.
		transferusername.setText("");
		et_trans_gold.setText("");
		personal.setChecked(true); //默认为个人转增
	}
	@Override
	public void onClick(View v) {
		String goldAmount = et_trans_gold.getText().toString();
		String acount = transferusername.getText().toString();
		if (v == bt_next_step) {
			String username = (ILoginService.getIntance()).getLoginUserName();
			
			// Blocks a transfer to the logged-in account itself; when no username is available,
			// this check is skipped.
			if(!TextUtils.isEmpty(username)&&username.equals(acount)){
				showToast("请输入其它帐号！");
			}else if (TextUtils.isEmpty(goldAmount)) {
				showToast("转增金币数不能为空");
				et_trans_gold.requestFocus();
			} else {
				// The amount is in units of 1000 gold, so the "< 1" test enforces the 1000-gold
				// minimum. For example, 3 means 3000 gold.
				int goldAmountvalue = Integer.parseInt(goldAmount.trim());
				if (goldAmountvalue < 1) {
					showToast("最少1000金币起");
				} else if (goldAmountvalue > maxGold) {// 转增的金币数量需要小于等于当前余额
					showToast(context.getString(R.string.your_balance_unenough));
				} else if (TextUtils.isEmpty(acount)) {
					showToast("用户名不能为空");
					transferusername.requestFocus();
				} else {

					//锁定控件
					startAnimation();
					// Inputs stay disabled while the task runs, so startNewActivity reads the same
					// values that passed validation; both fail and success re-enable them.
					bt_next_step.setEnabled(false);
					enterprise.setEnabled(false);
					personal.setEnabled(false);
					et_trans_gold.setEnabled(false);
					transferusername.setEnabled(false);
					((GoldMainActivity) context).excuteTask(new CodeCheckTask());
				}
			}
		} else if (goldtranselayoutmpty == v) {
			// Retry path after a failed balance load: shows the form again and reloads the balance
			// into loadingNetResult.
			goldtranselayout.setVisibility(View.VISIBLE);
			goldtranselayoutmpty.setVisibility(View.GONE);
			transferloadingnet.initNetData(loadingNetResult,1);
		} else if (v == deleteAcnt) {
			transferusername.setText("");
		}
	}
	/**
	 * Loaded lazily on the first start or stop of the loading spinner.
	 */
	private android.view.animation.Animation operatingAnim;
	private class CodeCheckTask extends BaseTask {
		
		private boolean isHas;
		@Override
		public void doTask() throws JHException {
			try {
				// Any exception is rethrown as JHException so the task reports a failure, which
				// restores the controls in fail().
				isHas = goldService.isHasTransCode(GoldMainActivity.userId);
			} catch(Exception e){
				e.printStackTrace();
				throw new JHException(e);
			}
		}

		@Override
		public void fail(String errorMessage) {
			stopAnimation();
			 bt_next_step.setEnabled(true);
			enterprise.setEnabled(true);
			personal.setEnabled(true);
			et_trans_gold.setEnabled(true);
			transferusername.setEnabled(true); 
			showToast("网络请求出错");
		}

		@Override
		public void success() {
			bt_next_step.setEnabled(true);
			enterprise.setEnabled(true);
			personal.setEnabled(true);
			et_trans_gold.setEnabled(true);
			transferusername.setEnabled(true); 
			stopAnimation();
			// An existing transfer code leads to TransCodeActivity; otherwise the user is sent to
			// TransSettingCodeActivity to set one first.
			startNewActivity(isHas ? TransCodeActivity.class : TransSettingCodeActivity.class);
		}

		/**
		 * 组装转增信息并打开下一步页面
		 * 
		 * @param cls
		 *            要打开的页面
		 */
		private void startNewActivity(Class<?> cls) {
			String goldAmount = et_trans_gold.getText().toString();
			RotateTransDto dto = new RotateTransDto();
			dto.setId(GUID.getGUID());
			dto.setPayee(transferusername.getText().toString());
			// Converts units back to gold: an entry of 3 becomes 3000.
			dto.setGold(Integer.parseInt(goldAmount.trim()) * momeyscale);
			// Without a known userId, a fresh GUID is sent instead.
			if (!TextUtils.isEmpty(GoldMainActivity.userId)) {
				dto.setUserId(GoldMainActivity.userId);
			} else {
				dto.setUserId(GUID.getGUID());
			}
			// The checkbox listener keeps exactly one box checked, so payeeType ends as 1 for
			// enterprise or 2 for personal.
			if (enterprise.isChecked()) {
				dto.setPayeeType(1);
			}
			if (personal.isChecked()) {
				dto.setPayeeType(2);
			}
			Intent i = new Intent(context, cls);
			i.putExtra("applyDto", dto);
			context.startActivity(i);
		}
	}

	/**
	 * Starts at 0, so every amount of 1 or more is rejected until a balance has loaded.
	 */
	private int maxGold = 0; //当前金币余额
	LoadingNetGoldView.LoadingNetResult loadingNetResult = new LoadingNetGoldView.LoadingNetResult() {

		@Override
		public void success(BalanceAndRate balanceAndRate) {

			if (balanceAndRate != null) {
				// The cast applies to the balance before the integer division, so the remainder is
				// dropped: a balance of 25500 gives maxGold 25.
				maxGold = (int) balanceAndRate.getBalance() / momeyscale;
			}
			et_trans_gold.setEnabled(true);
			transferusername.setEnabled(true);
			bt_next_step.setEnabled(true);
		}

		@Override
		public void fail() {
			// Hides the form and shows the empty layout, whose click handler retries the load.
			goldtranselayout.setVisibility(View.GONE);
			goldtranselayoutmpty.setVisibility(View.VISIBLE);
			showToast("网络数据获取失败");
		}
	};
	private static final int momeyscale = 1000;

	/**
	 * Shows the delete icon while the account field has text. Above 20 characters it drops the
	 * last character and moves the cursor to the end.
	 */
	private NewTextWatcher acntWacther = new NewTextWatcher(
			new NewTextWatcher.onTextChangedListener() {

				@Override
				public void onTextChanged(CharSequence s) {
					deleteAcnt.setVisibility(View.VISIBLE);
					if (TextUtils.isEmpty(s)) {
						deleteAcnt.setVisibility(View.GONE);
					}else if(s.length()>20){
						showToast(context.getString(R.string.please_enter_20byte_num));
						transferusername.setText(s.subSequence(0, s.length()-1));
						transferusername.setSelection(transferusername.length());
					}
				}
	});
	
	/**
	 * Keeps the two checkboxes mutually exclusive and clears the account on every toggle. Tapping
	 * enterprise checks it, which unchecks personal. The listener then fires for personal and
	 * calls enterprise.setChecked(true), which changes nothing because enterprise is already
	 * checked. Unchecking the checked box therefore switches to the other one.
	 */
	private CompoundButton.OnCheckedChangeListener changeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			transferusername.setText(""); //切换转增类型时  清除帐号输入框
			if (buttonView == enterprise) {
				if (isChecked) {
					personal.setChecked(false);
					transferusername.setHint(context.getString(R.string.enterpriset));
				}else{
					 personal.setChecked(true);
				}
			}
			if (personal == buttonView) {// 个人转增
				if (isChecked) {
					enterprise.setChecked(false);
					transferusername.setHint(context.getString(R.string.individualt));

				}else{
					enterprise.setChecked(true);
				}
			}
		}
	};
	/**
	 * Shows the amount label built from str_he, the value and str_yuan. An empty field shows 0;
	 * otherwise the text is formatted by EditUtil.goldFormat.
	 */
	private NewTextWatcher goldTextWacther = new NewTextWatcher(
			new NewTextWatcher.onTextChangedListener() {

				@Override
				public void onTextChanged(CharSequence s) {
					if (TextUtils.isEmpty(s)) {
						trans_yuan.setText(context.getString(R.string.str_he) + "0"
								+ context.getString(R.string.str_yuan));
					} else {
						trans_yuan.setText(context.getString(R.string.str_he)
								+ EditUtil.goldFormat(s.toString())
								+ context.getString(R.string.str_yuan));
					}
				}
	});
	
	/**
	 * Public entry for reloading the balance; the result arrives in loadingNetResult, the same as
	 * the retry path.
	 */
	public void refreshGold() {
		transferloadingnet.initNetData(loadingNetResult, 1);
	}

	
	
	/**
	 * 弹出一个提示
	 * 
	 * @param text
	 *            提示内容
	 */
	private void showToast(String text) {
		((GoldMainActivity) context).showToast(text);
	}
}
