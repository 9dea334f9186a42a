/*
 * Shows the launch screen. The window background is set from a cached start image or a default
 * drawable, an advertisement is loaded and slid in when it appears, and after five seconds the
 * home activity opens unless the screen has already been left. In the background it asks the
 * server for this package's theme style and start image URL, saves the theme index, and downloads
 * a new start image into the file cache, recording its URL in the FACEIMGURL preferences for the
 * next launch. The hasFinish flag, set on back press and on destroy, stops the delayed and
 * callback code from acting on a finished screen.
 */
package com.jh.news.start.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.jh.advertisement.animation.AdvertisetiseAnimationFactory;
import com.jh.advertisement.bean.AdvertiseResponseDTO;
import com.jh.advertisement.manager.AdsFisrtPageCallBackManager;
import com.jh.advertisement.manager.IAdsFisrtPageCallBack;
import com.jh.advertisement.util.AdvertisementUtils;
import com.jh.advertisement.view.AdsViewForIndieApp;
import com.jh.advertisement.view.AdvertisementView;
import com.jh.app.util.BaseTask;
import com.jh.app.util.ImageFactory;
import com.jh.common.app.application.AppSystem;
import com.jh.common.app.util.CommonUtils;
import com.jh.common.bean.ContextDTO;
import com.jh.common.cache.FileCache;
import com.jh.common.collect.BaseCollectActivity;
import com.jh.common.download.DownloadListener;
import com.jh.common.download.DownloadService;
import com.jh.common.hardware.HardwareInfo;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.net.NetStatus;
import com.jh.news.R;
import com.jh.news.com.model.AppPackFaceStartImgDTO;
import com.jh.news.com.utils.HttpUtil;
import com.jh.news.com.utils.NewsApplication;
import com.jh.news.v4.HomePaperActivity;
import com.jh.util.GsonUtil;

import java.io.File;

public class InitAcitivity extends BaseCollectActivity {
    private Handler handler = new Handler();
    private AdsViewForIndieApp advertiseView;
    /**
     * Assigned only in the face task's success, before any download starts; the download listener
     * writes the new URL through it.
     */
    private SharedPreferences sp;
    private FileCache fileCache;
    /**
     * Set on back press or destroy; the delayed navigation and the advertisement callbacks check
     * it so they do nothing once the screen is gone.
     */
    private boolean hasFinish = false;
    private Animation animation;
    private int duration = 100;
    
