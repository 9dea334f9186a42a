/*
 * Shows one news section (a PartDTO) as a list: when the section has hot-spot entries, row 0 is a
 * paging slideshow of them and the remaining rows are default news items; otherwise every row is a
 * default news item. Every method reads part, so setDataList must be called before the list asks
 * for getCount. Binding row 0 builds a new TurnViewPagerAdapter and attaches a
 * TurnHotNewsViewPagerListener. The pager adapter then calls back into loadPart for each page,
 * which fills in the slide image, title and position dots. Tapping a slide either opens
 * NewsContentActivity or passes the slide's advert to AdvertiseOperateManager, depending on the
 * slide's news id.
 */
package com.jh.news.v4;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jh.advertisement.bean.AdvertiseResponseDTO;
import com.jh.advertisement.manager.AdvertiseOperateManager;
import com.jh.common.hardware.HardwareInfo;
import com.jh.common.image.ImageLoader;
import com.jh.news.R;
import com.jh.news.com.utils.Common;
import com.jh.news.news.activity.NewsContentActivity;
import com.jh.news.news.adapter.ViewPagerAdapter;
import com.jh.news.news.model.HotSpotNewsDTO;
import com.jh.news.news.model.ReturnNewsDTO;
import com.jh.util.DensityUtil;
import com.jh.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts both as the ListView adapter and as the page loader for the slideshow;
 * ViewPagerAdapter.ILoadProNextPartInfo is what routes each page to loadPart.
 */
public class HomeDataAdapter extends BaseAdapter implements TurnHotNewsViewPagerListener.IDoTaskTurnOnPageSelected,ViewPagerAdapter.ILoadProNextPartInfo{

	/**
	 * Passed to AdvertiseOperateManager.clickAdvertise when a slideshow advert is tapped.
	 */
	private static final int TURN_IMAGE_INTO_AD  = 1;
	
	private Context context;
	private PartDTO part;

	private Handler handler;
	private TurnViewPager pager;

	private List<HotSpotNewsDTO> hots;

	private int delay = 5000;
	private TurnImageOnClick turnImageOnClick = new TurnImageOnClick();

	/**
	 * Number of dot views in the slide layout (dot0 to dot6); the dot arithmetic in loadPartTask
	 * is built around this count.
	 */
	private static final int viewCount = 7;//显示幻灯片的总数
	private TurnViewPagerAdapter adapter;
	private TurnHotNewsViewPagerListener<HotSpotNewsDTO> turnListener;

	/**
	 * Number of slides; set in setDataList and refreshed from hots on every loadPartTask, and used
	 * to decide which dots show.
	 */
	private int hotCounts ;

	/**
	 * Decode sizes handed to ImageLoader: list thumbnails are 94x72 dp, and slides are the full
	 * screen width by 191 dp.
	 */
	private int itemImageWidth;
	private int itemImageHeight;
	private int hotImageWidth;
	private int hotImageHeight;
	/**
	 * Holds the seven dot views of the page currently being loaded; it is cleared and refilled on
	 * each loadPartTask.
	 */
	private List<View> mDotsView;

	public HomeDataAdapter(Context context, Handler handler) {
		super();
		this.context = context;
		this.handler = handler;
		this.itemImageWidth = DensityUtil.dip2px(context, 94);
		this.itemImageHeight = DensityUtil.dip2px(context, 72);
		this.hotImageWidth = new HardwareInfo(context).getScreenWidth();
		this.hotImageHeight = DensityUtil.dip2px(context, 191);
	}
	
	@Override
	public int getCount() {
		// The slideshow takes one extra row; for example, 10 default news items with 3 hot spots
		// give 11 rows.
		if(part.getHotSpot() != null && part.getHotSpot().size()!=0){
			return part.getDefaultNews().size() + 1;
		}else{
			return part.getDefaultNews().size();
		}
	}
	
