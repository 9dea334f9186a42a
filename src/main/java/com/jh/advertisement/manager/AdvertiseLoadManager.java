/*
 * Loads ads from the web service on a background task and routes the result by product type. Type
 * 0 goes to the first-page callback manager, after its image is found in the file cache or
 * downloaded. Type 2 goes to the content-page callback manager. sumbitAdvertise posts a list of
 * submit records, shows a gold toast when coins were awarded, and reports activation success for
 * the first record. With no network, both entry points only log, and no callback is notified.
 */
package com.jh.advertisement.manager;

import android.content.Context;
import android.util.Log;

import com.jh.advertisement.bean.AdsSubmitRequest;
import com.jh.advertisement.bean.AdsSubmitRequestDTO;
import com.jh.advertisement.bean.AdsSubmitResponseDTO;
import com.jh.advertisement.bean.AdvertiseRequest;
import com.jh.advertisement.bean.AdvertiseRequestDTO;
import com.jh.advertisement.bean.AdvertiseResponseDTO;
import com.jh.advertisement.util.AdvertisementUtils;
import com.jh.advertisement.view.GoldToast;
import com.jh.advertisement.webservice.AdvertisementImpl;
import com.jh.app.util.BaseExcutor;
import com.jh.app.util.BaseTask;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.cache.FileCache;
import com.jh.common.download.DownloadListener;
import com.jh.common.download.DownloadService;
import com.jh.common.login.ILoginService;
import com.jh.exception.JHException;
import com.jh.net.NetStatus;

import java.io.File;
import java.util.List;

/** 广告加载类
 */
public class AdvertiseLoadManager {

    /**
     * @param context
     * @param productType
     *            0首页广告，1改图广告，2详情页广告
     */
    public static void loadAdvertise(Context context, int productType) {
        // -1 is passed when there is no position. The position is only used as the serial number
        // in the type 2 notification.
        loadAdvertise(context, productType, -1);
    }

