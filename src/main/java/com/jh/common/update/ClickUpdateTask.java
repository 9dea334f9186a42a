/*
 * Asks AboutService for the newest version, sending the app id and version code from AppSystem,
 * keeps the response in updateinfo and records whether shouldUpdate accepts it. Subclasses can
 * read context and updateinfo and override shouldUpdate.
 */
package com.jh.common.update;

import android.content.Context;
import android.text.TextUtils;

import com.jh.app.util.BaseTask;
import com.jh.common.about.service.AboutService;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.UpdateReponse;
import com.jh.common.bean.UpdateReq;
import com.jh.exception.JHException;

/**
 * 向服务器查询新版本
 */
public class ClickUpdateTask extends BaseTask {

	protected Context context;
	protected UpdateReponse updateinfo;
	private boolean hasUpdate;

	public ClickUpdateTask(Context context) {
		this.context = context;
	}

	@Override
	public void doTask() throws JHException {
		UpdateReq req = new UpdateReq();
		req.setAppId(AppSystem.getInstance().getAppId());
		req.setCurrentVersion(AppSystem.getInstance().getVersionCode());
		updateinfo = new AboutService().getVersion(req);
		// Computed once here; hasUpdate stays false before doTask runs or when getVersion throws.
		hasUpdate = shouldUpdate();
	}

	/**
	 * 服务器给出了新版本及其下载地址
	 */
	protected boolean shouldUpdate() {
		// Needs a response, its success flag, a non-null new version and a non-empty download URL;
		// any missing part means no update.
		return updateinfo != null && updateinfo.isIsSuccess() && updateinfo.getNewVersion() != null
				&& !TextUtils.isEmpty(updateinfo.getDownLoadUrl());
	}

	public boolean hasUpdate() {
		return hasUpdate;
	}

	public UpdateReponse getUpdateinfo() {
		return updateinfo;
	}
}
