/*
 * RelativeLayout ad container that inflates a layout holding a LinearLayout for ad items, and
 * works in two modes. First-page mode stores one ad, uses its image file as the background and
 * slides it in, then notifies AdvertiseShow when the animation ends. Content-page mode adds an
 * item view for each ad that has text, and each item routes its click to AdvertiseClick or to the
 * default click report. Browse and click reports go to AdvertiseOperateManager. Loading goes
 * through AdvertiseLoadManager, and listenAdsInscreen defers it until the view is visible.
 */
package com.jh.advertisement.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jh.advertisement.animation.AdvertisetiseAnimationFactory;
import com.jh.advertisement.bean.AdvertiseResponseDTO;
import com.jh.advertisement.manager.AdvertiseLoadManager;
import com.jh.advertisement.manager.AdvertiseOperateManager;
import com.jh.advertisement.util.AdvertisementUtils;

import java.io.File;
import java.util.List;

/**
 * 广告容器基类
 */
public class  AdvertisementView extends RelativeLayout {

	private Animation animation;
	private int duration = 50;
	private LayoutInflater inflater;
	private View layout;
	private Context context;
	
	/**
	 * Set by FillDataByFirstPage and read by the single-ad browse and click methods.
	 */
	protected AdvertiseResponseDTO advertisebean;

	//advertiseClick 详情页的广告回调接口
	private AdvertiseClick advertiseClick;
	
	private LinearLayout adsContainerLL;
	
	/**
	 * Set by FillDataByContentPage and read by browseAdvertise when adsNum is non-zero.
	 */
	protected List<AdvertiseResponseDTO> advertisementInfos;
	
	public AdvertisementView(Context context) {
		super(context);
		this.context = context;
		inflater = LayoutInflater.from(context);
		initView();
	}
	