	/**
	 * Row 0 returns the whole hot-spot list rather than a single DTO, and later rows shift down by
	 * one into the default news.
	 */
	@Override
	public Object getItem(int position) {
		if(!hasHotsNews()){
			return part.getDefaultNews().get(position);
		}else{
			if(position == 0){
				return part.getHotSpot();
			}else{
				return part.getDefaultNews().get(position-1);
			}
		}
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Same test as in getCount and getotherView; these checks must agree, or the row count and the
	 * index offset drift apart.
	 */
	public boolean hasHotsNews(){
		return !((part.getHotSpot() == null) || (part.getHotSpot().size() == 0));
	}
	
	public TurnViewPager getPager() {
		return pager;
	}
	
	/**
	 * Row 0 becomes the slideshow only when hot spots exist; otherwise it is bound as an ordinary
	 * news row.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(position == 0){
			if(hasHotsNews()){
				return getTurnView(convertView);
			}else{
				return getotherView(position, convertView);
			}
		}else{
			return getotherView(position, convertView);
		}
	}

	/**
	 * Reuses the holder stored under the R.id.scrollview tag. The second null check re-inflates
	 * when a recycled view carries no such holder, such as a view that was built as a news row,
	 * which tags under R.id.scrollView1 instead.
	 */
	private View getTurnView(View convertView){
		Bean changeBean;
		if(convertView == null){
			convertView = View.inflate(context, R.layout.home_pager_data, null);
			changeBean = new Bean();
			changeBean.setHome_main_taketurnsviewpager((TurnViewPager) convertView.findViewById(R.id.home_main_taketurnsviewpager));
			changeBean.setHome_main_columnlayout(((RelativeLayout)convertView.findViewById(R.id.home_main_columnlayout)));
			convertView.setTag(R.id.scrollview,changeBean);
		}else{
			changeBean = (Bean) convertView.getTag(R.id.scrollview);
		}
		
		if(changeBean == null){
			convertView = View.inflate(context, R.layout.home_pager_data, null);
			changeBean = new Bean();
			changeBean.setHome_main_taketurnsviewpager((TurnViewPager) convertView.findViewById(R.id.home_main_taketurnsviewpager));
			changeBean.setHome_main_columnlayout(((RelativeLayout)convertView.findViewById(R.id.home_main_columnlayout)));
			convertView.setTag(R.id.scrollview,changeBean);
		}
		
		// Exposes the current pager through getPager to the code that owns this adapter.
		pager = changeBean.getHome_main_taketurnsviewpager();

		// Runs on every bind of row 0, so the pager gets a fresh adapter each time the list
		// redraws that row.
		initViewPagerAdapter(changeBean.getHome_main_taketurnsviewpager());

		return convertView;
	}

	/**
	 * Turns the list position into a default-news index, subtracting one when the slideshow
	 * occupies row 0. For example, position 3 with hot spots maps to news 2. part.getOrderStatus()
	 * of 0 picks the left-image layout; any other value picks the right-image one, and both
	 * branches bind the same fields.
	 */
	private View getotherView(int position, View convertView) {
		
		int newsIndex;
		if(part.getHotSpot() == null || part.getHotSpot().size()==0){
			newsIndex = position;
		}else{
			newsIndex = position -1;
		}
		final ReturnNewsDTO newsDTO = part.getDefaultNews().get(newsIndex);
		
		Bean itemBean ;
		if(part.getOrderStatus() == 0){
			// The holder lives under R.id.scrollView1, a different tag from the slideshow's, so a
			// recycled slideshow view yields null here and is replaced at the next check.
			if(convertView == null){
				convertView = View.inflate(context, R.layout.news_partitem_leftimage, null);
				itemBean = new Bean();
				itemBean.setContent((TextView) convertView.findViewById(R.id.content));
				itemBean.setTitle((TextView) convertView.findViewById(R.id.title));
				itemBean.setView(convertView);
				itemBean.setIcon((ImageView) convertView.findViewById(R.id.icon));
				itemBean.setCreatedate((TextView) convertView.findViewById(R.id.createdate));
				itemBean.setNews_type_iv((ImageView) convertView.findViewById(R.id.news_type_iv));
				itemBean.setNews_type_iv_another((ImageView) convertView.findViewById(R.id.news_type_iv_another));
				itemBean.setOntop((ImageView) convertView.findViewById(R.id.ontop));
				convertView.setTag(R.id.scrollView1,itemBean);
			}else{
				itemBean = (Bean) convertView.getTag(R.id.scrollView1);
			}
			
			if(itemBean == null){
				convertView = View.inflate(context, R.layout.news_partitem_leftimage, null);
				itemBean = new Bean();
				itemBean.setContent((TextView) convertView.findViewById(R.id.content));
				itemBean.setTitle((TextView) convertView.findViewById(R.id.title));
				itemBean.setView(convertView);
				itemBean.setIcon((ImageView) convertView.findViewById(R.id.icon));
				itemBean.setCreatedate((TextView) convertView.findViewById(R.id.createdate));
				itemBean.setNews_type_iv((ImageView) convertView.findViewById(R.id.news_type_iv));
				itemBean.setNews_type_iv_another((ImageView) convertView.findViewById(R.id.news_type_iv_another));
				itemBean.setOntop((ImageView) convertView.findViewById(R.id.ontop));
				convertView.setTag(R.id.scrollView1,itemBean);
			}


			// Empty or null content is shown as blank text, so a recycled row does not keep the
			// previous item's text.
			if(TextUtils.isEmpty(newsDTO.getContent())){
				itemBean.getContent().setText("");
			}else{
				itemBean.getContent().setText(newsDTO.getContent().trim());
			}

			// The icon is reset to the placeholder before the load starts, so a recycled row does
			// not briefly show the previous item's picture. An empty URL hides the icon entirely.
			final String photoUrl =  newsDTO.getNewsPhotoURL();
			if(!TextUtils.isEmpty(photoUrl)){
				itemBean.getIcon().setVisibility(View.VISIBLE);
				itemBean.getIcon().setImageResource(R.drawable.default_news);//默认图
				ImageLoader.load(context, itemBean.getIcon(), photoUrl, R.drawable.default_news, itemImageWidth, itemImageHeight);
			}else{
				itemBean.getIcon().setVisibility(View.GONE);
			}
			
			// The title is greyed (#999999) when the DTO status is 4 or the locally stored modify
			// type for this news id is 4; otherwise it is dark (#333333). The database lookup runs
			// on every bind.
			if(newsDTO.getStatus() == 4
					|| PartListDBHelper.getInstance().getNewsModifyType(newsDTO.getNewsId()) == 4){
				LogUtil.println("左图已读:"+newsDTO.getTitle());
				itemBean.getTitle().setTextColor(Color.parseColor("#999999"));
			}else{
				LogUtil.println("左图未读:"+newsDTO.getTitle());
				itemBean.getTitle().setTextColor(Color.parseColor("#333333"));
			}
			
			// publishMethod 1 shows the audio icon, 2 the video icon, and 4 both; any other value
			// hides both. Every branch sets both views, so a recycled row never keeps a stale
			// icon.
			int newsType = newsDTO.getPublishMethod();

			if(newsType == 1){
				itemBean.getNews_type_iv().setVisibility(View.VISIBLE);
				itemBean.getNews_type_iv_another().setVisibility(View.GONE);
				itemBean.getNews_type_iv().setImageResource(R.drawable.audioicon);
			}else if(newsType==2){
				itemBean.getNews_type_iv().setVisibility(View.VISIBLE);
				itemBean.getNews_type_iv_another().setVisibility(View.GONE);
				itemBean.getNews_type_iv().setImageResource(R.drawable.videoicon);
			}else if(newsType==4){
				itemBean.getNews_type_iv().setVisibility(View.VISIBLE);
				itemBean.getNews_type_iv_another().setVisibility(View.VISIBLE);
				itemBean.getNews_type_iv().setImageResource(R.drawable.audioicon);
				itemBean.getNews_type_iv_another().setImageResource(R.drawable.videoicon);
			}else{
				itemBean.getNews_type_iv().setVisibility(View.GONE);
				itemBean.getNews_type_iv_another().setVisibility(View.GONE);
			}

			// Every bind sets the visibility in both directions, so a recycled row cannot keep a
			// pin it should not have.
			if(newsDTO.getOnTop() == 1){
				itemBean.getOntop().setVisibility(View.VISIBLE);
			}else{
				itemBean.getOntop().setVisibility(View.GONE);
			}

			// trim() is called without a null check, so every news item must carry a title.
			itemBean.getTitle().setText(newsDTO.getTitle().trim());
			// The created date is passed through Common.setCommentReplyTime before display.
			itemBean.getCreatedate().setText(Common.setCommentReplyTime(newsDTO.getCreatedDate()));
		}else{
			// Same binding as the left-image branch above, using the right-image layout.
			if(convertView == null){
				convertView = View.inflate(context, R.layout.news_partitem_rightimage, null);
				itemBean = new Bean();
				itemBean.setContent((TextView) convertView.findViewById(R.id.content));
				itemBean.setTitle((TextView) convertView.findViewById(R.id.title));
				itemBean.setView(convertView);
				itemBean.setIcon((ImageView) convertView.findViewById(R.id.icon));
				itemBean.setCreatedate((TextView) convertView.findViewById(R.id.createdate));
				itemBean.setNews_type_iv((ImageView) convertView.findViewById(R.id.news_type_iv));
				itemBean.setNews_type_iv_another((ImageView) convertView.findViewById(R.id.news_type_iv_another));
				itemBean.setOntop((ImageView) convertView.findViewById(R.id.ontop));
				convertView.setTag(R.id.scrollView1,itemBean);
			}else{
				itemBean = (Bean) convertView.getTag(R.id.scrollView1);
			}
			
			if(itemBean == null){
				convertView = View.inflate(context, R.layout.news_partitem_rightimage, null);
				itemBean = new Bean();
				itemBean.setContent((TextView) convertView.findViewById(R.id.content));
				itemBean.setTitle((TextView) convertView.findViewById(R.id.title));
				itemBean.setView(convertView);
				itemBean.setIcon((ImageView) convertView.findViewById(R.id.icon));
				itemBean.setCreatedate((TextView) convertView.findViewById(R.id.createdate));
				itemBean.setNews_type_iv((ImageView) convertView.findViewById(R.id.news_type_iv));
				itemBean.setNews_type_iv_another((ImageView) convertView.findViewById(R.id.news_type_iv_another));
				itemBean.setOntop((ImageView) convertView.findViewById(R.id.ontop));
				convertView.setTag(R.id.scrollView1,itemBean);
			}
			

			if(TextUtils.isEmpty(newsDTO.getContent())){
				itemBean.getContent().setText("");
			}else{
				itemBean.getContent().setText(newsDTO.getContent().trim());
			}

			String photoUrl =  newsDTO.getNewsPhotoURL();
			if(!TextUtils.isEmpty(photoUrl)){
				itemBean.getIcon().setVisibility(View.VISIBLE);
				itemBean.getIcon().setImageResource(R.drawable.default_news);//默认图
				ImageLoader.load(context, itemBean.getIcon(), photoUrl, R.drawable.default_news, itemImageWidth, itemImageHeight);
			}else{
				itemBean.getIcon().setVisibility(View.GONE);
			}
			
			if(newsDTO.getStatus() == 4
					|| PartListDBHelper.getInstance().getNewsModifyType(newsDTO.getNewsId()) == 4){
				LogUtil.println("右图已读:"+newsDTO.getTitle());
				itemBean.getTitle().setTextColor(Color.parseColor("#999999"));
			}else{
				LogUtil.println("右图未读:"+newsDTO.getTitle());
				itemBean.getTitle().setTextColor(Color.parseColor("#333333"));
			}
			
			int newsType = newsDTO.getPublishMethod();

			if(newsType == 1){
				itemBean.getNews_type_iv().setVisibility(View.VISIBLE);
				itemBean.getNews_type_iv_another().setVisibility(View.GONE);
				itemBean.getNews_type_iv().setImageResource(R.drawable.audioicon);
			}else if(newsType==2){
				itemBean.getNews_type_iv().setVisibility(View.VISIBLE);
				itemBean.getNews_type_iv_another().setVisibility(View.GONE);
				itemBean.getNews_type_iv().setImageResource(R.drawable.videoicon);
			}else if(newsType==4){
				itemBean.getNews_type_iv().setVisibility(View.VISIBLE);
				itemBean.getNews_type_iv_another().setVisibility(View.VISIBLE);
				itemBean.getNews_type_iv().setImageResource(R.drawable.audioicon);
				itemBean.getNews_type_iv_another().setImageResource(R.drawable.videoicon);
			}else{
				itemBean.getNews_type_iv().setVisibility(View.GONE);
				itemBean.getNews_type_iv_another().setVisibility(View.GONE);
			}
		
			if(newsDTO.getOnTop() == 1){
				itemBean.getOntop().setVisibility(View.VISIBLE);
			}else{
				itemBean.getOntop().setVisibility(View.GONE);
			}

			itemBean.getTitle().setText(newsDTO.getTitle().trim());
			itemBean.getCreatedate().setText(Common.setCommentReplyTime(newsDTO.getCreatedDate()));
		}
		
		
		return convertView;
	}


	/**
	 * Caches the hot-spot list in hots, which loadPartTask and the click tags read, and hides the
	 * pager when the list is empty. mDotsView is created before setAdapter because pages loaded
	 * through loadPart fill it.
	 */
	private void initViewPagerAdapter(TurnViewPager home_main_taketurnsviewpager) {
		hots = part.getHotSpot();
		
		if(hots != null && hots.size() != 0){
			home_main_taketurnsviewpager.setVisibility(View.VISIBLE);
		
			if(adapter == null){
			}
			adapter = new TurnViewPagerAdapter(hots, context);
			adapter.setViewId(R.layout.turn_view_pager);
			adapter.setLoadInfo(this);
			
			mDotsView = new ArrayList<View>();
			
			home_main_taketurnsviewpager.setAdapter(adapter);
			// The page listener is created once and reused; each bind hands it the current list
			// and this adapter as its task target.
			if(turnListener == null){
				turnListener = new TurnHotNewsViewPagerListener<HotSpotNewsDTO>();
			}
			turnListener.setList(hots);
			turnListener.setDoTask(this);
			home_main_taketurnsviewpager.setOnPageChangeListener(turnListener);

		}else{
			home_main_taketurnsviewpager.setVisibility(View.GONE);
		}
	}

	/**
	 * Row 0 is type 1 even when it shows a news row, so after the data changes a view recycled for
	 * row 0 may have either layout; the holder null checks in getTurnView and getotherView cover
	 * that case.
	 */
	@Override
	public int getItemViewType(int position) {
		if(position > 0){
			return 0;
		}else{
			return 1;
		}
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * Only stores the section and counts its slides; the caller must still notify the list that
	 * the data changed.
	 */
	public void setDataList(PartDTO partDTO) {
		this.part = partDTO;
		hotCounts = part.getHotSpot() == null?0:part.getHotSpot().size();
	}

	public PartDTO getDataList() {
		return part;
	}

	@Override
	public <T> void doTask(List<T> list, int position) {

	}

	/**
	 * View holder shared by both layouts. The slideshow row fills only the pager and column-layout
	 * fields, and the news rows fill the text, icon and badge views.
	 */
	class Bean{
		private ImageView icon;
		private TextView title;
		private TextView content;
		private TextView createdate;
		private View view;
		private TurnViewPager home_main_taketurnsviewpager;
		private RelativeLayout home_main_columnlayout;
		private LinearLayout home_pager_ll_addview;
		private TextView home_main_tv_title;
		private ImageView news_type_iv;
		private ImageView news_type_iv_another;
		private ImageView ontop;
		
		public ImageView getNews_type_iv_another() {
			return news_type_iv_another;
		}
		public void setNews_type_iv_another(ImageView news_type_iv_another) {
			this.news_type_iv_another = news_type_iv_another;
		}
		public ImageView getNews_type_iv() {
			return news_type_iv;
		}
		public void setNews_type_iv(ImageView news_type_iv) {
			this.news_type_iv = news_type_iv;
		}
		public TurnViewPager getHome_main_taketurnsviewpager() {
			return home_main_taketurnsviewpager;
		}
		public void setHome_main_taketurnsviewpager(
				TurnViewPager home_main_taketurnsviewpager) {
			this.home_main_taketurnsviewpager = home_main_taketurnsviewpager;
		}
		public RelativeLayout getHome_main_columnlayout() {
			return home_main_columnlayout;
		}
		public void setHome_main_columnlayout(RelativeLayout home_main_columnlayout) {
			this.home_main_columnlayout = home_main_columnlayout;
		}
		public TextView getHome_main_tv_title() {
			return home_main_tv_title;
		}
		public void setHome_main_tv_title(TextView home_main_tv_title) {
			this.home_main_tv_title = home_main_tv_title;
		}
		public LinearLayout getHome_pager_ll_addview() {
			return home_pager_ll_addview;
		}
		public void setHome_pager_ll_addview(LinearLayout home_pager_ll_addview) {
			this.home_pager_ll_addview = home_pager_ll_addview;
		}
		public ImageView getIcon() {
			return icon;
		}
		public void setIcon(ImageView icon) {
			this.icon = icon;
		}
		public TextView getTitle() {
			return title;
		}
		public void setTitle(TextView title) {
			this.title = title;
		}
		public TextView getContent() {
			return content;
		}
		public void setContent(TextView content) {
			this.content = content;
		}
		public View getView() {
			return view;
		}
		public void setView(View view) {
			this.view = view;
		}
		public TextView getCreatedate() {
			return createdate;
		}
		public void setCreatedate(TextView createdate) {
			this.createdate = createdate;
		}
		public ImageView getOntop() {
			return ontop;
		}
		public void setOntop(ImageView ontop) {
			this.ontop = ontop;
		}
	}
	/**
	 * Called by the pager adapter for each slide, with the slide index and its inflated page view.
	 */
	@Override
	public void loadPart(int position, View pageView) {
		loadPartTask(position, pageView);
	}
	
	/**
	 * Fills one slide page. It expects hots and mDotsView to have been set by
	 * initViewPagerAdapter, and position must be a valid index into hots.
	 */
	private void loadPartTask(int position,View view){
		HotSpotNewsDTO hot = hots.get(position);
		//幻灯片数目
		hotCounts = hots.size();

		ImageView iv = (ImageView) view.findViewById(R.id.turn_view_iv);
		ImageView turn_ad_iv = (ImageView) view.findViewById(R.id.turn_ad_iv);
		TextView title = (TextView) view.findViewById(R.id.turn_view_title);
		View dot0 = view.findViewById(R.id.home_main_v_dot0);
		View dot1 = view.findViewById(R.id.home_main_v_dot1);
		View dot2 = view.findViewById(R.id.home_main_v_dot2);
		View dot3 = view.findViewById(R.id.home_main_v_dot3);
		View dot4 = view.findViewById(R.id.home_main_v_dot4);
		View dot5 = view.findViewById(R.id.home_main_v_dot5);
		View dot6 = view.findViewById(R.id.home_main_v_dot6);
		mDotsView.clear();
		mDotsView.add(dot0);
		mDotsView.add(dot1);
		mDotsView.add(dot2);
		mDotsView.add(dot3);
		mDotsView.add(dot4);
		mDotsView.add(dot5);
		mDotsView.add(dot6);
		
		// Shows the last hotCounts dots and highlights the one for this page. For example, with 3
		// slides, dots 0 to 3 are hidden, dots 4 to 6 are shown, and page 0 focuses dot 4 (3 + 4 -
		// 7 = 0).
		for (int j = 0; j < viewCount; j++) {
			if(j<viewCount - hotCounts){
				mDotsView.get(j).setVisibility(View.GONE);
			}else{
				mDotsView.get(j).setVisibility(View.VISIBLE);
				if(hotCounts+j-viewCount==position){//当前页面滑块布局
					mDotsView.get(j).setBackgroundResource(R.drawable.vp_index_focus);
				}else{
					mDotsView.get(j).setBackgroundResource(R.drawable.vp_index_normal);//正常滑块
				}
			}
		}
		
			
		if(hotCounts == 0){
			try {
				mDotsView.get(6).setVisibility(View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
			
		String titleStr = hot.getNewsTitle();//标题
		final String photoUrl = hot.getHotSpotPhoto();//url
		final String newsId = hot.getNewsId();//newsId
		final String adId = hot.getADId();//adId
		String imageUrl = hot.getADPhoto();
		String content = hot.getContent();
		if(TextUtils.isEmpty(content)){
		}
			
		// Placeholder first. When neither id matches the constant string, the slide keeps only the
		// placeholder, and this call sets no title or click listener.
		iv.setImageResource(R.drawable.default_rebo);
		// When the news id equals the constant string, the slide shows the advert marker, an empty
		// title and the advert photo.
		if(newsId != null && newsId.equalsIgnoreCase("00000000-0000-0000-0000-000000000000")){
			turn_ad_iv.setVisibility(View.VISIBLE);
			title.setText("");
			ImageLoader.load(context, iv, imageUrl, R.drawable.default_rebo, hotImageWidth, hotImageHeight);
			// These tags are how TurnImageOnClick gets at the tapped slide.
			iv.setTag(R.id.scrollgridview_default_news, hot);
			iv.setTag(R.id.scrollgridview_part_list, hots);
			iv.setOnClickListener(turnImageOnClick);
		}else if(adId != null && adId.equalsIgnoreCase("00000000-0000-0000-0000-000000000000")){
			turn_ad_iv.setVisibility(View.GONE);
			title.setText(titleStr);
			ImageLoader.load(context, iv, photoUrl, R.drawable.default_rebo, hotImageWidth, hotImageHeight);
			iv.setTag(R.id.scrollgridview_default_news, hot);
			iv.setTag(R.id.scrollgridview_part_list, hots);
			iv.setOnClickListener(turnImageOnClick);
		}
	
	}
	
	/**
	 * Chooses the action by comparing the tapped slide's news id, read from its tag, with the same
	 * constant string used in loadPartTask.
	 */
	class TurnImageOnClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			HotSpotNewsDTO hot = (HotSpotNewsDTO) v.getTag(R.id.scrollgridview_default_news);
			String newsId = hot.getNewsId();
			
			if(!"00000000-0000-0000-0000-000000000000".equalsIgnoreCase(newsId)){
				ArrayList<HotSpotNewsDTO> hots = new ArrayList<HotSpotNewsDTO>();
				hots.add(hot);
				// Opens the news with a one-item list at index 0; the cast requires that this
				// adapter was built with an Activity context.
				NewsContentActivity.startActivityWithNames((Activity)context, hot, hots, 0);
			}else{
				// Otherwise the slide's advert DTO goes to the advert manager together with
				// TURN_IMAGE_INTO_AD.
				AdvertiseResponseDTO advertiseBean = hot.getAdvertiseDTO();
				AdvertiseOperateManager.getInstance().clickAdvertise(context, advertiseBean, TURN_IMAGE_INTO_AD);
			}
		}
	}
	
}
