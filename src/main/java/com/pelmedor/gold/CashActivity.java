/*
 * Collects a withdrawal request (an amount in units of 1000 gold, a contact name and a phone
 * number), checks it against a balance and fee rate, and passes it to AcountSelectActivity in a
 * WithdrawDTO. The inputs stay disabled until LoadingNetGoldView reports back through NewResult.
 * On success, NewResult stores balance and rate, which the gold watcher, the focus check and
 * nextStep all read. The contact and phone watchers update the isName and isNum flags that
 * nextStep and onFocusChange test. Those flags therefore reflect the last text change rather than
 * a fresh check.
 */
package com.pelmedor.gold;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jh.common.collect.BaseCollectActivity;
import com.pelmedor.gold.dto.BalanceAndRate;
import com.pelmedor.gold.dto.WithdrawDTO;
import com.pelmedor.gold.util.EditUtil;
import com.pelmedor.gold.util.NewTextWatcher;
import com.pelmedor.gold.util.SPUtil;
import com.pelmedor.gold.view.LoadingNetGoldView;

/**
 * 提现
 */
public class CashActivity extends BaseCollectActivity implements android.view.View.OnClickListener, View.OnFocusChangeListener {

	private TextView tv_cash;
	private TextView tv_reduce;
	private TextView tv_fees;
	private TextView tv_remind_info;
	private Button bt_next_step;
	private EditText et_enter_gold;
	private EditText et_contact;
	private EditText et_phone;
	private TextView tv_noremind;
	private LinearLayout ll_remind;
	private ImageView iv_remind_delete;
	private ImageView deleteName,deletePhone;
	private LoadingNetGoldView lnv_cash;
	private RelativeLayout rl_reload;
	/**
	 * Callback passed to lnv_cash on create and on every reload; it fills balance and rate and
	 * enables the inputs.
	 */
	private NewResult result;
	/**
	 * Written only by the text watchers; they start true, so an untouched field passes these
	 * checks, but nextStep's empty checks come first.
	 */
	private boolean isNum = true ;
	private boolean isName = true ;
	/**
	 * Fee fraction from the server, e.g. 0.02 for two percent; it stays 0.0 until success runs.
	 */
	private double rate;
	/**
	 * Balance in raw gold units, compared with the entered value × 1000 plus its fee.
	 */
	private long balance;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gold_cash);

		((TextView)findViewById(R.id.tv_title)).setText(getString(R.string.golds_cash));
		ll_remind = (LinearLayout) findViewById(R.id.ll_remind);
		iv_remind_delete = (ImageView) findViewById(R.id.iv_remind_delete);
		deleteName = (ImageView) findViewById(R.id.iv_delete_name);
		deletePhone = (ImageView) findViewById(R.id.iv_delete_phone);
		tv_reduce = (TextView) findViewById(R.id.tv_reduce);
		tv_fees = (TextView) findViewById(R.id.tv_fees);
		tv_noremind = (TextView) findViewById(R.id.tv_noremind);
		lnv_cash = (LoadingNetGoldView) findViewById(R.id.lnv_cash);
		tv_cash = (TextView) findViewById(R.id.tv_cash_num);
		tv_remind_info = (TextView) findViewById(R.id.tv_remind_info);
		et_enter_gold = (EditText) findViewById(R.id.et_enter_gold);
		et_contact = (EditText) findViewById(R.id.et_contact);
		et_phone = (EditText) findViewById(R.id.et_phone);
		rl_reload = (RelativeLayout) findViewById(R.id.rl_reload);
		bt_next_step = (Button) findViewById(R.id.bt_next_step);
		
		result = new NewResult();
		// Inputs are off until the fetch finishes, so nothing is checked against the zero defaults
		// of balance and rate.
		setViewEnabled(false);
		lnv_cash.initNetData(result,2);
		
		tv_noremind.setOnClickListener(this);
		iv_remind_delete.setOnClickListener(this);
		rl_reload.setOnClickListener(this);
		deleteName.setOnClickListener(this);
		deletePhone.setOnClickListener(this);
		
		tv_reduce.setText(EditUtil.textFormat(0L)+" 个");
		tv_fees.setText(EditUtil.textFormat(0L)+" 个");
		tv_noremind.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//显示下划线
		
		et_enter_gold.addTextChangedListener(goldTextWacther);
		et_contact.addTextChangedListener(contactTextWacther);
		et_phone.addTextChangedListener(phoneTextWacther);
		
		et_contact.setOnFocusChangeListener(this);
		et_phone.setOnFocusChangeListener(this);
		et_enter_gold.setOnFocusChangeListener(this);
		
	}

	private NewTextWatcher goldTextWacther = new NewTextWatcher(new NewTextWatcher.onTextChangedListener() {
		
		@Override
		public void onTextChanged(CharSequence s) {
			if(TextUtils.isEmpty(s)){
				tv_cash.setText("0");
				tv_reduce.setText(EditUtil.textFormat(0L)+" 个");
				tv_fees.setText(EditUtil.textFormat(0L)+" 个");
			}else{
				// The field holds thousands of gold: entering 150 gives num = 150000, and with
				// rate 0.02 fees = 3000, so 153000 is shown as the total deducted. Long.valueOf
				// throws on text that is not a plain integer.
				long num = Long.valueOf(s.toString())*1000;
				// The cast truncates the fee toward zero.
				long fees = (long) (num * rate);
				tv_cash.setText(EditUtil.goldFormat(s.toString()));
				tv_reduce.setText(EditUtil.textFormat(num+fees)+" 个");
				tv_fees.setText(EditUtil.textFormat(fees)+" 个");
			}
			
		}
	});

	private NewTextWatcher contactTextWacther = new NewTextWatcher(new NewTextWatcher.onTextChangedListener() {
		
		@Override
		public void onTextChanged(CharSequence s) {
			// Recomputed on every change, before any truncation, so the shortened text set below
			// fires this watcher again and refreshes isName.
			isName = EditUtil.isChAndChar(s+"");
			deleteName.setVisibility(View.VISIBLE);
			if(TextUtils.isEmpty(s)){
				deleteName.setVisibility(View.GONE);
			}else if(s.length() > 15){
				showToast(R.string.please_enter_15byte_num);
				// The shortened 15-character text re-enters this watcher and passes the length
				// check.
				et_contact.setText(s.subSequence(0, 15));
				et_contact.setSelection(et_contact.length());
			}
		}
	});
	private NewTextWatcher phoneTextWacther = new NewTextWatcher(new NewTextWatcher.onTextChangedListener() {
		
		@Override
		public void onTextChanged(CharSequence s) {
			deletePhone.setVisibility(View.VISIBLE);
			if(TextUtils.isEmpty(s)){
				deletePhone.setVisibility(View.GONE);
			}else if(s.length() > 20){
				showToast(R.string.please_enter_20byte_num);
				// Only the last character is removed, so 21 characters become 20.
				et_phone.setText(s.subSequence(0, s.length()-1));
				et_phone.setSelection(et_phone.length());
			}else{
				// isNum changes only in this branch; empty or overlength text leaves the previous
				// value in place.
				isNum = EditUtil.isNumeric(s.toString());
				if(!isNum){
					showToast(R.string.please_enter_num);
					// Setting the digits-only text fires the watcher again, which recomputes isNum
					// for the stripped text.
					et_phone.setText(s.toString().replaceAll("[^0-9]", ""));
					et_phone.setSelection(et_phone.length());
				}
			}
		}
	});
	
	@Override
	public void onClick(View v) {
		if(deleteName == v){
			et_contact.setText("");
		}else if(deletePhone == v){
			et_phone.setText("");
		}else if(iv_remind_delete == v){
			ll_remind.setVisibility(View.GONE);
		}else if(tv_noremind == v){
			ll_remind.setVisibility(View.GONE);
			// The stored rate string is what success compares with the next fetched rate, so the
			// notice comes back only when the rate changes.
			SPUtil.getInstance(this).setRemind(true);
			SPUtil.getInstance(this).setCashRate(""+rate);
		}else if (rl_reload == v) {
			// Retry hides the reload area, shows the loader's parent and refetches with the same
			// callback, disabling inputs as onCreate does.
			rl_reload.setVisibility(View.GONE);
			((View)lnv_cash.getParent()).setVisibility(View.VISIBLE);
			setViewEnabled(false);
			lnv_cash.initNetData(result,2);
		}
	}
	/**
	 * 下一步
	 * @param view
	 */
	public void nextStep(View view){
		String golds = et_enter_gold.getText().toString().trim();
		String contact = et_contact.getText().toString().trim();
		String phone = et_phone.getText().toString().trim();
		// Checks run in order and the first failure toasts and returns: empty amount, contact,
		// phone, then bad name, bad or sub-7-digit phone, amount under 100 (100000 gold), then
		// amount plus fee over balance. Example: 200 entered at rate 0.01 needs 200000 + 2000 =
		// 202000; this fee is not truncated, unlike the watcher's.
		long num = TextUtils.isEmpty(golds) ? 0 : Long.valueOf(golds)*1000;
		if(TextUtils.isEmpty(golds)){
			showToast(R.string.cash_gold_be_empty);
			et_enter_gold.requestFocus();
			return;
		}else if(TextUtils.isEmpty(contact)){
			showToast(R.string.contact_be_empty);
			et_contact.requestFocus();
			return;
		}else if(TextUtils.isEmpty(phone)){
			showToast(R.string.tel_be_empty);
			et_phone.requestFocus();
			return;
		}else if(!isName){
			showToast(R.string.please_enter_valid_name);
			return;
		}else if(!isNum || phone.length() < 7){
			showToast(R.string.please_enter_valid_num);
			return;
		}else if(Long.parseLong(golds) < 100){
			// 最少提现数为 100
			showToast("最少100000金币起提");
			return;
		}else if(num*rate + num > balance){
			// 余额不足
			showToast(R.string.your_balance_unenough);
			return;
		}else{
			// Gold is the entered value × 1000 and money the entered value itself; the DTO travels
			// as the "applyDto" extra.
			WithdrawDTO applyDto = new WithdrawDTO();
			applyDto.setGold(Long.valueOf(golds) * 1000);
			applyDto.setMoney(Long.valueOf(golds));
			applyDto.setPhone(phone);
			applyDto.setDrawer(contact);
			Intent i = new Intent(this, AcountSelectActivity.class);
			i.putExtra("applyDto", applyDto);
			startActivity(i);
		}

	}
	
	/**
	 * 开关输入框
	 * @param enabled
	 */
	private void setViewEnabled(boolean enabled){
		et_enter_gold.setEnabled(enabled);
		et_contact.setEnabled(enabled);
		et_phone.setEnabled(enabled);
		bt_next_step.setEnabled(enabled);
	}
	
	
	/**
	 * Receives the outcome of lnv_cash's fetch; both paths enable the inputs.
	 */
	class NewResult implements LoadingNetGoldView.LoadingNetResult {

		@Override
		public void fail() {
			setViewEnabled(true);
			// On failure the reload area takes the place of the loader's parent; tapping rl_reload
			// swaps them back.
			rl_reload.setVisibility(View.VISIBLE);
			((View)lnv_cash.getParent()).setVisibility(View.GONE);
		}

		@Override
		public void success(BalanceAndRate balanceAndRate) {
			setViewEnabled(true);
			et_enter_gold.setEnabled(true);
			balance = balanceAndRate.getBalance();
			rate = balanceAndRate.getRate();
			String info = getString(R.string.cash_remind_info);
			String per = getString(R.string.percentage);
			// A rate of 0.05 is shown as 5.0 followed by the percentage text.
			tv_remind_info.setText(info+(rate*100)+per);
			String txRate = SPUtil.getInstance(CashActivity.this).getCashRate();
			// The reminder shows when no rate is stored or the stored string differs from rate+"".
			// Both sides use the same double-to-string form, so an unchanged rate keeps it hidden.
			if(TextUtils.isEmpty(txRate) || !(rate+"").equals(txRate)){
				ll_remind.setVisibility(View.VISIBLE);
			}
		}
		
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// On losing focus, the name, phone and balance checks are repeated as toasts only, without
		// blocking input; the gold check truncates the fee as the watcher does.
		if(!hasFocus){
			if(v == et_contact && !isName){
				showToast(R.string.please_enter_valid_name);
			}else if(v == et_phone){
				String phone = et_phone.getText().toString().trim();
				if(!isNum || phone.length() < 7){
					showToast(R.string.please_enter_valid_num);
				}
			}
			else if(et_enter_gold == v){
				String golds = et_enter_gold.getText().toString().trim();
				if(!TextUtils.isEmpty(golds)){
					long num = Long.valueOf(golds)*1000;
					long fees = (long) (num * rate);
					long n = num+fees;
					if(n > balance){
						// 余额不足
						showToast(R.string.your_balance_unenough);
					}
				}
			}
		}
		
	}
	
	public void onBack(View v){
		finish();
	}
	
}