	public AdvertisementView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		inflater = LayoutInflater.from(context);
		initView();
	}

	public AdvertisementView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		inflater = LayoutInflater.from(context);
		initView();
	}
	
	private void initView(){
		// With attachToRoot true, inflate returns this view itself, so the layout params set next
		// size this container as MATCH_PARENT by WRAP_CONTENT.
		layout = inflater.inflate(R.layout.advertisement_view, this, true);
		layout.setLayoutParams(new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		adsContainerLL = (LinearLayout)findViewById(R.id.adsitem_container_ll);
	}

	/** 首页加载广告填充
	 * @param advertisebean
	 * @param location 广告地址
	 */
	public void FillDataByFirstPage(AdvertiseResponseDTO advertisebean,String location){
		this.advertisebean = advertisebean;
		
		File image = new File(location);
		// If the file is missing, empty or cannot be decoded, the view keeps its visibility and
		// advertiseShowing is not called.
		if (image != null && image.exists() && image.length() > 0) {
			Bitmap bitmap = BitmapFactory.decodeFile(location);
			if (bitmap != null) {
				BitmapDrawable drawable = new BitmapDrawable(bitmap);
				setBackgroundDrawable(drawable);
				
				int windowWidth = AdvertisementUtils
							.getScreenWidth(context);
				setVisibility(View.VISIBLE);
				animation = AdvertisetiseAnimationFactory
									.createTranslateAnimation(
											duration, 0,
											windowWidth, 0, 0, 0);
				// 设置监听
				setAnimationListener(animation);
				startAnimation(animation);
			}
		}
	}
	
	/** 详情页加载广告填充
	 * @param advertisementInfos
	 */
	public void FillDataByContentPage(List<AdvertiseResponseDTO> advertisementInfos){
		// New items are appended to whatever the container already holds. clearOldAdvertiseView
		// empties it first.
		this.advertisementInfos = advertisementInfos;
		
		for (int i = 0; i < advertisementInfos.size(); i++) {
			final AdvertiseResponseDTO adsResponseDTO = advertisementInfos.get(i);
			
			AdvertisementItemView adsItemView = new AdvertisementItemView(context);
			
			// Ads with empty content get no item, so the child count can be lower than the list
			// size.
			if (!TextUtils
					.isEmpty(adsResponseDTO.getContent())) {
				adsItemView.setAdvertiseTitle(adsResponseDTO.getContent());
					
				// 添加事件处理器
				TextView advertiseTV = (TextView) adsItemView
							.findViewById(R.id.advertise_tv);
				advertiseTV
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// A registered AdvertiseClick takes over completely; in that
									// case the default click report is not sent.
									if(advertiseClick!=null){
										advertiseClick.advertiseOnClick(adsResponseDTO, 2);
									}else{
										clickAdvertise(adsResponseDTO,2);
									}
									
								}
							});

				adsContainerLL.addView(adsItemView);
			}
		}
		// advertiseShowing fires only if at least one item was added.
		if(advertiseShow!=null&&adsContainerLL!=null&&adsContainerLL.getChildCount()>0){
			advertiseShow.advertiseShowing();
		}
	}
	
	private void setAnimationListener(Animation anim) {
		anim.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						
						if(advertiseShow!=null){
							advertiseShow.advertiseShowing();
						}	
					}
				});
	}
	
	protected AdvertiseShow advertiseShow;
	/** 广告由于显示到屏幕上后响应的操作
	 */
	public interface AdvertiseShow{
		public void advertiseShowing();
	}
	
	public void setAdvertiseShow(AdvertiseShow advertiseShow) {
		this.advertiseShow = advertiseShow;
	}
	
	/** 开始加载广告
	 * @param productType
	 */
	public void startLoadAdvertise(int productType){
		AdvertiseLoadManager.loadAdvertise(context, productType);
	}
	
	/** 监听广告是否在显示范围内
	 */
	public void listenAdsInscreen() {
	        // Loads with no position. The pre-draw listener is removed only after the load starts,
	        // so it stays attached for as long as the view never becomes visible.
	        if (AdvertisementUtils
	        		.isViewInScreen(this)) {
	            startLoadAdvertise(2);
	        } else {
	            getViewTreeObserver()
					    .addOnPreDrawListener(
					            new ViewTreeObserver.OnPreDrawListener() {
									@Override
									public boolean onPreDraw() {
									     if (AdvertisementUtils
										     		.isViewInScreen(AdvertisementView.this)) {
										     startLoadAdvertise(2);
										     AdvertisementView.this
											         .getViewTreeObserver()
											         .removeOnPreDrawListener(
											        		 this);
									    }
									    return true;
									}
					            });
	        }
	    }
	 
	 
	 /** 浏览数据操作
	  * 此方法目前可以建议只作为动画首页的广告调用
	  */
	 public void browseAdvertise(int productType){
		 // Does nothing until a first-page ad has been stored. After that it always reports that
		 // single ad.
		 if(advertisebean!=null){
			 browseAdvertise(productType,0);
		 }
	 }
	 
	 /** 浏览数据操作，具体调用，由于此类非只作为动画首页的广告用，不对adsContainerLL
	  * 为空进行判断
	  * @param productType
	  * @param adsNum  为0时浏览单个广告，否则浏览广告列表
	  */
	 public void browseAdvertise(int productType,int adsNum){
		 // adsNum 0 reports the single stored ad. Any other value reports the whole content-page
		 // list.
		 if(adsNum == 0){
			 AdvertiseOperateManager.getInstance().browseAdvertise(context, advertisebean, productType);
		 }else{
			 AdvertiseOperateManager.getInstance().browseAdvertise(context, advertisementInfos, productType);
		 }
	 }
	 
	 /** 点击广告操作
	  * 此方法目前可以建议只作为动画首页的广告调用
	  */
	 public void clickAdvertise(int productType){
		 // Uses the stored first-page ad and does nothing when it is null.
		 clickAdvertise(advertisebean,productType);
	 }
	 
	 /** 点击广告具体调用，具体调用，由于此类非只作为动画首页的广告用，不对adsContainerLL
	  * 为空进行判断
	  * @param advertisebean 点击的广告对象
	  */
	 public void clickAdvertise(AdvertiseResponseDTO advertisebean,int productType){
		 if (advertisebean != null) {
			 AdvertiseOperateManager.getInstance().clickAdvertise(context, advertisebean, productType);
		 }
	 }
	 
	 /** 详情页广告点击回调接口
	  * 有一种情况，当外部自作一个广告容器展示广告，且自己处理广告数据发送行为时，广告
	  * 点击则无法获取到点击的广告是哪一个，例如详情页，因为广告群是放在一起的，此回调就是为了
	  * 解决这个问题
	  */
	 public interface AdvertiseClick{
		 public void advertiseOnClick(AdvertiseResponseDTO advertiseBean,int productType);
	 }
	 
	public AdvertiseClick getAdvertiseClick() {
		return advertiseClick;
	}

	public void setAdvertiseClick(AdvertiseClick advertiseClick) {
		this.advertiseClick = advertiseClick;
	}

	
	/** 移除详情页中已添加的广告条目
	 */
	public void clearOldAdvertiseView(){
		// Removes every item added by FillDataByContentPage, so the next fill does not duplicate
		// them.
		if(adsContainerLL!=null){
			adsContainerLL.removeAllViews();
		}
	}

}
