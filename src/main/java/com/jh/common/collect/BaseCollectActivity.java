package com.jh.common.collect;

import com.jh.app.util.BaseActivity;
import com.jh.util.LogUtil;

/**
 * 可采集的Activity基类
 */
public class BaseCollectActivity extends BaseActivity {

	/**
	 * 初始化界面，由子类在setContentView之后调用
	 */
	public void init() {
	}

	public void logInfo(String info) {
		LogUtil.println(getClass().getSimpleName() + ": " + info);
	}
}