    @Override
    protected void onDestroy() {
    	hasFinish = true;
    	super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logInfo("init oncreate");
        ((NewsApplication) getApplication()).setfaceTheme(new IFaceTheme() {
            @Override
            public void faceChange(int key) {
                CommonUtils.setThemeIndex(key);
            }
        });
        // 设置全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Runs before setContentView, so the window background is set before the layout is
        // inflated.
        setStartPagerImg();

        // After 5000 ms the home activity starts and this one finishes, unless hasFinish shows the
        // user already left; without this check, backing out would still be followed by the home
        // screen opening.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if(hasFinish == false)
                { 
                    Intent intent = new Intent();
                    intent.setClass(InitAcitivity.this, HomePaperActivity.class);
                    startActivity(intent);
                    finish();
                }

            }
        }, 5000);
        setContentView(R.layout.activity_init);
        advertiseView = (AdsViewForIndieApp) findViewById(R.id.advertiseview);
        advertiseView.startLoadAdvertise(0);
        advertiseView.setAdvertiseShow(new AdvertisementView.AdvertiseShow() {

            @Override
            public void advertiseShowing() {
            	// The slide-in happens only while the screen is active. The browse call waits for
            	// the animation to end, and it is skipped again if the screen finished in the
            	// meantime.
            	if(hasFinish == false){
                int windowWidth = AdvertisementUtils.getScreenWidth(InitAcitivity.this);
                RelativeLayout startpager_ll = (RelativeLayout) findViewById(R.id.startpager_ll);
                startpager_ll.setVisibility(View.VISIBLE);
              
                animation = AdvertisetiseAnimationFactory.createTranslateAnimation(
                        duration, 0, windowWidth, 0.0f, 0.0f, 0.0f);
                startpager_ll.startAnimation(animation);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    
                    @Override
                    public void onAnimationStart(Animation animation) {                       
                    }
                    
                    @Override
                    public void onAnimationRepeat(Animation animation) {                       
                    }
                    
                    @Override
                    public void onAnimationEnd(Animation animation) {               	
                        if(hasFinish == false){
                        	advertiseView.browseAdvertise(0);
                        }
                    }
                });
            	}
            }
        });
        advertiseView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                advertiseView.clickAdvertise(0);
            }

        });

        // fileCache must be assigned before the face request starts, because the task's success
        // and the download code both read it.
        fileCache = FileCache.getInstance(this);
        getAppPackFaceStartImg();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this screen to receive a first-page advertisement loaded elsewhere; a loaded
        // ad fills the view with its data and file path, and a failure is ignored.
        AdsFisrtPageCallBackManager.getInstance().setCurrentActivity(new IAdsFisrtPageCallBack() {

            public void loadAdsSuccess(AdvertiseResponseDTO advertisebean, String filepath) {
                advertiseView.FillDataByFirstPage(advertisebean, filepath);
            }

            @Override
            public void loadAdsFailed(String errMsg) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.i("onBackPressed", "onBackPressed");
        // Keeps the pending delayed navigation from opening the home screen after the user has
        // backed out.
        hasFinish = true;
    }

    /**
     * Does nothing without a network connection. Otherwise it runs a task that sends the package
     * id to the start-image service and, on success, applies the returned theme style and
     * refreshes the cached start image.
     */
    private void getAppPackFaceStartImg() {
        if (NetStatus.hasNet(this)) {
            BaseTask loadFaceTask = new BaseTask() {
                String result;
                private AppPackFaceStartImgDTO response;

                @Override
                public void doTask() throws JHException {
                    String packId = AppSystem.getInstance().getAppPackageId();
                    // Example: package id abc gives the body {"packId":"abc"}.
                    String request = "{" + "\"packId\":\"" + packId + "\"" + "}";
                    JHHttpClient client = null;
                    try {
                        client = ContextDTO.getWebClient();
                        // 设置超时
                        client.setConnectTimeout(30000);
                        client.setReadTimeout(90000);
                        result = client.request(HttpUtil.GetAppPackFaceStartImg,
                                request);
                        // A null reply or the empty JSON array "[]" counts as no data: the task is
                        // marked failed with a message and response stays null.
                        if (result == null) {
                            setErrorMessage("获取GetAppPackFaceStartImg信息为null");
                            setSuccessFlag(false);
                        } else if (result != null && result.equals("[]")) {
                            setErrorMessage("获取GetAppPackFaceStartImg信息为[]");
                            setSuccessFlag(false);
                        } else {
                            response = GsonUtil.parseMessage(result,AppPackFaceStartImgDTO.class);
                        }

                    } catch (ContextDTO.UnInitiateException e) {
                        // A missing session is reported by calling fail directly rather than by
                        // throwing.
                        fail(e.toString());
                        e.printStackTrace();
                    }
                }

                @Override
                public void fail(String errorMessage) {
                    super.fail(errorMessage);
                }

                @Override
                public void success() {
                    super.success();
                    // The application is told the new style, and setFaceStyle saves it when it is
                    // a valid index.
                    short faceStyle = response.getFaceStyle();
                    ((NewsApplication) getApplication())
                            .notifyThemeChanged(faceStyle);
                    String startPageUrl = response.getStartPageUrl();
                    Log.e("NewsApplication", "faceStyle" + faceStyle
                            + "  StartPageUrl" + startPageUrl);
                    setFaceStyle(faceStyle);
                    // The URL is used only when it is non-empty and not the literal text "null".
                    if (startPageUrl != null && startPageUrl.length() > 0
                            && !startPageUrl.equals("null")) {
                        sp = getSharedPreferences("FACEIMGURL",
                                Context.MODE_PRIVATE);
                        String oldImageUrl = sp.getString(
                                "appPackFaceStartImgUrl", "");
                        // If the URL is the same as last time, it is downloaded again only when
                        // the cached file is missing or empty. A new URL is downloaded with the
                        // old one passed along, so the old one can be replaced and its file
                        // removed.
                        if (oldImageUrl.equals(startPageUrl)) {
                            // 本地缓存图片
                            String saveLocation = fileCache
                                    .getLocalFileAbsoluteName(oldImageUrl,
                                            FileCache.FileEnum.IMAGE);
                            File oldImage = new File(saveLocation);
                            if (null != oldImage && oldImage.exists()
                                    && oldImage.length() > 0) {

                            } else {
                                // Passing the same URL as both arguments means the listener
                                // neither rewrites the preference nor deletes the file it has just
                                // saved.
                                loadAppPackFaceStartImg(startPageUrl);
                            }
                        } else {
                            loadAppPackFaceStartImg(startPageUrl, oldImageUrl);
                        }
                    }
                }
            };
            this.excuteTask(loadFaceTask);
        }
    }

    private void loadAppPackFaceStartImg(String url) {
        loadAppPackFaceStartImg(url, url);
    }

    /**
     * Downloads startPageUrl to the image cache location for that URL when a network is available.
     * Example: with A recorded and B sent by the server, B is downloaded, the preference becomes
     * B, A's cached file is deleted, and the next launch shows B. If the download fails, nothing
     * changes and A stays recorded.
     */
    protected void loadAppPackFaceStartImg(final String startPageUrl,
            final String oldUrl) {
        if (NetStatus.hasNet(this)) {
            String saveLocation = fileCache.getLocalFileAbsoluteName(
                    startPageUrl, FileCache.FileEnum.IMAGE);
            DownloadService downloadService = DownloadService.getInstance();
            downloadService.executeDownloadTask(startPageUrl, saveLocation,
                    new DownloadListener() {

                        @Override
                        public void setDownAllSize(float allSize) {
                        }

                        @Override
                        public void setDownloadedSize(float size) {
                        }

                        @Override
                        public void success(String url, String saveFile) {// 把最新的url写入到sp中，并且删除上一个旧的背景
                            File newImage = new File(saveFile);
                            // The preference is updated only after a non-empty file was saved, and
                            // the old file is removed only when an old URL had been recorded.
                            if (null != newImage && newImage.exists()
                                    && newImage.length() > 0
                                    && !startPageUrl.equals(oldUrl)) {
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putString("appPackFaceStartImgUrl",
                                        startPageUrl);
                                editor.commit();
                                if (!oldUrl.equals("")) {
                                    String saveLocation = fileCache
                                            .getLocalFileAbsoluteName(
                                                    oldUrl,
                                                    FileCache.FileEnum.IMAGE);
                                    File oldImage = new File(saveLocation);
                                    if (null != oldImage) {
                                        oldImage.delete();
                                    }
                                }
                            }
                        }

                        @Override
                        public void failed(String url, Exception e) {
                        }
                    });
        }
    }

    /**
     * 功能:设置主题 参数：
     */
    protected void setFaceStyle(short faceStyle) {
        // Only styles 1 to 4 are stored, and only when they differ from the saved index; for
        // example 3 with 3 already saved writes nothing, and 0 or 5 is ignored.
        if (faceStyle >= 1 && faceStyle <= 4) {
            if (faceStyle != CommonUtils.getThemeIndex(InitAcitivity.this)) {
                CommonUtils.saveThemeIndex(InitAcitivity.this, faceStyle);
            }
        }
    }

    /**
     * Chooses the window background: the cached image for the URL in FACEIMGURL when that file
     * exists, is non-empty and decodes with the screen width and height, or else the bundled
     * loading drawable.
     */
    private void setStartPagerImg() {
        boolean hasImage = false;
        String imageUrl = getSharedPreferences("FACEIMGURL", Context.MODE_PRIVATE)
                .getString("appPackFaceStartImgUrl", "");
        // 整包启动页
        if (!imageUrl.equals("")) {
            HardwareInfo hardwareInfo = new HardwareInfo(InitAcitivity.this);
            FileCache fileCache = FileCache.getInstance(InitAcitivity.this);
            String saveLocation = fileCache.getLocalFileAbsoluteName(imageUrl,
                    FileCache.FileEnum.IMAGE);
            File image = new File(saveLocation);
            if (null != image && image.exists() && image.length() > 0) {
                Bitmap bitmap = ImageFactory.getFileBitmap(saveLocation,
                        hardwareInfo.getScreenWidth(),
                        hardwareInfo.getScreenHeight(), InitAcitivity.this);
                if (null != bitmap) {
                    BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
                    getWindow().setBackgroundDrawable(bitmapDrawable);
                    hasImage = true;
                }
            }
        }
        // hasImage stays false when there is no URL, no file, an empty file or a bitmap that fails
        // to decode, and each of these selects the default.
        if (false == hasImage) {
            getWindow().setBackgroundDrawableResource(
                    R.drawable.activity_loading_first);
        }

    }

}
