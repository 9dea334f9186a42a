/*
 * Turns browse and click events on ads into submit records. Every overload funnels into submit,
 * which builds one AdsSubmitRequestDTO per non-null ad, keeps only those for which
 * AdvertisementDB.hasNoAdvertisementToday is true, inserts them, and passes the batch to
 * AdvertiseLoadManager.sumbitAdvertise. A click also opens the ad's URL. The singleton holds no
 * state of its own.
 */
package com.jh.advertisement.manager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.jh.advertisement.bean.AdsSubmitRequestDTO;
import com.jh.advertisement.bean.AdvertiseResponseDTO;
import com.jh.advertisement.db.AdvertisementDB;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 广告浏览与点击：同一用户同一广告每天只提交一次，提交前记入AdvertisementDB；点击时打开广告地址
 */
public class AdvertiseOperateManager {

	/**
	 * Values written to ActivateType.
	 */
	private static final int BROWSE = 0;
	private static final int CLICK = 1;
	private static AdvertiseOperateManager instance = new AdvertiseOperateManager();

	private AdvertiseOperateManager() {
	}

	public static AdvertiseOperateManager getInstance() {
		return instance;
	}

	public void browseAdvertise(Context context, AdvertiseResponseDTO advertiseBean, int productType) {
		browseAdvertise(context, advertiseBean, productType, null);
	}

	public void browseAdvertise(Context context, List<AdvertiseResponseDTO> advertiseBeans, int productType) {
		browseAdvertise(context, advertiseBeans, productType, null);
	}

	public void browseAdvertise(Context context, AdvertiseResponseDTO advertiseBean, int productType,
			String authorId) {
		// Wraps the ad in a one-element list; a null ad becomes a list holding null, which submit
		// skips.
		browseAdvertise(context, Collections.singletonList(advertiseBean), productType, authorId);
	}

	public void browseAdvertise(Context context, List<AdvertiseResponseDTO> advertiseBeans, int productType,
			String authorId) {
		submit(context, advertiseBeans, productType, BROWSE, authorId);
	}

	public void clickAdvertise(Context context, AdvertiseResponseDTO advertiseBean, int productType) {
		clickAdvertise(context, advertiseBean, productType, null);
	}

	public void clickAdvertise(Context context, AdvertiseResponseDTO advertiseBean, int productType,
			String authorId) {
		// Returns before anything is recorded or opened.
		if (advertiseBean == null) {
			return;
		}
		// The click is recorded before startActivity runs, so it is kept even if starting the
		// viewer then fails.
		submit(context, Collections.singletonList(advertiseBean), productType, CLICK, authorId);
		if (!TextUtils.isEmpty(advertiseBean.getURL())) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(advertiseBean.getURL()));
			// Needed because context may be a non-Activity context, which can start activities
			// only in a new task.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	private void submit(Context context, List<AdvertiseResponseDTO> advertiseBeans, int productType,
			int activateType, String authorId) {
		// A null list is ignored. An empty list yields no records and no submit call.
		if (advertiseBeans == null) {
			return;
		}
		List<AdsSubmitRequestDTO> infos = new ArrayList<AdsSubmitRequestDTO>();
		for (AdvertiseResponseDTO bean : advertiseBeans) {
			if (bean == null) {
				continue;
			}
			AdsSubmitRequestDTO info = new AdsSubmitRequestDTO();
			info.setADId(bean.getADId());
			// The user id is read at submit time, so the same ad is checked separately for each
			// signed-in user.
			info.setUserId(ContextDTO.getUserId());
			info.setAppId(AppSystem.getInstance().getAppId());
			info.setAuthorId(authorId);
			info.setActivateType(activateType);
			info.setProductType(productType);
			// Each entry is inserted before the batch is sent, and the insert does not wait for
			// the network result.
			if (AdvertisementDB.hasNoAdvertisementToday(context, info)) {
				AdvertisementDB.insertAdvertisement(context, info);
				infos.add(info);
			}
		}
		// Only entries that passed the check are sent, as a single batch.
		if (infos.size() > 0) {
			AdvertiseLoadManager.sumbitAdvertise(context, infos);
		}
	}
}