    public static void loadAdvertise(final Context context, final int productType,
	    final int position) {
	if (NetStatus.hasNet(context)) {
	    BaseTask loadAdvertiseInfosTask = new BaseTask() {
		// 响应结果处理
		List<AdvertiseResponseDTO> result;
		@Override
		public void doTask() throws JHException {
		    AdvertisementImpl service = new AdvertisementImpl();
		    AdvertiseRequest request = new AdvertiseRequest();
		    AdvertiseRequestDTO advertisementDTO = new AdvertiseRequestDTO();
		    advertisementDTO.setAppId(AppSystem.getInstance().getAppId());
		    advertisementDTO.setUserId(ContextDTO.getUserId());
		    advertisementDTO.setProductType(productType);
		    // isAnon is true when no user is logged in.
		    advertisementDTO.setIsAnon(!ILoginService.getIntance().isUserLogin());
		    request.setDto(advertisementDTO);
		    result = service.getLoadingAdvertisement(request);
		}

		@Override
		public void fail(String errorMessage) {
		    super.fail(errorMessage);
		    // Only types 0 and 2 notify a callback manager. Any other type, such as 1, just
		    // records the failure in BaseTask.
		    if (productType == 0) {
			AdsFisrtPageCallBackManager.getInstance()
				.notifyFirstPageLoadFaild(errorMessage);
		    } else if (productType == 2) {
			AdsContentPageCallBackManager.getInstance()
				.notifyContentPageLoadFaild(errorMessage);
		    }
		}

		@Override
		public void success() {
		    super.success();

		    if (result == null || result.size() == 0) {
			// Calls BaseTask's fail directly, which skips this task's fail override. That is why
			// the per-type notifications are repeated here.
			super.fail("获取广告数据为空");
			Log.e("AdvertiseLoadManager","获取广告数据为空");
			if (productType == 0) {
			    AdsFisrtPageCallBackManager.getInstance()
				    .notifyFirstPageLoadFaild("获取广告数据为空");
			} else if (productType == 2) {
			    AdsContentPageCallBackManager.getInstance()
				    .notifyContentPageLoadFaild("获取广告数据为空");
			}
			return;
		    }

		    switch (productType) {
		    case 0: {
			//只做一幅广告的展示，如果需要多幅，则需要保存的图片名字以及通知要修改
			final AdvertiseResponseDTO advertiseBean = result.get(0);
			Log.e("advertiseBean","ImageUrl="+advertiseBean.getImageUrl());
			Log.e("advertiseBean","ADId="+advertiseBean.getADId());
			Log.e("advertiseBean","content="+advertiseBean.getContent());
			Log.e("advertiseBean","Url="+advertiseBean.getURL());
			
			String imageUrl = advertiseBean.getImageUrl();
			// An empty URL or the literal text "null" skips display entirely. In that case no
			// success or failure callback fires for type 0.
			if (imageUrl != null && imageUrl.length() > 0
				&& !imageUrl.equals("null")) {
			    FileCache fileCache = new FileCache();
			    String saveLocation = fileCache
				    .getLocalFileAbsoluteName(imageUrl, FileCache.FileEnum.IMAGE);

			    // The cache path comes from the URL, so a cached image is shown at once without
			    // downloading it again.
			    if (AdvertisementUtils.hasImageCache(saveLocation)) {
				// 已存在图片，直接展示，不下载
				AdsFisrtPageCallBackManager.getInstance()
					.notifyFirstPageLoadSuccess(
						advertiseBean, saveLocation);
			    } else {
				loadAdvertiseImage(context, advertiseBean,
					imageUrl, saveLocation);
			    }

			}
		    }
			break;
		    case 2:
			// The whole list is passed along, with position as the serial number so the receiver
			// can match it to the slot that asked.
			AdsContentPageCallBackManager.getInstance()
				.notifyContentPageLoadSuccess(result, position);
			break;
		    }

		}
	    };

	    new BaseExcutor(loadAdvertiseInfosTask).execute(null);
	}else {
		Log.e("AdvertiseLoadManager","没有网络，无法加载广告");
	}
    }

    
    /** 广告提交层
     * @param context
     * @param adsSubmitInfos
     *            要提交的广告数据列表
     */
    public static void sumbitAdvertise(final Context context,final List<AdsSubmitRequestDTO> adsSubmitInfos) {
		if (NetStatus.hasNet(context)) {
			BaseTask submitAdvertiseTask = new BaseTask() {
				// 响应结果处理
				AdsSubmitResponseDTO result;

				@Override
				public void doTask() throws JHException {
					AdvertisementImpl service = new AdvertisementImpl();
					AdsSubmitRequest request = new AdsSubmitRequest();
					request.setDtos(adsSubmitInfos);
					result = service.submitAdvertisement(request);
				}

				@Override
				public void fail(String errorMessage) {
					super.fail(errorMessage);
				}

				@Override
				public void success() {
					super.success();

					// This calls the fail override above, which only forwards to BaseTask; no
					// callback manager is notified.
					if (result == null || adsSubmitInfos == null || adsSubmitInfos.size() == 0) {
						fail("获取提交广告信息失败");
						Log.e("AdvertiseLoadManager", "获取提交广告信息失败");
						return;
					}
					
					// Uses the application context so the toast does not depend on the calling
					// screen staying alive.
					if(result.getGoldNum()>0){
						GoldToast.getInstance(context.getApplicationContext())
								.setGoldNum(result.getGoldNum()).show();
					}else{
						Log.e("AdvertiseLoadManager", "提交的广告均无效");
					}
					
					
					//改图广告激活提交成功时通知
						if (result.getIsSucess() != null&&result.getIsSucess().get(0)) {
							if (adsSubmitInfos.get(0).getProductType() == 1) {
								if (adsSubmitInfos.get(0).getActivateType() == 0) {
									AdsSubmitResultCallBackManager
											.getInstance()
											.notifyAdsSubmitSuccess(
													adsSubmitInfos.get(0)
															.getADId());
								}
							}
						}
				}
			};

			new BaseExcutor(submitAdvertiseTask).execute(null);
		}else{
			Log.e("AdvertiseLoadManager","没有网络");
		}
	}


    /**
     * Downloads a first-page image and reports the outcome to the first-page callback manager. The
     * network is checked again because time may pass after loadAdvertise.
     */
    protected static void loadAdvertiseImage(final Context context,
	    final AdvertiseResponseDTO advertiseBean, String imageUrl,
	    String saveLocation) {

	if (!NetStatus.hasNet(context)) {
	    System.out.println("没有网络，无法加载广告");
	    return;
	}

	DownloadService
		.newDownLoadQueue(5).executeDownloadTask(imageUrl,
			saveLocation, new DownloadListener() {

			    @Override
			    public void success(String srcUrl, String saveLocation) {
				// 更新UI
				File newImage = new File(saveLocation);
				// A download only counts as successful if the file exists and is non-empty.
				// Otherwise it is reported as a failure.
				if (newImage != null && newImage.exists()
					&& newImage.length() > 0) {
				    AdsFisrtPageCallBackManager
					    .getInstance()
					    .notifyFirstPageLoadSuccess(
						    advertiseBean, saveLocation);
				} else {
				    AdsFisrtPageCallBackManager.getInstance()
					    .notifyFirstPageLoadFaild("广告图片下载失败");
				}
			    }

			    @Override
			    public void failed(String srcUrl, Exception e) {
				AdsFisrtPageCallBackManager.getInstance()
					.notifyFirstPageLoadFaild("广告图片下载过程中失败");
			    }

			    // Progress callbacks are ignored; only the final result is reported.
			    @Override
			    public void setDownloadedSize(float downLoadRate) {

			    }

			    @Override
			    public void setDownAllSize(float downLoadAllSize) {

			    }
			});
    }
}
