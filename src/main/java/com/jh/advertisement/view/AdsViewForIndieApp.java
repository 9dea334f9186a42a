/*
 * Ad container for independent apps built on AdvertisementView. Every browse and click report
 * carries an author id. First-page images are shown without the base class's slide-in animation.
 * Content-page loads start with a position once the view is on screen. The type 2 result is not
 * added to the view here, only requested.
 */
package com.jh.advertisement.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewTreeObserver;

import com.jh.advertisement.bean.AdvertiseResponseDTO;
import com.jh.advertisement.manager.AdvertiseLoadManager;
import com.jh.advertisement.manager.AdvertiseOperateManager;
import com.jh.advertisement.util.AdvertisementUtils;

import java.io.File;

/** 厂小独广告展示容器 
 */
public class AdsViewForIndieApp extends AdvertisementView{

	private Context context;
	/**
	 * Sent with every browse and click report. It stays null until setAuthorId is called.
	 */
	private String authorId;

	public AdsViewForIndieApp(Context context) {
		super(context);
		this.context = context;
	}
	
	public AdsViewForIndieApp(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	public AdsViewForIndieApp(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}
	
	public String getAuthorId() {
		return authorId;
	}

	public void setAuthorId(String authorId) {
		this.authorId = authorId;
	}
	
	@Override
	public void browseAdvertise(int productType){
		// Types 0 and 1 report the single ad and are skipped when it is null. Type 2 reports the
		// list without a null check. Other types report nothing.
		switch(productType){
		case 0:
			if (advertisebean != null) {
				AdvertiseOperateManager.getInstance().browseAdvertise(
						context, advertisebean,
						0, authorId);
			}
			break;
		case 1:
			if (advertisebean != null) {
				AdvertiseOperateManager.getInstance().browseAdvertise(
						context, advertisebean,
						1, authorId);
			}
			break;
		case 2:
			AdvertiseOperateManager.getInstance().browseAdvertise(context,
					advertisementInfos, 2,
					authorId);
			break;
		}
	}
	
	@Override
	public void clickAdvertise(AdvertiseResponseDTO advertisebean,int productType){
		if (advertisebean != null) {
			AdvertiseOperateManager.getInstance().clickAdvertise(context,
					advertisebean, productType,authorId);
		}
	}
	
	/**
	 * The position is passed through AdvertiseLoadManager and comes back as serialNumber in the
	 * content-page success callback.
	 */
	public void startLoadAdvertise(int productType,int position){
		AdvertiseLoadManager.loadAdvertise(context, productType,position);
	}
	
	/**
	 * Unlike the base class, there is no visibility change or animation, and advertiseShowing
	 * fires as soon as the background is set. A missing, empty or undecodable file changes nothing
	 * except the stored ad.
	 */
	@Override
	public void FillDataByFirstPage(AdvertiseResponseDTO advertisebean,String location){
		this.advertisebean = advertisebean;
		
		File image = new File(location);
		if (image != null && image.exists() && image.length() > 0) {
			Bitmap bitmap = BitmapFactory.decodeFile(location);
			if (bitmap != null) {
				BitmapDrawable drawable = new BitmapDrawable(bitmap);
				setBackgroundDrawable(drawable);
				if(advertiseShow!=null){
					advertiseShow.advertiseShowing();
				}
			}
		}
	}
	
	/**
	 * Loads at once if isViewInScreen says the view is visible. Otherwise it rechecks the screen
	 * position before each frame is drawn.
	 */
	public void listenAdsInscreen(final int position) {
        if (AdvertisementUtils
        		.isViewInScreen(this)) {
            startLoadAdvertise(
            		2,
                    position);
            Log.e("AdvertisementView",
            		"AdsCommonData.DetailsPage First Download position="
                            + position);
        } else {
            getViewTreeObserver()
                    .addOnPreDrawListener(
                            new ViewTreeObserver.OnPreDrawListener() {
                                @Override
                                public boolean onPreDraw() {
                                    // location receives the view's top-left corner in screen
                                    // coordinates.
                                    int[] location = new int[2];
                                    AdsViewForIndieApp.this.getLocationOnScreen(location);
                                    int x = location[0];
                                    int y = location[1];
                                    int screenWidth = AdvertisementUtils
                                    		.getScreenWidth(context);
                                    int screenHeight = AdvertisementUtils
                                    		.getScreenHeight(context);
                                    // A view scrolled wholly above the screen does not start the
                                    // load.
                                    if (x >= 0
                                            && x <= screenWidth
                                            && y <= screenHeight
                                            && y + AdsViewForIndieApp.this.getHeight() >= 0) {
                                        // Reached when the left edge lies in 0..screenWidth and
                                        // the view overlaps the screen vertically. For example,
                                        // with screenHeight 1920, height 300 and y -250, the
                                        // bottom edge is at 50, which is ≥ 0, so the load starts.
                                        startLoadAdvertise(
                                        		2,
                                                position);
                                        Log.e("AdvertisementView",
                                                "AdsCommonData.DetailsPage Download position="
                                                        + position);
                                        // Removing the listener makes the load start only once per
                                        // call.
                                        AdsViewForIndieApp.this
                                                .getViewTreeObserver()
                                                .removeOnPreDrawListener(this);
                                    } else if (x <= -screenWidth / 2
                                            || x >= screenWidth / 2) {
                                        // Reached when the view is not on screen and is half a
                                        // screen width or more to either side. For example, with
                                        // width 1080 and x -600, -600 ≤ -540, so listening stops
                                        // without loading.
                                        Log.e("AdvertisementView",
                                                "取消监听 position="
                                                        + position);
                                        AdsViewForIndieApp.this
                                                .getViewTreeObserver()
                                                .removeOnPreDrawListener(this);
                                    }
                                    // Returning true lets the frame draw normally.
                                    return true;
                                }
                            });
        }
    }
}
